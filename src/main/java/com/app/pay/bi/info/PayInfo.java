/*
 * Implements IPayInfo by turning the state of the PaymentManager taken from PayInterface at
 * construction into strings for reporting. Most getters read the manager's current payment result
 * inside a try block. Any exception there, including one from a missing result, yields null
 * instead of an error. The result code, reason and end time are given only once isPayDone is true,
 * and flags are encoded as "1" or "0".
 */
package com.app.pay.bi.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.pay.ItemParser;
import com.app.pay.framework.PayInterface;
import com.app.pay.payment.IPaymentResult;
import com.app.pay.payment.PaymentManager;

public class PayInfo implements IPayInfo {
	private PayInterface ccInc;
	private Context mContext;
	private ConnectivityManager mConnectMgr;
	private PaymentManager paymentManager;

	public PayInfo(PayInterface ccInc) {
		this.ccInc = ccInc;
		this.mContext = ccInc.getActivity();
		mConnectMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		paymentManager = ccInc.getPaymentManager();
	}
	
	/**
	 * Only mobile and Wi-Fi count as connected; any other network type, no active network or a
	 * failing query gives false.
	 */
	private boolean isNetworkConnected() {
		try {
			NetworkInfo activeInfo = mConnectMgr.getActiveNetworkInfo();
			if (activeInfo != null) {
				if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					return true;
				if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 获取记录时间
	 * @return
	 */
	@Override
	public String getRecordTime() {
		// Uses the PayInterface's network timestamp rather than the device clock.
		long time = ccInc.getNetworkTS();
		return String.valueOf(time);
	}

	/**
	 * 获取记录网络状态
	 * @return
	 */
	@Override
	public String getRecordNetStatus() {
		return isNetworkConnected() ? String.valueOf(1) : String.valueOf(0);
	}

	/**
	 * 获取支付时间
	 * @return
	 */
	@Override
	public String getPayTime() {
		// The begin time is read without checking isPayDone, unlike the end time.
		long time = paymentManager.getBeginPaymentTime();
		return String.valueOf(time);
	}

	/**
	 * 获取订单ID
	 * @return
	 */
	@Override
	public String getOrderId() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			s = result.getItemCode();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取计费点
	 * @return
	 */
	@Override
	public String getItemCode() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			s = result.getItemCode();
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取支付结果
	 * @return
	 */
	@Override
	public String getPayResult() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			// Before the payment finishes, this returns null even when a result object exists.
			if (paymentManager.isPayDone()) {
				int feeResult = result.getPayResult();
				s = String.valueOf(feeResult);
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取支付结果参数
	 * @return
	 */
	@Override
	public String getPayResultParam() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			if (paymentManager.isPayDone()) {
				s = result.getReason();
			}
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取支付结果时间
	 * @return
	 */
	@Override
	public String getPayResultTime() {
		String s = null;
		// Returns null until the payment is done, then the manager's end time as decimal text.
		if (!paymentManager.isPayDone()) {
		} else {
			long time = paymentManager.getEndPaymentTime();
			s = String.valueOf(time);
		}
		return s;
	}

	/**
	 * 获取包月信息
	 * @return
	 */
	@Override
	public String getMonthly() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			s = String.valueOf(result.getMonthly());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取支付类型
	 * @return
	 */
	@Override
	public String getPayType() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			s = String.valueOf(result.getSdkType());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取渠道
	 * @return
	 */
	@Override
	public String getChannel() {
		return ItemParser.getChannelID();
	}

	/**
	 * 获取支付渠道
	 * @return
	 */
	@Override
	public String getPayChannel() {
		String s = null;
		try {
			IPaymentResult result = paymentManager.getPayResult();
			// Looks up the payment SDK channel from the result's item code and SDK type. A null
			// result throws inside the try, and null is returned.
			s = ItemParser.getPaySDKChannel(result.getItemCode(), result.getSdkType());
		} catch (Exception e) {
		}
		return s;
	}

	/**
	 * 获取支付OK按钮状态
	 * @return
	 */
	@Override
	public String getPayOkButtonStatus() {
		// true maps to "1" and false to "0", the same encoding as getRecordNetStatus.
		return String.valueOf(paymentManager.getCustomButtonOkPressed() ? 1 : 0);
	}

	/**
	 * 获取支付Cancel按钮状态
	 * @return
	 */
	@Override
	public String getPayCancelButtonStatus() {
		return String.valueOf(paymentManager.getCustomButtonCancelPressed() ? 1 : 0);
	}

	/**
	 * 获取自定义主题版本
	 * @return
	 */
	@Override
	public String getCustomThemeVersion() {
		return paymentManager.getThemeVersion();
	}

	/**
	 * 获取自定义订单ID
	 * @return
	 */
	@Override
	public String getCustomOrderId() {
		return paymentManager.getCustomOrderId();
	}
}
