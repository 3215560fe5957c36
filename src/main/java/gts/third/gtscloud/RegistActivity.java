/*
 * Runs an account registration screen that posts an email, password and stored device id to a
 * cloud registration address and acts on the reply. The click handler checks the three input
 * fields in a fixed order and shows numbered dialogs built by onCreateDialog. The xhttpAsync
 * callbacks then close progress dialog 3 and read the reply text. Depending on that text, they
 * show a message or save id and name through MySaveManager and move on to another activity. The
 * fields saveManager, httpCloud and mypDialog are shared between onCreate, the click handler and
 * the callbacks.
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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import gts.td2.am.full.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lanlavia.com.xhttpAsync;

public class RegistActivity extends Activity implements xhttpAsync.OnConnectListener, xhttpAsync.OnCompleteListener, xhttpAsync.OnDownloadListener, xhttpAsync.OnErrorListener {
	Context context = this;
	MySaveManager saveManager;
	
	private EditText m_itUser;			//名字输入框
	private EditText m_itPwd;			//密码输入框
	private EditText m_itRePwd;			//重新输入密码
	private TextView registBtn;			//注册按钮
	
	xhttpAsync httpCloud;				//联网
	ProgressDialog mypDialog;			//进程
	String sResult = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.regist);
		
		// finish() only schedules closing, so the setup below still runs after the toast when no
		// network is found.
		if(!callJavaFunc_isHaveNetEnv())
		{
			ShowToast.show(context, context.getString(R.string.cloud_checknet));

			finish();
		}
		
		// 读取存档信息
		saveManager = new MySaveManager();
		// The editor is taken once here and reused by updateData and writeDataToFile in
		// onComplete.
		saveManager.gameStoreData = getSharedPreferences(
				saveManager.PREFS_NAME, Context.MODE_PRIVATE);
		saveManager.editor = saveManager.gameStoreData.edit();
		
		m_itUser = (EditText)findViewById(R.id.nameInput);
		m_itPwd = (EditText)findViewById(R.id.pwdInput);
		m_itRePwd = (EditText)findViewById(R.id.repwdInput);

		httpCloud = new xhttpAsync(1, 10000);
		httpCloud.setOnConnectListener(this);
		httpCloud.setOnCompleteListener(this);
		httpCloud.setOnErrorListener(this);
		httpCloud.setOnDownloadListener(this);
	                
		// 注册按钮
		registBtn=(TextView)findViewById(R.id.registBtn);
		registBtn.setBackgroundResource(R.drawable.btn);
		registBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!callJavaFunc_isHaveNetEnv())
				{
					ShowToast.show(context, context.getString(R.string.cloud_checknet));

					return;
				}
				
				String scName = m_itUser.getText().toString();
				String scPwd = m_itPwd.getText().toString();
				String scRePwd = m_itRePwd.getText().toString();
				// The imei comes from saved data, with an empty string when none was stored.
				String scImei = saveManager.getData("imei", "");
				// Checks run in order: any empty field opens dialog 0, unequal passwords open
				// dialog 1, and a bad email opens dialog 2. Only when all three pass is the
				// progress dialog shown and the request sent.
				if(scName.equals("") || scPwd.equals("") || scRePwd.equals(""))
				{
					showDialog(0);	// 输入提示
				}
				else
				{
					if(!scPwd.equals(scRePwd))
					{
						showDialog(1);	// 两次密码不相等
					}
					else
					{
						if(!isEmail(scName))
						{
							showDialog(2);	// 邮箱格式错误
						}
						else
						{
							showDialog(3);
							// Each value is URL-encoded, so characters such as & or = in a
							// password cannot split the form body into extra fields.
							httpCloud.post(1, context.getString(R.string.url_cloud_reg), "email=" + Uri.encode(scName) + "&password=" + Uri.encode(scPwd) + "&imei=" + Uri.encode(scImei));
						}
					}
				}
			}
		});
	} 
	
	// 是否邮箱
	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}
	
	// 是否联网
	public boolean callJavaFunc_isHaveNetEnv()
	{
		// Either check passing counts as having a network.
		return (isWiFiActive(context) || isNetworkAvailable(context));
	}
	
	// 判断是否连接上WIFI
	public static boolean isWiFiActive(Context inContext) {
		WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// 获取网络信息
		int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		// 检查Wifi的可用性
		return (mWifiManager.isWifiEnabled() && ipAddress != 0);
	}
	
	// 连接的可用性
	public static boolean isNetworkAvailable(Context context)
	{
		boolean bConnected = false;

		// Returns false when the service is absent or there is no active network. Otherwise it
		// reports isAvailable, not whether the network is connected.
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
			{
				bConnected = true;
			}
		}

		return bConnected;
	}
	
	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
		Log.i("test", "onConnect" + hash);
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
		Log.i("test", "onComplete" + hash);
		// The hash 1 matches the first argument given to httpCloud.post for registration, so
		// replies to other requests are ignored here.
		if(hash == 1)
		{
			// removeDialog drops the cached progress dialog, so the next showDialog(3) builds a
			// new one through onCreateDialog.
			removeDialog(3);
			if (mypDialog != null)
				mypDialog.cancel();

			Log.i("test", "result = " + result);

			// Reply codes: "0" is a failure and "-2" means the account exists. Any other reply is
			// split on commas.
			String scId = (String)result;
			if(scId.equals("0"))
			{
				// 失败
				ShowToast.show(context, context.getString(R.string.cloud_regfail));
			}
			else if(scId.equals("-2"))
			{
				ShowToast.show(context, context.getString(R.string.cloud_accountexist));
			}
			else
			{
				String[] idImei = scId.split(",");
				// For a reply like "-1,name", the name from the server is saved and the login
				// screen opens. For a reply like "42,x", the id 42 and the name typed in the field
				// are saved instead.
				if(idImei[0].equals("-1"))
				{
					saveManager.updateData("myname", idImei[1]);
					saveManager.writeDataToFile();
					
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
					
					// The result is set before finish so the calling activity receives RESULT_OK.
					this.setResult(RESULT_OK);
					finish();
				}
				else
				{
					String scName = m_itUser.getText().toString();
					saveManager.updateData("myid", idImei[0]);
					saveManager.updateData("myname", scName);
					saveManager.writeDataToFile();
					
					Intent intent = new Intent(context, SaveActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("Regist", "registsuccess");
					intent.putExtras(bundle);
					startActivity(intent);
					
					this.setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
		Log.i("test", "onDownload" + hash);
	}

	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
		Log.i("test", "onError" + hash + " Exception = " + e);
		
		removeDialog(3);
		if (mypDialog != null)
			mypDialog.cancel();
		ShowToast.show(context, context.getString(R.string.cloud_tryagain));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	  Dialog dialog;
	  
	  switch(id) {
	  case 0:
		  dialog = new AlertDialog.Builder(context)
		  .setTitle(R.string.cloud_reminder)
		  .setMessage(R.string.cloud_inputhint)
		  .setCancelable(false)
		  .setPositiveButton(R.string.cloud_confirm,
		    new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,	int whichButton) {
		    }
		  }).create();
		  break;
	  case 1:
		  dialog = new AlertDialog.Builder(context)
		  .setTitle(R.string.cloud_reminder)
		  .setMessage(R.string.cloud_pwdwrong)
		  .setCancelable(false)
		  .setPositiveButton(R.string.cloud_confirm,
		    new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,	int whichButton) {
		    }
		  }).create();
		  break;
	  case 2:
		  dialog = new AlertDialog.Builder(context)
		  .setTitle(R.string.cloud_reminder)
		  .setMessage(R.string.cloud_emailerror)
		  .setCancelable(false)
		  .setPositiveButton(R.string.cloud_confirm,
		    new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,	int whichButton) {
		    }
		  }).create();
		  break;
	  	case 3:
	  		mypDialog = new ProgressDialog(this);
	  		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  		mypDialog.setMessage(context.getString(R.string.cloud_tryreg));
	  		mypDialog.setCancelable(false);
	  		
	  		dialog = mypDialog;
	  		break;
	  default:
		  dialog = null;
	  }
	  
	  return dialog;
	}
}
