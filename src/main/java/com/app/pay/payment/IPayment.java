/*
 * Declares the contract a payment host must meet. It combines IReport and IImSwtich with setup,
 * item payment, exit, device and network queries, preference storage and log upload.
 * getPaymentManager ties it to PaymentManager, which calls back into the host for timestamps, log
 * posting and its log collector while a payment runs.
 */
package com.app.pay.payment;

import android.content.Context;

import com.app.pay.ExitListener;
import com.app.pay.IAppInfo;
import com.app.pay.IPayItem;
import com.app.pay.IappayCallback;
import com.app.pay.IappayListener;
import com.app.pay.TelephonyUtility;
import com.app.pay.bi.LogCollector;
import com.app.pay.util.ISmsUtil;

import java.util.List;
import java.util.Map;

public interface IPayment extends IReport, IImSwtich {

	PaymentManager getPaymentManager();

	void initialize(Context activity, IappayCallback callback);

	void initialize(Context activity, IappayListener listener);

	/**
	 * The PaymentListener passed here is the callback PaymentManager.pay checks for and later
	 * calls with the result.
	 */
	void doPayment(Context activity, String itemCode, String cpParam, PaymentListener listener);

	void endActivity(ExitListener callback);

	void exit(Context activity, ExitListener callback);

	IAppInfo getAppInfo();

	String getOperator();

	String getVersion();

	String getUid();
	
	TelephonyUtility getTelephonyUtility();
	
	ISmsUtil getSmsUtil();

	int getDefaultPaymentSdk();

	int getDefaultPaymentSdk(String operator);

	void postLogFile(int type, String logJsonText);

	void postSdkSwitchResult(String json);

	long getNetworkTS();

	String getUidGenTime();
	
	boolean isActiveNetwork();
	
	boolean inServiceState();

	List<IPayItem> getItemList();

	boolean isEmuPay();
	
	String getSharedPreferences(String key, String value);
	
	void saveSharedPreferences(String prefName, Map<String, String> params);
	
	LogCollector getLogCollector();
	
	boolean inTestMode();
	
	String getChannelId(Context context);
	
	boolean getItemSwitch(Context context);
}
