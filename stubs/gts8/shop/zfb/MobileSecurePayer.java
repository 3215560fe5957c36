/*
 * Stand-in for the Alipay secure-payment plugin's payer. pay() prints the order string it receives
 * and answers the caller's handler (message `what`, obj = the plugin's result string
 * "resultStatus={..};memo={..};result={<order string>}") as the user cancelling: 6001, unpaid.
 * Only a test's own call to payNextOrder() makes the next pay() answer 9000 (paid).
 */
package gts8.shop.zfb;

import android.content.Context;
import android.os.Handler;

public class MobileSecurePayer {

	private static boolean sPayNext = false;

	/** For a test: the next pay() answers 9000 (paid) once. */
	public static void payNextOrder() {
		sPayNext = true;
	}

	public boolean pay(String orderInfo, Handler callback, int what, Context context) {
		System.out.println("[alipay stand-in] pay " + orderInfo);
		String status = sPayNext ? "9000" : "6001";
		String memo = sPayNext ? "" : "操作已经取消。";
		sPayNext = false;
		String result = "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo
				+ ("9000".equals(status) ? "&success=\"true\"" : "") + "}";
		System.out.println("[alipay stand-in] answers " + result);
		callback.sendMessage(callback.obtainMessage(what, result));
		return true;
	}
}
