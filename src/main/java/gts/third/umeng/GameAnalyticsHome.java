/*
 * Extends ttt to start game analytics on create with debug mode off. It reports each resume and
 * pause to the analytics agent after the parent's handling.
 */
package gts.third.umeng;

import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.game.UMGameAgent;

import gts.td2.am.full.ttt;

public class GameAnalyticsHome extends ttt {

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		UMGameAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();

		UMGameAgent.onPause(mContext);
	}
}
