/*
 * Stand-in for the UC Union ads SDK: it shows no ads and prints each call it gets.
 */
package com.ucweb.union.ads;

import android.content.Context;

public class UnionAdsSdk {

	public static void start(Context context) {
		System.out.println("UnionAdsSdk.start()");
	}
}
