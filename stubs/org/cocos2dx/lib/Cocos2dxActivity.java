/*
 * Stand-in for the cocos2d-x engine's activity: a plain Activity that keeps the package name the
 * game hands it. The engine itself is the native library stand-in (stubs/native/gts_app.c).
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	private static String packageName;

	protected void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}

	public static String getCurrentPackageName() {
		return packageName;
	}
}
