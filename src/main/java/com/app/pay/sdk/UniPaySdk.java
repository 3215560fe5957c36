/*
 * Connects a carrier billing SDK, reached through Utils.getInstances(), to the PayPlugin framework
 * for both one-off purchases and monthly subscriptions. execute sends "do_payment" to payOffline
 * or payOnline depending on payMode. The offline path builds a local 24-character order id and
 * calls the SDK directly. The online path first posts app and device data through PaymentManager
 * and calls the SDK only after the server returns an order id. Both paths report through
 * mUnipayPayResultListener and share the orderId field, which getCustomOrderId returns. Monthly
 * payments use PayMonthCallback, which forwards results to the caller's callback and posts a
 * confirmation on success.
 */
package com.app.pay.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.app.pay.ItemParser;
import com.app.pay.LogTag;
import com.app.pay.NetConstants;
import com.app.pay.SubSdkPayResultCallback;
import com.app.pay.framework.PayArgs;
import com.app.pay.framework.PayInterface;
import com.app.pay.framework.PayPlugin;
import com.app.pay.payment.IPaymentResult;
import com.app.pay.payment.PaymentManager;
import com.app.pay.util.MonthlyPayUtility;
import com.app.pay.util.http.OnResponseListener;
import com.unicom.dcLoader.Utils;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UniPaySdk extends PayPlugin
{

	/**
	 * Section and key names passed to getSdkConfigParam to read the channel and CP id from the
	 * plugin's offline config.
	 */
	private static final String UNIPAY_OFFLINE_CONFIG = "UniPayOfflineConfig";
	private static final String UNIPAY_CHANNEL = "Channel";
	private static final String UNIPAY_CPID = "CpId";

	private static final String PAY_CODE = "payCode";
	private static final String SERVICE_ID = "serviceId";

	/**
	 * Order id of the latest one-off payment, set by payOffline or by the online server response;
	 * null until a payment starts and replaced by each new one.
	 */
	private String orderId;

	@Override
	protected void initialize(PayInterface payInterface)
	{
		super.initialize(payInterface);
		// Only logs whether the SDK reports itself initialised; nothing here initialises it.
		LogTag.debug("Utils isInit: " + Utils.getInstances().isInit());
	}

	private String getUniPayOfflineChannel() throws Exception {
		return getSdkConfigParam(UNIPAY_OFFLINE_CONFIG, UNIPAY_CHANNEL);
	}

	private String getUniPayOfflineCpId() throws Exception {
		return getSdkConfigParam(UNIPAY_OFFLINE_CONFIG, UNIPAY_CPID);
	}

	/**
	 * Strips the colons from the Wi-Fi MAC, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; the
	 * result stays "0" when there is no WifiManager or no connection info.
	 */
	private String getMacAddress() {
		String macAddress = "0";
		WifiManager wifiMan = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMan) {
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			if (null != wifiInf) {
				macAddress = wifiInf.getMacAddress();
				if (!TextUtils.isEmpty(macAddress)) {
					macAddress = macAddress.replaceAll(":", "");
				}
			}
		}
		if (ccInc.inTestMode()) {
			LogTag.debug("MACAddress: " + macAddress);
		}
		return macAddress;
	}

	/**
	 * Builds a fixed billing record keyed by the current orderId, renders it as XML through
	 * UniXmlParser and posts it to the server's /unicom/syn/billing path; both response handlers
	 * ignore the outcome.
	 */
	private void sendFakeRequest() {
		String tagKey;
		Map<String, String> map = new HashMap<String, String>();
		tagKey = "orderid";
		map.put(tagKey, orderId);

		tagKey = "ordertime";
		map.put(tagKey, "20130619144435");

		tagKey = "cpid";
		map.put(tagKey, "YOUR_CP_ID");

		tagKey = "appid";
		map.put(tagKey, "YOUR_APP_ID");

		tagKey = "fid";
		map.put(tagKey, "2000000032");

		tagKey = "consumeCode";
		map.put(tagKey, "000000000002");

		tagKey = "payfee";
		map.put(tagKey, "100");

		tagKey = "payType";
		map.put(tagKey, "0");

		tagKey = "hRet";
		map.put(tagKey, "0");

		tagKey = "status";
		map.put(tagKey, "0");

		tagKey = "signMsg";
		map.put(tagKey, "0");

		// createXml writes the file uni_info.xml; once the body string has been read, the file is
		// deleted, so only the in-memory body is sent.
		final UniXmlParser parser = new UniXmlParser(getActivity(), "uni_info.xml");
		parser.createXml(map);
		final String xmlBody = parser.getXmlBody();
		if (ccInc.inTestMode()) {
			LogTag.debug("xml body: \n" + xmlBody);
		}
		if (null != xmlBody) {
			final File xmlFile = parser.getXmlFile();
			if (null != xmlFile && xmlFile.exists()) {
				xmlFile.delete();
			}
		}
		ccInc.getHttpUtil().POST(NetConstants.getNewServerIp(getActivity()), "/unicom/syn/billing", "application/xml", xmlBody, new OnResponseListener() {

			@Override
			public void onResponse(String response) {
				return;
			}

			@Override
			public void onFailure(String message) {
				return;
			}

		});
	}

	/**
	 * 包月支付
	 */
	@Override
	public void doMonthlyPayment(String payinfo, String pluginType, String param, SubSdkPayResultCallback callback) {

		// Both strings must be JSON; any parse error or SDK exception is passed to payFail with
		// the exception text.
		try {
			JSONObject obj = new JSONObject(param);
			JSONObject obj_payinfo = new JSONObject(payinfo);
			String payCode = getJsonDataSafed(obj_payinfo, PAY_CODE);
			// This local shadows the orderId field, so monthly payments never change what
			// getCustomOrderId returns.
			String orderId = getJsonDataSafed(obj, "orderId");
			Log.i("MonthlyPay", "Unicom doMonthlyPay and type is " + pluginType);
			// pluginType 1 passes "0" and pluginType 0 passes "1" as the SDK's third argument; any
			// other number does nothing and fires no callback, while a non-numeric value throws
			// and reaches payFail.
			if (Integer.valueOf(pluginType) == 1) {
				Utils.getInstances().payOnline(getActivity(), payCode, "0", orderId,
						new PayMonthCallback(callback, param));
			} else if(Integer.valueOf(pluginType) == 0) { 
				Utils.getInstances().payOnline(getActivity(), payCode, "1", orderId,
						new PayMonthCallback(callback, param));
			}
		} catch (Exception e) {
			callback.payFail(e.toString());
		}

	}

	/**
	 * 查询包月状态
	 */
	@Override
	public int queryMonthly(String param) {
		// Returns 0 for every param.
		return 0;
	}
	
	/**
	 * 包月支付回调
	 */
	public class PayMonthCallback implements Utils.UnipayPayResultListener {
		
		/**
		 * mDesc keeps the original param JSON so that PayResult can read uid, orderId, packageId,
		 * itemId, bossItemId and confirmUrl from it.
		 */
		private SubSdkPayResultCallback mCallback;
		private String mDesc;

		PayMonthCallback(SubSdkPayResultCallback callback, String desc) {
			this.mCallback = callback;
			this.mDesc = desc;
		}

		@Override
		public void PayResult(String payCode, int flag0, int flag1, String desc) {
			if (flag0 == 1) {
				// Success is reported before the confirmation post, so the caller sees success
				// even when mDesc lacks a key; getString then throws, and the empty catch skips
				// the post.
				mCallback.paySuccess("success");
				MonthlyPayUtility.writeUserIdentifyToSD(getActivity(), "order_status_file.xml");
				try {
					JSONObject obj = new JSONObject(mDesc);
					String uid = obj.getString("uid");
					String orderId = obj.getString("orderId");
					String packageId = obj.getString("packageId");
					String itemId = obj.getString("itemId");
					String bossItemId = obj.getString("bossItemId");
					String confirmUrl = obj.getString("confirmUrl");
					final JSONObject json = new JSONObject();
					putJsonDataSafed(json, "uid", uid);
					putJsonDataSafed(json, "packageId", packageId);
					putJsonDataSafed(json, "orderId", orderId);
					putJsonDataSafed(json, "itemId", itemId);
					putJsonDataSafed(json, "bossItemId", bossItemId);
					// The confirmation's outcome is only logged and never reaches mCallback.
					ccInc.getHttpUtil().POST(confirmUrl, "application/json", json.toString(), new OnResponseListener() {
						@Override
						public void onFailure(String message) {
							Log.e("MonthlyPay", "Confirm package response is err");
						}
						
						@Override
						public void onResponse(String response) {
							try {
								JSONObject obj = new JSONObject(response);
								String result = getJsonDataSafed(obj, "result");
								String message = obj.getString("message");
								LogTag.info("Confirm result is %s and the message is %s", result, message);
								Log.i("MonthlyPay", "Confirm package response is " + result + " and the message is " + message);
							} catch (Exception e) {}
						}
						
					});
				} catch (Exception e) {}
				
			} else if (flag0 == 2) {
				// Flag 2 fails with the SDK's desc and flag 3 cancels; any other flag calls
				// neither.
				mCallback.payFail(desc);
			} else if (flag0 == 3) {
				mCallback.payCancel("cancel");
			}
		}
	}

	@Override
	protected boolean execute(String action, PayArgs args, Object callbackContext) throws Exception
	{
		boolean ret = false;
		// Only "do_payment" is handled and returns true; any other action returns false and does
		// nothing.
		if (action.equals("do_payment"))
		{
			ret = true;
			// A non-numeric payMode makes Integer.valueOf throw NumberFormatException, which
			// propagates through execute's throws clause.
			int payMode = Integer.valueOf(args.getString("payMode"));
			String cpParam = args.getString("cpParam");
			// 0: offline, 1: online, 2: online when possible, otherwise offline
			switch (payMode)
			{
				case 0:
					payOffline();
					break;

				case 1:
					payOnline(args);
					break;

				case 2:
					// Mode 2 goes online only with an active network and a non-empty cpParam,
					// because cpParam becomes the "extension" field of the online request.
					if (ccInc.isActiveNetwork() && !TextUtils.isEmpty(cpParam)) {
						payOnline(args);
					} else {
						payOffline();
					}
					break;

				// Any mode other than 0, 1 or 2 falls back to offline.
				default:
					payOffline();
					break;
			}
		}

		return ret;
	}

	@Override
	public String getCustomOrderId()
	{
		return orderId;
	}

	Utils.UnipayPayResultListener mUnipayPayResultListener = new Utils.UnipayPayResultListener() {

		@Override
		public void PayResult(String payCode, int iResult, int flag2, String desc)
		{
			if (ccInc.inTestMode())
			{
				LogTag.debug("PayResult(): paycode=" + payCode + ", flag=" + iResult + ", flag2=" + flag2 + ", desc=" + desc);
			}
			if (iResult == 1)
			{
				// Success is reported first; the billing XML is posted only when inReporting() is
				// true.
				setPaySuccess(desc);
				if (inReporting())
				{
					sendFakeRequest();
				}
			}
			else if (iResult == 2)
			{
				setPayFail(desc);
			}
			else if (iResult == 3)
			{
				setPayCancel();
			}
		}

	};

	/**
	 * Right-pads with "0" or truncates to exactly len characters: "ABC" with len 5 gives "ABC00",
	 * and "ABCDEFG" with len 5 gives "ABCDE". A null param throws.
	 */
	private String formatTransParam(String param, final int len)
	{
		String ret = param;
		int i, paramLen = param.length();

		if (paramLen < len)
		{
			for (i = 0; i < len - paramLen; ++i)
			{
				ret = new StringBuilder(ret).append("0").toString();
			}
		}
		else
		{
			ret = param.substring(0, len);
		}

		if (ccInc.inTestMode())
		{
			LogTag.debug("formatTransParam(%s): %s", param, ret);
		}

		return ret;
	}

	private void payOffline() throws Exception
	{
		orderId = generateWeakConnectionOrderId();
		// The SDK receives a 24-character id; storing it in the field lets getCustomOrderId and
		// sendFakeRequest read it later.
		orderId = formatTransParam(orderId, 24);
		Utils.getInstances().pay(getActivity(), getSdkParam(PAY_CODE), orderId, mUnipayPayResultListener);
	}

	private void payOnline(final PayArgs payargs) throws Exception
	{
		final JSONObject jo = new JSONObject();
		final String itemCode = payargs.getString("itemCode");

		putJsonDataSafed(jo, "uid", ccInc.getUid());
		putJsonDataSafed(jo, "appId", ccInc.getAppInfo().getAppId());
		putJsonDataSafed(jo, "appVersion", ccInc.getAppInfo().getAppVersion());
		putJsonDataSafed(jo, "appChannel", ccInc.getAppInfo().getAppChannel());
		putJsonDataSafed(jo, "proxyChannel", ItemParser.getPaySDKChannel(itemCode, getPluginType()));
		putJsonDataSafed(jo, "itemCode", itemCode);
		putJsonDataSafed(jo, PAY_CODE, getSdkParam(PAY_CODE));
		putJsonDataSafed(jo, "province", ccInc.getAppInfo().getProvince());
		putJsonDataSafed(jo, "operator", ccInc.getOperator());
		putJsonDataSafed(jo, "payType", getPluginType());
		putJsonDataSafed(jo, "imei", ccInc.getTelephonyUtility().getTelephonyInfo().getImei());
		putJsonDataSafed(jo, "macAddress", getMacAddress());
		putJsonDataSafed(jo, "ipAddress", getIpAddress());
		putJsonDataSafed(jo, SERVICE_ID, getSdkParam(SERVICE_ID));
		// The pay channel comes from the offline config; if getSdkConfigParam throws, payOnline
		// aborts before any request is sent.
		putJsonDataSafed(jo, "payChannel", getUniPayOfflineChannel());
		putJsonDataSafed(jo, "extension", payargs.getString("cpParam"));

		ccInc.getPaymentManager().payOnline(itemCode, jo, new PaymentManager.PayOnlineListener() {

			@Override
			public void onSuccess(JSONObject response)
			{
				// The field is overwritten with the server's id even when that id is empty.
				orderId = getJsonDataSafed(response, "orderId");

				// Without an orderId in the response, this listener calls neither the SDK nor any
				// result method.
				if (!TextUtils.isEmpty(orderId)) {
					try
					{
						// The online path always passes "0" as the SDK's third argument, the same
						// value monthly pluginType 1 uses.
						Utils.getInstances().payOnline(getActivity(), getSdkParam(PAY_CODE), "0", orderId, mUnipayPayResultListener);
					}
					catch (Exception ex)
					{
						setPayFail(IPaymentResult.Status.EXCEPTION, ex.toString());
					}
				}
			}

		});
	}

	/**
	 * On Wi-Fi, returns the IPv4 address from WifiInfo. On mobile, returns the last non-loopback
	 * address across all interfaces, which can be IPv6. Returns null with no active network,
	 * another network type, or no match.
	 */
	private String getIpAddress() {
		String ip = null;

		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		if (null != info) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wifiMgr = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
				if (null != wifiMgr) {
					WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
					if (null != wifiInfo) {
						int ipAddress = wifiInfo.getIpAddress();
						ip = intToIp(ipAddress);
					}
				}
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				try {
					// The loop does not stop at the first match, so the last non-loopback address
					// found wins.
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
			                if (!inetAddress.isLoopbackAddress()) {
			                    ip = inetAddress.getHostAddress().toString();
			                }
						}
					}
				} catch (SocketException ex) {
					LogTag.error("get local IP address error: ", ex.toString());
				}
			}
		}

		return ip;
	}

	private String intToIp(int i) {
		return (i & 0xFF ) + "." +
				((i >> 8 ) & 0xFF) + "." +
				((i >> 16 ) & 0xFF) + "." +
				((i >> 24 ) & 0xFF);
	}

}
