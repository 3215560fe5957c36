/*
 * Part of the carrier billing SDK stand-in (see IappayAgent).
 */
package com.app.pay;

public interface ExitListener {
	void onExit();
}
