/*
 * Stand-in for the cocos2d-x engine's activity: a plain Activity. The engine itself is the native
 * library stand-in (stubs/native/gts_app.c), which loads no assets, so the package name the game
 * hands over for them is not needed.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	protected void setPackageName(String packageName) {
	}
}
