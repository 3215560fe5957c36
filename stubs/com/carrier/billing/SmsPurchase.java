/*
 * Stand-in for the carrier billing SDK (pay by SMS on the phone bill) that MMZBDemo orders through:
 * it sends no SMS and answers every order UNPAID, on the main thread as the SDK does. Only a
 * test's own call to payNextOrder() makes the next order PAID.
 */
package com.carrier.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SmsPurchase {

	public static final int PAID = 0;
	public static final int UNPAID = 1;

	private static boolean sPayNext = false;

	/** For tests only: the next order is answered PAID. */
	public static void payNextOrder() {
		sPayNext = true;
	}

	public static void order(Context context, final String payCode, final OnPurchaseListener listener) {
		final int result = sPayNext ? PAID : UNPAID;
		sPayNext = false;
		System.out.println("SmsPurchase.order(" + payCode + ") -> " + (result == PAID ? "PAID" : "UNPAID"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(result, payCode);
			}
		});
	}
}
