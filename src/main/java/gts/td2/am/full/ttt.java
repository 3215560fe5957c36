/*
 * Hosts the game as an Android activity and is the Java side of its native bridge. onCreate loads
 * preferences, settles a device id, reports the version and model to native code through
 * Cocos2dxMessages, and masks screen bands on narrow displays. Native code reaches Java through
 * static methods that store arguments in static fields (priceInfo, cStock, pasteCode) and post
 * integer codes to one of two main-thread handlers. JniHandlerListener covers payment, rating,
 * saving and exit, and MyHandler covers clipboard, phone, mail, terms and ads. The handlers call
 * instance methods that start activities, dialogs or broadcasts, and some of them send results
 * back through Cocos2dxMessages. The static entry points that post messages or read saved data
 * rely on s_ttt, saveManager and both handlers, which are assigned only in onCreate, so they must
 * not be called before it runs.
 */
package gts.td2.am.full;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.pay.ExitListener;
import com.app.pay.IappayAgent;
import com.umeng.analytics.MobclickAgent;

import peldelin.AddOn.GTNetManager;

import gts.third.TalkingDataActivity;
import gts.third.TermWebView;
import gts.third.Tools;
import gts.third.gtscloud.ExitApplication;
import gts.third.gtscloud.InfoActivity;
import gts.third.gtscloud.MySaveManager;
import gts.third.gtscloud.SaveActivity;
import gts.third.ltv.LtvNetManager;
import gts.third.mmzb.MMZBDemo;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxMessages;

public class ttt extends MMZBDemo{
    public static final int QUIT = 3;
	public Cocos2dxMessages cocos2dxMsg;
	/**
	 * Dispatcher for codes posted by the static entry points. It is created in onCreate, so
	 * posting before then hits a null field.
	 */
	static JniHandlerListener jnihandlerListener;
	public static LtvNetManager ltvnetManager;
	/**
	 * Set in onCreate. The static helpers use it whenever they need an Activity, for system
	 * services, dialogs and the decor view.
	 */
	public static ttt s_ttt;
	public static int payForAmount = 0;
    static{
    	// Loads the native game library when the class is initialised, before any activity method
    	// can reach native code.
    	System.loadLibrary("gts_app_1.3.5");
    	mobileServer = -1;
     }
  
    @Override
    public void onCreate(Bundle savedInstanceState){
		
        super.onCreate(savedInstanceState);
        
        ExitApplication.getInstance().addActivity(this);
    	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //常亮

        cocos2dxMsg = new Cocos2dxMessages(this);
       
        //加载存储
        saveManager = new MySaveManager();
	    // The editor is kept on saveManager so that updateData and writeDataToFile can write
	    // later, and it has to exist before the id lookup below.
	    saveManager.gameStoreData = this.getSharedPreferences(saveManager.PREFS_NAME, Context.MODE_PRIVATE);
	    saveManager.editor = saveManager.gameStoreData.edit();
	    
	    // Reads the id saved by an earlier launch, with "" as the default when none is stored.
	    cImei = saveManager.getData("imei", "");
	    // When this check matches, getMyImei builds an id, which is stored and flushed. cImei must
	    // be set before the login report further down, which sends it.
	    if(cImei == "")
	    {
			cImei = getMyImei();
		    saveManager.updateData("imei", cImei);
			saveManager.writeDataToFile();
	    }
	    
	    //初始化通知
	    GTNetManager netManager = new GTNetManager();
		netManager.init();
	    GTNetManager.checkNotification();

        //获取版本
        PackageManager pm = getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}     

		// Message code 500 carries the version name to native code, separately from code 0 below,
		// which carries the device model.
		Cocos2dxMessages.SendMessgesS(500,pi.versionName );
		
		/* 进行平台信息上报，请确保这段代码执行在Cocos2dxMessages初始化之后 */
		String model = android.os.Build.MODEL;
		Cocos2dxMessages.SendMessgesS(0, model);
		
		// Both handlers are built here on the main thread, so every message they receive runs on
		// that thread, whatever thread posted it.
		jnihandlerListener = new JniHandlerListener();
		
		seanhandler = new MyHandler();
		
		s_ttt = this;
		
		ltvnetManager = new LtvNetManager();
		ltvnetManager.init(context);
		// The login report sends cImei, which is why it comes after the id is settled.
		ltvnetManager.loginInfo(context.getString(R.string.url_ltv_login), cImei);

