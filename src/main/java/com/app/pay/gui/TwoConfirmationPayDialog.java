/*
 * Asks the user to confirm the payment before the SMS is sent. newInstance stores the parent
 * dialog, the plugin, the optional PaymentManager and the params in static fields that the button
 * handlers read later. Both buttons end by closing the parent dialog and then this one.
 */
package com.app.pay.gui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.app.pay.framework.PayPlugin;
import com.app.pay.payment.PaymentManager;

import java.util.Map;

public class TwoConfirmationPayDialog extends ICustomDialog {
	private static final String LAYOUT_CLASS = "com.app.pay.gui.CustomPayConfirmLayout";

	/**
	 * Static, so a later newInstance replaces the parent dialog that the handlers of earlier
	 * instances close.
	 */
	private static ICustomDialog _dialog;
	private static PayPlugin _sdk;
	private static PaymentManager _paymentManager;

	private static Map<String, String> params;

	private Button mBack;
	private Button mOk;

	public static ICustomDialog newInstance(ICustomDialog dialog, PayPlugin sdk, PaymentManager paymentManager, Map<String, String> parameters) {

		_dialog = dialog;
		_sdk = sdk;
		_paymentManager = paymentManager;

		ICustomDialog confirmDialog = new TwoConfirmationPayDialog(sdk.context);
		params = parameters;

		return confirmDialog;
	}

	private TwoConfirmationPayDialog(Context context) {
		super(context);
	}

	@Override
	public View createView(Context context) {
		PaymentLayoutEntry entry = new PaymentLayoutEntry(LAYOUT_CLASS, params);
        View v = entry.createView(mContext);
        findView(v);
	    
		return v;
	}

	private void findView(View v) {
	 	// Unlike the back confirmation, button 0 here cancels the whole payment rather than
	 	// returning to the parent: it flags the cancel press, cancels on the plugin and closes
	 	// both dialogs.
	 	mBack = (Button) v.findViewById(0);
        
        if (mBack != null) {
            mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	if (_paymentManager != null) {
    					_paymentManager.setCustomButtonCancelPressed(true);
    				}					
    
    				if (_sdk != null) {
    					_sdk.setPayCancel();
    				}
                	
                	if (_dialog != null) {
    					_dialog.dismiss();
    				} 

                	TwoConfirmationPayDialog.this.dismiss();
                }
            });
        }
        
        // Button 1 completes the payment the same way the parent's direct path does: flag the OK
        // press, send the SMS through the plugin, and close both dialogs.
        mOk = (Button) v.findViewById(1);

        if (mOk != null) {
            mOk.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                	if (_paymentManager != null) {
                        _paymentManager.setCustomButtonOkPressed(true);
				    }				
                  
				    if (_sdk != null) {
        				_sdk.executeSendSms();
        			}	 

                    if (_dialog != null) {
                        _dialog.dismiss();
                    }
                    
                    TwoConfirmationPayDialog.this.dismiss();
                }
            });
        }	
		
	}
}
