/*
 * Hosts a Cocos2d-x game inside an Android activity and gives native game code a set of static
 * bridge methods into platform services. onCreate first checks for OpenGL ES 2.0. If it is
 * present, onCreate gathers device details and builds a FrameLayout that stacks an edit text, the
 * GL surface and a hidden video view. If it is not, onCreate only shows a dialog whose button
 * exits. Most bridge methods pack their arguments into a Message with a numeric what code and post
 * it to handlerListener, so UI work runs on the main thread in handleMessage. handleMessage then
 * calls back into native functions for video results, dialog buttons and tap results. Most static
 * fields are set only in the GL branch of onCreate, so bridge methods that read them rely on that
 * branch having run.
 */
package peldelin.AddOn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import peldelin.AddOn.Video.MediaControl;
import peldelin.AddOn.Video.VideoManager;

import gts.td2.am.full.R;
import gts.third.Tools;

import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxMessages;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * Suppresses lint's API-level warnings for the class, which covers calls such as
 * setSystemUiVisibility that are only made behind a version check.
 */
@SuppressLint("NewApi")
public class GTActivity extends Cocos2dxActivity {
	
	/**
	 * Single main-thread handler that every posting bridge method sends to; both onCreate branches
	 * create it, and until then it is null.
	 */
	public static HandlerListener handlerListener;
	/**
	 * External storage root with a trailing slash, set in onCreate; setLoadResFromSDCard prefixes
	 * its relative path with it.
	 */
	private static String scSdCardPath;
	private static String scSdCardFilePath;
	/**
	 * Package-private so the crash dialog built in HandlerListener can reach it.
	 */
	static GTCrashManager gtCrashManager;
	private static VibrateManager vibratorManager;
	private static WifiManager mWiFiManager;
	/**
	 * Holds the locale's country code, not a language code; it is refreshed on every window focus
	 * gain and is null before the first one, so getSystemLanguage callers must run after that.
	 */
	private static String sSystemLanguage;
	/**
	 * SIM operator string read in onCreate; isChinaOperators and getInfo read it.
	 */
	public static String sOperator;
	private static String simei;
	public static Cocos2dxGLSurfaceView mGLView;
	/**
	 * Raw resource name of the next video; playVedio writes it on the caller's thread and message
	 * 0 reads it on the UI thread.
	 */
	private static String myPath= "";
	private static String packageName;
	private static boolean bLoadResFromSDCard = false;
	private static VideoManager videoView;
	/**
	 * Written by showInputTextDialog before it posts message 18, so it is already set when the
	 * dialog is built.
	 */
	public static boolean s_bInputTextSingleLine = false;
	/**
	 * Passes the URL to GTWebView through a static field instead of its constructor; it is
	 * overwritten by each message 19 or 25 that passes the bShowingDialog guard.
	 */
	public static String s_sWebViewUrl = "";
	/**
	 * Guard shared by messages 18, 19 and 25: each does nothing while it is true and sets it
	 * before showing its dialog.
	 */
	public static boolean bShowingDialog = false;
	/**
	 * System.nanoTime() value of the last accepted back-key response; the initial 0 makes the
	 * first interval very large.
	 */
	public static long lLastRespondBackKeyTime = 0;
	
	/**
	 * Text field linked to the GL view; message 17 replaces its text.
	 */
	static Cocos2dxEditText edittext ;
	
	private static FrameLayout fl;
	
