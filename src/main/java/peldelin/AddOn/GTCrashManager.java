/*
 * Finds native crash dumps under /data/tombstones that mention this app's package and its
 * versioned libgts_app_ library, and uploads them to a crash service when a server switch allows
 * it. init sends a GET (hash 0) whose reply "1" sets the static enable flag, loads the last
 * uploaded crash time from the "crashfileinfo" preferences and scans for a matching dump.
 * uploadCrashFile builds the report, can show a spinner through the handler, and posts the report
 * (hash 1) from a worker thread. The hash-1 callbacks clear the busy flag. Only a success stores
 * the newest dump time and marks the first check as done, so later scans skip older dumps.
 */
package peldelin.AddOn;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import gts.third.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import lanlavia.com.xhttpAsync;

public class GTCrashManager implements xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener{
	
	/**
	 * One client serves both requests; the hash passed to get/post (0 = switch check, 1 = upload)
	 * is how the callbacks tell the replies apart.
	 */
	xhttpAsync httpAsync;
	/**
	 * Set by checkCrashFile when a matching dump exists; doUploadToServer posts nothing while it
	 * is false, and a successful upload resets it.
	 */
	static boolean bExistGTSCrash = false;
	/**
	 * Becomes true only when the hash-0 reply is exactly "1"; until then uploadCrashFile returns
	 * right after collecting.
	 */
	static boolean bCheckEnable = false;
	public SharedPreferences gameStoreData;
	public final String PREFS_NAME = "crashfileinfo";
	public SharedPreferences.Editor editor;
	String sVersionCode = null;

