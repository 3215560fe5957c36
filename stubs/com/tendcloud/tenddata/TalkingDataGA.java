/*
 * Stand-in for the TalkingData game analytics SDK: it sends nothing and prints each call it gets.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class TalkingDataGA {

	public static void init(Context context, String appId, String channelId) {
		System.out.println("TalkingDataGA.init(" + appId + ", " + channelId + ")");
	}

	public static void onResume(Activity activity) {
		System.out.println("TalkingDataGA.onResume(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onPause(Activity activity) {
		System.out.println("TalkingDataGA.onPause(" + activity.getClass().getSimpleName() + ")");
	}

	public static void onEvent(String eventId, Map<String, Object> eventData) {
		System.out.println("TalkingDataGA.onEvent(" + eventId + ", " + new TreeMap<String, Object>(eventData) + ")");
	}
}
