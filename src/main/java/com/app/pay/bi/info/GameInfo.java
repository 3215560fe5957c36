/*
 * Implements IGameInfo. It returns the app id, name, version and channel from ItemParser's static
 * getters, the SDK version constant, and the package name of the activity taken from the
 * PayInterface at construction.
 */
package com.app.pay.bi.info;

import android.content.Context;

import com.app.pay.Config;
import com.app.pay.ItemParser;
import com.app.pay.framework.PayInterface;

public class GameInfo implements IGameInfo {
	
	private Context mContext;

	public GameInfo(PayInterface ccInc) {
		// Only getPackgeName uses this context; every other getter ignores it.
		mContext = ccInc.getActivity();
	}

	/**
	 * 获取appid
	 * @return
	 */
	@Override
	public String getAppID() {
		return ItemParser.getAppID();
	}

	/**
	 * 获取sdk version
	 * @return
	 */
	@Override
	public String getSDKVer() {
		return Config.SDK_VERSION;
	}

	/**
	 * 获取应用名称
	 * @return
	 */
	@Override
	public String getAppName() {
		return ItemParser.getAppName();
	}

	/**
	 * 获取应用程序版本号
	 * @return
	 */
	@Override
	public String getAppVer() {
		return ItemParser.getAppVersion();
	}

	/**
	 * 获取应用程序包名
	 * @return
	 */
	@Override
	public String getPackgeName() {
		return mContext.getPackageName();
	}

	/**
	 * 获取应用程序渠道号
	 * @return
	 */
	@Override
	public String getAppChannel() {
		return ItemParser.getChannelID();
	}

}
