/*
 * Application subclass that, after the framework's own onCreate, passes itself and true to
 * MoreGameApplication.init.
 */
package com.evdevel.moregamesdk;

import android.annotation.TargetApi;
import android.app.Application;
import android.os.Build;

public class UILApplication extends Application {

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		 MoreGameApplication.init(this,true);
	}

}
