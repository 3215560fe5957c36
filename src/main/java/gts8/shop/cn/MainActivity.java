/*
 * Runs a purchase screen that hands a price back to whichever activity started it. onCreate checks
 * for a network connection, opens a SharedPreferences store through SaveManager, reads the game,
 * channel, key, order and goods parameters from the launching intent, and adds a ReaderView over
 * the shop layout. The result leaves through three paths: the no-network branch, the confirm
 * button of the back-key dialog, and MyHandler after onBack. Each puts cMyPrice into the UCONTENT
 * extra, calls setResult with RESULT_OK, finishes the activity and resets cMyPrice to "0".
 * onActivityResult saves the order number and updates ReaderApp.readerData when request 100 comes
 * back with code 10.
 */
package gts8.shop.cn;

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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import gts8.engine.SaveManager;

public class MainActivity extends Activity {

    ReaderView readerView;

    /**
     * These defaults hold only when the activity starts without extras; with extras, onCreate
     * overwrites the game, channel, key and order values.
     */
    public static String cGamePra = "td2general";	//主体
    public static String cChannelPra = "defaultchannel";	//渠道
    public static String cKeyPra = "0_0_0";			//游客渠道用默认key
    public static String cOrderPra = "863319015997455";	//订单号
    public static String cUrlPra = "http://pay.shopvendor.example/generalpay/";
    public static String DEFAULT_PUBLIC_KEY = "";
    public static String NUMS = "0";

    public static String NUMSLIST = "-1";
    Context context = this;

    public static String[] rechargeRecords = null;
    public static String[] cGoodPra;
    // 渠道列表上方的支付说明(pay_notice按"&"分行)，由ShopHandler写入，CardReader显示
    public static String[] sPayNotice = {""};

    static RelativeLayout mainview;
    static ProgressBar progressBar;

    static ScrollView svScroll;
    static AbsoluteLayout scroll;

    static HorizontalScrollView svScroll_hh;
    static AbsoluteLayout scroll_hh;

    public static SaveManager saveManager; //存档管理器
    ProgressDialog mypDialog;
    static public MyHandler myHandler;

    /**
     * Must hold a decimal integer string, because every exit path runs it through
     * Integer.parseInt; a value such as "1.5" would throw NumberFormatException there.
     */
    static String cMyPrice = "0";
    static View toastRoot = null;
    /**
     * Static, so the Toast is built once with centered gravity and long duration, and later uses
     * only swap in the current toastRoot view.
     */
    private static Toast toastStart = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
        // 无网络时提示并关闭界面
        if (callJavaFunc_isHaveNetEnv() != true) {
            ((TextView) toastRoot.findViewById(R.id.message)).setText("请检查网络是否连接！");
            if (toastStart != null) {
                toastStart.setView(toastRoot);
            } else {
                toastStart = new Toast(context);
                toastStart.setGravity(Gravity.CENTER, 0, 10);
                toastStart.setDuration(Toast.LENGTH_LONG);
                toastStart.setView(toastRoot);
            }
            toastStart.show();

            // finish() only schedules the close, so the rest of onCreate still runs: the save
            // store, extras and views below are set up in this branch too.
            Intent data = new Intent();

            //把返回数据存入Intent
            Bundle bundle = new Bundle();
            bundle.putInt("UCONTENT", Integer.parseInt(cMyPrice));
            data.putExtras(bundle);

            //设置返回数据
            MainActivity.this.setResult(RESULT_OK, data);

            //关闭Activity
            MainActivity.this.finish();
            cMyPrice = "0";
        }

