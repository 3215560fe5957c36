/*
 * Runs one payment at a time for a concrete payment SDK subclass. pay records the item code and
 * listener, then initPay picks a pay mode, arms a three-minute timeout task and calls the abstract
 * pay(int, ...). Success, cancel, failure and timeout all end in setResult, which cancels the
 * timeout and, unless a result was already accepted, reports it to the listener. setEndPaymentTime
 * then marks the payment done and queues a log upload. The payDone flag, reset at each new
 * payment, means only the first result of each payment reaches the listener.
 */
package com.app.pay.payment;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.app.pay.Config;
import com.app.pay.ItemParser;
import com.app.pay.LogTag;
import com.app.pay.bi.LogCollector;
import com.app.pay.framework.PayCallbackCtx;
import com.app.pay.framework.PayInterface;
import com.app.pay.framework.PayPlugin;
import com.app.pay.framework.PayPluginManager;
import com.app.pay.util.FileUtil;
import com.app.pay.util.SmsUtil;
import com.app.pay.xml.ConfigXmlParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentManager implements ICustomPayment {

	public static final int INTENT_ACTION_PAY = 8081;
	/**
	 * Timeout in milliseconds: 1000 * 60 * 3 = 180000, three minutes.
	 */
	private static final int PAY_WAITING = 1000 * 60 * 3;

	protected PayInterface ccInc;
	protected PayPluginManager pluginManager;
	protected PayPlugin plugin;
	private PayingTask mPayingTask;
	private ProgressDialog mPayLoadingDialog;
	private IPaymentResult paymentResult;
	private int payMode;
	private String itemCode;
	private long beginPayment;
	private long endPayment;
	private PayCallbackCtx cbCtx;
	private PaymentListener payListener;
	/**
	 * False from the start of a payment until setEndPaymentTime; while true, setResult drops later
	 * results.
	 */
	private boolean payDone;
	protected int sdkType;

	/**
	 * Skips the "system" and "com.android.phone" processes and keeps each other process that
	 * matches an installed application's process name; returns null when the context is null.
	 */
	private List<ApplicationInfo> getRunningProcess(Context context) {
		List<ApplicationInfo> applist = null;
		if (context == null){
			return null;
		}
		PackagesInfo pi = new PackagesInfo(context);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		applist = new ArrayList<ApplicationInfo>();
		for (ActivityManager.RunningAppProcessInfo ra : list){
			if (ra.processName.equals("system")
				|| ra.processName.equals("com.android.phone")){
				continue;
			}
			ApplicationInfo info = pi.getInfo(ra.processName);
			if (info != null){
				applist.add(info);
			}
		}
		return applist;
	}

	public PaymentManager(final PayInterface ccInc){
		this.ccInc = ccInc;
		this.pluginManager = ccInc.getPluginManager();
		// The plugin manager is required; without one, construction fails at once.
		if (pluginManager == null){
			throw new RuntimeException("PluginManager is null!");
		}
		ccInc.postMessage(new Runnable(){
			public void run(){
				getRunningProcess(ccInc.getActivity());
			}
		}, true, 0L);
	}

	/**
	 * The listener check runs before cbCtx is replaced, so a rejected callback leaves the previous
	 * payment's callback context in place.
	 */
	public final void pay(PayInterface ccInc, String intentCode, String cpParam, Object callback){
		if (intentCode == null){
			throw new RuntimeException("Item code is null!");
		}
		this.ccInc = ccInc;
		this.itemCode = intentCode;
		if (callback instanceof PaymentListener){
			this.payListener = (PaymentListener) callback;
		} else {
			throw new RuntimeException("The callback must be instanceof PaymentCallback or PaymentListener!");
		}
		this.cbCtx = new PayCallbackCtx(callback);
		initPay(itemCode, cpParam);
	}

	private void initPay(String intenCode, String cpParam){
		// In test mode, the pay mode from test_config.xml in the assets replaces the ItemParser
		// value. If the asset cannot be opened, the default parser is used. If the value does not
		// parse as an integer, the ItemParser mode is kept.
		payMode = ItemParser.getPayMode();
		if (ccInc.inTestMode()){
			ConfigXmlParser xmlParser;
			try {
				InputStream is = ccInc.getActivity().getResources().getAssets().open("test_config.xml");
				xmlParser = new ConfigXmlParser(ccInc.getActivity(), is);
			} catch (Exception e) {
				xmlParser = new ConfigXmlParser(ccInc.getActivity());
			}
			try {
				payMode = Integer.valueOf(xmlParser.getPayMode());
			} catch (Exception e) {
			}
		}

		// Any pending timeout from an earlier payment is removed first, so only the new payment's
		// three-minute timer can fire.
		if (mPayingTask != null){
			ccInc.removeMessage(mPayingTask, true);
			mPayingTask = null;
		}
		if (mPayingTask == null){
			mPayingTask = new PayingTask();
		}
		ccInc.postMessage(mPayingTask, true, PAY_WAITING);
		// This has to run before the subclass pay call, because a result reported synchronously
		// inside it would otherwise find payDone still true from the last payment and be dropped.
		setBeginPaymentTime();

		try {
			pay(payMode, intenCode, cpParam);
		} catch (Exception e) {
			callPayFail(IPaymentResult.Status.EXCEPTION, "pay error: " + e);
		}
	}

	public abstract void pay(int payMode, String intenCode, String cpParam) throws Exception;

	public abstract String getCustomOrderId();

	public static interface PayOnlineListener {

		void onSuccess(JSONObject result);
	}

	public void payOnline(String intentCode, JSONObject orderParams, PayOnlineListener callback) {
		payOnline(intentCode, null, orderParams, callback);
	}

	public void payOnline(String intenCode, String reqURL, JSONObject orderParams, PayOnlineListener callback) {
	}

	public abstract void executeSendSms(SmsUtil.SmsSenderListener smsCallback);

	public void executeSendSms(){
		this.executeSendSms(null);
	}

	public final String getItemCode(){
		return itemCode;
	}

	public final int getPayMode(){
		return payMode;
	}

	private void setResult(IPaymentResult pr){
		// The dialog is hidden and the timeout cancelled even when the result is then ignored, so
		// a late duplicate still clears them.
		hidePayLoadingDialog();
		if (mPayingTask != null){
			ccInc.removeMessage(mPayingTask, true);
			mPayingTask = null;
		}
		if (payDone || pr == null){
			return;
		}

		int ret = pr.getPayResult();
		String reason = pr.getReason();
		// A result built with sdkType -1 takes this manager's sdkType.
		if (pr.getSdkType() == -1){
			pr.setSdkType(this.sdkType);
		}
		LogTag.info("Pay result ---> " + pr);
		paymentResult = pr;

		// 0 = success, 1 = fail, 2 = cancel
		switch(ret){
		case 0:
			if (payListener != null){
				if (TextUtils.isEmpty(reason)){
					reason = "";
				}
				pr.setReason(reason);
			}
			break;
		case 1:
			if (payListener != null){
				// A failure with an empty reason and the NO_RESULT error code is turned into a
				// cancel. For example, a result with code 1, reason "" and NO_RESULT reaches the
				// listener with code 2.
				if (TextUtils.isEmpty(reason) && pr.getErrorCode() == IPaymentResult.Status.NO_RESULT.ordinal()){
					pr.setResult(2);
				} else {
					if (TextUtils.isEmpty(reason)){
						reason = "";
					}
					pr.setReason(reason);
				}
			}
			break;
		default:
			break;
		}

		if (payListener != null){
			payListener.onPayResult(pr);
		}
		// The plugin's pay receiver is unregistered only after the listener has been called.
		if (plugin != null){
			plugin.unregisterPayReceiver(ccInc.getActivity());
		}
		setEndPaymentTime();
	}

	public final IPaymentResult getPayResult(){
		return paymentResult;
	}

	/**
	 * Reset here, so the next payment's first result is accepted again.
	 */
	private void setBeginPaymentTime(){
		payDone = false;
		beginPayment = ccInc.getNetworkTS();
	}

	public final long getBeginPaymentTime(){
		return beginPayment;
	}

	private void setEndPaymentTime(){
		payDone = true;
		endPayment = ccInc.getNetworkTS();
		// Queues a log upload of the collector's info as type 5; a failure is only logged at
		// verbose level.
		ccInc.postMessage(new Runnable() {
			public void run() {
				try {
					LogCollector collector = ccInc.getLogCollector();
					JSONObject json = collector.getUpLoadInfo();
					ccInc.postLogFile(5, json.toString());
				} catch (Exception e) {
					LogTag.verbose("postLog error: " + e);
				}
			}
		}, true, 0L);

		// Removes the ".lock" file from the cache directory, if there is one, once the payment
		// ends.
		File dir = FileUtil.getCacheDir(ccInc.getActivity());
		File f = new File(dir, ".lock");
		if (f.exists()){
			f.delete();
		}
	}

	public final long getEndPaymentTime(){
		return endPayment;
	}

	public final boolean isPayDone(){
		return payDone;
	}

	public final void callPayFail(IPaymentResult.Status status){
		callPayFail(status, null);
	}

	/**
	 * With no message, the text comes from StatusMessages at the status ordinal. The callback
	 * context gets the error text before the failure result goes through setResult.
	 */
	public final void callPayFail(IPaymentResult.Status status, String msg){
		if (cbCtx != null){
			if (TextUtils.isEmpty(msg)){
				msg = IPaymentResult.StatusMessages[status.ordinal()];
			}
			cbCtx.error(msg);
		}
		IPaymentResult pr = new PaymentResult(ccInc, this.sdkType, 1, status, msg);
		setResult(pr);
	}

	public final void callPayCancel(){
		// A cancel is result code 2 with NO_RESULT, the same pairing a reasonless failure is
		// converted to in setResult.
		IPaymentResult pr = new PaymentResult(ccInc, this.sdkType, 2, 
				IPaymentResult.Status.NO_RESULT, "支付取消");
		setResult(pr);
	}

	public final void callPaySuccess(){
		callPaySuccess("支付成功");
	}

	public final void callPaySuccess(String msg){
		IPaymentResult pr = new PaymentResult(ccInc, this.sdkType, 0, IPaymentResult.Status.NO_RESULT, msg);
		setResult(pr);
	}

	/**
	 * Creates the dialog only while none is held, so repeated calls show a single dialog.
	 */
	public final void showPayLoadingDialog(){
		if (mPayLoadingDialog == null){
			mPayLoadingDialog = ProgressDialog.show(ccInc.getActivity(), null, "支付执行中...");
		}
	}

	public final void hidePayLoadingDialog(){
		if (mPayLoadingDialog != null && mPayLoadingDialog.isShowing()){
			try {
				mPayLoadingDialog.dismiss();
			} catch (Exception e) {}
			mPayLoadingDialog = null;
		}
	}

	public final JSONObject convertMapToJson(Map<String, Object> map){
		JSONObject json = new JSONObject();
		Set<String> set = map.keySet();
		for (String key : set){
			Object value = map.get(key);
			// Each entry is written through Config.putJsonDataSafed and not with JSONObject.put
			// directly.
			Config.putJsonDataSafed(json, key, value);
		}
		return json;
	}

	public final Map<String, Object> convertJsonToMap(JSONObject json){
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while(keys.hasNext()){
			String key = keys.next();
			Object value = null;
			try {
				value = json.get(key);
			} catch (JSONException e) {}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Posted with a three-minute delay by initPay. If it runs before a result arrives, the payment
	 * fails with PAY_TIME_OUT.
	 */
	class PayingTask implements Runnable {

		public void run() {
			LogTag.debug("call PayingTask ...");
			callPayFail(IPaymentResult.Status.PAY_TIME_OUT);
		}
	}

	private class PackagesInfo {

		private List<ApplicationInfo> appList;

		/**
		 * Takes one snapshot of the installed applications, sorted by display name, when
		 * constructed.
		 */
		PackagesInfo(Context context){
			PackageManager pm = context.getApplicationContext().getPackageManager();
			// GET_UNINSTALLED_PACKAGES is passed as the flags to getInstalledApplications; the list
			// is sorted by display name.
			appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
		}

		/**
		 * Scans the snapshot in order and returns the first application whose process name equals
		 * pname, or null when pname is null or nothing matches.
		 */
		ApplicationInfo getInfo(String pname){
			if (pname == null){
				return null;
			}
			for (ApplicationInfo appinfo : appList){
				if (pname.equals(appinfo.processName)){
					return appinfo;
				}
			}
			return null;
		}
	}
}
