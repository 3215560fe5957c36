/*
 * Part of the carrier billing SDK stand-in (see SmsPurchase): the answer to an order.
 */
package com.carrier.billing;

public interface OnPurchaseListener {
	void onResult(int code, String payCode);
}