        //创建存档管理器
        saveManager = new SaveManager();
        //存档数据文件名为MySaveFile1，私有属性
        saveManager.gameStoreData = getSharedPreferences("MySaveFile1", Context.MODE_PRIVATE);
        saveManager.editor = saveManager.gameStoreData.edit(); //若文件不存在自动创建

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            cGamePra = bundle.getString("cGamePra");
            cChannelPra = bundle.getString("cChannelPra");
            // An empty key from the caller falls back to the same "0_0_0" default used for
            // launches without extras.
            if(bundle.getString("cKeyPra").equals("")) {
                cKeyPra = "0_0_0";
            } else {
                cKeyPra = bundle.getString("cKeyPra");
            }
            // With no order number from the caller, a device identifier is used instead. It is
            // generated once, stored under "myimei" and written out, so later launches reuse the
            // same value.
            if(bundle.getString("cOrderPra").equals("")) {
                //读取存档
                if(saveManager.getData("myimei", "") == "") {
                    //保存一个新的dataString
                    cOrderPra = getMyImei();
                    saveManager.updateData("myimei", cOrderPra);

                    //写入文件
                    saveManager.writeDataToFile();
                } else {
                    //读取存档中的dataString
                    cOrderPra = saveManager.getData("myimei", "");
                }
            } else {
                cOrderPra = bundle.getString("cOrderPra");
            }
            // The goods string is split on commas, e.g. "5,水晶" becomes ["5", "水晶"]; the no-extras
            // branch uses exactly this example.
            cGoodPra = bundle.getString("cGoodPra").split(",");
        } else {
            cGoodPra = "5,水晶".split(",");
            Log.i("test", "cGoodPra0 = " + cGoodPra[0] + "cGoodPra1 = " + cGoodPra[1]);

        }

        setContentView(R.layout.shop);

        // The views are kept in static fields, so they point at the views of the most recently
        // created instance.
        mainview = (RelativeLayout) findViewById(R.id.mainview);
        readerView = new ReaderView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mainview.addView(readerView, params);

        progressBar = (ProgressBar) findViewById(R.id.progress_large);
        svScroll = (ScrollView) findViewById(R.id.scrollview);
        scroll = (AbsoluteLayout) findViewById(R.id.scroll);
        svScroll_hh = (HorizontalScrollView) findViewById(R.id.scrollview_hh);
        scroll_hh = (AbsoluteLayout) findViewById(R.id.scroll_hh);

        // The handler is created last and on the main thread; onBack dereferences it, so onBack
        // must not be called before onCreate has reached this line.
        myHandler = new MyHandler();
    }

    /**
     * Tries the telephony device id first, then the Wi-Fi MAC address when that is null or empty,
     * then the current time in milliseconds. If any step throws, it retries the MAC address alone
     * and falls back to the time if that throws as well.
     */
    public String getMyImei() {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            String s_imei = mTelephonyMgr.getDeviceId();
            if(s_imei == null || s_imei.equals("")) {
                s_imei = getLocalMacAddress();
            }
            if(s_imei == null || s_imei.equals("")) {
                long l_time = System.currentTimeMillis();
                s_imei = String.valueOf(l_time);
            }

            return s_imei;
        } catch (Exception e) {
            try {
                return getLocalMacAddress();
            } catch(Exception e2) {
                String s_imei = "";
                if(s_imei.equals("")) {
                    long l_time = System.currentTimeMillis();
                    s_imei = String.valueOf(l_time);
                }

                return s_imei;
            }
        }
    }

    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    //判断是否有网络连接
    public boolean callJavaFunc_isHaveNetEnv() {
        // Counts as online when either Wi-Fi has an address or the connectivity service reports an
        // active connected network.
        return isWiFiActive(context) || isNetworkAvailable(context);
    }

    // 判断可用Wifi
    public static boolean isWiFiActive(Context inContext) {

        WifiManager mWifiManager = (WifiManager) inContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Missing connection info is treated as IP 0, so enabled Wi-Fi without an assigned address
        // reports false.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
            return true;
        } else {
            return false;
        }

    }

    //判断是否有网络连接
    public static boolean isNetworkAvailable(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            // 获取网络状态信息
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if(networkInfo != null)
                bisConnFlag = networkInfo.isConnected();
        }

        return bisConnFlag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity first clears the order-click flag and removes the loading dialog
        // with id 1, whatever its request or result code.
        Mo9Reader.bOrderClick = false;
        removeDialog(1);
        switch (requestCode) {
        case 100: {
            // Only result code 10 on request 100 persists ReaderApp.readerData.cOrder under
            // "ordersn" and changes the reader's fade and choose-mode state; other results just
            // close the loading dialog.
            if(resultCode == 10)
            {
                //存档
                saveManager.updateData("ordersn", ReaderApp.readerData.cOrder);

                //写入文件
                saveManager.writeDataToFile();

                ReaderApp.readerData.nFadeing = 1;
                ReaderApp.readerData.uCurrentChooseMode = 2;
            }
            break;
        }
        }
    }

    /**
     * Back never closes the screen directly; it opens confirmation dialog 0 and returns false. All
     * other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg){
        boolean ref = false;
        switch(keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            showDialog(0);
            break;
        default:
            ref = super.onKeyDown(keyCode, msg);
        }
        return ref;
    }

    /**
     * Can be called from outside this class through the static field. The work is posted to
     * myHandler, so setResult and finish run on the thread that created the handler in onCreate.
     */
    public static void onBack(String cPrice) {
        Log.i("test", "cPrice = " + cPrice);
        cMyPrice = cPrice;
        myHandler.sendEmptyMessage(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0: {
            // Built once per dialog id. The confirm button returns cMyPrice the same way as the
            // no-network branch, and the cancel button does nothing beyond closing the dialog.
            return new AlertDialog.Builder(this).setTitle("确定要取消购买吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ((TextView) toastRoot.findViewById(R.id.message)).setText("取消购买！");
                if (toastStart != null) {
                    toastStart.setView(toastRoot);
                } else {
                    toastStart = new Toast(context);
                    toastStart.setGravity(Gravity.CENTER, 0, 10);
                    toastStart.setDuration(Toast.LENGTH_LONG);
                    toastStart.setView(toastRoot);
                }
                toastStart.show();

                Intent data = new Intent();

                //把返回数据存入Intent
                Bundle bundle = new Bundle();
                bundle.putInt("UCONTENT", Integer.parseInt(cMyPrice));
                data.putExtras(bundle);

                //设置返回数据
                MainActivity.this.setResult(RESULT_OK, data);


                //关闭Activity
                MainActivity.this.finish();
                cMyPrice = "0";
            }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
            }).create();
        }
        case 1: {
            // Spinner with back-key cancel disabled; it stays up until removeDialog(1) in
            // onActivityResult.
            mypDialog = new ProgressDialog(this);
            // 设置进度条风格，风格为圆形
            mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            // 设置ProgressDialog 提示信息
            mypDialog.setMessage("正在加载数据...");
            // 设置ProgressDialog 是否可以按退回按键取消
            mypDialog.setCancelable(false);

            return mypDialog;
        }
        case 2: {
            // The list is built from rechargeRecords when the dialog is first created. Android caches
            // dialogs by id, so later changes to rechargeRecords are not shown.
            return new AlertDialog.Builder(this).setTitle("您的最近充值记录").setItems(
                    rechargeRecords, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 按钮事件发生后，相应动作
                    Log.i("test", "which = " + which);
                }
            }).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create();
        }
        }
        return null;
    }

    public class MyHandler extends Handler{
        /**
         * Only message 0 is handled; it ends the activity with the price set by onBack, then
         * resets cMyPrice for the next purchase.
         */
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch(msg.what){
            case 0:{
                Intent data = new Intent();

                // 把返回数据存入Intent
                Bundle bundle = new Bundle();
                bundle.putInt("UCONTENT", Integer.parseInt(cMyPrice));

                data.putExtras(bundle);

                // 设置返回数据
                MainActivity.this.setResult(RESULT_OK, data);


                // 关闭Activity
                MainActivity.this.finish();
                cMyPrice = "0";
                break;
            }
            }
        }
    }
}
