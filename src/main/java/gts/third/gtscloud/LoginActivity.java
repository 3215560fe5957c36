/*
 * Runs the login screen. It checks for a network, prefills the email from a stored "myname",
 * validates the fields, and posts email and password through xhttpAsync to the URL in
 * R.string.url_cloud_login. onComplete stores the returned "myid" and "imei" plus the typed name
 * through saveManager, opens SaveActivity, and returns RESULT_OK to its caller. onError and failed
 * replies keep the screen open for another try. mypDialog is shared between onCreateDialog(3) and
 * both callbacks.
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
import android.widget.Toast;

import gts.td2.am.full.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lanlavia.com.xhttpAsync;

public class LoginActivity extends Activity implements xhttpAsync.OnConnectListener,
                                                       xhttpAsync.OnCompleteListener,
                                                       xhttpAsync.OnDownloadListener,
                                                       xhttpAsync.OnErrorListener {
    private TextView loginBtn;
    private EditText m_itUser,m_itPwd;
    Context context = this;

    xhttpAsync httpCloud;

    String sResult = "";

    ProgressDialog  mypDialog;

    MySaveManager saveManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Toasts and finishes when neither Wi-Fi nor any other network is usable. The same check
        // runs again on every click.
        if(callJavaFunc_isHaveNetEnv()==false){
            Toast.makeText(context,"请检查网络是否连接！" , Toast.LENGTH_SHORT).show();
            finish();
        }

        // gameStoreData and editor must be set before any read below, since MySaveManager does not
        // open the preferences itself.
        saveManager = new MySaveManager();
        saveManager.gameStoreData = getSharedPreferences(saveManager.PREFS_NAME, Context.MODE_PRIVATE);
        saveManager.editor = saveManager.gameStoreData.edit();

        m_itUser = (EditText)findViewById(R.id.nameInput);
        m_itPwd = (EditText)findViewById(R.id.pwdInput);
        
        // Prefills the account field from a name saved by an earlier registration or login, and
        // tells the user to log in with it.
        if(saveManager.getData("myname","") != ""){
        	Toast.makeText(context,"您已经有帐号了，请登录！", Toast.LENGTH_LONG).show();
        	m_itUser.setText(saveManager.getData("myname",""));
        }

        // Registers this activity for every callback before the button can trigger a post.
        httpCloud = new xhttpAsync(1,10000);
        httpCloud.setOnConnectListener(this);
        httpCloud.setOnCompleteListener(this);
        httpCloud.setOnErrorListener(this);
        httpCloud.setOnDownloadListener(this);

        loginBtn =(TextView)findViewById(R.id.loginBtn);
        loginBtn.setBackgroundResource(R.drawable.btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(callJavaFunc_isHaveNetEnv()==false){
                    Toast.makeText(context,"请检查网络是否连接！" , Toast.LENGTH_SHORT).show();
                }
                else{
                    String scName = m_itUser.getText().toString();
                    String scPwd = m_itPwd.getText().toString();

                    // There is no password-confirmation field here, so only dialogs 0 and 2 can
                    // appear from validation. onCreateDialog has no case 1.
                    if(scName.equals("") || scPwd.equals("")){
                        showDialog(0);
                    }
                    else if(!isEmail(scName)){
                        showDialog(2);
                    }
                    else{
                        // The spinner opens first so that either callback can remove it.
                        // onComplete acts only when hash is 1, the number passed as the first
                        // argument.
                        showDialog(3);
                        httpCloud.post(1, context.getString(R.string.url_cloud_login), "email="+Uri.encode(scName)+"&password="+Uri.encode(scPwd));
                    }
                }
            }
        });
    }
    
    /**
     * Uses the same address rule as RegistActivity.isEmail, so any address accepted at
     * registration also passes here.
     */
    public boolean isEmail(String strEmail) {  
    	String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
        Pattern p = Pattern.compile(strPattern);  
        Matcher m = p.matcher(strEmail); 

        return m.matches();  
    } 

    /**
     * True when Wi-Fi has an address or any active network is available. This gates both onCreate
     * and each login attempt.
     */
    public boolean callJavaFunc_isHaveNetEnv()
    {
        if(isWiFiActive(context) == true)
            return true;
        if(isNetworkAvailable(context) == true)
            return true;

        return false;
    }

    public static boolean isWiFiActive(Context inContext) {
        WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (mWifiManager.isWifiEnabled() && ipAddress != 0)
            return true;
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public void onConnect(xhttpAsync manager, int hash, int type)
    {
        Log.i("test", "onConnect"+hash);
    }

    /**
     * A reply of "0" shows the wrong-credentials toast. Any other reply is split on commas. For
     * example, "57,abc" stores myid "57", imei "abc" and the typed email as myname, commits them,
     * then opens SaveActivity with Regist set to "loginsuccess". The stored imei is what
     * RegistActivity later sends.
     */
    public void onComplete(xhttpAsync manager, Object result, int hash, int type)
    {
        Log.i("test", "onComplete"+hash);
        if(hash == 1){
            removeDialog(3);
            if (mypDialog != null)
                mypDialog.cancel();
            Log.i("test", "result = "+result);
            String scId = (String)result;
            if(scId.equals("0")){
                Toast.makeText(context,"用户名或密码错误！", Toast.LENGTH_SHORT).show();
            }
            else{
                String[] idImei = scId.split(",");
                String scName = m_itUser.getText().toString();
                saveManager.updateData("myid", idImei[0]);
                saveManager.updateData("myname", scName);
                saveManager.updateData("imei", idImei[1]);
                // Commits every staged value in one go. Without it, the updateData calls above are
                // never saved.
                saveManager.writeDataToFile();

                Intent intent = new Intent(context, SaveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Regist", "loginsuccess");
                intent.putExtras(bundle);
                startActivity(intent);

                // Signals success so that InfoActivity, waiting on request 100, finishes as well.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    public void onDownload(xhttpAsync manager, int hash, int percent)
    {
        Log.i("test", "onDownload"+hash);
    }

    /**
     * Removes the spinner and leaves the inputs in place so the user can retry.
     */
    public void onError(xhttpAsync manager, Exception e, int hash, int type)
    {
        Log.i("test", "onError"+hash+" Exception = "+e);
        removeDialog(3);
        if (mypDialog != null)
            mypDialog.cancel();
        Toast.makeText(context,"请稍候重试！" , Toast.LENGTH_SHORT).show();
    }

    /**
     * Ids 0 and 2 are modal alerts that close on OK. Id 3 is the spinner that cannot be cancelled,
     * and it is rebuilt each time after removeDialog(3).
     */
    protected Dialog onCreateDialog(int id){
        Dialog dialog = null;
        switch(id){
            case 0:
                dialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("帐号和密码不能为空！")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                break;
            case 2:
                dialog = new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage("帐号请输入邮箱地址！")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create();
                break;
            case 3:
                mypDialog = new ProgressDialog(this);
                mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mypDialog.setMessage("正在登录，登录成功将自动跳转...");
                mypDialog.setCancelable(false);
                dialog = mypDialog;
                break;
        }
        return dialog;
    }
}