	public FrameLayout framelayout;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // The static context is assigned before the GL check so the fallback dialogs and static
		 // helpers can use it in both branches.
		 context = this;
		 // Build.VERSION.SDK is the string form of the API level. Low-profile mode dims the system
		 // bars and is applied only from API 14 upward.
		 if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		        
		    }
		 
		// Only devices reporting GLES 2.0 or later get the game views. Other devices get a
		// blocking exit dialog, and mGLView, videoView and the device fields stay null.
		if (detectOpenGLES20()) 
		{ 
			 thisActivity = this;
		 	gtupdate = new GTUpdate();
		 	InAppBillingManager.Init(this);
		 	Tools.GTLOGE("trace", "GTActivity onCreate");
			 
			setupRequest();
			setupAds();
			 
			 // Operator and device id are read once here and cached in static fields for the
			 // bridge getters.
			 TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
			 sOperator=telManager.getSimOperator(); 
			
			 simei=((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			 
			 mWiFiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			 
			scSdCardPath = Environment.getExternalStorageDirectory() + "/";
			 
	        vibratorManager = new VibrateManager((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
	        
	        // Makes the hardware volume keys adjust the music stream while this activity is in
	        // front.
	        setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
			mGLView	 = new Cocos2dxGLSurfaceView(this);
			
			// The video view starts hidden and is shown only by message 0; the listeners below
			// report the outcome as message 1 (finished) or -1 (error).
			videoView = new VideoManager(this);
			videoView.setMediaControl(new MediaControl(this));
			videoView.requestFocus();
			videoView.setVisibility(View.GONE);
		  videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				public void onCompletion(MediaPlayer mp) {
					
					
					Tools.GTLOGE("trace", "play video onCompletion" );
					handlerListener.sendEmptyMessage(1);
				}
			});
	        
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				public boolean onError(MediaPlayer mp, int what, int extra) {
					
					Tools.GTLOGE("trace", "play video error!" );
					
					// Returning false does not mark the error as handled; the native side is told
					// through message -1 either way.
					handlerListener.sendEmptyMessage(-1);
					return false;
				}
			});

			ViewGroup.LayoutParams framelayout_params =
			        new ViewGroup.LayoutParams(
			        		ViewGroup.LayoutParams.FILL_PARENT,
			        		ViewGroup.LayoutParams.FILL_PARENT);
			
			 framelayout = new FrameLayout(this);
			
			framelayout.setLayoutParams(framelayout_params);
			
			 ViewGroup.LayoutParams edittext_layout_params =
			        new ViewGroup.LayoutParams(
			        		ViewGroup.LayoutParams.FILL_PARENT,
			        		ViewGroup.LayoutParams.WRAP_CONTENT);
			 
			 // Added first so it sits beneath the GL view and video view, because a FrameLayout
			 // draws later children on top.
			 edittext = new Cocos2dxEditText(this);
		        edittext.setLayoutParams(edittext_layout_params);
		        edittext.setSingleLine(true);
		        framelayout.addView(edittext);
			 
		        framelayout.addView(mGLView);
		        framelayout.addView(videoView);
		        
		        
		        // Requests an ES 2.0 context before the renderer is attached, matching the version
		        // check above.
		        mGLView.setEGLContextClientVersion(2);
		       
		        mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
		        
		        mGLView.setTextField(edittext);

		        setContentView(framelayout);
		        
		        // Created here on the main thread, so the handler is bound to the main looper and
		        // handleMessage runs there.
		        handlerListener = new HandlerListener();
		        
		        packageName = getApplication().getPackageName();
		        Tools.GTLOGE("trace", "package name = " + packageName );
		        
		        super.setPackageName(packageName);
		       
		        gtCrashManager = new GTCrashManager();
		        gtCrashManager.init();
		 }
		 else
		 {
			
				 Tools.GTLOGE("activity", "don't support gles2.0" ); 
				 handlerListener = new HandlerListener();
				 // A country code of "CN" selects the Chinese text; any other country gets the
				 // English dialog.
				 if(getResources().getConfiguration().locale.getCountry().equals("CN"))
				 {
					 // Not cancelable, so the back key cannot dismiss it; the button and the
					 // cancel listener both call exit(), which posts message 16 and kills the
					 // process.
					 AlertDialog exitDialog =  new AlertDialog.Builder(context)
					 .setIcon(R.drawable.icon)
		             .setTitle("错误")
		             .setMessage("抱歉，您的手机系统版本太低，不支持此游戏，请升级到更高的版本再继续游戏。")
		             .setCancelable(false)
		             .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
		               
		                 public void onClick(DialogInterface dialog, int whichButton) {
		                     exit();
		                 }
		             })
		             .create();
					 
			exitDialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
		                 @Override   
		                 public   void   onCancel(DialogInterface   dialog)   {   
				Tools.GTLOGE("cancel", "cancel!!" ); 
		                          exit();
		                 }   
		         });  
			   exitDialog.show(); 					 
				 }
				 else
				 {
				 AlertDialog exitDialog  =  new AlertDialog.Builder(context)
				 .setIcon(R.drawable.icon)
		             .setTitle("Error")
		             .setMessage("Sorry,your os version is to low, unsupport this game, please update to higher version to continue.")
		             .setCancelable(false)
		             .setPositiveButton("Exit game", new DialogInterface.OnClickListener() {
		               
		                 public void onClick(DialogInterface dialog, int whichButton) {
		                     exit();
		                 }
		             })
		             .create(); 
				 
				 		
				 exitDialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
		                 @Override   
		                 public   void   onCancel(DialogInterface   dialog)   {   
				Tools.GTLOGE("cancel", "cancel!!" ); 
		                          exit();
		                 }   
		         });   
			     exitDialog.show(); 
				 }
				  
		 }
		    
		
	
	}
	
	private void setupAds() {
	}
	
	private void setupRequest() {
	}
	
	/**
	 * reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16, so
	 * 0x20000 is 2.0 and a 3.0 device (0x30000) also passes.
	 */
	private boolean detectOpenGLES20() {
	    ActivityManager am =
	        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    ConfigurationInfo info = am.getDeviceConfigurationInfo();
	    
	    return (info.reqGlEsVersion >= 0x20000);
		
	}
	
	
	/**
	 * Returns 0 at once, before playback starts; the real result reaches native code later through
	 * playVideoOnComplete with 1 or -1.
	 */
	public static int playVedio(String path) {
	   
		myPath = path;
		Tools.GTLOGE("test", "play vedio = " + path );
		handlerListener.sendEmptyMessage(0);
		
		
		return 0;
	}
	
	/**
	 * Non-static inner class so its branches can call activity methods such as getSystemService
	 * and showDialog. It dispatches purely on msg.what.
	 */
	public class HandlerListener extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
              
        	super.handleMessage(msg);
			
        	if(msg.what == 0)
    		{
        		videoView.setVideoURI(Uri.parse("android.resource://" + packageName + "/raw/" + myPath));
    			
    			
    			// The GL view is hidden before playback so the video view, the top child, shows
    			// alone.
    			mGLView.setVisibility(View.GONE);
    			
    			videoView.start();
    			videoView.setVisibility(View.VISIBLE);
    			
    		}
    		else if(msg.what == 1)
    		{
    			// Codes 1 and -1 undo message 0's visibility swap and forward the same code to
    			// native code.
    			videoView.setVisibility(View.GONE);
    			mGLView.setVisibility(View.VISIBLE);
    			
    			playVideoOnComplete(1);
    		}
    		else if(msg.what == -1)
    		{
    			videoView.setVisibility(View.GONE);
    			mGLView.setVisibility(View.VISIBLE);
    			
    			playVideoOnComplete(-1);
    		}
        	else if(msg.what == 2)
        	{
        		// setKeepScreenOn touches a view, which is why keepScreenOn routes it through the
        		// handler rather than calling it directly.
        		mGLView.setKeepScreenOn(true);
        	}
        	else if(msg.what == 3)
        	{
        		mGLView.setKeepScreenOn(false);
        	}
        	else if(msg.what == 4)
        	{
        		// Expects four '$'-separated tokens, of which the first is skipped: "a$2.0$u$1"
        		// gives sVersion "2.0", sUrl "u" and a forced update. StringTokenizer drops empty
        		// tokens, so an empty field shifts the rest, and fewer than four tokens throws
        		// NoSuchElementException.
        		String cContent = msg.getData().getString("newversion");
        		StringTokenizer st =  new StringTokenizer(cContent, "$");
        		
        		st.nextToken();
        		sVersion = st.nextToken();
        		sUrl = st.nextToken();
        		String sForceUpdate = st.nextToken();
        		
        		if(sForceUpdate.equals("1"))
        		{
        			Tools.GTLOGE("trace", "force update!");
        			bForceUpdate = true;
        		}
        		else
        			bForceUpdate = false;
        		
        		Tools.GTLOGE("trace", "sVersion = " + sVersion + "  sUrl = " + sUrl+ "  sForceUpdate = " + sForceUpdate );
        		// Chinese-country devices get an inline dialog; all others get managed dialog 1002
        		// from onCreateDialog.
        		if(getSystemLanguage().equals("CN"))
        		{
        			 AlertDialog updateDialog =  new AlertDialog.Builder(context)
        			 .setIcon(R.drawable.icon)
            	            .setTitle("提示")
            	            .setMessage("发现新版本,立即更新吗?")
            	            .setCancelable(false)
            	            .setPositiveButton("是",new DialogInterface.OnClickListener() {
            	                public void onClick(DialogInterface dialog, int whichButton) {
            	                	Tools.GTLOGE("test", "sUrl = " + sUrl );
            	                	bForceUpdate = true;
            	                	// Hands the download to gtupdate with the URL parsed above and
            	                	// the forced flag.
            	                	gtupdate.downFile(sUrl, bForceUpdate, 0);
            	                	if(!bForceUpdate)
            	                	{
            	                		Toast toast=Toast.makeText(context, "Downloading,install remind will be show when complete download." , Toast.LENGTH_LONG);
        							
        							toast.show();
            	                	}
            	
            	                }
            	            })
            	            .setNegativeButton("否",new DialogInterface.OnClickListener() {
            	                public void onClick(DialogInterface dialog, int whichButton) {
            	                	// Declining closes the app only when the server string marked
            	                	// the update as forced.
            	                	if(bForceUpdate)
            	                	{
            	                		((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
            	                		// The activity is finished first and then the whole
            	                		// process is killed.
            	                		Process.killProcess(Process.myPid());
            	                	}
            	                }
            	            })
            	            .create();
        			 
        			
        			 updateDialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
        		                 @Override   
        		                 public   void   onCancel(DialogInterface   dialog)   {   
        				Tools.GTLOGE("cancel", "cancel!!" ); 
        		                 }   
        		         });  
        			   updateDialog.show(); 
        		}
        		else
        		{
        		    // A managed dialog: the activity builds it once through onCreateDialog and
        		    // reuses that instance on later calls.
        		    showDialog(1002);  	
        		}
        		
        	}
        	else if(msg.what == 5)
        	{
        		// Expects four '$'-separated tokens: title, message, first button, second button.
        		// Empty fields are dropped by StringTokenizer, so each field must be non-empty.
        		String cContent = msg.getData().getString("content");
        		
            		StringTokenizer st =  new StringTokenizer(cContent, "$");
            		
            		String scTitle = st.nextToken();
            		String scContent = st.nextToken();
            		String scBtnTitle1 = st.nextToken();
            		String scBtnTitle2 = st.nextToken();
            		
            		AlertDialog systemDialog = new AlertDialog.Builder(context)
            		 .setIcon(R.drawable.icon)
                         .setTitle(scTitle)
                         .setMessage(scContent)
                         .setCancelable(false)
                         .setPositiveButton(scBtnTitle1,new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int whichButton) {
                            	 // The native button callback is queued onto the GL thread instead
                            	 // of running on the UI thread.
                            	 mGLView.queueEvent(new Runnable() {
                 					@Override
                 					public void run() {
                 						callSystemBtn0Function();
                 					}
                 				});
                             }
                            })
                         .create();
            		
            	systemDialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
	                 @Override   
	                 public   void   onCancel(DialogInterface   dialog)   {   
			Tools.GTLOGE("cancel", "cancel!!" ); 
	                 }   
	         });  
            		 
            	// "~" means the dialog has no second button
            	if(!scBtnTitle2.equals("~"))
            	{
            		// Added after create(), in the second-button slot, only when the fourth token
            		// is not "~".
            		systemDialog.setButton2(scBtnTitle2, new DialogInterface.OnClickListener() {
                       		 public void onClick(DialogInterface dialog, int which) {
                             
                            	 mGLView.queueEvent(new Runnable() {
                  					@Override
                  					public void run() {
                  						callSystemBtn1Function();
                  					}
                  				});
                        		 		
                        	 
                        		 }
            		});
	
            		
            	}
            	
   			 systemDialog.show(); 
        		
        	}
        	else if(msg.what == 9 || msg.what == 10)
        	{
        		
        	}
        	else if(msg.what == 11)
        	{
        		msg.getData().getInt("uGetPoint");
        		    		
        	}
        	else if(msg.what == 12)
        	{
        		// Passes the point count from the bundle straight to the native success callback.
        		int uPoint = msg.getData().getInt("uGetPoint");
        		
        		callTapSuccessFunction(uPoint);

        	}
        	else if(msg.what == 13)
        	{
        		callTapFailedFunction();
        	}
        	else if(msg.what == 14)
        	{
        		// Support is checked on the UI thread at purchase time; when it is missing the
        		// user sees a toast and nothing is bought.
        		if(InAppBillingManager.IsBillingSupported())
        		{
        			InAppBillingManager.BuyItem(msg.getData().getString("sItem"));
        		}
        		else
        		{
        			Tools.GTLOGE("trace", "no billing support");
        			Toast toast=Toast.makeText(context, "Sorry,billing not supported!" , Toast.LENGTH_LONG);
					
					toast.show();
        		}
        		
        		
        	}
        	else if(msg.what == 15)
        	{
        		Toast toast;
        		 
        		String sContent = msg.getData().getString("sContent");
        		// uType 0 selects a short toast; any other value selects a long one.
        		if(msg.getData().getInt("uType") == 0)
					toast=Toast.makeText(context, sContent , Toast.LENGTH_SHORT);
        		else
        			toast=Toast.makeText(context, sContent , Toast.LENGTH_LONG);
					
					toast.show();
        	}
        	else if(msg.what == 16)
        	{
        		// Billing is shut down before the process is killed; the activity is not finished
        		// first.
        		InAppBillingManager.Exit(); 
				
				Process.killProcess(Process.myPid());
        	}
        	else if(msg.what == 17)
        	{
        		String sContent = msg.getData().getString("sContent");
	     
	     	    edittext.setText(sContent);
        	}
        	else if(msg.what == 18)
        	{
        		// A second request while a dialog is open is dropped, along with its text.
        		if(!bShowingDialog)
        		{
        			bShowingDialog = true;
        			Tools.GTLOGE("trace", "show textfield");
        			String sContent = msg.getData().getString("sContent");
        		
        			GTInputTextField inputTextFieldDialog = new GTInputTextField(context);
        		
        			Tools.GTLOGE("trace", "sContent = " + sContent );
        			inputTextFieldDialog.editText.setText(sContent);
            		
        			inputTextFieldDialog.show();

        			// bring up the soft keyboard once the dialog is shown
        			Timer timer = new Timer();
        			timer.schedule(new TimerTask() 
        			{
        				@Override
        				public void run() {
                			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                			timer.cancel();
        				}
        			} , 50);
        		}
        	}
        	else if(msg.what == 19)
        	{
        		if(!bShowingDialog)
        		{
        			bShowingDialog = true;
        			Tools.GTLOGE("trace", "show webview");
        			String sUrl = msg.getData().getString("sUrl");
        		
        			s_sWebViewUrl = sUrl;
        			// The only difference from message 25 is this static flag, read by GTWebView.
        			GTWebView.s_bWeiXinWebView = false;
        			new GTWebView(context).show();
            	
        		}
        	}
        	else if(msg.what == 20)
        	{
        		if(getSystemLanguage().equals("CN"))
	        	{
            		Tools.GTLOGE("trace", "create dialog");

        			 AlertDialog crashDialog =  new AlertDialog.Builder(context)
        			 .setIcon(R.drawable.icon)
            	            .setTitle("提示")
            	            .setMessage("发现崩溃信息,请确定是否上传收集的游戏崩溃信息，这可能需要消耗一些流量，您可以选择在使用Wifi的时候上传，谢谢您的支持!")
            	            .setCancelable(false)
            	            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
            	                public void onClick(DialogInterface dialog, int whichButton) {
            	                	// Starts the upload with true; declining or cancelling leaves
            	                	// the crash file in place.
            	                	gtCrashManager.uploadCrashFile(true);
            	                }
            	            })
            	            .setNegativeButton("取消",new DialogInterface.OnClickListener() {
            	                public void onClick(DialogInterface dialog, int whichButton) {
            	              
            	                }
            	            })
            	            .create();
	            		
        			 crashDialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
        		                 @Override   
        		                 public   void   onCancel(DialogInterface   dialog)   {   
        				Tools.GTLOGE("cancel", "cancel!!" ); 
        		                 }   
        		         });  
        			   crashDialog.show(); 
	        			 
	        	}
	        	else
	        	{
	        		AlertDialog crashDialog =  new AlertDialog.Builder(context)
        			 .setIcon(R.drawable.icon)
            	            .setTitle("Remind")
            	            .setMessage("Found crash infomation,the bug submission require a working network connection which we suggest you could try this in Wi-Fi. Thanks for your support!")
            	            .setCancelable(false)
            	            .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            	                public void onClick(DialogInterface dialog, int whichButton) {
            	                	gtCrashManager.uploadCrashFile(true);
            	               
            	                }
            	            })
            	            .setNegativeButton("No",new DialogInterface.OnClickListener() {
            	                public void onClick(DialogInterface dialog, int whichButton) {
            	              
            	                }
            	            })
            	            .create();
	        		
	        		crashDialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
		                 @Override   
		                 public   void   onCancel(DialogInterface   dialog)   {   
				Tools.GTLOGE("cancel", "cancel!!" ); 
		                 }   
		         });  
	        		
	        		crashDialog.show(); 
	        	}
        	}
 
        	else if(msg.what == 24)
        	{

        		// Converts nanoseconds to milliseconds. With calls 1000 ms apart, the interval is
        		// not over 1500, so the stored time stays put and the next interval keeps growing
        		// from the earlier mark.
        		long interval = (System.nanoTime() - lLastRespondBackKeyTime)/1000000;
        		Tools.GTLOGE("trace", "interval = " + interval);
        		
        		if(interval > 1500)
        		{
                	lLastRespondBackKeyTime = System.nanoTime();
        			
        		}
        	}
        	else if(msg.what == 25)
        	{
        		if(!bShowingDialog)
        		{
        			bShowingDialog = true;
        			Tools.GTLOGE("trace", "show webview");
        			String sUrl = msg.getData().getString("sUrl");
        		
        			s_sWebViewUrl = sUrl;
        			GTWebView.s_bWeiXinWebView = true;
        			new GTWebView(context).show();
            	
        		}
            		
        	}
            
        }
	}
	/**
	 * Forwards to the manager created in onCreate; lVibrateTime is passed unchanged.
	 */
	public static void vibrateStart(int lVibrateTime)
	{
		vibratorManager.start(lVibrateTime);
	}

	/**
	 * Pattern form; uRepeatIndex is forwarded unchanged with the array.
	 */
	public static void vibrateStart(long[] alVibrateTime, int uRepeatIndex)
	{
		vibratorManager.start(alVibrateTime, uRepeatIndex);
	}

	
	public static void vibrateStop()
	{
		vibratorManager.stop();
	}
	
	 @Override
	    public void onPause() {
	        super.onPause();
	        // mGLView is null when the GLES check failed, so it is only paused when it exists.
	        if (mGLView != null)
	        	mGLView.onPause();
	    }

	    

		@Override
	    public void onResume() {
	        super.onResume();
	    }

	    @Override
	    public void onWindowFocusChanged(boolean hasFocus) {
	        super.onWindowFocusChanged(hasFocus);
	        if (hasFocus) {
	            // The GL view resumes on focus gain rather than in onResume; the country code is
	            // re-read here too, so it follows locale changes.
	            mGLView.onResume();
	        	sSystemLanguage=getResources().getConfiguration().locale.getCountry();
	        }
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	    }
	    
	    /**
	     * true posts 2 and false posts 3; both are applied on the UI thread.
	     */
	    public static void keepScreenOn(boolean bValue)
	    {
	    	if(bValue)
	    	{
	    		handlerListener.sendEmptyMessage(2);
	    	}
	    	else
	    	{
	    		handlerListener.sendEmptyMessage(3);
	    	}
	    }
	    
	    public static String getSystemLanguage()
	    {
	    	return sSystemLanguage;
	    }
	    
	    /**
	     * Concatenates without a separator: sPath "game/" gives the storage root plus "game/".
	     * Depends on onCreate having set scSdCardPath.
	     */
	    public static void setLoadResFromSDCard(boolean bValue, String sPath)
	    {
	    	bLoadResFromSDCard = bValue;
	    	scSdCardFilePath = scSdCardPath + sPath;
	    }

	    public Context ct = this;  
	    
	    public static String getModel()
	    {
	    	return Build.MODEL;
	    }
	    
	    
	    
	    /**
	     * cValue must use the four-token '$' format that message 5 parses.
	     */
	    public static void showSystemDialog(String cValue)
	    {
	    	Message msg = Message.obtain();
	    	msg.what=5;
	    	
	    	Bundle bundle = new Bundle();
	    	bundle.putString("content", cValue);
	    	msg.setData(bundle);
	    	
	    	handlerListener.sendMessage(msg);

	    }
	    
	    /**
	     * Posts message 16, which shuts down billing and then kills the process.
	     */
	    public static void exit()
	    {
	    	handlerListener.sendEmptyMessage(16);
	    }
	    
	    public static String getIMEI()
	    {
	    	return simei;
	    }
	    
	    /**
	     * Only the ENABLED state counts; a radio that is still turning on reports false.
	     */
	    public static boolean isWIFIOpen()
	    {
	    	return mWiFiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	    }
	    
	    public static void openWIFI(boolean bValue)
	    {
	    	 mWiFiManager.setWifiEnabled(bValue);
	    }

	    public static Context context;
	    
	    public static boolean isNetConnected()
	    {
	    	// Uses the static context set in onCreate; true if either check passes.
	    	return isWiFiActive(context) || isNetworkAvailable(context);
	    }
	    
	    /**
	     * An IP of 0, whether from missing connection info or from no assigned address, means no
	     * association. True requires both an enabled radio and a non-zero address.
	     */
	    public static boolean isWiFiActive(Context inContext) 
	    {    
	        WifiManager mWifiManager = (WifiManager) inContext.getSystemService(    
	                Context.WIFI_SERVICE);    
	        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();    
	        int ip = 0;    
	        
	        if (wifiInfo == null)
	            ip = 0;    
	        else
	            ip = wifiInfo.getIpAddress();    
	        if (mWifiManager.isWifiEnabled() && ip != 0)    
	            return true;    
	        else    
	            return false;    
	    }
	    
	    public static boolean isNetworkAvailable(Context context) {
	    	 ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	 if (manager == null) {
	    	 return false;
	    	 }
	    	 // No active network, or one that is not available, counts as offline.
	    	 NetworkInfo networkinfo = manager.getActiveNetworkInfo();
	    	 if (networkinfo == null || !networkinfo.isAvailable()) {
	    	 return false;
	    	 }
	    	 return true;
    	}
	    
	    /**
	     * True only when the country code is "CN" and the operator string exactly matches one of
	     * four fixed values; the separate branches all produce the same result.
	     */
	    public static boolean isChinaOperators()
	    {
	    	boolean bResult = false;
	    	Tools.GTLOGE("trace", "sOperator = " +sOperator);
	    	// Calls equals on getSystemLanguage(), which is null before the first window focus.
	    	if(getSystemLanguage().equals("CN") && sOperator != null)
	        {
	    		if(sOperator.equals("46000") || sOperator.equals("46002"))
	    		{
	    			bResult = true;
	    		}
	    		else if(sOperator.equals("46001"))
	    		{
	    			bResult = true;
	    		}
	    		else if(sOperator.equals("46003"))
	    		{
	    			bResult = true;
	    		}
	        }
	    	
	    	return bResult;
	    }
	    
	    public static String getMacAddress()
		{
	    	// Reads the MAC from the current connection info of the Wi-Fi manager cached in
	    	// onCreate.
	    	WifiInfo info = mWiFiManager.getConnectionInfo();
	    	return info.getMacAddress(); 
		}
	    
		/**
		 * These are implemented in the game's native library; most are called from handler
		 * branches or dialog buttons in this class.
		 */
		static native void callTapSuccessFunction(int uPoint);
		static native void callTapFailedFunction();
		static native void callBillingSuccessFunction(String sMessage);
		static native void callBillingFailedFunction(String sMessage);
		static native void callSystemBtn0Function();
		static native void callSystemBtn1Function();
		private static native void returnSuccess(int uResult);
		private static native void playVideoOnComplete(int uResult);
		//--------admob----------------
		public static void showAdmob()
		{
			handlerListener.sendEmptyMessage(6);
		}
		public static void hideAdmob()
		{
			handlerListener.sendEmptyMessage(7);
		}
		public static void refreshAdmob()
		{
			handlerListener.sendEmptyMessage(8);
		}
		
		//------Tap Points-----
		public static void showTapOffers()
		{
			handlerListener.sendEmptyMessage(9);
		}
		public static void getTapPoints()
		{
			handlerListener.sendEmptyMessage(10);
		}
		/**
		 * Posts message 11 with the count under "uGetPoint"; the handler reads that value back
		 * from the bundle.
		 */
		public static void spendTapPoints(int uGetPoint)
		{
			Bundle bundle = new Bundle();
			bundle.putInt("uGetPoint", uGetPoint);
			
			Message msg=Message.obtain();
			msg.what=11;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
			
		}
	    
		/**
		 * The support check and purchase happen later on the UI thread, in message 14.
		 */
		public static void buyItem(String sItem)
		{
			Bundle bundle = new Bundle();
			bundle.putString("sItem", sItem);
			
			Message msg=Message.obtain();
			msg.what=14;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
		}

		/**
		 * Unlike buyItem, this queries support synchronously on the caller's thread.
		 */
		public static boolean isIAPEnable()
		{
			return InAppBillingManager.IsBillingSupported();
		}
		
		public static void showToast(String sContent, int uType)
		{
			Bundle bundle = new Bundle();
			bundle.putString("sContent", sContent);
			bundle.putInt("uType", uType);
			
			Message msg=Message.obtain();
			msg.what=15;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
		}
		
		public static void resetEditText(String sContent)
		{
			Bundle bundle = new Bundle();
			bundle.putString("sContent", sContent);
			
			Message msg=Message.obtain();
			msg.what=17;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
		}

		/**
		 * The single-line flag is stored directly, while the text travels in the message.
		 */
		public static void showInputTextDialog(boolean bSingleLine, String sContent)
		{
			s_bInputTextSingleLine = bSingleLine;
			
			Bundle bundle = new Bundle();
			bundle.putString("sContent", sContent);
			
			Message msg=Message.obtain();
			msg.what=18;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
		}
		
		public static void showWebViewDialog(String sUrl)
		{
			Bundle bundle = new Bundle();
			bundle.putString("sUrl", sUrl);
			
			Message msg=Message.obtain();
			msg.what=19;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
		}
		
		public static void showWeiXinWebViewDialog(String sUrl)
		{
			Bundle bundle = new Bundle();
			bundle.putString("sUrl", sUrl);
			
			Message msg=Message.obtain();
			msg.what=25;
			msg.setData(bundle);
			
			
			handlerListener.sendMessage(msg);
		}
		
		public static void collectCrashInfo()
		{
			handlerListener.sendEmptyMessage(20);
		}
		
		/**
		 * Requires both crash-manager flags; a crash file with checking disabled reports false.
		 */
		public static boolean isCrashLogExist()
		{
			return ( GTCrashManager.bExistGTSCrash && GTCrashManager.bCheckEnable );
		}
		
		public static void backKeyRespond()
		{
			handlerListener.sendEmptyMessage(24);
	
		}
		
		public static boolean isSDCardExist()
		{
			// Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		
		/**
		 * The network type is "wifi", "mobile_" followed by the numeric subtype, or empty when
		 * offline.
		 */
		public static String getInfo()
		{
			String sNetType = "";
			
			if (isWiFiActive(context))   
			 {    
				sNetType = "wifi";
			 }    
			 else if (isNetworkAvailable(context))   
			 {  
				 sNetType = "mobile_";
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
			   if (manager != null)
			   {
				 
				NetworkInfo networkinfo = manager.getActiveNetworkInfo();
				// Reached only after isNetworkAvailable reported an active network, which is
				// re-read here.
				int uNetType = networkinfo.getSubtype();
				
				 sNetType += uNetType;
			   }
			   
			 }  
			
			// Seven fields, each followed by '$' (including the last): model, release, GL width,
			// GL height, network type, operator, device id. For example
			// "M$4.4$1280$720$wifi$X$Y$". Width and height are 0 before the GL view is laid out.
			String sInfo = "";
			sInfo += Build.MODEL;
			sInfo += "$";
			sInfo += Build.VERSION.RELEASE;
			sInfo += "$";
			sInfo += mGLView.getWidth();
			sInfo += "$";
			sInfo += mGLView.getHeight();
			sInfo += "$";
			sInfo += sNetType;
			sInfo += "$";
			sInfo += sOperator;
			sInfo += "$";
			sInfo += simei;
			sInfo += "$";
			
			return sInfo;
		}
		
		//------------------------------update------------------------------
		
		public String sUrl;
		private String sVersion;
		@Override
		protected Dialog onCreateDialog(int id)
		{
		  // Only id 1002 is built; any other id returns null.
		  Dialog dialog = null;
		  
		 if(id == 1002)//update dialog
		 {
		     dialog = new AlertDialog.Builder(context)
		     .setIcon(R.drawable.icon)
		     .setTitle("NEW VERSION")
		     .setMessage("Update to new version?")
		     .setCancelable(false)
		     .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	// Accepting opens sUrl in an external viewer through ACTION_VIEW and then ends the
		    	// activity and the process.
		    	public void onClick(DialogInterface dialog, int whichButton) {
        		Uri uri = Uri.parse(sUrl);

        		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        		startActivity(intent);
        		((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
        		Process.killProcess(Process.myPid());
             }
         })
         .setNegativeButton("No", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int whichButton) {
            	 // Same rule as the Chinese dialog: declining exits only when the update is
            	 // forced.
            	 if(bForceUpdate)
            	 {
            		 ((Cocos2dxActivity)Cocos2dxMessages.mContext).finish();
            		Process.killProcess(Process.myPid());
            		 
            	 }
             }
         })
         .create();
		     
		dialog.setOnCancelListener(new   DialogInterface.OnCancelListener()   {                  
            @Override   
            public   void   onCancel(DialogInterface   dialog)   {   
   Tools.GTLOGE("cancel", "cancel!!" ); 
            }   
    });   
		}
		return dialog;
		}

		/**
		 * Set from the fourth token of message 4; the No buttons read it.
		 */
		private boolean bForceUpdate;
	
		private LinearLayout layout;
		
		private Activity thisActivity;
		
		GTUpdate gtupdate;
		/**
		 * cValue must hold at least four '$'-separated non-empty tokens, or parsing in message 4
		 * throws.
		 */
		public static void showNewVersionDialog(String cValue)
	    {
	    	Message msg = Message.obtain();
	    	msg.what=4;
	    	
	    	Bundle bundle = new Bundle();
	    	bundle.putString("newversion", cValue);
	    	msg.setData(bundle);
	    	
	    	handlerListener.sendMessage(msg);
	    }

		public static String getApplicationPackageName()
		{
			// Set in onCreate's GL branch; null if the GLES check failed.
			return packageName;
		
		} 
}
