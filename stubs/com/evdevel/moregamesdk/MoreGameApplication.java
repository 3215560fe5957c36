/*
 * Stand-in for the "more games" SDK's set-up: it loads no game list and prints each call it gets.
 */
package com.evdevel.moregamesdk;

import android.content.Context;

public class MoreGameApplication {

	public static void init(Context context, boolean debug) {
		System.out.println("MoreGameApplication.init(" + debug + ")");
	}
}
