package com.app.pay;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.app.pay.bi.info.ISimInfo;
import com.app.pay.bi.info.SimInfo;
import com.app.pay.db.DBHelper;
import com.app.pay.util.FileUtil;
import com.app.pay.util.PBAESUtils;
import com.app.pay.util.TimeSync;
import com.app.pay.util.http.HttpUtil;
import com.app.pay.util.http.HttpUtilImpl;
import com.app.pay.util.http.IHttpRequest;
import com.app.pay.util.http.OkHttpUtil;
import com.app.pay.util.http.OnResponseListener;
import com.app.pay.xml.ConfigXmlParser;
import com.app.pay.xml.SdkVerXmlParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService extends Service {

    private static final String TAG = "PayService"; 

    public static final String COMMAND = "command";
    public static final int COMMAND_KILL_SERVICE = -1; 
    public static final int COMMAND_SHOW_NOTIFICATION = -2; 
    public static final String DATA = "data";

    /**
     * 网络连接状态变化
     */
    private static final int REQUEST_CONNECTIVITY_CHANGED = 0;

    /**
     * 请求通知初始化支付SDK
     */
    private static final int REQUEST_INIT_PAYMENT_SDK = 4;

    /**
     * 请求通知POST鉴权数据
     */
    private static final int REQUEST_POST_AUTH = 5;

    /**
     * 请求上报应用进入/退出时间
     */
    public static final int REQUEST_POST_EXIT = 105; 
    
    /**
     * 请求通知POST用户激活成功数据
     */
    private static final int REQUEST_POST_FIRST_ACTIVE = 7;

    /**
     * 请求POST日志文件
     */
    private static final int REQUEST_POST_LOG = 10;

    /**
     * 请求POST离线日志文件
     */
    private static final int REQUEST_POST_OFFLINE_LOG = 11; 

    /**
     * 请求POST离线日志文件
     */
    private static final int REQUEST_POST_OFFLINE_LOG_DATA = 12; 
    
    /**
     * 请求上报SDK支付类型
     */
    public static final int REQUEST_POST_PAY_TYPE = 102; 
    
    /**
     * 请求首次上报SDK支付类型
     */
    public static final int REQUEST_POST_PAY_TYPE_FIRST = 103; 

    /**
     * 请求报告用户设置SDK开关的方式及结果
     */
    private static final int REQUEST_POST_SDK_SWITCH = 9;

    /**
     * 请求设置下次切换SDK的时间调度
     */
    private static final int REQUEST_SET_SWITCH_INTERVAL = 1000;

    /**
     * 从SIM卡读取省份供应商信息
     */
    private static final int REQUEST_SIM_IN_SERVICE = 13;

    /**
     * 请求同步SDK支付类型的配置信息命令
     */
    private static final int REQUEST_SYNC_SDK_INFO = 101;

    /**
     * 请求更新SDK支付类型的配置信息命令
     */
    private static final int REQUEST_UPDATE_SDK_INFO = 100;

    private static final int REQUEST_GET_CUSTOM_THEME = 14;
    
    private static final String ACTION_SET_SWITCH_INTERVAL = "ACTION_SET_SWITCH_INTERVAL";
    private static final String ACTION_SHOW_NOTIFICATION = "ACTION_SHOW_NOTIFICATION";

    class IappayServiceStub extends IPayService.Stub {

        @Override
        public void setSdkVersion(String sdkVer) throws RemoteException {
            if (mSdkVerXmlParser != null) {
                String version = mSdkVerXmlParser.getVersion();
                if (TextUtils.isEmpty(version)) {
                    Map<String, String> sdkMap = new HashMap<String, String>();
                    sdkMap.put("sdk_version", sdkVer);
                    mSdkVerXmlParser.createXml(sdkMap);
                } else if (!TextUtils.isEmpty(sdkVer)) {
                    //更新SDK版本
                    mSdkVerXmlParser.setVersion(sdkVer);
                }
            }
        }

        @Override
        public String getSdkVersion() throws RemoteException {
            return Config.SDK_VERSION;
        }

        @Override
        public void registerCallback(ICallback callback, IAppInfo data) throws RemoteException {
            if (testMode) {
                LogTag.debug("["+TAG+"] registerCallback(): cb=" + callback + ", appInfo=" + data);
            }
            if(data!=null) {
                if (callback != null) {
                    mCallbacks.register(callback);
                    mCallbackMap.put(callback, data);
                }
                setAppInfo(data);
                inRegisted = true;
                
                //检查SDK版本
                if((mSdkVerXmlParser!=null) && (Config.versionCompare(mSdkVerXmlParser.getVersion(), "1.0.1")==-1)) {
                    postMessage(REQUEST_POST_AUTH);
                }
            }
        }

        @Override
        public void unregisterCallback(ICallback callback) throws RemoteException {
            if (testMode) {
                LogTag.debug("["+TAG+"] unregisterCallback(): cb=" + callback);
            }
            
            if (callback != null) {
                mCallbacks.unregister(callback);
                mCallbackMap.remove(callback);
            }
            inRegisted = false;
        }

        @Override
        public int getPaymentSdkType(IAppInfo appInfo) throws RemoteException {
            int payment = -1;
            if (appInfo == null) {
                return payment;
            }

            Cursor cursor = null;
            try {
                cursor = helper.query("app_info", 
                        null, 
                        "app_id=? AND package_name=? AND province=? AND app_channel=? AND app_version=?",
                        new String[]{appInfo.getAppId(), appInfo.getPackage(), mSimInfo.getProvinceCode(), appInfo.getAppChannel(), appInfo.getAppVersion()}, 
                        null,
                        null,
                        null);
                if (cursor.moveToFirst() && cursor.getCount()>0) {
                    String payment2 = DBHelper.decrypt(cursor.getString(cursor.getColumnIndex("sdk_type")));
                    payment = Integer.valueOf(payment2);
                }
            } catch (Exception e) {
                LogTag.verbose("["+TAG+"] getPaymentSdkType error: "+e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return payment;
        }

        @Override
        public void lock(boolean hook) throws RemoteException {
            isLocked = hook;
        }

        @Override
        public long getNetworkTS() throws RemoteException {
            return TimeSync.getInstance().getNetworkTime();
        }

        @Override
        public void postLog(int type, String content) throws RemoteException {
            postMessage(REQUEST_POST_LOG, type, 0, content, 0l);
        }

        @Override
        public String getSimOperator() throws RemoteException {
            return mTeleUtil.getTelephonyInfo().getSimOperator();
        }

        @Override
        public void postSdkSwitch(String sr) throws RemoteException {
            postMessage(REQUEST_POST_SDK_SWITCH, 0, 0, sr, 0l);
        }

        @Override
        public boolean inServiceState() throws RemoteException {
            return mTeleUtil.getTelephonyInfo().isSimInService();
        }

        @Override
        public String getUid() throws RemoteException {
            return getUidData();
        }

        @Override
        public String getUidGenTime() throws RemoteException {
            return getUidTime();
        }

        @Override
        public void sendMessage(int what, String obj, long delayMillis) throws RemoteException {
            postMessage(what, 0, 0, obj, delayMillis);
        }

        @Override
        public void setAppInfo(IAppInfo appInfo) throws RemoteException {
            mAppInfo = appInfo;
            if ((mAppInfo != null) && !TextUtils.isEmpty(appInfo.getAppId())) {
                if (!isAppInfoExisted(appInfo)) {
                    insertAppInfo(appInfo);
                } else {
                    if (isAppInfoChanged(appInfo)) {
                        updateAppInfo(appInfo);
                    }
                }

                //同步SDK配置信息
                postMessage(REQUEST_UPDATE_SDK_INFO, 0, 0, appInfo, 0l);
            } 
        }
    }

    /**
     * 获取当前已安装应用程序信息
     * 包含当前应用程序已安装应用程序的信息
     */
    class PackagesInfo {
        private final List<ApplicationInfo> appList;
        PackagesInfo(Context context) {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
        }
        ApplicationInfo getInfo(String packageName) {
            if (packageName != null) {
                for (ApplicationInfo appinfo : appList) {
                    if (packageName.equals(appinfo.packageName)) {
                        return appinfo;
                    }
                }
            }
            return null;
        }
    }

    class SetSwitchIntervalTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogTag.info("["+TAG+"] receive SetSwitchInterval intent: " + intent);
            String action = intent.getAction();
            if (ACTION_SET_SWITCH_INTERVAL.equals(action)) {
                PayService.this.acquireWakeLock();
                //启动服务
                PayService.this.startService(PayService.this);

                //同步SDK的配置信息
                if (!sWorker.hasMessages(REQUEST_SYNC_SDK_INFO)) {
                    postMessage(REQUEST_SYNC_SDK_INFO);
                }
                //上传离线数据
                if (!sWorker.hasMessages(REQUEST_POST_OFFLINE_LOG) && (mRetryCounter == 0)) {
                    postMessage(REQUEST_POST_OFFLINE_LOG);
                }
                //设置间隔调度
                postMessage(REQUEST_SET_SWITCH_INTERVAL);

                PayService.this.releaseWakeLock();
            }
        }
    }
    
    class ShowNotificationTaskReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_SHOW_NOTIFICATION.equals(action)
                    && (notifyPackageName != null)
                    && (mAppInfo != null) 
                    && (notifyPackageName.equals(mAppInfo.getPackage()))) {
                LogTag.info("["+TAG+"] receive ShowNotification intent: " + intent);
                try {
                    Intent it = new Intent(NotifyService.class.getName());
                    ComponentName cn = new ComponentName(notifyPackageName, NotifyService.class.getName());
                    it.setComponent(cn);
                    Bundle bundle = new Bundle();
                    bundle.putInt("command", 1000);
                    bundle.putParcelable("data", mAppInfo);
                    it.putExtras(bundle);
                    startService(it);
                } catch(NoClassDefFoundError | NoSuchMethodError e) {
                } catch(Exception e) {
                }
            }
        }
    }
    
    class WorkThreadHanlder extends Handler {

        public WorkThreadHanlder(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (testMode) {
                LogTag.verbose("["+TAG+"] handleMessage" + "[" + msg.what + "]");
            }

            if (msg.what == COMMAND_KILL_SERVICE) {
                isLocked = false;
                stopSelf(msg.arg1);
            } else if (msg.what == COMMAND_SHOW_NOTIFICATION) {
                notifyPackageName = (String) (msg.obj);
                deployShowNotificationTask(mContext);
            } 

            switch (msg.what) {
                case REQUEST_SYNC_SDK_INFO: {
                    {
                    ArrayList<IAppInfo> applist = new ArrayList<IAppInfo>();
                    Cursor cursor = null;
                    try {
                        cursor = helper.query("app_info", 
                                null, 
                                null, 
                                null, 
                                null,
                                null,
                                null);
                        if (cursor.moveToFirst() && cursor.getCount()>0) {
                            do {
                                if (mAppInfo == null) {
                                    mAppInfo = new IAppInfo();
                                }
                                IAppInfo appInfo = mAppInfo.clone();
                                String appId = DBHelper.decrypt(cursor.getString(cursor.getColumnIndex("app_id")));
                                String appChannel = DBHelper.decrypt(cursor.getString(cursor.getColumnIndex("app_channel")));
                                String appVersion = DBHelper.decrypt(cursor.getString(cursor.getColumnIndex("app_version")));
                                String packageName = DBHelper.decrypt(cursor.getString(cursor.getColumnIndex("package_name")));
                                String province = DBHelper.decrypt(cursor.getString(cursor.getColumnIndex("province")));
                                appInfo.setAppId(appId);
                                appInfo.setAppChannel(appChannel);
                                appInfo.setAppVersion(appVersion);
                                appInfo.setPackage(packageName);
                                appInfo.setProvince(province);

                                applist.add(appInfo);
                            } while (cursor.moveToNext());
                        }
                    } catch(Exception e) {
                        LogTag.verbose("["+TAG+"] RequestSyncSdkInfo error: "+e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                    //判断是否需要将该条记录删除
                    AtomicInteger tmpAtomic = new AtomicInteger();
                    for (IAppInfo appInfo : applist) {
                        if (!doFilter(appInfo)) {
                            syncSdkInfo(appInfo, tmpAtomic);
                        }
                    }
                    }
                    break;
                }
                case REQUEST_CONNECTIVITY_CHANGED: {
                    if (!inRegisted) {
                    }
                    break;
                }
                case REQUEST_INIT_PAYMENT_SDK: {//回调app应用初始化鉴权服务
                    dispatchInitPaymentSdk();
                    break;
                }
                case REQUEST_POST_AUTH: { // 通知客户端鉴权
                    dispatchPostAuth();
                    break;
                }
                case REQUEST_POST_FIRST_ACTIVE: { // 通知客户端第一次激活
                    dispatchPostFirstActive();
                    break;
                }
                case REQUEST_POST_LOG: {
                    int postId = msg.arg1;
                    String data = (String) (msg.obj);
                    String filename = null;
                    String tmpKey = null;
                    switch (postId) 
                    {
                        case 7: {
                            filename = "activeuser";
                            tmpKey = "deviceinfo";
                            break;
                        }
                        case 6: {
                            filename = "uid";
                            tmpKey = "deviceinfo";
                            break;
                        }
                        case 5: {
                            filename = System.currentTimeMillis()+"_log";
                            tmpKey = "log";
                            break;
                        }
                        case 9: {
                            filename = "firstactive";
                            tmpKey = "deviceinfo";
                            break;
                        }
                        default:
                            break;
                    }
                    String fname = filename;
                    String encryptData = null;
                    try {
                        encryptData = PBAESUtils.encrypt("LOG_ENCRYPT_KEY_PLACEHOLDER", data);
                    } catch(Exception e) {
                        break;
                    }
                    String writeData = encryptData;
                    if (testMode) {
                        try {
                            String decryptData = PBAESUtils.decrypt("LOG_ENCRYPT_KEY_PLACEHOLDER", encryptData);
                            LogTag.verbose("["+TAG+"] decryptData: %s", decryptData);
                        } catch(Exception e) {}
                    }
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put(tmpKey, encryptData);
                    mHttpUtil.POST(mContext, postId, dataMap, new OnResponseListener() {

                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onFailure(String msg) {
                            //写入文件
                            if (mFileUtil != null) {
                                mFileUtil.writeData(writeData, fname, false);
                            }
                        }
                    });

                    break;
                }
                case REQUEST_POST_OFFLINE_LOG: {
                    File file = null;
                    if (mFileUtil != null) {
                        file = mFileUtil.getFilePath();
                    }
                    if (file != null) {
                        File[] files = file.listFiles();
                        if (files != null) {
                            int n = files.length;
                            if (n > 0) {
                                File mf = files[0];
                                if ((mf != null) && (isActiveNetwork())) {
                                    postMessage(REQUEST_POST_OFFLINE_LOG_DATA, 0, 0, mf, 0l);
                                }
                            }
                        }
                    }
                    break;
                }
                case REQUEST_POST_OFFLINE_LOG_DATA: {
                    File file = (File) (msg.obj);
                    if (testMode) {
                        LogTag.debug("["+TAG+"] post offline log file: " + file);
                    }
                    if ((file != null) && (file.isFile())) {
                        if (testMode) {
                            LogTag.verbose("["+TAG+"] File " + file.getName() + " size: " + file.length());
                        }
                        if ((file.length() >= 102400L) && (mFileUtil != null)) { //文件限制100kb，超出大小自动删除
                            mFileUtil.deleteFile(file);
                            postNextLog();
                            return;
                        }
                        String data = null;
                        if (mFileUtil != null) {
                            data = mFileUtil.readData(file);
                        }
                        
                        if (!TextUtils.isEmpty(data)) {
                            Map<String, String> postData = new HashMap<String, String>();
                            String key = null;
                            String fileName = file.getName();
                            int postId = -1;
                            if (fileName.contains("log")) {
                                key = "log";
                                postId = 5;
                            } else if (fileName.contains("uid")) {
                                key = "deviceinfo";
                                postId = 6;
                            } else if (fileName.contains("activeuser")) {
                                key = "deviceinfo";
                                postId = 7;
                            } else if (fileName.contains("firstactive")) {
                                key = "deviceinfo";
                                postId = 9;
                            } else if(fileName.contains("crash")) {
                                postId = 102;
                            } else if(fileName.contains("paytype")) {
                                postId = 101;
                            }
                          //app崩溃日志离线处理并组装数据
                            if(postId==102) {
                                try {
                                    JSONObject jo = new JSONObject(data);
                                    String exception = Config.getJsonDataSafed(jo, "exception");
                                    String sdkversion = Config.getJsonDataSafed(jo, "sdkversion");
                                    String crashtime = Config.getJsonDataSafed(jo, "crashtime");
                                    postData.put("exception", exception);
                                    postData.put("sdkversion", sdkversion);
                                    postData.put("crashtime", crashtime);
                                    if(jo.has("appinfo")) {
                                        Object appinfo = jo.get("appinfo");
                                        postData.put("appinfo", appinfo.toString());
                                    }
                                } catch(JSONException e) {
                                    LogTag.verbose("["+TAG+"] json error: "+e);
                                }
                                postData.put("uid", getUidData());
                                postData.put("deviceinfo", collectDeviceInfo().toString());
                            }else if(postId==101) {
                                try {
                                    JSONObject jo = new JSONObject(data);
                                    String appinfo = Config.getJsonDataSafed(jo, "appinfo");
                                    String result = Config.getJsonDataSafed(jo, "result");
                                    String updatetime = Config.getJsonDataSafed(jo, "updatetime");
                                    
                                    postData.put("appinfo", appinfo);
                                    postData.put("result", result);
                                    postData.put("updatetime", updatetime);
                                    if(jo.has("uid")) {
                                        Object uid = jo.get("uid");
                                        postData.put("uid", uid.toString());
                                    }
                                } catch(JSONException e) {
                                    LogTag.verbose("["+TAG+"] json error: "+e);
                                }
                            } else {
                                postData.put(key, data);
                            }
                            
                            mRetryCounter++;
                            mHttpUtil.POST(mContext, postId, postData, new OnResponseListener() {
                                @Override
                                public void onResponse(String response) {
                                    if (testMode) {
                                        LogTag.verbose("["+TAG+"] post log success");
                                    }
                                    //请求成功删除离线日志文件
                                    if (mFileUtil != null) {
                                        mFileUtil.deleteFile(file);
                                    }
                                    mRetryCounter = 0;
                                    postNextLog();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    if (testMode) {
                                        LogTag.verbose("["+TAG+"] post log fail");
                                    }
                                    postNextLog();
                                }
                            });
                        } else if (mFileUtil != null) {
                            mFileUtil.deleteFile(file);
                            postNextLog();
                        }
                    }
                    break;
                }
                case REQUEST_POST_SDK_SWITCH: {
                    String sr = (String) (msg.obj);
                    Map<String, String> dataMap = new HashMap<String, String>();
                    dataMap.put("sr", sr);
                    dataMap.put("uid", getUidData());
                    mHttpUtil.POST(mContext, 4, dataMap, new OnResponseListener() {
                        @Override
                        public void onResponse(String response) {
                        }

                        @Override
                        public void onFailure(String msg) {

                        }
                    });
                    break;
                }
                case REQUEST_SIM_IN_SERVICE: {
                    boolean inservice = mTeleUtil.getTelephonyInfo().isSimInService();
                    if (testMode) {
                        LogTag.verbose("["+TAG+"] inService: " + inservice);
                    }
                    if (inservice) {
                        if (mAppInfo != null) {
                            mAppInfo.setProvince(mSimInfo.getProvinceCode());
                        }
                        //请求同步该省份SDK支持类型
                        postMessage(REQUEST_UPDATE_SDK_INFO, 0, 0, mAppInfo, 0l);
                    }
                    break;
                }
                case REQUEST_SET_SWITCH_INTERVAL: {
                    //设置省份SDK的切换时间间隔调度
                    deploySetSwitchIntervalTask(mContext);
                    break;
                }
                case REQUEST_UPDATE_SDK_INFO: {
                    IAppInfo appInfo = (IAppInfo) (msg.obj);
                    if (appInfo != null) {
                        AtomicInteger tmpAtomic = new AtomicInteger();
                        syncSdkInfo(appInfo, tmpAtomic);
                    }
                    break;
                }
              //上报客户端支付类型
                case REQUEST_POST_PAY_TYPE: {
                    if(mAppInfo!=null) {
                        JSONObject jo = new JSONObject();
                        Config.putJsonDataSafed(jo, "app_id", mAppInfo.getAppId());
                        Config.putJsonDataSafed(jo, "app_channel", mAppInfo.getAppChannel());
                        Config.putJsonDataSafed(jo, "app_version", mAppInfo.getAppVersion());
                        Config.putJsonDataSafed(jo, "province", mAppInfo.getProvince());
                        final String appinfo = jo.toString();
                        final String result = (String)msg.obj;
                        final String offlineFilePath = "paytype-"+System.currentTimeMillis();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("appinfo", (appinfo==null)?"":appinfo);
                        params.put("result", result);
                        params.put("updatetime", String.valueOf(TimeSync.getInstance().getNetworkTime()));
                        params.put("uid", getUidData());
                        
                        mHttpUtil.POST(mContext, 101, params, new OnResponseListener() {
                            @Override
                            public void onResponse(String msg) {
                                if (testMode) {
                                    LogTag.debug("["+TAG+"] post pay type success");
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                                if (testMode) {
                                    LogTag.debug("["+TAG+"] post pay type fail");
                                }
                                //写入文件，下次续传
                                JSONObject jo = new JSONObject();
                                Config.putJsonDataSafed(jo, "appinfo", (appinfo==null)?"":appinfo);
                                Config.putJsonDataSafed(jo, "result", result);
                                Config.putJsonDataSafed(jo, "updatetime", String.valueOf(TimeSync.getInstance().getNetworkTime()));
                                Config.putJsonDataSafed(jo, "uid", getUidData());
                                if (mFileUtil != null) {
                                    mFileUtil.writeData(jo.toString(), offlineFilePath, false);
                                }
                            }
                        });
                    }
                    break;
                }
              //首次上报客户端支付类型
                case REQUEST_POST_PAY_TYPE_FIRST: {
                    final String result = (String)msg.obj;
                    if(isAppInfoExisted(mAppInfo)) {
                        postMessage(REQUEST_POST_PAY_TYPE, 0, 0, result, 0L);
                    }
                    break;
                }
                case REQUEST_POST_EXIT: {
                    final String initime = (String)msg.obj;
                    StringTokenizer tokenizer = new StringTokenizer(initime, "-"); 
                    int partCount = tokenizer.countTokens(); 
                    String[] parts = new String[partCount]; 
                  //token  
                    int i = 0; 
                    while (tokenizer.hasMoreTokens()) {  
                        parts[i++] = tokenizer.nextToken();  
                    }
                    
                    if((partCount==3) && !TextUtils.isEmpty(parts[0]) && !TextUtils.isEmpty(parts[1]) && !TextUtils.isEmpty(parts[2])) {
                        if(mAppInfo!=null) {
                            JSONObject jo = new JSONObject();
                            Config.putJsonDataSafed(jo, "app_id", mAppInfo.getAppId());
                            Config.putJsonDataSafed(jo, "app_channel", mAppInfo.getAppChannel());
                            Config.putJsonDataSafed(jo, "app_version", mAppInfo.getAppVersion());
                            Config.putJsonDataSafed(jo, "province", mAppInfo.getProvince());
                            final String appinfo = jo.toString();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("appinfo", (appinfo==null)?"":appinfo);
                            params.put("uid", getUidData());
                            params.put("entertime", parts[0]);
                            params.put("exittime", parts[1]);
                            params.put("interval", parts[2]);
                            
                            mHttpUtil.POST(mContext, 103, params, new OnResponseListener() {
                                @Override
                                public void onResponse(String msg) {
                                    if (testMode) {
                                        LogTag.debug("["+TAG+"] exit success");
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    if (testMode) {
                                        LogTag.debug("["+TAG+"] exit fail");
                                    }
                                }
                            });
                        }
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Stub中用来判断客户端服务是否绑定、解绑、调用事件监听等
     */
    private IPayService.Stub mBinder;

    /**
     * RemoteCallbackList能够解除注册内部接口IInterface;如果应该当中某个进程被系统内存回收器杀死时，它能自动从已注册的listener列表中去除该listener；
     * 它也能与注册它的进程建立连接，以便在RemoteCallbackList列表中分别对远程Binder对象进行管理；
     * 使用 kill() 方法会移除RemoteCallbackList列表里面所有的listener并且定位已经连接的远程Binder对象，并使它们取消连接；在此之后再调用
     * register() 方法注册远程Binder对象 将不会有任何效果,同样在此之后使用 beginBroadcast()/finishBroadcast() 系列方法也
     * 不会有任何效果,因为这时候在RemoteCallbackList 里面已经没有任何的远程Binder对象。
     */
    private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();

    /**
     * 保存回调对应的应用信息
     */
    private final Map<ICallback, IAppInfo> mCallbackMap = Collections.synchronizedMap(new HashMap<ICallback, IAppInfo>());

    private ConnectivityManager cm;

    private NetworkConnectivityChangeListener mConnListener;
    private static Handler sWorker;
    private static HandlerThread sWorkerThread = new HandlerThread("work_thread", Process.THREAD_PRIORITY_BACKGROUND);
    private IAppInfo mAppInfo; 
    private ISimInfo mSimInfo;
    private TelephonyUtility mTeleUtil;
    private SdkVerXmlParser mSdkVerXmlParser;
    private FileUtil mFileUtil;
    private DBHelper helper;
    private PowerManager.WakeLock wakeLock;
    private ActivityManager am;
    private PendingIntent setSwitchIntervalSender;
    private PendingIntent showNotificationSender;
    private boolean isLocked;
    private boolean inRegisted;
    private boolean testMode;
    private Context mContext;
    private SetSwitchIntervalTaskReceiver setSwitchIntervalTaskReceiver;
    private ShowNotificationTaskReceiver showNotificationTaskReceiver;
    private int mRetryCounter = 0;
    private AlarmManager alm;
    private ConfigXmlParser parser;
    private String notifyPackageName;

    private HttpUtil mHttpUtil;

    static {
        sWorkerThread.start();
    }

    /**
     * 获取系统电源服务来申请唤醒锁
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    /**
     * 释放唤醒锁
     */
    private void releaseWakeLock() {
        if ((wakeLock != null) && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 收集系统信息
     */
    private JSONObject collectDeviceInfo() {
        JSONObject jo = new JSONObject();
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Build的属性都是static的,所以Build.TIME.get(null)这里就得到String型的值。其中null是由于TIME是静态的，不需要任何对象，返回对象是string
                String s = field.get(null).toString();
                Config.putJsonDataSafed(jo, field.getName(), s);
            } catch (Exception e) {
                LogTag.verbose("["+TAG+"] collectDeviceInfo error: " + e);
                continue;
            }
        }
        return jo;
    }

    /**
     * 同步SDK配置信息
     */
    private void syncSdkInfo(final IAppInfo appInfo, final AtomicInteger tmpAtomic) {
        JSONObject jo = new JSONObject();
        Config.putJsonDataSafed(jo, "app_id", appInfo.getAppId());
        Config.putJsonDataSafed(jo, "app_channel", appInfo.getAppChannel());
        Config.putJsonDataSafed(jo, "app_version", appInfo.getAppVersion());
        Config.putJsonDataSafed(jo, "province", appInfo.getProvince());
        final String appinfo = jo.toString();
        tmpAtomic.incrementAndGet();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appinfo", (appinfo==null)?"":appinfo);
        params.put("uid", getUidData());
        params.put("mccmnc", mTeleUtil.getTelephonyInfo().getSimOperator());
        mHttpUtil.POST(mContext, 100, params, new OnResponseListener() {

            @Override
            public void onResponse(String msg) {
                try {
                    msg = new String(msg);
                    JSONObject jo = new JSONObject(msg);
                    LogTag.info("["+TAG+"] sync sdk info success %s", jo);
                    //校验uid是否一致
                    String uid = Config.getJsonDataSafed(jo, "uid");
                    if(uid.equals(getUidData())) {
                        int sdkType = getSdkTypeDb(jo);
                        if (testMode) {
                            LogTag.debug("["+TAG+"] sdkTypeDb: " + sdkType);
                        }
                        int newType = Integer.valueOf(Config.getJsonDataSafed(jo, "sdk"));
                        int newSwith = Integer.valueOf(Config.getJsonDataSafed(jo, "switchtime")) * 1000;
                        String id = Config.getJsonDataSafed(jo, "app_id");
                        String channel = Config.getJsonDataSafed(jo, "app_channel");
                        String version = Config.getJsonDataSafed(jo, "app_version");
                        String province = Config.getJsonDataSafed(jo, "province");
                        ContentValues values = new ContentValues();
                        if ((newType != 256)&&(newType != -1)) {
                            values.put("sdk_type", newType);
                        }
                        values.put("switch_interval", newSwith);
                        int a = helper.update("app_info", 
                                values,
                                "app_id=? AND app_channel=? AND app_version=? AND province=?", 
                                new String[] { id, channel, version, province });
                        if ((a > 0) && (sdkType != newType) && (newType != 256)&&(newType != -1)) {
                            postMessage(REQUEST_POST_PAY_TYPE, 0, 0, "1-"+sdkType+"-"+newType, 0l);
                        }
                    }
                } catch (Exception e) {
                    LogTag.verbose(e.toString());
                }
                postNext(tmpAtomic);
            }

            @Override
            public void onFailure(String msg) {
                LogTag.info("["+TAG+"] sync sdk info fail %s", msg);
                postNext(tmpAtomic);
            }
        });
    }
    
    private void postNext(AtomicInteger tmpAtomic) {
        LogTag.debug("postNext[atomic = %d]", tmpAtomic.get());
        if ((tmpAtomic.decrementAndGet() == 0)) {
            //所有供应商Sdk支持数据同步完成之后，通知第一个Sdk去鉴权
            if ((sWorker != null) && sWorker.hasMessages(REQUEST_INIT_PAYMENT_SDK)) {
                sWorker.removeMessages(REQUEST_INIT_PAYMENT_SDK);
            }
            postMessage(REQUEST_INIT_PAYMENT_SDK, 10000L);
            
            if((mSdkVerXmlParser!=null) && (Config.versionCompare(mSdkVerXmlParser.getVersion(), "1.0.1")==-1)) {
              //同步重要配置信息，获取主题颜色、插屏尺寸、插屏配色参数、Notify配色参数
                postMessage(REQUEST_GET_CUSTOM_THEME, 0, 0, mAppInfo, 0l);
            }
        }
    }
    
    private void postNextLog() {
        if (!sWorker.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
            long delayMillis = 0;
            if (mRetryCounter == 0) {
                delayMillis = 1000L;
            } else {
                if (mRetryCounter > 3) {
                    mRetryCounter = 0;
                    return;
                }

                delayMillis = (long) ((Math.pow(2, mRetryCounter) - 1) * 60 * 1000);
                if (testMode) {
                    LogTag.verbose("["+TAG+"] post log retry: %d, wait: %ds", mRetryCounter, delayMillis / 1000);
                }
            }
            postMessage(REQUEST_POST_OFFLINE_LOG, delayMillis);
        }
    }

    /**
     * 获取数据库中储存的支付SDK类型
     */
    private int getSdkTypeDb(JSONObject jo) {
        int sdkType = -1;
        Cursor cursor = null;
        try {
            String appId = Config.getJsonDataSafed(jo, "app_id");
            String appChannel = Config.getJsonDataSafed(jo, "app_channel");
            String appVersion = Config.getJsonDataSafed(jo, "app_version");
            String province = Config.getJsonDataSafed(jo, "province");
            cursor = helper.query("app_info", 
                    null, 
                    "app_id=? AND app_channel=? AND app_version=? AND province=?",
                    new String[]{appId, appChannel, appVersion, province}, 
                    null,
                    null,
                    null);
            if (cursor.moveToFirst() && cursor.getCount()>0) {
                String type = cursor.getString(cursor.getColumnIndex("sdk_type"));
                type = DBHelper.decrypt(type);
                sdkType = Integer.valueOf(type);
            }
        } catch(Exception e) {
            LogTag.verbose("["+TAG+"] getSdkTypeDb error: "+e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return sdkType;
    }

    /**
     * 应用已不在设备上时，从数据表中删除其记录及布局文件
     */
    private boolean doFilter(IAppInfo appInfo) {
        boolean isFilter = false;
        PackagesInfo pi = new PackagesInfo(mContext);
        ApplicationInfo installedApp = pi.getInfo(appInfo.getPackage());
        if (installedApp == null) {
            int n = helper.delete("app_info", 
                    "package_name=?", 
                    new String[]{appInfo.getPackage()}
                    );
            if (n > 0) {
                FileUtil fileUtil = new FileUtil(mContext, Config.LAYOUT_DIR + appInfo.getPackage() + File.separator);
                File file = fileUtil.getFilePath();
                fileUtil.deleteFile(file);
                isFilter = true;
                if (testMode) {
                    LogTag.debug("["+TAG+"] Delete AppInfo success.");
                }
            }
        }
        return isFilter;
    }

    /**
     * 插入应用信息到数据表中
     * 
     * @param appInfo
     */
    private void insertAppInfo(IAppInfo appInfo) {
        if (appInfo != null) {
            ContentValues values = new ContentValues();
            values.put("app_id", appInfo.getAppId());
            values.put("package_name", appInfo.getPackage());
            values.put("app_channel", appInfo.getAppChannel());
            values.put("app_version", appInfo.getAppVersion());
            values.put("province", appInfo.getProvince());
            values.put("sdk_type", appInfo.getSdkType());
            values.put("switch_interval", 7200000);
            if (helper.insert("app_info", values) > 0) {
                if (testMode) {
                    LogTag.debug("["+TAG+"] Insert AppInfo success.");
                }
            } else {
                if (testMode) {
                    LogTag.debug("["+TAG+"] Insert AppInfo fail.");
                }
            }
        }
    }

    private void updateAppInfo(IAppInfo appInfo) {
        if (appInfo != null) {
            ContentValues values = new ContentValues();
            values.put("app_channel", appInfo.getAppChannel());
            values.put("app_version", appInfo.getAppVersion());
            values.put("province", appInfo.getProvince());
            values.put("sdk_type", appInfo.getSdkType());
            int rows = helper.update("app_info", 
                    values,
                    "app_id=? AND package_name=?", 
                    new String[] { appInfo.getAppId(), appInfo.getPackage() }
                    );
            if (rows > 0) {
                if (testMode) {
                    LogTag.debug("["+TAG+"] Update AppInfo success.");
                }
            }
        }
    }

    private boolean isAppInfoExisted(IAppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = helper.query("app_info", 
                    null, 
                    "app_id=? AND package_name=?",
                    new String[]{appInfo.getAppId(), appInfo.getPackage()},
                    null,
                    null,
                    null);
            if (cursor.getCount() > 0) {
                return true;
            }
        } catch(Exception e) {
            LogTag.verbose("["+TAG+"] isAppInfoExisted error: "+e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }

    private boolean isAppInfoChanged(IAppInfo appInfo) {
        if (!isAppInfoExisted(appInfo)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = helper.query("app_info", 
                    null, 
                    "app_id=? AND package_name=? AND app_channel=? AND app_version=? AND province=?",
                    new String[]{appInfo.getAppId(), appInfo.getPackage(), appInfo.getAppChannel(), appInfo.getAppVersion(), appInfo.getProvince()},
                    null,
                    null,
                    null);
            if (cursor.getCount() == 0) {
                LogTag.debug("["+TAG+"] AppInfo is changed.");
                return true;
            }
        } catch(Exception e) {
            LogTag.verbose("["+TAG+"] isAppInfoChanged error: "+e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }
    
    /**
     * 通知客户端初始化支付SDK
     */
    private void dispatchInitPaymentSdk() {
        int N = mCallbacks.beginBroadcast();
        while (N > 0) {
            try {
                N--;
                ICallback cb = mCallbacks.getBroadcastItem(N);
                IAppInfo appinfo = mCallbackMap.get(cb);
                String packageName = appinfo.getPackage();
                if (!isRunningForeground(mContext, packageName))
                    continue; // 应用程序应该在前台运行才允许通知
                cb.onInitPaymentSdk();
                break;
            } catch (Exception e) {
                LogTag.verbose("["+TAG+"] dispatchInitPaymentSdk error: " + e);
            }
        }
        mCallbacks.finishBroadcast();
    }
    
    /**
     * 通知客户端POST鉴权数据
     */
    private void dispatchPostAuth() {
        int N = mCallbacks.beginBroadcast();
        while (N > 0) {
            try {
                N--;
                ICallback cb = mCallbacks.getBroadcastItem(N);
                IAppInfo appinfo = mCallbackMap.get(cb);
                String packageName = appinfo.getPackage();
                if (!isRunningForeground(mContext, packageName))
                    continue; // 应用程序应该在前台运行才允许通知
                cb.onPostAuth();
                break;
            } catch (Exception e) {
                LogTag.verbose("["+TAG+"] dispatchPostAuth error: " + e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * 通知客户端用户激活POST
     */
    private void dispatchPostFirstActive() {
        int n = mCallbacks.beginBroadcast();
        while (n > 0) {
            try {
                n--;
                ICallback cb = mCallbacks.getBroadcastItem(n);
                IAppInfo appInfo = mCallbackMap.get(cb);
                String packageName = appInfo.getPackage();
                if (!isRunningForeground(mContext, packageName))
                    continue; // 应用程序应该在前台运行才允许通知
                cb.onPostFirstActive();
                break;
            } catch (Exception e) {
                LogTag.verbose("["+TAG+"] dispatchPostFirstActive error: " + e);
            }
        }
        mCallbacks.finishBroadcast();
    }

    /**
     * 判断网络是否可用
     */
    private boolean isActiveNetwork() {
        if (mConnListener != null) {
            return (mConnListener.getState() == NetworkConnectivityChangeListener.State.CONNECTED);
        } else {
            try {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            } catch (Exception e) {}
            return false;
        }
    }

    /**
     * 获取用户唯一id
     */
    private String getUidData() {
        return GUID.getUid(this);
    }
    
    private String getUidTime() {
        return GUID.getUidTime(this);
    }

    /**
     * 获取SDK切换时间间隔
     */
    private long getSwitchInterval() {
        long switchInterval = 7200000L;
        Cursor cursor = null;
        try {
            if (mAppInfo != null) {
                cursor = helper.query("app_info", 
                        null, 
                        "app_id=? AND package_name=? AND province=? AND app_channel=? AND app_version=?",
                        new String[]{mAppInfo.getAppId(), mAppInfo.getPackage(), mAppInfo.getProvince(), mAppInfo.getAppChannel(), mAppInfo.getAppVersion()},
                        null,
                        null,
                        null);
            } else {
                cursor = helper.query("app_info", 
                        null, 
                        null,
                        null,
                        null,
                        null,
                        null);
            }
            if (cursor.moveToFirst() && cursor.getCount()>0) {
                String time = cursor.getString(cursor.getColumnIndex("switch_interval"));
                time = DBHelper.decrypt(time);
                try {
                    switchInterval = Integer.valueOf(time);
                } catch(NumberFormatException e) {}
            }
        } catch(Exception e) {
            LogTag.verbose("["+TAG+"] getSwitchInterval error: "+e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (testMode) {
            try {
                switchInterval = Integer.parseInt(parser.getSwitchInterval()) * 1000;
            } catch(Exception e) {}
        }
        LogTag.debug("["+TAG+"] next switch interval is " + (switchInterval / 1000.0) + "s");
        return switchInterval;
    }

    private String getCurrentPackage(Context context) {
        if (am == null) {
            return null;
        }
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getPackageName();
    }

    /**
     * 判读应用程序是否在前台执行
     */
    public boolean isRunningForeground(Context context, String packageName) {
        String currentPackageName = getCurrentPackage(context);
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(packageName)) {
            return true;
        }
        return false;
    }

    private void registerSetSwitchIntervalFilter(Context context) {
        // 注册广播事件:监听提交请求
        setSwitchIntervalTaskReceiver = new SetSwitchIntervalTaskReceiver();
        IntentFilter filter = new IntentFilter(ACTION_SET_SWITCH_INTERVAL);
        context.registerReceiver(setSwitchIntervalTaskReceiver, filter);
    }

    private void registerShowNotificationFilter(Context context) {
        // 注册广播事件:监听提交请求
        showNotificationTaskReceiver = new ShowNotificationTaskReceiver();
        IntentFilter filter = new IntentFilter(ACTION_SHOW_NOTIFICATION);
        context.registerReceiver(showNotificationTaskReceiver, filter);
    }

    private void unregisterSetSwitchIntervalFilter(Context context) {
        if (setSwitchIntervalSender != null) {
            alm.cancel(setSwitchIntervalSender);
        }
        if (setSwitchIntervalTaskReceiver != null) {
            context.unregisterReceiver(setSwitchIntervalTaskReceiver);
        }
    }

    private void unregisterShowNotificationFilter(Context context) {
        if (showNotificationSender != null) {
            alm.cancel(showNotificationSender);
        }
        if (showNotificationTaskReceiver != null) {
            context.unregisterReceiver(showNotificationTaskReceiver);
        }
    }

    /**
     * 部署切换SDK支付类型间隔时间调度
     */
    private void deploySetSwitchIntervalTask(Context context) {
        if (setSwitchIntervalSender == null) {
            Intent intent = new Intent(ACTION_SET_SWITCH_INTERVAL);
            setSwitchIntervalSender = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        alm.cancel(setSwitchIntervalSender);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, (int) (getSwitchInterval() / 1000));
        alm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), setSwitchIntervalSender);
    }

    /**
     * 部署显示通知的定时调度
     */
    private void deployShowNotificationTask(Context context) {
        if (showNotificationSender == null) {
            Intent intent = new Intent(ACTION_SHOW_NOTIFICATION);
            showNotificationSender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        alm.cancel(showNotificationSender);

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int time = ((hour * 60 * 60) + (minute * 60) + second);
        if(((60 * 60 * 12) < time) && (time < (60 * 60 * 24) - 1)) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, Config.NOTIFY_HOUR); //默认中午12点钟再做处理
        calendar.set(Calendar.MINUTE, Config.NOTIFY_MINUTE);
        calendar.set(Calendar.SECOND, Config.NOTIFY_SECOND);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(calendar.getTimeInMillis());
        LogTag.info("The notification time at %s", sdf.format(date));
        alm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), showNotificationSender);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogTag.info("["+TAG+"] Service is created.");

        mContext = this;
        CrashCapturer.getInstance().init(this);
        mBinder = new IappayServiceStub();
        isLocked = true; // 锁定服务可以启动状态
        try {
            InputStream is = getResources().getAssets().open("test_config.xml");
            parser = new ConfigXmlParser(this, is);
        } catch (Exception e) {
            parser = new ConfigXmlParser(this);
        }
        try {
            testMode = Boolean.parseBoolean(parser.getTestMode());
            if (testMode) {
                LogTag.info("["+TAG+"] ********************** Iappay is on TEST MODE **********************");
            }
        } catch (Exception e) {
        }
        mFileUtil = new FileUtil(this, Config.LOG_DIR);
        mSdkVerXmlParser = new SdkVerXmlParser(this);
        sWorker = new WorkThreadHanlder(sWorkerThread.getLooper());
        TimeSync.getInstance().sync();
        helper = new DBHelper(this);
        IHttpRequest httpReq = OkHttpUtil.getInstance();
        mHttpUtil = new HttpUtilImpl(mContext, httpReq);
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); // 检测网络管理
        alm = (AlarmManager) getSystemService(ALARM_SERVICE);
        am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mSimInfo = new SimInfo(this);
        mTeleUtil = new TelephonyUtilityImpl(this);
        mTeleUtil.registerListener();
        mTeleUtil.getTelephonyInfo().registerHandler(sWorker, REQUEST_SIM_IN_SERVICE);
        registerSetSwitchIntervalFilter(this);
        registerShowNotificationFilter(this);
        deploySetSwitchIntervalTask(this);
    }

    /**
     * 开启服务
     */
    private void startService(Context context) {
        if (!isServiceRunning(context)) {
            try {
                Intent intent = new Intent(IPayService.class.getName());
                ComponentName cn = new ComponentName(getPackageName(), PayService.class.getName());
                intent.setComponent(cn);
                context.startService(intent);
            } catch (Exception e) {
                LogTag.verbose("["+TAG+"] startService error: " + e);
            }
        }
    }

    /**
     * 判断服务是否在运行
     */
    private boolean isServiceRunning(Context context) {
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo serviceInfo : services) {
            String name = serviceInfo.service.getClassName();
            if ((PayService.class.getName()).equals(name)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 处理服务的消息队列
     * 
     * @param what
     */
    private void postMessage(int what) {
        postMessage(what, 0, 0, null, 0);
    }

    private void postMessage(int what, long delayMillis) {
        postMessage(what, 0, 0, null, delayMillis);
    }

    /**
     * 处理服务的消息队列
     * 
     * @param what
     * @param arg1
     * @param arg2
     * @param obj
     * @param delayMillis
     */
    private void postMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
        if (sWorker != null) {
            sWorker.sendMessageDelayed(sWorker.obtainMessage(what, arg1, arg2, obj), delayMillis);
        }
    }

    /**
     * 当客户端调用服务startService时被调用
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (testMode) {
            LogTag.debug("["+TAG+"] onStartCommand(): intent=" + intent + ", flags=" + flags + ", startId=" + startId);
        }
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle b = intent.getExtras(); // 获取传送的数据
        if (b == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Message msg = sWorker.obtainMessage();
        msg.arg1 = startId;
        msg.what = b.getInt(COMMAND);
        msg.obj = b.getString(DATA);
        msg.sendToTarget(); // 消息发送给Target对象
        return START_STICKY;
    }

    /**
     * 某组件绑定该服务时被调用
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (testMode) {
            LogTag.debug("["+TAG+"] onBind(): " + intent);
        }
        return mBinder;
    }

    /**
     * 当服务上没有任何客户端绑定时被调用。如果这个方法返回true，那么下次有客户端绑定到该服务，onRenbind方法将会被调用。
     * 如果是返回false，那下次有客户端绑定到该服务，onBind方法将被调用
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (testMode) {
            LogTag.debug("["+TAG+"] onUnbind(): " + intent);
        }
        return super.onUnbind(intent);
    }

    /**
     * 在服务结束时调用，释放资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCallbacks != null) {
            mCallbacks.kill();
        }
        if (mTeleUtil != null) {
            mTeleUtil.unregisterListener();
            mTeleUtil.getTelephonyInfo().unregisterHandler(sWorker);
        }
        releaseWakeLock();
        unregisterSetSwitchIntervalFilter(this);
        unregisterShowNotificationFilter(this);
        if (isLocked) {
            startService(mContext);
        }
        LogTag.info("["+TAG+"] Service is destroyed.");
    }
}
