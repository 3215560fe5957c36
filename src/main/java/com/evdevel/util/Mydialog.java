package com.evdevel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog subclass whose only constructor is protected, so it is created from this package or
 * subclasses.
 */
public class Mydialog extends Dialog {
	
	/**
	 * Constructor.
	 *
	 * @param context   A non-null {@link Context} instance.
	 * @param cancelable   Whether this dialog is cancelable.
	 * @param cancelListener   A listener called when the dialog is canceled
	 *        via the <b>BACK</b> button.
	 */
	protected Mydialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Delegates directly to Dialog, keeping its cancel behaviour unchanged.
	 */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}	

}
