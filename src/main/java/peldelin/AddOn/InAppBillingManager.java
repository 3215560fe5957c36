package peldelin.AddOn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import gts.third.Tools;

/**
 * Billing stub: no purchase is ever made, and BuyItem at most shows a toast.
 */
public class InAppBillingManager{
	private static final String TAG = "InAppBillingManager";
	
	// Required Variables.
	private Handler handler;
	private SharedPreferences prefs;
	
	private static Activity activity;
	private static Context context;
	
	public static InAppBillingManager sInstance;
	
	/**
	 * Nothing here sets this to true, so BuyItem always shows the "not supported" toast.
	 */
	private static boolean hasBillingSupport = false;
	
	
	// Constructor, Start the billing service
	public InAppBillingManager(Activity activity) {
		Tools.GTLOGE(TAG, "Starting billing service");
		
		// Gathering starting info
		InAppBillingManager.activity = activity;
		InAppBillingManager.context = activity.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		handler = new Handler();
		Tools.GTLOGE(TAG, "Billing service started");
	}
	
	//
	// -------------------------------------- Initialize the Service --------------------------------------
	//
	
	// This function creates the single instance of the manager.
	public static void Init(Activity activity) {
		
		// Only the first call creates the instance. Later calls with another activity keep the
		// first one.
		if (sInstance == null) {
			// Creating a new instance of the manager in the first iteration.
			sInstance = new InAppBillingManager(activity);
			
		}
	}
	
	
	/**
	 * Stops the service
	 */
	public static void Stop() {

		Tools.GTLOGE(TAG, "Stopping billing service");
		
		if (sInstance != null) {
			
			// Getting rid of current handler
			sInstance.handler.getLooper().quit();
			
			// Destroying the instance of the manager
			sInstance = null;
		} else {
			// If the service hasn't been initialized properly
			Tools.GTLOGE(TAG, "Stopping failed, never initialized");
		}
	}
	
	/**
	 * Unlike Stop, this only drops the instance and leaves the handler's looper running.
	 */
	public static void Exit() {
		
		Tools.GTLOGE(TAG, "Stopping billing service");
		
		if (sInstance != null) {
			// Destroying the instance of the manager
			sInstance = null;
		} else {
			// If the service hasn't been initialized properly
			Tools.GTLOGE(TAG, "Stopping failed, never initialized");
		}
	}

	
	/**
	 * Checks if in-app billing is supported.
	 * 
	 * @return always true
	 */
	static public boolean IsBillingSupported() {
		return true;
	}
	
	/**
	 * Tries to buy the specified <code>productId</code>. Without billing
	 * support a toast tells the user that billing is not supported.
	 * 
	 * @param productId
	 *            an id of the product to buy
	 * @return always false
	 */
	public static boolean BuyItem(String productId) {
	   if (!hasBillingSupport) {
		    Log.d(TAG, "No Billing Support Yet!");
			// The static context is set only by the constructor, so Init must have run before
			// BuyItem.
			Toast toast = Toast.makeText(context,"Sorry,billing not supported!", Toast.LENGTH_LONG);
		    toast.show();
		
	}
	// The caller always gets false, so no purchase is ever reported as done.
	return false;
	}
}
