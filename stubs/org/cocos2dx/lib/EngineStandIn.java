/*
 * Part of the engine stand-in (stubs/native/gts_app.c): hands over what the native library
 * received from the Java side since the last call, one call a line.
 */
package org.cocos2dx.lib;

public class EngineStandIn {
	static {
		System.loadLibrary("gts_app_1.3.5");
	}

	public static native String drain();
}
