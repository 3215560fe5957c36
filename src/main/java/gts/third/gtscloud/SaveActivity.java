/*
 * Runs a cloud backup and restore screen for four save files in the app's protect directory. The
 * Regist extra picks how it starts: after registration it uploads at once, after login it fetches
 * the last backup time, and otherwise it shows a notice. Uploads and restores are posted through
 * HttpPost. The JSON reply's cloundtype then chooses between checking the server's MD5 list
 * against the local files and queueing one download per listed file. Downloads go to .tmp files
 * that are renamed over the saves only once all of them have finished. Dialog 3 is the shared
 * progress spinner.
 */
package gts.third.gtscloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import gts.td2.am.full.R;
import gts.td2.am.full.WeatherHandler;
import gts.third.MD5Tool;
import gts.third.Tools;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import lanlavia.com.HttpPost;
import lanlavia.com.xdownloadTaskManager;
import lanlavia.com.xhttpAsync;

public class SaveActivity extends Activity implements
	xhttpAsync.OnConnectListener,
    xhttpAsync.OnCompleteListener,
    xhttpAsync.OnDownloadListener,
    xhttpAsync.OnErrorListener,
	xdownloadTaskManager.OndownloadConnectListener,
	xdownloadTaskManager.OndownloadUpdateListener,
	xdownloadTaskManager.OndownloadCompleteListener,
	xdownloadTaskManager.OndownloadErrorListener,
	HttpPost.OnConnectListener,
    HttpPost.OnCompleteListener,
    HttpPost.OnErrorListener
	{
	/**
	 * Keeps the user's id (myid), name (myname) and last backup time (mydate). Values are read
	 * with getData and persisted with updateData followed by writeDataToFile.
	 */
	public MySaveManager saveManager;
	
	private TextView saveBtn;
	private TextView restoreBtn;
	private TextView infoView;
	
	Context context = this;
	
	private WeatherHandler weatherHandler;
	HttpPost httppost;
		
	/**
	 * Stays "123" when the intent has no extras, which sends onCreate to the notice dialog 6.
	 */
	private String sGetRegist = "123";
	
	String sResult = "";
	
	int downId = 0;
	/** The saves the current restore replaces; each is downloaded to its name + ".tmp" first. */
	List<String> downPaths = new ArrayList<String>();
	/**
	 * Spinner created for dialog 3. Callbacks cancel it through this reference, and after
	 * removeDialog(3) the next showDialog(3) builds a new one.
	 */
	ProgressDialog mypDialog;
	
	/**
	 * Runs restore downloads, up to five at a time with a 10-second timeout, and reports through
	 * the ondownload callbacks.
	 */
	private xdownloadTaskManager xdownload;       //下载组件

	/**
	 * Only used for the backup-time check issued in onCreate.
	 */
	xhttpAsync httpCloud;
	
	public static MD5Tool md5Tool = null;
	
	float rotate = 0;
	
	
	/**
	 * Sets up the screen, the storage and the three network components before the Regist extra
	 * starts any request, because postFile and the check both need them in place.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

        // Registers this activity with ExitApplication, whose exit() is what reStart calls after a
        // restore.
        ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.save);
		
		md5Tool = new MD5Tool();
		
		saveManager = new MySaveManager();
		// The manager's preferences and editor are assigned here, before the getData calls below
		// read the stored name and date.
		saveManager.gameStoreData = getSharedPreferences(saveManager.PREFS_NAME, Context.MODE_PRIVATE);
		saveManager.editor = saveManager.gameStoreData.edit();
		
		saveBtn = (TextView)findViewById(R.id.loginBtn);
		saveBtn.setBackgroundResource(R.drawable.btn);
		
		restoreBtn = (TextView)findViewById(R.id.registBtn);
		restoreBtn.setBackgroundResource(R.drawable.btn);
		
		String scName = saveManager.getData("myname", "");
		String scDate = saveManager.getData("mydate", "");
		
		infoView = (TextView)findViewById(R.id.infoView);
		
		// An empty stored date means no backup is known yet, so only the greeting and the name are
		// shown.
		if(scDate.equals(""))
		{
			infoView.setText(context.getString(R.string.cloud_hello) + "\n" +
					scName + "\n" );
		}
		else
		{
			infoView.setText(context.getString(R.string.cloud_hello) + "\n" +
					scName + "\n\n" + 
					context.getString(R.string.cloud_lastbackup) + "\n" + 
					scDate + "\n" );
		}		
		
		httppost = new HttpPost();
		httppost.setOnConnectListener(this);
		httppost.setOnCompleteListener(this); 
		httppost.setOnErrorListener(this);
		
		//建立异步组件对象，并定义事件接口  
		httpCloud = new xhttpAsync(1,1000*10);      //设置超时为10秒
		httpCloud.setOnConnectListener(this);                                 
		httpCloud.setOnCompleteListener(this);  
		httpCloud.setOnErrorListener(this);
		httpCloud.setOnDownloadListener(this);
		
		xdownload = new xdownloadTaskManager();
		xdownload.setOndownloadConnectListener(this);
		xdownload.setOndownloadUpdateListener(this);
		xdownload.setOndownloadCompleteListener(this);
		xdownload.setOndownloadErrorListener(this);
		xdownload.settimeOut(1000*10);
		xdownload.setmaxTasks(5);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
        if (bundle != null) {
        	sGetRegist = bundle.getString("Regist");
        }
		
        Tools.GTLOG("sGetRegist", "sGetRegist = " + sGetRegist);
		
        // registsuccess uploads the saves straight away. loginsuccess first asks the server
        // whether a backup exists and when it was made.
        if(sGetRegist.equals("registsuccess"))
        {
        	postFile();
        }
        else if(sGetRegist.equals("loginsuccess"))
        {
        	// The user's id is appended to the check URL, and the reply is handled by the
        	// xhttpAsync onComplete, which acts only on hash 3.
        	showDialog(3);
        	
        	Tools.GTLOG("test", "myid = " + saveManager.getData("myid", ""));
        	
        	//查询是否存在下载任务
        	httpCloud.get(3,context.getString(R.string.url_cloud_check)+saveManager.getData("myid", ""));
        }
        else
        {
        	showDialog(6);
        }
        
        saveBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				// Both buttons refuse to start a request unless Wi-Fi has an address or some
				// network is reported available.
				if(callJavaFunc_isHaveNetEnv()  == false)
				{
					showToast(context.getString(R.string.cloud_checknet));
				}
				else
				{
					// With the restore button hidden, the upload starts directly; otherwise the
					// user first confirms overwriting the previous backup in dialog 4.
					if(restoreBtn.getVisibility() == View.GONE)
					{
						postFile();
					}
					else
					{
						showDialog(4);
					}
				}
				
			}
			
		});
        
        restoreBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				if(callJavaFunc_isHaveNetEnv()  == false)
				{
					showToast(context.getString(R.string.cloud_checknet));
				}
				else
				{
					showDialog(5);
				}
				
			}
			
		});
        
    }
	
	/**
	 * Asks the server for this user id's saved files and version. The reply is parsed by the
	 * HttpPost onComplete, whose restore branch runs when cloundtype is "1".
	 */
	public void doRestore()
	{
		showDialog(3);
		
		httppost.clear();
		httppost.addText("id", saveManager.getData("myid", ""));
		httppost.addText("version", context.getString(R.string.cloud_version));
		httppost.post(context.getString(R.string.url_cloud_restore));
	}
	
	/**
	 * Uploads all four save files with the user id, the directory, the version and the local MD5
	 * digests. The server's answer is checked in the HttpPost onComplete.
	 */
	public void postFile()
	{		
		showDialog(3);
		
		// Digests are taken before the post so they go out as clientmd5[] entries in the same file
		// order as the uploaded files.
		List<String> listMD5 = getFilesMD5();

		String scPath = "/data/data/"+getApplication().getPackageName()+"/protect/";
		
		httppost.clear();
		httppost.addText("id", saveManager.getData("myid", ""));
		httppost.addText("path", scPath);
		httppost.addFile("UploadedFile[]", scPath + "important.xml");
		httppost.addFile("UploadedFile[]", scPath + "unimportant.xml");
		httppost.addFile("UploadedFile[]", scPath + "td2csf.dat");
		httppost.addFile("UploadedFile[]", scPath + "td2sdsf.dat");
		
		httppost.addText("version", context.getString(R.string.cloud_version));
		
		for(int iNum = 0; iNum < listMD5.size(); iNum++)
		{
			String strMD5 = listMD5.get(iNum);
			
			httppost.addText("clientmd5[]", strMD5);
		}
		httppost.post(context.getString(R.string.url_cloud_upload));
	}
	
	/**
	 * True when either check below passes; callers show the check-network message otherwise.
	 */
	public boolean callJavaFunc_isHaveNetEnv()
	{
		return (isWiFiActive(context) ||  isNetworkAvailable(context));
	}
	
	 /**
	  * Counts Wi-Fi as active only if it is enabled and the connection has a nonzero IP. Missing
	  * connection info yields 0 and so false.
	  */
	 public static boolean isWiFiActive(Context inContext) {
		WifiManager mWifiManager = (WifiManager)inContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        return (mWifiManager.isWifiEnabled() && ipAddress != 0);          
    }

    /**
     * True only when a connectivity service exists and its active network reports itself
     * available.
     */
    public static boolean isNetworkAvailable(Context context)  {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                if (mNetworkInfo.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }
	
	
	
	@Override
	public void onConnect(xhttpAsync manager, int hash, int type){
		Tools.GTLOG("test", "onConnect" + hash); 
	}      
	
	/**
	 * Handles the backup-time check. Only hash 3 is acted on, and the spinner is closed before the
	 * reply is read.
	 */
	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type)  { 
		
		Tools.GTLOG("restore", "onComplete" + hash);
		
		if(hash == 3)
		{
			removeDialog(3);
        	if(mypDialog != null)
        	{
        		mypDialog.cancel();
        	}
			
			String sGetResult = (String) result;
			
			Tools.GTLOG("test", "sGetResult = " + sGetResult);
			
			// "0" is left alone, "1" triggers an upload, and any other reply is treated as a
			// timestamp.
			if(sGetResult.equals("0"))
			{
				//返回0时不做处理
			}
			else if(sGetResult.equals("1"))
			{
				postFile();
			}
			else
			{
				//上次备份时间
        		int length = sGetResult.length();
        		Tools.GTLOG("test", "length = " + length);
        		
        		// Replies of 17 or more characters are sliced by position: characters 0 to 3 are
        		// the year, 5 to 6 the month, 8 to 9 the day and 11 to 15 the hours and minutes. A
        		// reply shaped YYYY-MM-DD HH:MM:SS therefore yields all four parts.
        		if(length > 16)
        		{
    				String sYear = sGetResult.substring(0, 4);
    				String sMonth = sGetResult.substring(5, 7);
    				String sDay = sGetResult.substring(8, 10);
    				String sTime = sGetResult.substring(11, 16);
    				
    				Tools.GTLOG("", "sYear = " + sYear + "sMonth = " + sMonth + "sDay = " + sDay + "sTime = " + sTime);
    				
    				String scName = saveManager.getData("myname", "");
    				// Parts are joined with underscores and a space, so YYYY, MM, DD and HH:MM
    				// become YYYY_MM_DD_ HH:MM, which is shown and stored as mydate.
    				String scDate = sYear + "_" + sMonth + "_" + sDay + "_" + " " + sTime;
    				
    				infoView.setText(context.getString(R.string.cloud_hello) + "\n" +
    						scName + "\n\n" + 
    						context.getString(R.string.cloud_lastbackup) + "\n" + 
    						scDate + "\n" );
    				
    				saveManager.updateData("mydate", scDate);
    				saveManager.writeDataToFile();
        		}
			}
		}
	}	
	
	/**
	 * Returns MD5 digests of the four save files in the fixed order important.xml,
	 * unimportant.xml, td2csf.dat, td2sdsf.dat.
	 */
	public List<String> getFilesMD5() {
		
		List<String> listMD5 = new ArrayList<String>();

		String path = "/data/data/"+getApplication().getPackageName()+"/protect/";
		Tools.GTLOG("restore", "path = " + path);
		
		
		String file1 = path + "important.xml";
		String file2 = path + "unimportant.xml";
		String file3 = path + "td2csf.dat";
		String file4 = path + "td2sdsf.dat";
		
		for(int iFileNum = 1; iFileNum < 5; iFileNum++)
		{
			
			File file = null;

			switch (iFileNum) {
			case 1:
				file = new File(file1);
				break;

			case 2:
				file = new File(file2);
				break;

			case 3:
				file = new File(file3);
				break;

			case 4:
				file = new File(file4);
				break;

			default:
				break;
			}
			
			if(file != null)
			{	
				String md5 = "";
				try {
					md5 = MD5Tool.getFileMD5String(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// A digest that failed with IOException keeps the initial "" and is skipped, as is
				// null, so the list can hold fewer than four entries.
				if(md5 != null && md5 != "")
				{	
					listMD5.add(md5);
				}
			}
		}
		
		return listMD5;
	}
	
	/**
	 * Compares the server-returned digests, by position, with fresh digests of the same four
	 * files; the result is true only if all four match.
	 */
	public boolean checkMD5(List<String> listMD5) { 

		boolean bCheckMD5 = true;
		
		String path = "/data/data/"+getApplication().getPackageName()+"/protect/";
		Tools.GTLOG("restore", "path = " + path);
		
		String file1 = path + "important.xml";
		String file2 = path + "unimportant.xml";
		String file3 = path + "td2csf.dat";
		String file4 = path + "td2sdsf.dat";
		
		for(int iFileNum = 1; iFileNum < 5; iFileNum++)
		{
			
			File file = null;

			switch (iFileNum) {
			case 1:
				file = new File(file1);
				break;

			case 2:
				file = new File(file2);
				break;

			case 3:
				file = new File(file3);
				break;

			case 4:
				file = new File(file4);
				break;

			default:
				break;
			}
			
			if(file != null)
			{	
				String md5 = "";
				
				try {
					md5 = MD5Tool.getFileMD5String(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// A list shorter than four fails at once, which covers a reply with no md5 array
				// or one whose parsing stopped before it.
				if(listMD5.size() < 4 || !listMD5.get(iFileNum-1).equals(md5))
				{
					bCheckMD5 = false;
					break;
				}
			}
		}
		
		return bCheckMD5;
	}
    
	public void onDownload(xhttpAsync manager, int hash, int percent){
		Tools.GTLOG("test", "onDownload" + hash);
	}
	
    /**
     * Any failure of the backup-time check closes the spinner and shows the try-again message.
     */
    public void onError(xhttpAsync manager, Exception e,int hash, int type) {
    	
    	Tools.GTLOG("test", "onError" + hash + " Exception = " + e);
    	
    	removeDialog(3);
    	
    	if(mypDialog != null)
    	{
    		mypDialog.cancel();
    	}
    	
    	showToast(context.getString(R.string.cloud_tryagain));
    }
    
    /**
     * Queues one download. id is the 0-based file index chosen in the HttpPost onComplete, and
     * savePath is the .tmp target.
     */
    public int AddTask(int id, String url, String savePath)
	{
		return xdownload.createTask(id, url, savePath);
	}
	
    public void ondownloadConnect(int taskid){
		Tools.GTLOG("test", "task["+ taskid +"] connecting...");
	} 
	
	public void ondownloadUpdate(int taskid,int percent){
		Tools.GTLOG("test", "task["+ taskid +"] completed:" + percent + "%");
	}
	
	public void ondownloadComplete(int taskid,int size){
		 
		// Counts finished downloads and is reset before each restore batch. When every queued
		// download has finished, the downloaded files replace the saves and the success dialog
		// appears.
		downId++;
		Tools.GTLOG("test", "task["+ taskid +"] completed: size = " + downId);
	
		if(downId == downPaths.size())
		{
			for(String path : downPaths)
				new File(path + ".tmp").renameTo(new File(path));
			removeDialog(3);
			
			if(mypDialog != null)
			{
				mypDialog.cancel();
			}
			showDialog(2);
		}
	}

	public void ondownloadError(int taskid, Exception e){
		
		Tools.GTLOG("test", "task["+ taskid +"] error:" + e.toString());
		
		// A failed download closes the progress dialog and asks once to try again. Emptying
		// downPaths keeps the remaining tasks from replacing any save.
		removeDialog(3);
		
		if(mypDialog != null)
    	{
    		mypDialog.cancel();
    	}
		if(!downPaths.isEmpty())
			showToast(context.getString(R.string.cloud_tryagain));
		downPaths.clear();
	}

	/**
	 * Back does not close the screen directly; it opens the quit confirmation dialog 0, whose
	 * confirm button calls finish().
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			//退出确认菜单
			showDialog(0);
			break;
		default:
			handled = super.onKeyDown(keyCode, msg);
			break;
		}
		return handled;
	}


	//弹出菜单调用
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds dialogs by id: 0 quit, 1 backup done, 2 restore done, 3 spinner, 4 confirm
		// upload, 5 confirm restore, 6 notice. The framework caches each one after its first
		// showDialog.
		final Dialog dialog;
		if (id == 0) {
			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.cloud_quitdes).setCancelable(false).setPositiveButton(
							R.string.cloud_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					}).setNegativeButton(
								R.string.cloud_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		else if (id == 1)
		{
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cloud_backupok)
					.setCancelable(false)
					.setPositiveButton(
							R.string.cloud_confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The backup is confirmed as done, so the screen closes.
									finish();
								}
							}).create();
		}
		else if (id == 2){
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cloud_restoreok)
					.setCancelable(false)
					.setPositiveButton(
							R.string.cloud_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									reStart();
								}
							}).create();
		}

		else if (id == 3){
			mypDialog = new ProgressDialog(this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage(context.getString(R.string.cloud_proceing));
			// Not cancelable, so the spinner stays until a callback removes or cancels it.
			mypDialog.setCancelable(false);

			dialog = mypDialog;
		}
		else if (id == 4){
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cloud_reminder)
					.setMessage(R.string.cloud_coverlast)
					.setCancelable(false)
					.setPositiveButton(
							R.string.cloud_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									postFile();
								}
							})
					.setNegativeButton(
								R.string.cloud_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		else if (id == 5){
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cloud_reminder)
					.setMessage(R.string.cloud_restorelast)
					.setCancelable(false)
					.setPositiveButton(
							R.string.cloud_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									doRestore();
								}
							})
					.setNegativeButton(
								R.string.cloud_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		else if (id == 6){
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.cloud_reminder)
					.setMessage(R.string.cloud_1)
					.setCancelable(false)
					.setPositiveButton(
							R.string.cloud_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
		}
		else {
			dialog = null;
		}
		return dialog;
	}

	//退出本程序
	public void reStart() {
		// Ends the app through ExitApplication's exit() rather than finishing only this activity.
		ExitApplication.getInstance().exit();

	}
	
	@Override
	public void onConnect(HttpPost manager, int hash, int type) {
		Tools.GTLOG("test", "onConnect" + hash); 
	}

	/**
	 * Handles both HttpPost replies, upload and restore, and tells them apart by the JSON field
	 * cloundtype.
	 */
	@Override
	public void onComplete(HttpPost manager, Object result, int hash, int type) {
		
		Tools.GTLOG("test", "onComplete:"+hash);
		
		String scResult = result.toString();
		
		Tools.GTLOG("test", "scResult = " + scResult); 
		
		String strResult = "";
		String strCloundType = "";
		// The JSON is parsed first and the results are acted on afterwards. On a JSONException,
		// the fields read so far stay as they are, and any missing ones stay "" or empty. A reply
		// whose cloundtype is neither "0" nor "1" is handled like a failed request.
		List<String> listMD5 = new ArrayList<String>();
		List<Weather> listWeather = new ArrayList<Weather>();
		
		//JSON解析
		try {
			JSONObject json = new JSONObject(scResult);
			
			strResult = json.getString("result");
			// result and cloundtype are required. If either is missing, the JSONException skips
			// everything after it in this block.
			strCloundType = json.getString("cloundtype");
			
			JSONArray results = json.getJSONArray("md5");
			for (int i = 0; i < results.length(); i++) {
				
				listMD5.add(results.getString(i));
				
			}
			
			if (strResult.equals("1"))
			{
				if (strCloundType.equals("1"))
				{
					// Restore entries are collected only when result is "1". Each needs type, path
					// and url, or parsing stops at that entry.
					JSONArray files = json.getJSONArray("files");
					for (int i = 0; i < files.length(); i++) {
						JSONObject weatherJson = files.getJSONObject(i);
						
						Weather weatherInfo = new Weather();
						
						weatherInfo.set_type(weatherJson.getString("type"));
						weatherInfo.set_path(weatherJson.getString("path"));
						weatherInfo.set_url(weatherJson.getString("url"));
						
						listWeather.add(weatherInfo);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 
		// Computed for every reply but used only in the upload branch.
		boolean bMD5Match = checkMD5(listMD5);
		
		if(strCloundType.equals("0"))
		{
			// The upload counts as successful only when result is "1" and the server's digests
			// match the local files; a mismatch shows the try-again message.
			if(bMD5Match == false || strResult.equals("0"))
			{
				showToast(context.getString(R.string.cloud_tryagain));
			}
			else
			{
				// Records the local time of the upload in yyyy-MM-dd HH:mm form as mydate, then
				// shows dialog 1.
				if(strResult.equals("1"))
				{
					//记录备份时间
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					Date curDate = new Date(System.currentTimeMillis());
					String scDate = formatter.format(curDate);	
					
					saveManager.updateData("mydate", scDate);
					saveManager.writeDataToFile();
					
					showDialog(1);
				}
			}
			
			// The spinner is closed after dialog 1 is queued, for every upload reply.
			removeDialog(3);
			
			if(mypDialog != null)
	    	{
	    		mypDialog.cancel();
	    	}
		}
		else if(strCloundType.equals("1"))
		{
			Tools.GTLOG("test", "list.size() = " + listWeather.size());
			
			// No files means the restore cannot proceed. -1, -3 and -4 each map to their own
			// message, and any other result just closes the spinner.
			if(listWeather.size() == 0)
			{
				removeDialog(3);
				
				if(mypDialog != null)
				{
					mypDialog.cancel();
				}
			
				if(strResult.equals("-1"))
				{
					showToast(context.getString(R.string.cloud_backuptimeuse));
				}
				else if (strResult.equals("-3"))
				{
					showToast(context.getString(R.string.cloud_nobackup));
				}
				else if(strResult.equals("-4"))
				{
					showToast(context.getString(R.string.cloud_closedown));
				}
				
			}
			else if(listWeather.size() > 0)
			{
				// The counter and path list are reset before queueing so that ondownloadComplete
				// counts this batch only.
				downId = 0;
				downPaths.clear();
				while(listWeather.size() > 0)
				{
					Weather content = listWeather.remove(0);

					String scType = content.get_type();
					// type is 1-based, so "3" gives taskid 2, which selects td2csf.dat below.
					int taskid = Integer.valueOf(scType)-1;
					
					Tools.GTLOG("restore", "taskid:" + taskid);
					
					String url = content.get_url();
					String path = content.get_path();
					
					Tools.GTLOG("restore", "path = " + path);
			
					// The path sent by the server is only logged; the destination is rebuilt from
					// the local protect directory.
					path = "/data/data/" + getApplication().getPackageName() + "/protect/";
				
					
					Tools.GTLOG("restore", "path = " + path);

					// Any taskid other than 0, 1 or 2 falls to td2sdsf.dat, so type "4" and any
					// out-of-range type share that file.
					switch (taskid) {
					case 0:
						path = path + "important.xml";
						break;
					case 1:
						path = path + "unimportant.xml";
						break;
					case 2:
						path = path + "td2csf.dat";
						break;
					default:
						path = path + "td2sdsf.dat";
						break;
					}
					
					Tools.GTLOG("restore", "taskid = " + taskid);
					Tools.GTLOG("restore", "url = " + url);
					Tools.GTLOG("restore", "path = " + path);

					downPaths.add(path);
					// The real path is recorded for the later rename, while the download writes to
					// path + ".tmp", so the save is only replaced by the rename in
					// ondownloadComplete.
					AddTask(taskid, url, path + ".tmp");
				}
			}
		}
		else
		{
			// Also reached with an empty cloundtype when parsing failed before it was read.
			onError(manager, null, hash, type);
		}
	} 

	/**
	 * A network or server failure of any HttpPost request closes the spinner and shows the
	 * try-again message.
	 */
	@Override
	public void onError(HttpPost manager, Exception e, int hash, int type) {
		Tools.GTLOG("test", "onError" + hash + " Exception = " + e); 
		
		removeDialog(3);
		
		if(mypDialog != null)
		{
			mypDialog.cancel();
		}
		
		showToast(context.getString(R.string.cloud_tryagain));
	}
	
	/**
	 * Shows a modal alert with a title and an OK button, not a Toast.
	 */
	public void showToast(String content)
	{
		new AlertDialog.Builder(this)
				.setTitle(R.string.cloud_reminder)
				.setMessage(content)
				.setPositiveButton(R.string.cloud_confirm, null)
				.show();
	}

	/**
	 * Shows a long Toast with the toast_ct text for a message whose what is 10, and ignores other
	 * message codes. It runs on the looper of the thread that built the activity.
	 */
	public Handler toasthandler = new Handler()
	{

		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 10:
					Bundle data = msg.getData();
					String ct = data.getString("toast_ct");
					Tools.GTLOG("handler", "show toast:" + ct);
					Toast.makeText(context, ct, Toast.LENGTH_LONG).show();
					break;
					
			}
		}
	};
	
}
