/*
 * Stand-in for the TalkingData game analytics SDK: it sends nothing and prints each call it gets.
 */
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataGA {

	public static void init(Context context, String appId, String channelId) {
		System.out.println("TalkingDataGA.init(" + appId + ", " + channelId + ")");
	}
}
