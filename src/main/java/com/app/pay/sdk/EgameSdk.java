/*
 * Connects a carrier game payment SDK (EgamePay) to the PayPlugin framework. The SDK is
 * initialised with the host activity in initialize. execute turns a "do_payment" command into
 * either an SMS payment keyed by the configured alias, or an online payment. The online path first
 * gets a server order id through the PaymentManager and then pays by price. Single payments report
 * through the shared mEgamePayListener into the plugin's success, fail and cancel setters, while
 * doMonthlyPayment uses a PayMonthCallback that also posts a confirmation after success.
 * Lifecycle, exit, more-games and about calls are forwarded to the SDK or shown on the UI thread.
 */
package com.app.pay.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.app.pay.ExitListener;
import com.app.pay.ItemParser;
import com.app.pay.LogTag;
import com.app.pay.SubSdkPayResultCallback;
import com.app.pay.framework.PayArgs;
import com.app.pay.framework.PayInterface;
import com.app.pay.framework.PayPlugin;
import com.app.pay.payment.IPaymentResult;
import com.app.pay.payment.PaymentManager;
import com.app.pay.util.MonthlyPayUtility;
import com.app.pay.util.http.OnResponseListener;
import com.app.pay.xml.CCPStringXmlParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EgameSdk extends PayPlugin {
	
	public static final String EGAME_ALIAS = "alias";
	public static final String EGAME_PRICE = "price";
	public static final String EGAME_DESC = "desc";

	/**
	 * Maps SDK error codes to readable descriptions; both listeners report failures as
	 * "code:description", for example -104 yields "-104:" followed by its entry, and a code not in
	 * the map yields "code:null".
	 */
	private static final Map<Integer, String> sErrorMap = new HashMap<Integer, String>();
	static {
		sErrorMap.put(-2, "未获得到实例,init重复调用,或与pay方法调用间隔过短");
		sErrorMap.put(-10, "外部SDK无法读取,检查工程及打好的apk的assets/egame文件夹内是否缺少文件");
		sErrorMap.put(-11, "打开输出文件错误,外部SDK无法解包");
		sErrorMap.put(-12, "MD5校验错误");
		sErrorMap.put(-13, "文件拷贝错误");
		sErrorMap.put(-14, "无法初始化实例");
		sErrorMap.put(-100, "Activity对象为空");
		sErrorMap.put(-101, "feeInfo.dat计费文件未找到或者数据读取异常");
		sErrorMap.put(-102, "无法读取应用包名信息");
		sErrorMap.put(-103, "应用信息校验失败,请检查包名及app_name是否和申报一致");
		sErrorMap.put(-104, "非电信用户");
		sErrorMap.put(-106, "计费金额错误");
		sErrorMap.put(-108, "无可用计费通道");
		sErrorMap.put(-200, "初始化失败,无法进行计费");
		sErrorMap.put(-201, "计费回调对象为空");
		sErrorMap.put(-202, "计费道具别名错误");
		sErrorMap.put(-203, "渠道ID数据异常");
		sErrorMap.put(-204, "SERVICE_CODE数据异常");
		sErrorMap.put(-205, "自定义参数格式异常");
		sErrorMap.put(-206, "计费方法调用过快");
		sErrorMap.put(-207, "计费短信发送失败,检查手机及卡");
		sErrorMap.put(-208, "包月计费userId字段为空");
		sErrorMap.put(-209,
				"第3方支付失败,请检查对应第3方资源及manifest中相关注册是否遗漏,以及检查是否混淆");
		sErrorMap.put(-300, "获取计费流水号网络异常");
		sErrorMap.put(-301, "获取计费流水号数据异常,检查open平台游戏状态是否正常");
	}

	@Override
	protected void initialize(PayInterface ccInc) {
		super.initialize(ccInc);
		EgamePay.init(getActivity());
	}

	@Override
	public void doMonthlyPayment(String payinfo, String type, 
			String desc, SubSdkPayResultCallback callback) {
		LogTag.info("Go here do month payment");
		try {
			
			// desc must be a JSON object supplying orderId and account, and payinfo must be a JSON
			// object with an alias; a malformed string or missing alias throws JSONException,
			// which is caught below and reported through payFail.
			JSONObject jo = new JSONObject(desc);
			JSONObject ojo = new JSONObject(payinfo);
			String egame_alias = ojo.getString("alias");
			Log.e("MonthlyPay", "the alias is " + egame_alias);
			String orderId = EgameSdk.this.getJsonDataSafed(jo, "orderId");
			Log.e("MonthlyPay", "the orderId is " + orderId);
			String account = EgameSdk.this.getJsonDataSafed(jo, "account");
			// A null or empty account stops here with payFail, before any SDK call, because the
			// monthly request sends it as userId.
			if(account == null || account.equals("")) {
				callback.payFail("no account inform");
				return ;
			}
			// The SDK receives the alias as toolsAlias, the merchant order id as cpParams and the
			// account as userId.
			Map<String, String> params = new HashMap<String, String>();
			params.put("toolsAlias", egame_alias);
			params.put("cpParams", orderId);
			params.put("userId", account);
			EgamePay.pay(getActivity(), params, new PayMonthCallback(callback, desc));
		} catch (JSONException e) {
			e.printStackTrace();
			callback.payFail(e.toString());
		}
	}

	@Override
	public int queryMonthly(String paycode) {
		// Returns 0 for every paycode.
		return 0;
	}

	/**
	 * Keeps the caller's callback plus the original desc JSON, so the success path can rebuild the
	 * confirmation request from the same order data.
	 */
	public class PayMonthCallback implements EgamePayListener {
		private SubSdkPayResultCallback mCallback;
		private String mDesc;

		PayMonthCallback(SubSdkPayResultCallback callback, String desc) {
			mCallback = callback;
			mDesc = desc;
		}

		@Override
		public void payCancel(Map<String, String> params) {
			mCallback.payCancel("cancel");
		}

		@Override
		public void payFailed(Map<String, String> params, int errorInt) {
			String reason = null;
			try {
				reason = sErrorMap.get(errorInt);
			} catch (Exception e) {
				reason = null;
			}
			mCallback.payFail(errorInt + ":" + reason);
		}

		@Override
		public void paySuccess(Map<String, String> params) {
			// The caller is told of success first; the file write and the confirmation POST that
			// follow cannot change the reported result, and their exceptions are swallowed.
			mCallback.paySuccess("success");
			MonthlyPayUtility.writeUserIdentifyToSD(getActivity(),
					"order_status_file.xml");
			try {
				JSONObject jo = new JSONObject(mDesc);
				String fuid = EgameSdk.this.getJsonDataSafed(jo, "uid");
				String forderId = EgameSdk.this.getJsonDataSafed(jo, "orderId");
				String fpackageId = EgameSdk.this.getJsonDataSafed(jo, "packageId");
				String fitemId = EgameSdk.this.getJsonDataSafed(jo, "itemId");
				String fbossItemId = EgameSdk.this.getJsonDataSafed(jo, "bossItemId");
				String url = EgameSdk.this.getJsonDataSafed(jo, "confirmUrl");
				// The confirmation body copies uid, packageId, orderId, itemId and bossItemId from
				// desc, and the target URL also comes from desc under confirmUrl.
				JSONObject dataObj = new JSONObject();
				putJsonDataSafed(dataObj, "uid", fuid);
				putJsonDataSafed(dataObj, "packageId", fpackageId);
				putJsonDataSafed(dataObj, "orderId", forderId);
				putJsonDataSafed(dataObj, "itemId", fitemId);
				putJsonDataSafed(dataObj, "bossItemId", fbossItemId);
				ccInc.getHttpUtil().POST(url, "application/json",
						dataObj.toString(), 
						new OnResponseListener() {
							public void onResponse(String result) {
								try {
									JSONObject rjo = new JSONObject(result);
									String ret = EgameSdk.this.getJsonDataSafed(rjo, "result");
									// getString throws when "message" is absent, so such a
									// response is dropped silently by the empty catch rather than
									// logged.
									String msg = rjo.getString("message");
									LogTag.info("Confirm result is %s and the message is %s", ret, msg);
									Log.i("MonthlyPay", "Confirm package response is "
											+ ret + " and the message is " + msg);
								} catch (Exception e) {

								}
							}

							public void onFailure(String error) {
								Log.e("MonthlyPay", "Confirm package response is err");
							}
						});
			} catch (Exception e) {

			}
		}
	};

	@Override
	protected boolean execute(String command, 
			PayArgs args, Object callback) throws Exception {
		// Any command other than "do_payment" returns false, telling the framework this plugin did
		// not handle it.
		boolean didExecute = true;

		String channel = null;
		String paycode = null;
		if (command.equals("do_payment")) {
			channel = args.getString("payMode");
			// A missing or non-numeric payMode makes Integer.valueOf throw NumberFormatException,
			// which leaves execute through its throws clause.
			int ichannel = Integer.valueOf(channel);
			paycode = args.getString("cpParam");
			// 0: offline SMS, 1: online, 2: online only with network and a cp param
			switch (ichannel) {
			case 0:
				payOffline();
				break;
			case 1:
				payOnline(args);
				break;
			case 2:
				// Mode 2 example: with an active network and cpParam "abc" the online path runs;
				// with no network or an empty cpParam it falls back to SMS, as does any unknown
				// mode.
				if (ccInc.isActiveNetwork() && !TextUtils.isEmpty(paycode)) {
					payOnline(args);
				} else {
					payOffline();
				}
				break;
			default:
				payOffline();
			}
		} else {
			didExecute = false;
		}
		return didExecute;
	}
	
	/**
	 * Filled from the server response in payOnline and returned by getCustomOrderId; it stays null
	 * until an online payment receives an order id.
	 */
	protected String orderId;
	/**
	 * Shared by the offline and online single-payment paths, forwarding each SDK outcome to the
	 * PayPlugin setters.
	 */
	EgamePayListener mEgamePayListener=new EgamePayListener() {
		
		@Override
		public void paySuccess(Map<String, String> params) {
			setPaySuccess(null);
		}
		@Override
		public void payFailed(Map<String, String> params, int errorInt) {
			String reason = null;
			try {
				reason = sErrorMap.get(errorInt);
			} catch (Exception e) {
				reason = null;
			}
			setPayFail(errorInt + ":" + reason);
		}
		@Override
		public void payCancel(Map<String, String> params) {
			setPayCancel();
		}
	};
	
	@Override
	public String getCustomOrderId() {
		return orderId;
	}
	
	/**
	 * Right-pads with '0' or truncates to exactly maxlen characters: "12345" with 8 gives
	 * "12345000", "abcdefghij" with 8 gives "abcdefgh"; a null s throws NullPointerException.
	 */
	private String formatTransParam(String s, int maxlen) {
		String ret = s;
		int len = s.length();
		if (len < maxlen) {
			for (int i = 0; i < maxlen - len; i++) {
				ret = ret + "0";
			}
		} else {
			ret = ret.substring(0, maxlen);
		}
		if (ccInc.inTestMode())
			LogTag.debug("formatTransParam(%s): %s", s, ret);
		return ret;
	}
	
	private void payOffline() throws Exception {
		
		Map<String, String> params = new HashMap<String, String>();
		// Offline payment uses the alias from the plugin's SDK parameters and asks the SDK for SMS
		// priority.
		params.put("toolsAlias", this.getSdkParam(EGAME_ALIAS));
		params.put("priority", "sms");
		
		EgamePay.pay(getActivity(), params, mEgamePayListener);
	}

	private void payOnline(PayArgs args) throws Exception {
		// Builds the order-creation request from app info, user, operator, item, channel, device
		// IMEI and the caller's cpParam as extension.
		JSONObject payParam = new JSONObject();
		String item = args.getString("itemCode");
		putJsonDataSafed(payParam, "uid", ccInc.getUid());
		putJsonDataSafed(payParam, "appId", ccInc.getAppInfo().getAppId());
		putJsonDataSafed(payParam, "appVersion", ccInc.getAppInfo().getAppVersion());
		putJsonDataSafed(payParam, "appChannel", ccInc.getAppInfo().getAppChannel());

		putJsonDataSafed(payParam, "proxyChannel", ItemParser.getPaySDKChannel(item, getPluginType()));
		putJsonDataSafed(payParam, "itemCode", item);
		putJsonDataSafed(payParam, "payCode", getSdkParam("alias"));

		putJsonDataSafed(payParam, "province", ccInc.getAppInfo().getProvince());
		putJsonDataSafed(payParam, "operator", ccInc.getOperator());
		putJsonDataSafed(payParam, "payType", getPluginType());
		putJsonDataSafed(payParam, "imei", ccInc.getTelephonyUtility().getTelephonyInfo().getImei());
		
		putJsonDataSafed(payParam, "extension",	args.getString("cpParam"));
		
		// Integer division by 100 drops the remainder, so an itemPrice of "1050" gives 10; a
		// non-numeric price throws before any request is sent.
		final int price=Integer.valueOf(args.getString("itemPrice"))/100;
		
		ccInc.getPaymentManager().payOnline(item, payParam, new PaymentManager.PayOnlineListener() {
			@Override
			public void onSuccess(JSONObject response) {
				orderId = EgameSdk.this.getJsonDataSafed(response, "orderId");
				// Only a non-empty order id leads to EgamePay.pay; this second call pays by
				// toolsPrice and passes the server order id as cpParams instead of an alias.
				if (!TextUtils.isEmpty(orderId)) {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("toolsPrice", price+"");
						params.put("cpParams", orderId);
						EgamePay.pay(getActivity(), params, mEgamePayListener);
					} catch (Exception e) {
						// A failure in the SDK call is reported with EXCEPTION status, and the
						// result reaches the same listener chain as the offline path.
						setPayFail(IPaymentResult.Status.EXCEPTION,e.toString());
					}
				}
			}
		});
	}
	
	@Override
	public void onPause(boolean multitasking){
		// Pause and resume are forwarded to the SDK's EgameAgent with the host activity.
		EgameAgent.onPause(getActivity());
	}
	
	@Override
	public void onResume(boolean multitasking){
		EgameAgent.onResume(getActivity());
	}
	
	@Override
	public void exit(final ExitListener callback) {
		// Outside reporting mode the base exit handles it; otherwise the SDK's exit flow runs on
		// the UI thread and ends the activity only on exit, while cancel does nothing.
		if(!inReporting()) {
			super.exit(callback);
		} else {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					EgamePay.exit(getActivity(), new EgameExitListener() {
						
						@Override
						public void exit() {
							ccInc.endActivity(callback);
						}
						
						@Override
						public void cancel() {
						}
					});
				}
			});
		}
	}
	
	@Override
	public void moreApps(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK's more-games screen is opened from the UI thread.
				EgamePay.moreGame(getActivity());
			}
		});
	}
		
	@Override
	public void showAbout() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The company name defaults to a placeholder and is replaced only if
				// ccp_strings.xml opens and parses; if open fails the stream stays null and the
				// NullPointerException from close is swallowed.
				InputStream stream=null;
				String companyName = "XXX公司";
				try {
					stream=getActivity().getResources().getAssets().open("ccp_strings.xml");
					CCPStringXmlParser parser = new CCPStringXmlParser(getActivity(), stream);
					companyName = parser.getPartnerName();
				} catch(Exception e) {
				} finally{
					try {
						stream.close();
					} catch (Exception e) {
					}
				}
				String message = "本游戏版权归" + companyName + "所有";
				message += "，游戏中的文字、图片等内容均为游戏版权所有者的个人态度或立场，炫彩公司（中国电信）对此不承担任何法律责任。";
				new AlertDialog.Builder(getActivity()).setTitle("免责声明")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setMessage(message).show();
			}
		});
	}
}
