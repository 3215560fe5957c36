/*
 * Stand-in for Umeng's analytics agent: it sends nothing and prints each call it gets.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onKillProcess(Context context) {
		System.out.println("MobclickAgent.onKillProcess()");
	}
}
