/*
 * Stand-in for the Alipay secure-payment plugin's helper (the plugin is not part of this tree):
 * detectMobile_sp() reports the plugin as installed, so no install prompt is shown.
 */
package gts8.shop.zfb;

import android.content.Context;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		System.out.println("[alipay stand-in] detectMobile_sp -> installed");
		return true;
	}
}
