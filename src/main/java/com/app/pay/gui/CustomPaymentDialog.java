/*
 * Shows the payment summary dialog with the app name, item name and price. Its OK and Cancel
 * buttons either pay or cancel at once, or first open a second confirmation dialog. newInstance
 * must run before the view is built, because it stores the plugin, the optional PaymentManager,
 * this dialog and the request params in static fields. createView and the click handlers read
 * those fields later. Preferences read at click time choose the path. The confirmation dialogs
 * receive this dialog so they can close it too.
 */
package com.app.pay.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.app.pay.LogTag;
import com.app.pay.framework.PayPlugin;
import com.app.pay.payment.PaymentManager;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

public class CustomPaymentDialog extends  ICustomDialog {
	private static final String LAYOUT_CLASS = "com.app.pay.gui.CustomPaymentLayout";

	/**
	 * Null when built through the two-argument newInstance, so every use checks for null first.
	 */
	private static PaymentManager _paymentManager;

	public TextView mAppName;
	public TextView mItemName; 
	public TextView mTextExpenses;
	private Button mOk;
	private Button mCancel;
	
	/**
	 * Read from preferences on each OK click: 1 opens the pay confirmation and 0 pays at once. If
	 * the read fails, the previous value stays, and it starts at 0.
	 */
	private int needTwoConfirmationPay;

	/**
	 * Starts at 1, so a failed preference read on the first Cancel click shows the back
	 * confirmation instead of cancelling right away.
	 */
	private int needTwoConfirmationBack = 1;

	public static String appName;

	public static String item_name;

	public static String item_price;

	public static String item_number;

	/**
	 * These static fields are shared by all instances, so each newInstance call replaces what the
	 * handlers of earlier dialogs see.
	 */
	private static ICustomDialog _dialog;

	private static PayPlugin _sdk;

	private static Map<String, String> params;

	private CustomPaymentDialog(Context context) {
		super(context);
	}

	public static ICustomDialog newInstance(PayPlugin sdk, Map<String, String> params) {
		return newInstance(sdk, params, null);
	}

	public static ICustomDialog newInstance(PayPlugin sdk, Map<String, String> params, PaymentManager paymentManager) {
        _sdk = sdk;
        _paymentManager = paymentManager;
        _dialog = new CustomPaymentDialog(sdk.context);

        // With null params, the item fields and params keep whatever the previous call stored.
        if (params != null) {
			appName = params.get("contentName");
			item_name = params.get("itemName");
			item_price = params.get("itemPrice");
			item_number = params.get("itemNumber");

			CustomPaymentDialog.params = params;
		}
		
		return _dialog;
	}


	@Override
	protected View createView(Context context) {
	    
	    PaymentLayoutEntry entry = new PaymentLayoutEntry(LAYOUT_CLASS, params);
        View v = entry.createView(mContext);
        
        // The layout's theme version is passed on only when a PaymentManager was supplied.
        if (_paymentManager != null) {
	        _paymentManager.setThemeVersion(entry.getThemeVersion());
	    }
	    
        findView(v);
	    
		return v;
	} 

	private void findView(View v) {
		// Views are looked up by the fixed ids 0 to 4; a view that is not found is null and its
		// setup is skipped.
		mAppName = (TextView) v.findViewById(0);
		mItemName = (TextView) v.findViewById(1);
		mTextExpenses = (TextView) v.findViewById(2);
		
		mOk = (Button) v.findViewById(3);
		if (mOk != null) {
			mOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
						needTwoConfirmationPay = Integer.valueOf(_sdk.ccInc.getSharedPreferences("two_confirmation_config", "two_confirmation_pay"));
					} catch (Exception e) {
					}
					LogTag.debug("needTwoConfirmationPay: " + needTwoConfirmationPay);
					// Any stored value other than 0 or 1 leaves the click with no effect.
					if (needTwoConfirmationPay == 1) {
						ICustomDialog dialog = TwoConfirmationPayDialog.newInstance(_dialog, _sdk, _paymentManager, params);
						ColorDrawable transParentBg = new ColorDrawable(Color.TRANSPARENT); // 背景完全透明，dialog的内容边框就是会消失，只保留内容的绘制
				        dialog.getWindow().setBackgroundDrawable(transParentBg);
				        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						dialog.show();
					} else if (needTwoConfirmationPay == 0) {
						// Direct payment: flag the OK press, start the SMS send on the plugin,
						// then close this dialog.
						if (_paymentManager != null) {
							_paymentManager.setCustomButtonOkPressed(true);
						}
												
						if (_sdk != null) {
							_sdk.executeSendSms();
						}
						dismiss();
					}
				}

			});
		}
		
		mCancel = (Button) v.findViewById(4);
		if (mCancel != null) {
			mCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
						needTwoConfirmationBack = Integer.valueOf(_sdk.ccInc.getSharedPreferences("two_confirmation_config", "two_confirmation_back"));
					} catch (Exception e) {
					}
					LogTag.debug("needTwoConfirmationBack: " + needTwoConfirmationBack);
					if (needTwoConfirmationBack == 1) {
						ICustomDialog dialog = TwoConfirmationBackDialog.newInstance(_dialog, _sdk, _paymentManager, params);
						ColorDrawable transParentBg = new ColorDrawable(Color.TRANSPARENT); // 背景完全透明，dialog的内容边框就是会消失，只保留内容的绘制
				        dialog.getWindow().setBackgroundDrawable(transParentBg);
				        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						dialog.show();
					} else if (needTwoConfirmationBack == 0) {
						// Direct cancel mirrors the OK path: flag the cancel press, tell the
						// plugin the payment was cancelled, and close.
						if (_paymentManager != null) {
							_paymentManager.setCustomButtonCancelPressed(true);
						}
												
						if (_sdk != null) {
							_sdk.setPayCancel();
						}
						CustomPaymentDialog.this.dismiss();
					}
				}

			});
		}

		if (mAppName != null)
			mAppName.setText(appName);

		if (mItemName != null)
			mItemName.setText(item_name);

		if (mTextExpenses != null) {
			// The price is in hundredths of a yuan: itemPrice "1500" becomes 15.0, formats as
			// "￥15.00", loses its first character to become "15.00" and shows as "15.00 元".
			NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.CHINA);
			// drop the leading currency symbol
			mTextExpenses.setText(new StringBuilder(nf.format(Double.valueOf(item_price) / 100).substring(1)).append(" 元").toString());
		}
	}
}
