/*
 * Stand-in for the carrier billing SDK's agent: on exit it shows no goodbye screen of its own and
 * hands the exit straight back to the game.
 */
package com.app.pay;

import android.app.Activity;

public class IappayAgent {

	public static void exit(Activity activity, ExitListener listener) {
		System.out.println("IappayAgent.exit()");
		listener.onExit();
	}
}
