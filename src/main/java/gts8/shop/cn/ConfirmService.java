/*
 * Runs as an Android started service that resends confirmation requests for orders saved under the
 * "unconfirm" key. onCreate opens the preferences file into a static SaveManager and connects one
 * xhttpAsync client to this class's listeners. onStart reads the "op" extra and, for op 1, sends
 * one GET per stored order number, clears the key and stops itself. The network checks decide
 * whether any request is sent, and the four callbacks only log.
 */
package gts8.shop.cn;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import gts8.engine.SaveManager;

import lanlavia.com.xhttpAsync;

public class ConfirmService extends Service implements 
xhttpAsync.OnConnectListener,
xhttpAsync.OnCompleteListener,
xhttpAsync.OnDownloadListener,
xhttpAsync.OnErrorListener {
	
	/**
	 * Static and replaced on each onCreate, so it points at the preferences opened by the latest
	 * service instance.
	 */
	public static SaveManager saveManager;
	/**
	 * Base URL for the confirm requests; "interface.php" query strings are appended to it.
	 */
	public static String cUrlPra = "http://billing.example/generalpay/";
      
    xhttpAsync httpShop;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}
 
	@Override
	public void onCreate() {
	    saveManager = new SaveManager();
        // Mode 0 opens the private preferences file; the editor is taken once here and reused by
        // updateData and writeDataToFile.
        saveManager.gameStoreData = getSharedPreferences("MySaveFile1", 0); 
        saveManager.editor = saveManager.gameStoreData.edit();
        
		httpShop = new xhttpAsync(1, 10000);
		httpShop.setOnConnectListener(this);
		httpShop.setOnCompleteListener(this);
		httpShop.setOnErrorListener(this);
		httpShop.setOnDownloadListener(this);
	}
 
	@Override
	public void onDestroy() {
		 
	}
 
	@Override @Deprecated
	public void onStart(Intent intent, int startId) {
	    if(intent != null){
    		Bundle b = intent.getExtras();
    		if(b != null){
        		// Only op 1 is handled; any other op, or a missing extras bundle, leaves the
        		// service running, since stopSelf is reached only inside case 1.
        		switch (b.getInt("op")){
        		    case 1:{// confirm again
        		        String cStock = b.getString("stock");
        		        Log.i("test", "unconfirm = " + saveManager.getData("unconfirm", ""));
        					// Stored orders form an "&"-separated list, and an empty value means
        					// nothing is pending.
        					if(!saveManager.getData("unconfirm", "").equals("")){
        				        if (callJavaFunc_isHaveNetEnv()){
                                    Log.i("test", "unconfirm = " + saveManager.getData("unconfirm", ""));
    	        					// String.split drops trailing empty parts, so a stored "A&B&"
    	        					// yields A and B, and each gets its own request with its index
    	        					// as the hash and the same goods_stock.
    	        					String myOrder[] = saveManager.getData("unconfirm", "").split("&");
    	        					for(int i = 0; i < myOrder.length; i++){
        	                            Log.i("test", "onStart = " + cUrlPra+"interface.php?act=confirm_again_new&order_sn="+myOrder[i] + "&goods_stock=" + cStock);
        	                            httpShop.get(i, cUrlPra+"interface.php?act=confirm_again_new&order_sn="+myOrder[i] + "&goods_stock=" + cStock);
                                    }
    	        					// Cleared right after the requests are sent; the callbacks
    	        					// only log, so a failed request doesn't put the order back.
    	        					saveManager.updateData("unconfirm", "");
    	        					saveManager.writeDataToFile();
        				        }
        				        else{
        				                Log.i("test", "onStart = no unconfirm or no net" + "&goods_stock=" + cStock);
        				        }
                      		}
        					else{
		                        Log.i("test", "onStart = no unconfirm or no net" + "&goods_stock=" + cStock);
        					}
        					
        			        // Reached from both the send path and the skip paths, so each op 1
        			        // start ends the service.
        			        stopSelf(); 
                            break;
        		    }
    		    }
    		}
	    }
	}
 	
    public boolean callJavaFunc_isHaveNetEnv(){
        if(isWiFiActive(this)){
            return true;
        }else if(isNetworkAvailable(this)){
            return true;
        }else return false; 
    }
    
    public static boolean isWiFiActive(Context inContext) {
        WifiManager mWifiManager = (WifiManager) inContext.getSystemService(inContext.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        
        // A null connection info counts as address 0, so Wi-Fi is active only when it is enabled
        // and holds a nonzero IP address.
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        
        if (mWifiManager.isWifiEnabled() && ipAddress != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Any active network that reports itself available counts, whatever its type.
        if (info != null && info.isAvailable()) {
            
            return true;
        }
        return false;
    }

	@Override
	public void onConnect(xhttpAsync manager, int hash, int type) {
	    Log.i("test", "onConnect" + hash);
	    
	}

	@Override
	public void onComplete(xhttpAsync manager, Object result, int hash, int type) {
	    Log.i("test", "onComplete" + hash);
	}

	@Override
	public void onDownload(xhttpAsync manager, int hash, int percent) {
	    Log.i("test", "onDownload" + hash);
	}

	@Override
	public void onError(xhttpAsync manager, Exception e, int hash, int type) {
	    Log.i("test", "onError" + hash + " Exception = " + e);
	}

}
