/*
 * Stand-in for Umeng's game analytics agent: it sends nothing and prints each call it gets.
 */
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {

	public static void setDebugMode(boolean debug) {
		System.out.println("UMGameAgent.setDebugMode(" + debug + ")");
	}

	public static void init(Context context) {
		System.out.println("UMGameAgent.init()");
	}

	public static void onResume(Context context) {
		System.out.println("UMGameAgent.onResume()");
	}

	public static void onPause(Context context) {
		System.out.println("UMGameAgent.onPause()");
	}
}
