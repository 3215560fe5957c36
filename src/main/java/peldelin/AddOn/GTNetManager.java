/*
 * Fetches a notice from a fixed URL and a download list from a caller-given URL through one shared
 * async client, passing list results and failures to native callbacks. init must run before any
 * request, since it creates the static client. Notice replies are parsed into a web view URL kept
 * in a static field. List replies are only stored, and reach native code when downloadFileByList
 * is called.
 */
package peldelin.AddOn;

import android.os.Handler;
import android.os.Message;

import gts.third.Tools;

import java.util.StringTokenizer;

import lanlavia.com.xhttpAsync;

public class GTNetManager implements  xhttpAsync.OnConnectListener,xhttpAsync.OnCompleteListener,xhttpAsync.OnDownloadListener,xhttpAsync.OnErrorListener{
	
	/**
	 * Static and shared by all instances; the listeners set by the last init call receive every
	 * reply.
	 */
	static xhttpAsync httpAsync;
	static String sVersionCode = null;
	static String sDownLoadListInfo = null;
	static String sUpdateInfo = null;
	static String sDownLoadListUrl = null;
	static String scWebViewUrl = null;
	int uTimeOutType = 0;
	
	public void init()
	{
		httpAsync = new xhttpAsync(1, 10000);
		httpAsync.setOnConnectListener(this);
		httpAsync.setOnCompleteListener(this);
		httpAsync.setOnErrorListener(this);
		httpAsync.setOnDownloadListener(this);
	}
	
	static native void callCheckVersionCallBack(String info);
	
	/**
	 * checkNotification posts to this handler so the notice GET is issued on the handler's looper
	 * thread, not the caller's.
	 */
	private static Handler handler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
		     switch (msg.what) {
		         case 0:
		        	 httpAsync.get(0, "http://service.example/gtanalysis/new_notice.php?game_key=td2mm");
		              break;
		         default :
		        	 super.handleMessage(msg);
		        	 break;
		         }
		  }
		 };
		 
	public static void checkNotification()
	{
		Message msg = Message.obtain();
		msg.what = 0;
		handler.sendMessage(msg);
	}
		
	static native void onCheckVersionSuccessed(String info);
	static native void onCheckVersionFailed(String info);
	static native void onGetDownloadListSuccessed(String info);
	static native void onGetDownloadListFailed(String info);
	
	public void onConnect(xhttpAsync manager, int hash, int type)  
	{
		Tools.GTLOGE("trace", "onConnect: " + hash);
	}
	
	public void onComplete(xhttpAsync manager, Object result, int hash, int type)  
	{
		Tools.GTLOGE("trace", "onComplete: " + hash + " content = " + result);
		if(hash == 0)
		{
			sUpdateInfo = (String)result;
			if(!sUpdateInfo.equals("-1"))
			{
				// fields are separated by '$'; the second one is the web view url
				StringTokenizer st = new StringTokenizer(sUpdateInfo, "$");  
				if(st.hasMoreTokens())  
				{  
		    	   	st.nextToken();
			    }
				if(st.hasMoreTokens())  
				{
		    	   	scWebViewUrl = st.nextToken();
			    }
			}
    	}
		else if(hash == 1)
		{
			sDownLoadListInfo = (String)result;
		}
	}
	
	public void onDownload(xhttpAsync manager, int hash, int percent)
	{
		Tools.GTLOGE("trace", "onDownload" + hash);
	}
	
	public void onError(xhttpAsync manager, Exception e, int hash, int type)  
	{
		// A notice failure only records the type; no native callback is made.
		if (hash == 0)
		{
			uTimeOutType = 0;
		}else if (hash == 1)
		{
			uTimeOutType = 1;
			onGetDownloadListFailed(String.valueOf(e));
		}
	}
	
	static void getDownloadFileList(String sDownloadUrl)
	{
		sDownLoadListUrl = sDownloadUrl;
		// Issued directly on the calling thread, unlike the notice request; hash 1 routes the
		// reply to the list branch of the callbacks.
		httpAsync.get(1, sDownLoadListUrl);
	}
	
	static void downloadFileByList()
	{
		Tools.GTLOGE("trace", "onGetDownloadListSuccessed");
		// Passes the last stored list, which is null if no hash-1 reply has arrived yet.
		onGetDownloadListSuccessed(sDownLoadListInfo);
	}
}
