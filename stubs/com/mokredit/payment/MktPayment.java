/*
 * Stand-in for the MO9 payment plugin's screen (an Activity, in the manifest). It prints the
 * setting it was started with (extra "mokredit_android") and finishes at once with result
 * RESULT_CANCELED: unpaid. Only a test's own call to payNextOrder() makes the next start finish
 * with result 10, which the shop takes as paid.
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;

public class MktPayment extends Activity {

	public static final int RESULT_PAID = 10;

	private static boolean sPayNext = false;

	/** For a test: the next MktPayment screen finishes with result 10 (paid) once. */
	public static void payNextOrder() {
		sPayNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("[mo9 stand-in] pay " + getIntent().getSerializableExtra("mokredit_android"));
		int result = sPayNext ? RESULT_PAID : RESULT_CANCELED;
		sPayNext = false;
		System.out.println("[mo9 stand-in] answers " + result);
		setResult(result);
		finish();
	}
}
