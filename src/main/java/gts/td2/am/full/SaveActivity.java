/*
 * Backs up and restores the app's two preference XML files on a remote server, keeping a spinner
 * (dialog 3) open while a request runs. On start, the "Regist" extra picks the path: after a
 * registration it uploads at once, and after a login it sends a check request whose reply either
 * starts an upload or carries the last backup time. A restore fetches an XML list of files parsed
 * by WeatherHandler, downloads each to a ".tmp" file, and once every download has finished renames
 * them over the originals and offers a restart. Every completion and error callback closes the
 * spinner; an ordinary upload reply of "1" stores the backup time.
 */
package gts.td2.am.full;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import gts.third.gtscloud.ExitApplication;
import gts.third.gtscloud.MySaveManager;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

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
	Context context = this;	
	private TextView saveBtn,restoreBtn;
	private TextView infoView;
	
	xhttpAsync httpCloud;
	HttpPost httppost;
	
	ProgressDialog  mypDialog;
	private WeatherHandler weatherHandler;
	public MySaveManager saveManager;
	private xdownloadTaskManager xdownload;
	/**
	 * Default matches neither success value, so when the intent carries no extras onCreate falls
	 * through to the notice dialog 6.
	 */
	private String sGetRegist = "123";
	String sResult = "";
	
	/**
	 * Count of restore downloads finished so far; ondownloadComplete compares it with
	 * downPaths.size() to know when all files are in.
	 */
	int downId = 0;
	// the saves the current restore replaces; each is downloaded to its name + ".tmp" first
	List<String> downPaths = new ArrayList<String>();
	float rotate = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);//把每一个ACTIVITY都加到List<Activity>中，为了之后退出程序时用
		setContentView(R.layout.save);
				
		saveManager = new MySaveManager();
		// The preferences and their editor are set before any getData call below, which reads
		// through them.
		saveManager.gameStoreData = getSharedPreferences(saveManager.PREFS_NAME, Context.MODE_PRIVATE);
		saveManager.editor = saveManager.gameStoreData.edit();
		
		saveBtn = (TextView) this.findViewById(R.id.loginBtn);
		saveBtn.setBackgroundResource(R.drawable.btn);
		restoreBtn =(TextView) this.findViewById(R.id.registBtn);
		restoreBtn.setBackgroundResource(R.drawable.btn);
		
		String scName = saveManager.getData("myname", "");
		String scDate = saveManager.getData("mydate", "");
		infoView = (TextView) this.findViewById(R.id.infoView);
		// With no stored backup date the greeting shows only the name; otherwise it also shows the
		// last backup time.
		if(scDate.equals(""))
			infoView.setText("你好:\n" + scName + "\n");
		else
			infoView.setText("你好:\n" + scName + "\n\n最近备份时间:\n" + scDate + "\n");
		
		httppost = new HttpPost();
		httppost.setOnConnectListener(this);
		httppost.setOnCompleteListener(this);
		httppost.setOnErrorListener(this);
		
		httpCloud = new xhttpAsync(1, 10000);
        httpCloud.setOnConnectListener(this);
        httpCloud.setOnCompleteListener(this);
        httpCloud.setOnErrorListener(this);
        httpCloud.setOnDownloadListener(this);   
        
        xdownload   = new xdownloadTaskManager();
        xdownload.setOndownloadConnectListener(this);
        xdownload.setOndownloadUpdateListener(this);
        xdownload.setOndownloadCompleteListener(this);
        xdownload.setOndownloadErrorListener(this);
        
        xdownload.settimeOut(10000);
        xdownload.setmaxTasks(5);
        
        Intent i = getIntent();
		Bundle bd = i.getExtras();
		if(bd!=null)
		{
			sGetRegist = bd.getString("Regist");
		}
		Log.i("sGetRegist", "sGetRegist = "+sGetRegist);
		if(sGetRegist.equals("registsuccess"))
		{
			postFile();
		}
		else if(sGetRegist.equals("loginsuccess"))
		{
			showDialog(3);
			Log.i("test","myid = " +saveManager.getData("myid", ""));
			// Tagged 3, so the reply is handled by the hash == 3 branch of onComplete.
			httpCloud.get(3, "http://203.0.113.10/icloud/td2/server/check.php?id=" + saveManager.getData("myid", ""));
		}
		else
		{
			showDialog(6);
		}
		
		saveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!callJavaFunc_isHaveNetEnv())
					Toast.makeText(context, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
				else
				{
					// While the restore button is hidden the upload starts directly; when it is
					// shown the user must first confirm overwriting the earlier backup (dialog 4).
					if(restoreBtn.getVisibility() == View.GONE)
						postFile();
					else
						showDialog(4);
				}
			}
		});
		restoreBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!callJavaFunc_isHaveNetEnv())
					Toast.makeText(context, "请检查网络是否连接！", Toast.LENGTH_SHORT).show();
				else
					showDialog(5);
			}
		});
	}
	
	/**
	 * Tags the request 2 and gives it a fresh WeatherHandler, so a result code from an earlier
	 * restore reply cannot leak into this one.
	 */
	public void doRestore()
	{
		showDialog(3);
		weatherHandler = new WeatherHandler();
		httpCloud.get(2, "http://203.0.113.10/icloud/td2/server/restore.php?id="+saveManager.getData("myid", ""),weatherHandler);
	}
	
	/**
	 * Uploads important.xml and unimportant.xml from the app's data folder with the account id;
	 * the reply is handled by the HttpPost onComplete, where "1" means success.
	 */
	public void postFile()
	{
		showDialog(3);
		String scPath = "/data/data/" + getApplication().getPackageName()+"/";
		
		// Drops the fields of any earlier upload so a repeated post does not send the files twice.
		httppost.clear();
		httppost.addText("id", saveManager.getData("myid", ""));
		httppost.addText("path", scPath);
		httppost.addFile("UploadedFile[]", scPath + "important.xml");
		httppost.addFile("UploadedFile[]", scPath + "unimportant.xml");
		
		httppost.post("http://203.0.113.10/icloud/td2/server/upload.php");
	}
	
	/**
     * call java function : isHaveNetEnv. 
     */
    public boolean callJavaFunc_isHaveNetEnv()
    {    	
        // Online if either Wi-Fi has an address or the system reports an available active network.
        return isWiFiActive(context)||isNetworkAvailable(context);
    }
    
    //判断是WIFI是否可用
	public static boolean isWiFiActive(Context inContext) 
	{
	    WifiManager mWifiManager = (WifiManager)inContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
	    // A null connection info counts as address 0, so Wi-Fi that is on but not associated
	    // reports false.
	    int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
	    if(mWifiManager.isWifiEnabled() && ipAddress != 0)
	    {
	        return true;
	    }
	    else
	    {
	    	return false;
	    }
	}
	
	//判断网络（WIFI/GPRS）是否可用
	public static boolean isNetworkAvailable(Context inContext) 
	{
	    ConnectivityManager connectivity = (ConnectivityManager)inContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity == null) 
	    {
	        return false;
	    } 
	    else 
	    {
	        NetworkInfo info = connectivity.getActiveNetworkInfo();  
	        if (info != null && info.isAvailable()) 
	        {
	            return true;
	        }
	    }
	    return false;
	}
	///////////////////////////////下载部分
	public void onConnect(xhttpAsync manager,int hash, int type) {
		
		Log.i("test", "onConnect"+ hash);
		
	}
		
	/**
	 * Dispatches on the request tag: 2 is the restore file list, 3 is the login check reply.
	 */
	public void onComplete(xhttpAsync manager,Object results, int hash, int type) {
		
		Log.i("test", "onComplete"+ hash);
		String sGetResult = "";
		//if the download file is a xml resource.
		if(hash == 2)
		{						
			List<Weather> list = (List<Weather>) results;
			Log.i("test", "list.size() = "+list.size());
			// An empty list means the server refused the restore; "-1" is shown as no restores
			// left this month and "-3" as no backup yet, and any other code only closes the
			// spinner.
			if (list.size() == 0)
			{
				this.removeDialog(3);
				if(mypDialog != null)
					mypDialog.cancel();
				if(weatherHandler.myresult.equals("-1"))
				{
	    			Toast.makeText(context, "本月无还原次数！", Toast.LENGTH_SHORT).show();
				}
				else if(weatherHandler.myresult.equals("-3"))
				{
					Toast.makeText(context, "您还没有备份！", Toast.LENGTH_SHORT).show();
				}
			}
			else if (list.size() > 0)
			{
				// Both counters are reset before queuing, so a new restore never counts
				// completions against the previous one's paths.
				downId = 0;
				downPaths.clear();
				while(list.size() > 0) 
				{
					Weather content = list.remove(0);
					// Type "1" becomes task 0 and writes important.xml; any other type, e.g. "2"
					// giving task 1, writes unimportant.xml into the given folder.
					int taskid = Integer.valueOf(content.get_type()) - 1;
						String url = content.get_url();
						String path = content.get_path();
						if(taskid == 0)
							path += "important.xml";
						else
							path += "unimportant.xml";
						Log.i("test", "taskid = "+taskid);
						Log.i("test", "url = "+url);
						Log.i("test", "path = "+path);
						// The server-supplied path is rejected unless it resolves inside the app's
						// own folder; clearing downPaths also keeps tasks already queued from
						// earlier entries from ever triggering the rename.
						if(!isInsideAppFolder(path))
						{
							this.removeDialog(3);
							if(mypDialog != null)
								mypDialog.cancel();
							Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
							downPaths.clear();
							return;
						}
							
						downPaths.add(path);
						// Downloading to ".tmp" leaves the current saves untouched until every
						// file of the restore has arrived.
						AddTask(taskid, url,path + ".tmp");
				}
				
			}
		}
		// Reply "0" only closes the spinner, "1" starts an upload, and any other reply longer than
		// 16 characters is read as a timestamp.
		if(hash == 3)
		{						
			this.removeDialog(3);
			if(mypDialog != null)
				mypDialog.cancel();
			sGetResult = (String) results;
			Log.i("test", "sGetResult = "+sGetResult);
			if(sGetResult.equals("0"))
			{
				
			}
			else if(sGetResult.equals("1"))
			{
				postFile();
			}
			else
			{
				int length = sGetResult.length();
				Log.i("test", "length = "+length);
				// Characters 0-3 are the year, 5-6 the month, 8-9 the day and 11-15 the hour and
				// minute; requiring more than 16 characters keeps substring(11, 16) in range.
				if(length>16)
				{
					String sYear = sGetResult.substring(0, 4);
					String sMonth = sGetResult.substring(5, 7);
					String sDay = sGetResult.substring(8, 10);
					String sTime = sGetResult.substring(11, 16);
					Log.i("", "sYear = "+sYear + "sMonth = "+sMonth+ "sDay = "+sDay +"sTime = "+sTime);
					String scName = saveManager.getData("myname", "");
					String scDate = sYear+"年"+sMonth+"月"+sDay+"日 "+sTime;
					infoView.setText("你好:\n" + scName + "\n\n最近备份时间:\n" + scDate + "\n");
					
					// Stored so the next onCreate greets with this date.
					saveManager.updateData("mydate", scDate);
					saveManager.writeDataToFile();
				}
			}
		}
       
	}
		
	public void onDownload(xhttpAsync manager,int hash, int percent) {
		Log.i("test", "onDownload"+ hash);
			
	}

	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
		
		Log.i("test", "onError"+ hash +" Exception = "+e);
		this.removeDialog(3);
		if(mypDialog != null)
			mypDialog.cancel();
		Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
		
	}
	/**
	 * Canonical paths resolve ".." and links, so a path that climbs out of the folder fails; the
	 * trailing separator stops a sibling folder whose name merely begins with the package name
	 * from matching.
	 */
	private boolean isInsideAppFolder(String path)
	{
		String scBase = "/data/data/" + getApplication().getPackageName() + "/";
		try
		{
			String basePath = new File(scBase).getCanonicalPath() + File.separator;
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath);
		}
		catch (IOException e)
		{
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
	
	public int AddTask( int id,String url, String savePath)
	{
		return xdownload.createTask(id,url, savePath);
	}
	
	public void ondownloadConnect(int taskid)
	{
		
		Log.i("test", "task[" + taskid	+ "] connecting...");
	}
	public void ondownloadUpdate(int taskid, int percent)
	{
		Log.i("test", "task[" + taskid  + "] completed:"	+ percent + "%");
		
	}
	/**
	 * Each finished task raises downId; with two files queued, the second completion renames both
	 * ".tmp" files over their targets and shows the restore-success dialog.
	 */
	public void ondownloadComplete(int taskid, int size)
	{
		downId++;
		
		Log.i("test", "task[" + taskid   + "] completed: size = "  + downId);
		if(downId == downPaths.size())
		{
			for(String path : downPaths)
				new File(path + ".tmp").renameTo(new File(path));
			removeDialog(3);
			if(mypDialog != null)
				mypDialog.cancel();
			showDialog(2);
		}
	}
	public void ondownloadError(int taskid, Exception e)
	{	
		Log.i("test", "task[" + taskid   + "] error:"   + e.toString());
		
		this.removeDialog(3);
		if(mypDialog != null)
			mypDialog.cancel();
		// asked once per restore; with downPaths emptied the other downloads replace no save
		if(!downPaths.isEmpty())
			Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
		downPaths.clear();
	}
	
	//返回键弹出退出确认框，其余按键交给默认处理
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{ 
	    switch (keyCode) 
	    {	    	
	    	case KeyEvent.KEYCODE_BACK:
	    		showDialog(0);
	    		break;
	    	default:
	    		return super.onKeyDown(keyCode, msg); 
	    }
	    // Back never reaches the superclass, so the activity stays open until the exit dialog is
	    // confirmed.
	    return false; 
	}
	@Override
	protected Dialog onCreateDialog(int id)
    {
        AlertDialog m_Dialog;
        
        if( id == 0)
		{
           m_Dialog = new  AlertDialog.Builder(SaveActivity.this)
				.setTitle("确定退出云备份吗？")
				.setCancelable(false)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() 
				{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								finish();
							}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								
							}
				})
				.create();
			}
        else if(id ==1)
        {
        	m_Dialog = new  AlertDialog.Builder(SaveActivity.this)
				.setTitle("备份成功！退出云备份！")
				.setCancelable(false)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() 
				{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								finish();
							}
				})
				.create();
        }
        else if(id==2)
        {
        	m_Dialog = new  AlertDialog.Builder(SaveActivity.this)
			.setTitle("恢复成功！重新启动！")
			.setCancelable(false)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() 
			{
						public void onClick(DialogInterface dialog,int whichButton)
						{
							reStart();
						}
			})
			.create();
        }
        else if(id ==3 )
		{
			// Kept in a field so each network callback can cancel it; since removeDialog(3)
			// discards the cached dialog, every showDialog(3) builds a new one here.
			mypDialog=new ProgressDialog(this);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage("正在处理数据...");
			mypDialog.setCancelable(false);
			m_Dialog = mypDialog;
		}
        else if(id == 4 )
        {
        	m_Dialog = new  AlertDialog.Builder(SaveActivity.this)
        	.setTitle("提示")
        	.setMessage("覆盖以前的备份吗？")
        	.setCancelable(false)
        	.setPositiveButton("确定",new DialogInterface.OnClickListener() 
			{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								postFile();
							}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								
							}
			})
			.create();
        }
        else if(id == 5 )
        {
        	m_Dialog = new  AlertDialog.Builder(SaveActivity.this)
        	.setTitle("提示")
        	.setMessage("还原最近备份吗？")
        	.setCancelable(false)
        	.setPositiveButton("确定",new DialogInterface.OnClickListener() 
			{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								doRestore();
							}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								
							}
			})
			.create();
        }
        else if(id == 6 )
        {
        	m_Dialog = new  AlertDialog.Builder(SaveActivity.this)
        	.setTitle("提示")
        	.setMessage("1.请使用真实邮箱注册云备份帐户，才能使用此功能。\n"+
        			"2.请妥善保存云备份帐号以及密码，丢失后将无法找回，同时由于丢失造成的损失自行承担。\n"+
        			
        			"3.玩家可以无限制进行备份，但是有限制的使用还原功能，所有用户每月只能还原1次，还原点为最近备份的数据。\n"+
        			"4.请遵守游戏规则，不要使用修改器进行数据修改，不要利用和使用游戏BUG，备份非正常数据，一旦发现数据异常，将进行封停帐号处理。以上最终解释权归示例工作室所有。\n")
        	.setCancelable(false)
        	.setPositiveButton("确定",new DialogInterface.OnClickListener() 
			{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								
							}
			})
			.create();
        }
        else 
        	m_Dialog = null;
        
        return m_Dialog;
    }
	//重启游戏
	public void reStart()
	{
		// Hands off to ExitApplication, with which each activity registered itself in onCreate.
		ExitApplication.getInstance().exit();
	}

	public void onConnect(HttpPost manager, int hash, int type) 
	{
		Log.i("test", "onConnect"+ hash);
	}

	/**
	 * Reply "0" reports failure; "1" records the current time in the same form the check reply is
	 * turned into and shows dialog 1; any other reply only closes the spinner.
	 */
	public void onComplete(HttpPost manager, Object results, int hash, int type) 
	{
		Log.i("test", "onComplete:"+ hash);
		String scResult = results.toString();
		Log.i("test", "scResult = "+scResult);
		if(scResult.equals("0"))
			Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
		else if(scResult.equals("1"))
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			//获取当前时间
			Date curDate = new Date(System.currentTimeMillis());
			String scDate = formatter.format(curDate);
			saveManager.updateData("mydate", scDate);
			saveManager.writeDataToFile();
			showDialog(1);
		}
		this.removeDialog(3);
		if(mypDialog != null)
			mypDialog.cancel();
			
	}

	/**
	 * Any upload failure closes the spinner and asks the user to retry.
	 */
	public void onError(HttpPost manager, Exception e, int hash, int type) 
	{
		Log.i("test", "onError"+ hash +" Exception = "+e);
		this.removeDialog(3);
		if(mypDialog != null)
			mypDialog.cancel();
		Toast.makeText(context, "请稍候重试！", Toast.LENGTH_SHORT).show();
	}
}