	    // Runs last, once the window and its decor view exist to take the overlay.
	    CheckWindowsFrame();
    }

    /**
     * Covers the top and bottom of screens whose width-to-height ratio is below 1.45 with
     * stretched edgecover images. The width maps to 1139 units, and a 640-unit-tall game area is
     * centred; the bars fill the leftover height. Example: 1280x960 gives a ratio of 1.33 and
     * fScale of 1.1238, so the game height is about 719.2 and iBorderHeight is (960-719.2)/2 =
     * 120. The bars are then 1280x120 at y 0 and y 840. A 1920x1080 screen has a ratio of 1.78 and
     * gets no overlay.
     */
    public void CheckWindowsFrame()
    {
     	Display dis = getWindowManager().getDefaultDisplay();
     	DisplayMetrics scrDisplay = new DisplayMetrics(); 
		dis.getMetrics(scrDisplay); 
		
		float width = scrDisplay.widthPixels;
		float height = scrDisplay.heightPixels;
		Log.i("Main", "width = "+width + "  height:= "+ height);
	
		if(width/height < 1.45f)
		{
			ImageView image;
			float fScale = width/1139.0f;
			
			int iUpX = 0;
			int iUpY = 0;
			int iDownX = 0;
			// The cast truncates toward zero. The 1.45 test guarantees that height exceeds
			// fScale*640, so this value is not negative.
			int iBorderHeight = (int) ( (height - fScale*640.0f)/2.0);
			
			int iHeightEdg = iBorderHeight;
			int iWidthEdg = (int) width;
			int iDownY = (int)height -iBorderHeight;
	
			image = new ImageView(s_ttt);
			image.setImageResource(R.drawable.edgecover);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageView imageDown = new ImageView(s_ttt);
			imageDown.setImageResource(R.drawable.edgecover);
			imageDown.setScaleType(ImageView.ScaleType.FIT_XY);
			       				
			AbsoluteLayout abslayout=new AbsoluteLayout(s_ttt);
			
			AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(iWidthEdg,  iHeightEdg,iUpX,iUpY);
			abslayout.addView(image,lp1);
			
			AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(iWidthEdg,  iHeightEdg,iDownX,iDownY);
			abslayout.addView(imageDown,lp2);

			((ViewGroup)s_ttt.getWindow().getDecorView()).addView(abslayout);
		}
    }
    
    /**
     * Only sets bInitOfferWall to true, so repeated calls change nothing.
     */
    public static void gameInitSuc(){
    	if (!bInitOfferWall){
    		bInitOfferWall = true;
    	}
    }

    public static int versionCode = -1;
    public static String versionName = "";
    public static boolean bResumeFromTapjoy = false;

    /**
     * Returns the cached code once a lookup has filled it. -1 means no lookup has succeeded yet,
     * so a failed lookup is retried on the next call. A successful lookup fills versionName too,
     * so whichever getter runs first serves both.
     */
    public static int callJavaFunc_getVersionCode(){
        if (versionCode>-1){
        	return versionCode;
        }
    	
    	try
        {
     	   PackageManager pm = context.getPackageManager();
     	   PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);          
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
        	Tools.GTLOGE("getVersionCode", e.getMessage());
        }
        
        return versionCode;
    }
    /**
     * An empty versionName marks "not loaded yet". On lookup failure the empty string is returned,
     * and the lookup is repeated next time.
     */
    public static String callJavaFunc_getVersionName(){
    	if (versionName.length()>0){
        	return versionName;
        }
    	
    	try
        {
     	   PackageManager pm = context.getPackageManager();
     	   PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(),PackageManager.GET_CONFIGURATIONS);          
            versionName = pinfo.versionName;
            versionCode = pinfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e){
        	Tools.GTLOGE("getVersionCode", e.getMessage());
        }
        
        return versionName;
    }
    public static String callJavaFunc_getChannelName(){

    	return TalkingDataActivity.channelId;
    }
    
    /**
     * Posts code 6, which the listener turns into the no-argument startGfanPay.
     */
    public static void startYoumi(){
    	jnihandlerListener.sendEmptyMessage(6);
    }

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		if(bResumeFromTapjoy)
			completeYoumi();
	}

	public void completeYoumi() {
	}
	
    /**
     * Hands exit to IappayAgent, so the game closes only when its ExitListener fires onExit. There
     * the analytics agent is told about the kill before finish and the process kill, since nothing
     * after killProcess runs.
     */
    public void exitGame() {
    	IappayAgent.exit(this, new ExitListener() {
			@Override
			public void onExit() {
				MobclickAgent.onKillProcess(context);  //友盟统计
				s_ttt.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
		}
    });
    }
      
    static String sTag="";
    public static void sendJniMessage(String sCallInfo, String sMessage)
    {
    	Tools.GTLOGE("test", "sCallInfo = "+sCallInfo);
    	Tools.GTLOGE("test", "sMessage = "+sMessage);
    	
    	// Only the latest message is kept, because each call overwrites sTag; sCallInfo is only
    	// logged.
    	sTag = sMessage;
    }
    
    public static MySaveManager saveManager;

    /**
     * Posts code 10 so that startSave runs on the main thread, where it can start an activity.
     */
    public static void doSave() {
    	jnihandlerListener.sendEmptyMessage(10);
   }
    
  /**
   * With no saved myid, the user goes to InfoActivity first. Once myid is stored, SaveActivity
   * opens directly.
   */
  public void startSave() {
  	        String name = saveManager.getData("myid", "");
  	        if (name.equals("")) {
                Intent intent = new Intent(context, InfoActivity.class);
                startActivity(intent);
  	        }
  	        else {
                Intent intent = new Intent(context, SaveActivity.class);
                startActivity(intent);
  	        }
  }

    /**
     * Splits the argument on '/' into priceInfo and posts code 1; payLaunch later reads only
     * priceInfo[0]. Example: "3/xx" gives ["3", "xx"] and then mmzb_order(3).
     */
    public static void startGfanPay(String sTemp){
    	Tools.GTLOGE("startGfanPay", "temp:"+sTemp);
    	priceInfo = sTemp.split("/");
    	jnihandlerListener.sendEmptyMessage(1);
    }
    
    /**
     * Routes on the first price field. Four exact strings are checked first: "0.1" orders with -1,
     * and "30.00", "31.00" and "8" order with 30, 31 and 8. Any other value is parsed as an int: 1
     * to 5 are ordered as that number, 6 opens dialog 2, 7 opens dialog 3, and other integers do
     * nothing.
     */
    public void payLaunch(){
    	Tools.GTLOGE("payLaunch", "priceInfo:"+priceInfo[0]);
    	if(priceInfo[0].compareTo("0.1") == 0)
    	{
        	mmzb_order(-1);
    	}
    	else if(priceInfo[0].compareTo("30.00") == 0)
    	{
        	mmzb_order(30);
    	}
    	else if(priceInfo[0].compareTo("31.00") == 0)
    	{
        	mmzb_order(31);
    	}
    	else if(priceInfo[0].compareTo("8") == 0)
    	{
        	mmzb_order(8);
    	}
    	else
    	{
	    	// Text that is not an int, such as "2.5", makes Integer.valueOf throw
	    	// NumberFormatException here, on the main thread.
	    	switch(Integer.valueOf(priceInfo[0])) {    	
	        case 7:
	        	showDialog(3);
	        	break;
	        case 6:
	    		showDialog(2);
	        	break;
	        case 1:
	        	mmzb_order(Integer.parseInt(priceInfo[0]));
	        	break;
	        case 2:
	        	mmzb_order(Integer.parseInt(priceInfo[0]));
	        	break;	
	        case 3:
	        	mmzb_order(Integer.parseInt(priceInfo[0]));
	        	break;	
	        case 4:
	        	mmzb_order(Integer.parseInt(priceInfo[0]));
	        	break;	
	        case 5:
	        	mmzb_order(Integer.parseInt(priceInfo[0]));
	        	break;	
	        default:
	        	break;
	        }
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
    
    static String cStock = "";
    /**
     * Stores the pair as "up,down" in cStock (for example, 5 and 2 give "5,2") and posts code 12
     * for confirmPay.
     */
    public static void startConfirmPay(int up, int down){
    	cStock = up+","+down;
    	jnihandlerListener.sendEmptyMessage(12);
    }
    /**
     * Same as startConfirmPay, but the caller's text is stored unchanged.
     */
    public static void startConfirmPayStr(String content){
    	Tools.GTLOGE("confirmpayStr", content);
    	cStock = content;
    	jnihandlerListener.sendEmptyMessage(12);
    }
    /**
     * Broadcasts the stored cStock under the ConfirmReceiver action, with op fixed at 1. The value
     * is read when the handler runs, so a later confirm call made before then replaces it.
     */
    public void confirmPay(){
        	Intent intentReciver = new Intent( "gts8.shop.cn.ConfirmReceiver" );
        Bundle bundle = new Bundle();
		int op = 1;
		bundle.putInt("op", op );
		bundle.putString("stock", cStock);
		
		intentReciver.putExtras(bundle);
		sendBroadcast(intentReciver);
    }
	public static boolean bInitOfferWall = false;
	/**
	 * These message codes for seanhandler sit at 20 to 24, clear of the codes 0 to 10 and 30 that
	 * MyHandler also switches on.
	 */
	public static final int MSG_ID_CLIPBOARDNULL = 20;
	public static final int MSG_ID_CLIPBOARD = 21;
	public static final int MSG_ID_CALLPHONE = 22;
    public static final int MSG_ID_SENDEMAIL = 23;
    public static final int MSG_ID_SHOWTERMS = 24;
	public static MyHandler seanhandler;
	/**
	 * Device id kept for the session. onCreate fills it from preferences or from getMyImei.
	 */
	public static String cImei = "";
    
	/**
	 * Tries the telephony device id, then the Wi-Fi MAC address, then the current time in
	 * milliseconds as text. A null device id throws on equals and is caught, which moves straight
	 * to the MAC; if that lookup also throws, the timestamp is used.
	 */
	public String getMyImei()
	{
		String s_imei;
		try
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    String imei = mTelephonyMgr.getDeviceId();
		    if( imei.equals("") ) {
		    	imei = getLocalMacAddress();
		        }
            if( imei.equals("") ) {
            	long time = System.currentTimeMillis();
            	imei = String.valueOf(time);
            }
		    s_imei = imei;
		}catch(Exception e)
		{
			try {
			    String imei = getLocalMacAddress();
			    s_imei = imei;
			}
			catch(Exception e1) {
				String imei = "";
			    if( imei.equals("") ) {
			       	long time = System.currentTimeMillis();
			       	imei = String.valueOf(time);
			        }
				s_imei = imei;
			}
		}
		return s_imei;
	}
	
	/**
	 * Filled by startGfanPay(String) and read by payLaunch; it is null until the first such call.
	 */
	static String[] priceInfo;
	
	/**
	 * Maps codes 1, 2, 4, 5, 6, 10 and 12 to payLaunch, openMusic, exitGame, onRate, startGfanPay,
	 * startSave and confirmPay; other codes are only logged. The checks are separate ifs, but each
	 * code matches at most one of them.
	 */
	public class JniHandlerListener extends Handler {
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			Tools.GTLOGE("ttt jniHandlerListener", "msg.what:"+msg.what);

  	         if(msg.what == 1) {
  	             Tools.GTLOGE("handler","msg:"+msg.what);
  	             payLaunch();
  	         }
  	        if(msg.what == 5) {
  	             onRate(context);
  	         }
  	       if(msg.what == 2) {
  	             openMusic();
  	         }
  	         if(msg.what == 4) {
  	             exitGame();
  	         }
  	         if(msg.what == 6) {
  	        	Tools.GTLOGE("handler","msg:"+msg.what);
  	             startGfanPay();
  	         }
  	     if(msg.what == 10) {
  	         startSave();
  	     }
  	     if(msg.what == 12) {
	         confirmPay();
	     }
		}
	};
	
	/**
	 * Throws if the Wi-Fi service or its connection info is null. getMyImei and getImei call it
	 * inside try blocks, so such a failure falls through to their next fallback.
	 */
	public static String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
	
	//enable music
	public void openMusic() {
    	// Reads the subscriber ID prefix. "46001", "46003" or no ID at all sends integer message 1
    	// with -1 to native code, while "46000", "46002" and any other prefix send nothing.
    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
         String imsi = telManager.getSubscriberId();
         if(imsi != null){
             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
             }
             else if(imsi.startsWith("46001")){
            	 Cocos2dxMessages.SendMessgesI(1, -1);
             }
             else if(imsi.startsWith("46003")) {
            	 Cocos2dxMessages.SendMessgesI(1, -1);
             }
         } else {
        	 Cocos2dxMessages.SendMessgesI(1, -1);
         }
    }
	
	/**
	 * Posts code 5, which opens the store page through onRate.
	 */
	public static void startPrice() {
	   	jnihandlerListener.sendEmptyMessage(5);
	}
	public static void isOpenMusic() {
	   	jnihandlerListener.sendEmptyMessage(2);
	}
	public static void startCommunity() {
	   	jnihandlerListener.sendEmptyMessage(3);
	}
	public void startcom(){
    }
	
	public void startGfanPay() {

    }
		   
	public static void moreGames() {
	}
	
	public static void submitScore(String sScore) {
	}
	
	public static void submitAchieve(String sAchieve) {
	}
	
	/**
	 * Posts code 4 so that exitGame runs on the main thread.
	 */
	public static void doExit() {
	   	jnihandlerListener.sendEmptyMessage(4);
	}
	
	int uTag = 0;	
    /**
     * The parameter hides the uTag field, so dialog choices stored in the field are not read here.
     * Each value is first reported as a pay click through TalkingDataActivity. Values 1 to 5 share
     * one rule: prefixes "46001" and "46003", or a missing subscriber ID, post code 6, while other
     * prefixes do nothing. Value 6 shows the notunicom toast for "46000", "46002" and "46003",
     * opens dialog 2 for "46001" and does nothing without an ID. Value 7 opens dialog 3, and any
     * other value only logs.
     */
    public void startGfanPay(int uTag) {
      Tools.GTLOGE("startGfanPay", "uTag:"+uTag);
      
      TalkingDataActivity.onEventClickPay(""+uTag);
      
       if(uTag==0) {
        }
        else if(uTag==1) {
	    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	         String imsi = telManager.getSubscriberId();
	         if(imsi != null){
	             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
	             }
	             else if(imsi.startsWith("46001")){
	            	 jnihandlerListener.sendEmptyMessage(6);
	             }
	             else if(imsi.startsWith("46003")) {
		             jnihandlerListener.sendEmptyMessage(6);
	             }
	         }
	         else
	        	 jnihandlerListener.sendEmptyMessage(6);
        }
        else if(uTag==2) {
	    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	         String imsi = telManager.getSubscriberId();
	         if(imsi != null){
	             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
	             }
	             else if(imsi.startsWith("46001")){
	            	 jnihandlerListener.sendEmptyMessage(6);
	             }
	             else if(imsi.startsWith("46003")) {
		             jnihandlerListener.sendEmptyMessage(6);
	             }
	         }
	         else
	        	 jnihandlerListener.sendEmptyMessage(6);

        }
        else if(uTag==3) {
	    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	         String imsi = telManager.getSubscriberId();
	         if(imsi != null){
	             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
	             }
	             else if(imsi.startsWith("46001")){
	            	 jnihandlerListener.sendEmptyMessage(6);
	             }
	             else if(imsi.startsWith("46003")) {
		             jnihandlerListener.sendEmptyMessage(6);
	             }
	         }
	         else
	        	 jnihandlerListener.sendEmptyMessage(6);
        }
        else if(uTag==4) {
	    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	         String imsi = telManager.getSubscriberId();
	         if(imsi != null){
	             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
	             }
	             else if(imsi.startsWith("46001")){
	            	 jnihandlerListener.sendEmptyMessage(6);
	             }
	             else if(imsi.startsWith("46003")) {
		             jnihandlerListener.sendEmptyMessage(6);
	           }
	         }
	         else
	        	 jnihandlerListener.sendEmptyMessage(6);
        }
        else if(uTag==5) {
	    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	         String imsi = telManager.getSubscriberId();
	         if(imsi != null){
	             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
	             }
	             else if(imsi.startsWith("46001")){
                	 jnihandlerListener.sendEmptyMessage(6);
	             }
	             else if(imsi.startsWith("46003")) {
	            	 jnihandlerListener.sendEmptyMessage(6);
	             }
	         }
	         else
	        	 jnihandlerListener.sendEmptyMessage(6);
        }
        else if(uTag==6) {
	    	TelephonyManager telManager  = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	         String imsi = telManager.getSubscriberId();
	         if(imsi != null){
	             if(imsi.startsWith("46000")||imsi.startsWith("46002")) {
	            	 Toast.makeText(context, R.string.notunicom, Toast.LENGTH_SHORT).show();
	             }
	             else if(imsi.startsWith("46001")){
	            	 showDialog(2);
	             }
	             else if(imsi.startsWith("46003")) {
		           	Toast.makeText(context, R.string.notunicom, Toast.LENGTH_SHORT).show();
	         }
	}
        }
	        else if(uTag==7) {
	          	showDialog(3);
	        }
	}
    
    /**
     * Ids 2 and 3 build the same four-item list under different titles. Tapping an item only
     * stores its index in uTag, which the class field keeps. Any other id is GTActivity's (1002).
     */
    @Override
    protected Dialog onCreateDialog(int id) {
     	
     	// Activity.showDialog calls onCreateDialog only on the first show for an id and reuses the
     	// result, so each list and its listener are built once.
     	if(id == 2) {
            String [] priceItems = new String[]{
                    "购买50,000水晶             ￥ 6", "购买75,000水晶             ￥ 9",
                    "购买110,000水晶          ￥ 12", "购买150,000水晶          ￥ 15"};

            return new AlertDialog.Builder(this)
                    .setTitle("联通短信方式")
                    .setItems(
                            priceItems,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tools.GTLOGE("test", "which = "+which);
                    // Only the index, 0 to 3, is kept; nothing else runs on the tap.
                    uTag=which;
                }
            } ).setCancelable(false)
            .setPositiveButton("取消购买", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create( );
     	}
     	else if(id == 3) {
            String [] priceItems = new String[]{
                    "购买50,000水晶             ￥ 6", "购买75,000水晶             ￥ 9",
                    "购买110,000水晶          ￥ 12", "购买150,000水晶          ￥ 15"};

            return new AlertDialog.Builder(this)
                    .setTitle("电信短信方式")
                    .setItems(
                            priceItems,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tools.GTLOGE("test", "which = "+which);
                    uTag=which;
                }
            } ).setCancelable(false)
            .setPositiveButton("取消购买", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create( );
     	}
		return super.onCreateDialog(id);
     }
    
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
      // Back returns false without calling the superclass, so the key is reported as unhandled and
      // the superclass's back handling is skipped. Other keys go to the superclass.
      switch(keyCode)
       {
         case KeyEvent.KEYCODE_BACK:
          return false;
       }  
      return super.onKeyDown(keyCode, msg);
    }
    
    public static void onRate(Context ctx) {
	     Intent i = new Intent(Intent.ACTION_VIEW);
	     // Opens the store page for this package. Without a market handler installed,
	     // nothing opens.
	     i.setData(Uri.parse("market://details?id=" + ctx.getPackageName()));
	     try {
	    	 ctx.startActivity(i);
	     } catch (ActivityNotFoundException e) {
	    	 e.printStackTrace();
	     }
	    }
    
    /**
     * The share text is built from the share_des resources around the app name and sent as plain
     * text.
     */
    public static void onShare(Context ctx){
    	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
    	    shareIntent.setType("text/plain"); 
    	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_des0)+ context.getString(R.string.share_des1)+ctx.getString(R.string.app_name) + context.getString(R.string.share_des2));
    	    ctx.startActivity(shareIntent);    	    
    }

    /**
     * Returns the account stored under myname, or "" if none; it needs saveManager from onCreate.
     */
    public static String callJavaFunc_getCloudBackupAccount(){
    	return saveManager.getData("myname", "");
    }
    
      /**
       * Puts the caller's score text in front of the url_share resource.
       */
      public static void onShareWithScore(Context ctx, final String score) {
    	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
    	    shareIntent.setType("text/plain"); 
    	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, score + context.getString(R.string.url_share) );
    	    ctx.startActivity(shareIntent);    	    
    }
      
   
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }   
    
    /**
     * Returns true only when an active network exists and reports itself available. The returned
     * value is the same whether bRecieveAd is true or false.
     */
    public static boolean callJavaFunc_isHaveNet(){
    	 ConnectivityManager conManager = (ConnectivityManager)s_ttt.getSystemService(CONNECTIVITY_SERVICE);
         NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
         if(networkInfo != null){
             boolean available = networkInfo.isAvailable();
             if(available && bRecieveAd){
            	 return true;
             }
             return available;
         }
    	return false;
    }
    
    public static boolean bRecieveAd = false;
    public static String MY_AD_UNIT_ID  = "YOUR_AD_UNIT_ID";
    
    public static boolean m_bShowAd = false;
    /**
     * Stores the requested visibility in m_bShowAd. Codes 1 and 0 for seanhandler fall in
     * MyHandler's group of codes that do nothing.
     */
    public static void callJavaFunc_showOrHideAds(boolean bshow){
    	m_bShowAd = bshow;
    	if (bshow){
    		if (!m_bShowAd){
    			seanhandler.sendEmptyMessage(1);
    			m_bShowAd = true;
    		}    		
    	}
    	else{
    		if (m_bShowAd){
    			seanhandler.sendEmptyMessage(0);
    			m_bShowAd = false;
    		}    		
    	}
    }
    
    /**
     * MyHandler only logs codes 7 and 8.
     */
    public static void callJavaFunc_showOrHideFullAds(boolean show){
    	
    	Tools.GTLOGE("show or hide full ads", "show:"+show);
    	
    	if (show){
    		seanhandler.sendEmptyMessage(7);
    	}
    	else{
    		seanhandler.sendEmptyMessage(8);
    	}
    }
    
    /**
     * True if Wi-Fi is on with an address, or if any active network is available.
     */
    public static boolean callJavaFunc_isHaveNetEnv(){
    	return ( isWiFiActive(s_ttt) || isNetworkAvailable(s_ttt) ) ;
    }
    
	public static void showAd() {
		
	}
	
	 /**
	  * Sends an id to native code under message code 2. It uses the stored imei when one is saved,
	  * otherwise the device id, falling back to the Wi-Fi MAC and finally to an empty string if
	  * both lookups throw. Unlike getMyImei, it neither saves the result nor uses a timestamp.
	  */
	 public static void getImei()
	 {
		 if(saveManager.getData("imei", "") != "") 
		 {
	         // This local hides the static cImei, which stays unchanged.
	         String cImei =saveManager.getData("imei", "");
	         Cocos2dxMessages.SendMessgesS(2,cImei);
		 }
		 else
		 {
		    try
		    {
			    TelephonyManager mTelephonyMgr = (TelephonyManager) s_ttt.getSystemService(Context.TELEPHONY_SERVICE);
			    String imei = mTelephonyMgr.getDeviceId();
		    	if( imei.equals("") ) {
			    	imei = getLocalMacAddress();
			        }
			    Cocos2dxMessages.SendMessgesS(2,imei);
		    }catch(Exception e)
		    {
		    	try {
		    		String imei = getLocalMacAddress();
		    		if (imei == null) {
		    			Tools.GTLOGE("ok", "err");
		    		} else {
		    			Tools.GTLOGE("ok", " " + imei);
		    		}
		    		Cocos2dxMessages.SendMessgesS(2,imei);
		    	}catch (Exception e1) {
		    		Cocos2dxMessages.SendMessgesS(2,"");
		    	}
		    }
		 }
	 }
	 
	 public static int mobileServer =-1;
	 /**
	  * Delegates to getCarrierType from the superclass; mobileServer is not read here.
	  */
	 static public int callJavaFunc_getMobileServer(){
		 return getCarrierType();
	 }

	    /**
	     * Missing connection info counts as address 0, so a true result needs Wi-Fi switched on
	     * and a nonzero IP address.
	     */
	    public static boolean isWiFiActive(Context inContext) {

	        WifiManager mWifiManager;
	        mWifiManager = (WifiManager) inContext
	                .getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
	        int ip = 
	                wifiInfo == null ? 0 : wifiInfo.getIpAddress();

	        return mWifiManager.isWifiEnabled() && ip != 0;
	    }
	    
	    /**
	     * A null connectivity service and a missing active network both give false.
	     */
	    public static boolean isNetworkAvailable(Context context) {
	        ConnectivityManager connectivity = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (connectivity != null) {
	            NetworkInfo info = connectivity.getActiveNetworkInfo();
	            if (info != null && info.isAvailable()) {
	                return true;}}
	        return false;
	    }
	    

	   public static void fqa() {
		   showFaq();
	   }
	   
	   
	   /**
	    * Message code used when sending clipboard text to native code; it stays 3 until paste sets
	    * another.
	    */
	   public static int pasteCode = 3;

	   /**
	    * Records the code and posts MSG_ID_CLIPBOARD so that pasteClip reads the clipboard on the
	    * main thread.
	    */
	   public static void paste(int code) {
		   pasteCode = code;
		   ttt.seanhandler.sendEmptyMessage(MSG_ID_CLIPBOARD);
	   }

	   public void pasteClip(){
		try {
        	String str = "abc";
        	Log.e("paste", "in str:" + str);
            ClipboardManager clipboard = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
    		// When the clipboard holds no text, getText can return null and toString then throws.
    		// The catch turns that into MSG_ID_CLIPBOARDNULL, whose handler shows a toast, and
    		// nothing is sent to native code.
    		String content = clipboard.getText().toString().trim();
    		Log.e("paste", "in content:" + content);
    		str = content;
    		Log.e("paste", "in str:" + str);

    		Cocos2dxMessages.SendMessgesS(pasteCode,str);
		} catch (Exception e) {
			e.printStackTrace();
			ttt.seanhandler.sendEmptyMessage(MSG_ID_CLIPBOARDNULL);
        	Log.e("paste", "null");
		}
	   }
	 
	   /**
	    * Posts MSG_ID_CALLPHONE so that callPhone and its dialogs run on the main thread.
	    */
	   public static void phone() {
		   ttt.seanhandler.sendEmptyMessage(MSG_ID_CALLPHONE);
	   }

       public void sendEmail() {
	   
    	   Intent intent = new Intent(Intent.ACTION_SENDTO);
    	   intent.setType("text/plain");
    	   intent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
    	   intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
    	   // Intent.setData clears the type set just above, so the intent resolves on the mailto
    	   // scheme alone, and the chooser lets the user pick among the matching apps.
    	   intent.setData(Uri.parse("mailto:support@studio.example"));
    	   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
    	   
    	   try 
    	   {
    		   startActivity(Intent.createChooser(intent, "Send mail..."));
    	   }
    	   catch (ActivityNotFoundException ex) 
    	   {
    		   // Reached only when no activity can take the chooser, which the system reports as
    		   // ActivityNotFoundException.
    		   Tools.showToast(context, "There are no email clients installed.");
    	   }
	   
       }
       
       public void showTerms() {
           TermWebView termweb = new TermWebView(context);
           termweb.show();
   }
       
       /**
        * Posts MSG_ID_SHOWTERMS so that showTerms builds the TermWebView on the main thread.
        */
       public static void showTermofuse() {
    	   ttt.seanhandler.sendEmptyMessage(MSG_ID_SHOWTERMS);
       }
       
       public void callPhone() {
    	   // Uses device-local time. Example: Friday 17:59 falls inside the window and dials,
    	   // while 18:00 the same day or any hour on Saturday shows the after-hours dialog. Both
    	   // dialogs' confirm buttons post MSG_ID_SENDEMAIL, so the mail intent is launched from
    	   // the handler rather than from inside the click.
    	   Calendar c = Calendar.getInstance();
    	   int hour = c.get(Calendar.HOUR_OF_DAY);
    	   int minute = c.get(Calendar.MINUTE);
    	   int day = c.get(Calendar.DAY_OF_WEEK);
    	   Tools.GTLOGE("current time","hour:"+hour+" minute:"+minute);
    	   // the support line is only staffed on weekdays 9:00-18:00
    	   if (hour>=9 && hour <18 && day!=Calendar.SUNDAY && day != Calendar.SATURDAY) {
    	   try{
        	   // DIAL only opens the dialer with the number filled in. If starting it throws, the
        	   // catch offers mail instead.
        	   Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:01000000000"));
        	   startActivity(phoneIntent);
    	   }catch (Exception e) {
    		   e.printStackTrace();
	           AlertDialog mailDialog = new AlertDialog.Builder(s_ttt).setMessage(
	        		   "很抱歉，电话拨打失败。需要我们发送一封邮件吗？")
	           .setCancelable(false)
	           .setPositiveButton("确定",new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int whichButton) {
	            	   seanhandler.sendEmptyMessage(MSG_ID_SENDEMAIL);
	               }
	           })
	           .setNegativeButton("取消",new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int whichButton) {
	               }
	           })
	           .create();
	           // setCancelable(false) blocks back and outside touches, so this listener fires only
	           // when the dialog is cancelled from code.
	           mailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	               @Override
	               public void onCancel(DialogInterface dialog) {
	                   Tools.GTLOGE("uucu  cancel",
	                           "Cancel");
	               }
	           });
	           mailDialog.show();
    	   }
    	   }
    	   else {
    		   AlertDialog mailDialog = new AlertDialog.Builder(s_ttt).setMessage(
    				   "很抱歉，现在是非工作时间，客服电话无法接通。需要我们发送一封邮件吗？")
    				   .setCancelable(false)
    				   .setPositiveButton("确定",new DialogInterface.OnClickListener() {
    					   @Override
    					   public void onClick(DialogInterface dialog, int whichButton) {
    						   seanhandler.sendEmptyMessage(MSG_ID_SENDEMAIL);
    					   }
    				   })
    				   .setNegativeButton("取消",new DialogInterface.OnClickListener() {
    					   @Override
    					   public void onClick(DialogInterface dialog, int whichButton) {
    					   }
    				   })
    				   .create();
    		   mailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			   @Override
    			   public void onCancel(DialogInterface dialog) {
    				   Tools.GTLOGE("uucu  cancel",
    						   "Cancel");
    			   }
    		   });
    		   mailDialog.show();
    	   }
       }
	   

        /**
         * Builds the longest share text: the description, app name and share URL, then the invite
         * code framed by the share_invitecode strings, with " \n\r" and "\n\r" sequences between
         * the parts.
         */
        public static void onShareInviteCode(Context ctx, String code) {
    	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);  
    	    shareIntent.setType("text/plain"); 
    	    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.share_des0) + context.getString(R.string.share_des1) + ctx.getString(R.string.app_name)
    	    		+ context.getString(R.string.share_des2) + context.getString(R.string.url_share)
    	    		+ " \n\r" + context.getString(R.string.share_invitecode) + " " + code + "\n\r"
    	    		+ context.getString(R.string.share_invitecode1));
    	    ctx.startActivity(shareIntent);  	    
    }

	/**
	 * Codes 0, 1, 6, 9 and 10 are accepted and ignored, and 7 and 8 only log. Code 2 resends the
	 * id through getImei, and 20 to 24 drive clipboard, phone, mail and terms. Code 30 sends
	 * "goback" to native code under message code 4, and unknown codes log "default".
	 */
	public class MyHandler extends Handler {
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			Tools.GTLOGE("SeanHandler", "msg:"+msg.what);
			switch(msg.what) {
			case 0:
			case 1:
			case 6:
			case 9:
			case 10:
				break;
			case 2:
				getImei();
				break;
			case 7:
				Tools.GTLOGE("show full ads", "77777");
				break;
			case 8:
				Tools.GTLOGE("hide full ads", "88888");
				break;
			case MSG_ID_CLIPBOARDNULL:
				Tools.showToast(context, "剪贴板无内容");
				Log.e("paste", "null");
				break;
			case MSG_ID_CLIPBOARD:
				pasteClip();
				break;
			case MSG_ID_CALLPHONE:
				callPhone();
				break;
			case MSG_ID_SENDEMAIL:
				sendEmail();
				break;
			case MSG_ID_SHOWTERMS:
				showTerms();
				break;
			case 30:
				// tell the game to go back
				Tools.GTLOG("return", "...............");
				Cocos2dxMessages.SendMessgesS(4, "goback");
				break;
			default:
				Tools.GTLOGE("SeanHandler", "default");
				break;
			}
		}
	}
}