	/**
	 * Blocks a second upload thread while one request is pending; only the hash-1 callbacks clear
	 * it.
	 */
	boolean bUploading = false;
	String sContent = "";
	/**
	 * Newest lastModified time seen among tombstones, stored as "crashtime" after a successful
	 * upload.
	 */
	long lLastCrashTime = 0;
	ProgressDialog pBar = null;
	/**
	 * Copied from the argument to uploadCrashFile; decides whether the success toast appears.
	 */
	boolean bShowRemindText = true;
	void init()
	{
		httpAsync = new xhttpAsync(1, 500000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);
		try {
			// If the lookup fails, sVersionCode stays null, so the request carries version=null
			// and the library name searched for becomes "libgts_app_null".
			sVersionCode = GTActivity.context.getPackageManager().getPackageInfo(GTActivity.getApplicationPackageName(), 0).versionName;
			Tools.GTLOGE("trace","sVersionCode = " + sVersionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// The reply arrives later in onComplete with hash 0, possibly after the scan below has
		// run.
		httpAsync.get(0, "http://service.example/crashtest/test.php?flag="+GTActivity.getApplicationPackageName() + "&version="+ sVersionCode);
		gameStoreData = GTActivity.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = gameStoreData.edit();
		// Must be read before checkCrashFile, which filters tombstones by this time.
		lLastCrashTime = gameStoreData.getLong("crashtime", 0);
		checkCrashFile();
		
	}
	
	void checkCrashFile()
	{
		Tools.GTLOGE("trace","checkCrashFile");
		bExistGTSCrash  = false;
		File file;
		// Probes tombstone_00 to tombstone_09: the index follows a literal 0, so i = 3 gives
		// /data/tombstones/tombstone_03.
		for(int i = 0;i < 10;i++)
		{
			file = new File("/data/tombstones/tombstone_0"+ i);
			if(file != null)
			{
				try {
					long lTime = file.lastModified();
					// before the first upload every tombstone counts, afterwards only newer ones
					if(gameStoreData.getString("firstchecked", "").equals("no") && lTime <= lLastCrashTime)
						continue;
					
					// A missing file throws FileNotFoundException here, which is caught below so
					// the loop moves on to the next index.
					FileInputStream fis = new FileInputStream(file);
			        try {
			        	byte[] buff = new byte[fis.available()];
			            fis.read(buff);
			            fis.close();
			            String sCrashStack = new String(buff);
			            String sSoName = ("libgts_app_" + sVersionCode);
			            if(sCrashStack.contains(GTActivity.getApplicationPackageName()) && sCrashStack.contains(sSoName))
			            {
			            	Tools.GTLOGE("trace","find crash file!");
			            	bExistGTSCrash = true;
			            	// One match is enough to allow an upload, so the scan stops at the
			            	// first one.
			            	break;
			            }
			        }catch(IOException e){
			            e.printStackTrace();
			        }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	void collectCrashFile()
	{
		Tools.GTLOGE("trace","collectCrashFile");
		//content: package name, version name, phone model, system version, device id, then the matching crash logs each followed by #%%#
		sContent = GTActivity.getApplicationPackageName();
    	// With package com.a, version 1.0 and model M, the header begins com.a#^^#1.0#^^#M#^^# and
    	// is followed by the release, device id and the dumps.
    	sContent = sContent + "#^^#";
    	sContent = sContent + sVersionCode;
    	sContent = sContent + "#^^#";
    	sContent = sContent + android.os.Build.MODEL;
    	sContent = sContent + "#^^#";
    	sContent = sContent + android.os.Build.VERSION.RELEASE;
    	sContent = sContent + "#^^#";
    	sContent = sContent + GTActivity.getIMEI();
    	sContent = sContent + "#^^#";
		File file;
		for(int i = 0;i < 10;i++)
		{
			file = new File("/data/tombstones/tombstone_0"+ i);
			if(file != null)
			{
				try {
					long lTime = file.lastModified();
					// before the first upload every tombstone counts, afterwards only newer ones
					if(gameStoreData.getString("firstchecked", "").equals("no") && lTime <= gameStoreData.getLong("crashtime", 0))
						continue;
					
					// Raised for every newer dump, even one that fails the content check below, so
					// a successful upload also moves past unrelated dumps.
					lLastCrashTime = Math.max(lLastCrashTime, lTime);
					
					FileInputStream fis = new FileInputStream(file);
			        try {
			        	byte[] buff = new byte[fis.available()];
			            fis.read(buff);
			            fis.close();
			            String sCrashStack = new String(buff);
			            String sSoName = ("libgts_app_" + sVersionCode);
			            if(sCrashStack.contains(GTActivity.getApplicationPackageName()) && sCrashStack.contains(sSoName))
			            {
			            	Tools.GTLOGE("trace", file.getName() + " is gts app crash!");
			            	sContent = sContent + sCrashStack;
			            	sContent = sContent + "#%%#";
			            }
			        }catch(IOException e){
			            e.printStackTrace();
			        }
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	void uploadCrashFile(boolean bShowWaitingBar)
	{
		// Runs before the enable check, so the report is rebuilt on every call even when uploading
		// is switched off.
		collectCrashFile();

		bShowRemindText = bShowWaitingBar;
		
		if(!bCheckEnable)
		{
			Tools.GTLOGE("trace", "checkCrash not enable");
			return;
		}
		if(bUploading)
		{
			Tools.GTLOGE("trace", "is checking,waitting for complete.");
		}else
		{
			bUploading = true;
			// The post runs off the calling thread; the spinner is not touched here but requested
			// through handler.
			new Thread() {  
				@Override  
				public void run() {  
					Message msg = Message.obtain();
					// what 0 asks the handler for the spinner; what 1 is handled as a no-op.
					if(bShowWaitingBar)
						msg.what = 0;
					else
						msg.what = 1;
					handler.sendMessage(msg);
					doUploadToServer();
				}  
			}.start(); 
		}
	}
	
	void doUploadToServer()
	{
		String sInfo = null;
		try {
			// Encodes the whole report, separators included, so it travels as the single form
			// field "info".
			sInfo = URLEncoder.encode(sContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The request is sent only when checkCrashFile found a matching dump.
		if(bExistGTSCrash)
			httpAsync.post(1, "http://service.example/crashtest/test.php","info=" + sInfo);
	}
	
	private Handler handler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
		     switch (msg.what) {
		         case 0:
		        	 // The dialog is built once with language-specific text and shown again on
		        	 // later uploads.
		        	 if(pBar == null)
		        	 {
			        	 Tools.GTLOGE("trace","GTActivity.getSystemLanguage() = " + GTActivity.getSystemLanguage());
		        		 pBar = new ProgressDialog(GTActivity.context);
		        		 if(GTActivity.getSystemLanguage().equals("CN"))
		        		 {
		        			 pBar.setTitle("请稍候.");
		        			 pBar.setMessage("崩溃日志上传中...");
		        		 }else
		        		 {
		        			 pBar.setTitle("Waiting.");
		        			 pBar.setMessage("Crash log uploading...");
	        			 }
		                 pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		                 pBar.setCancelable(false);
		                 pBar.show();
		        	 }else
		        	 {
		        		 pBar.show();
	        		 }
		             break;
		         case 1:
		              break;
		         default :
		        	 super.handleMessage(msg);
		        	 break;
		         }
		  }
		 };
	
	public void onConnect(xhttpAsync manager, int hash, int type)  
	{
		Tools.GTLOGE("trace", "onConnect: " + hash);
	}
	
	public void onComplete(xhttpAsync manager, Object result, int hash, int type)  
	{
		Tools.GTLOGE("trace", "onComplete: " + hash);
		if(hash == 0)
		{
			String sResult = (String)result;
			Tools.GTLOGE("trace", "sResult = " + sResult);
			// Any reply other than "1" leaves uploads disabled for this run.
			if(sResult.equals("1"))
				bCheckEnable = true;
			else
				Tools.GTLOGE("trace", "check switch is close!");
		}else	if(hash == 1)
		{
			bUploading = false;
			if(pBar != null)
				pBar.cancel();
			if(bShowRemindText)
			{
				if(GTActivity.getSystemLanguage().equals("CN"))
				{
					Toast toast = Toast.makeText(GTActivity.context, "上传成功，感谢您的支持！", Toast.LENGTH_LONG);
					toast.show();
				}else
				{
					Toast toast = Toast.makeText(GTActivity.context, "Submit Success! Thanks for your support!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			bExistGTSCrash = false;
			// Storing the newest time and then firstchecked = "no" makes both scans skip dumps not
			// newer than it.
			editor.putLong("crashtime", lLastCrashTime);
			editor.commit();
			editor.putString("firstchecked", "no");
			editor.commit();
			sContent = null;
		}
	}
	
	public void onDownload(xhttpAsync manager, int hash, int percent)
	{
		Tools.GTLOGE("trace", "onDownload" + hash);
	}
	
	public void onError(xhttpAsync manager, Exception e, int hash, int type)  
	{
		Tools.GTLOGE("trace", "onError" + hash + " Exception = " + e);
		// Only upload failures are handled; a failed switch check just leaves bCheckEnable false.
		// The failure toast ignores bShowRemindText, and the preferences stay unchanged, so the
		// same dumps are found again next time.
		if (hash == 1)
		{
			bUploading = false;
			if(pBar != null)
				pBar.cancel();
			if(GTActivity.getSystemLanguage().equals("CN"))
			{
				Toast toast = Toast.makeText(GTActivity.context, "上传失败，请重新启动游戏再次尝试,感谢您的支持!", Toast.LENGTH_LONG);
				toast.show();
			}else
			{
				Toast toast = Toast.makeText(GTActivity.context, "Submit Failed. Please restart the game and try again,thanks for your support!", Toast.LENGTH_LONG);
				toast.show();
			}
			sContent = null;
		}
	}
}
