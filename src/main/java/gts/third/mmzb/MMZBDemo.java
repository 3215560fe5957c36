package gts.third.mmzb;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.carrier.billing.OnPurchaseListener;
import com.carrier.billing.SmsPurchase;

import gts.td2.am.full.R;
import gts.third.TalkingDataActivity;
import gts.third.Tools;

import org.cocos2dx.lib.Cocos2dxMessages;

/**
 * The game's carrier billing layer: orders are paid by SMS on the phone bill through the carrier
 * billing SDK. It also tells the engine which carrier the SIM belongs to and opens the FAQ page.
 */
public class MMZBDemo extends TalkingDataActivity {

	public static final int CARRIER_UNKNOWN = -1;
	public static final int CARRIER_MOBILE = 0;
	public static final int CARRIER_UNICOM = 1;
	public static final int CARRIER_TELECOM = 2;

	/**
	 * Orders goods id (the price the engine asked for, -1 for the 0.1 test item, or 1 to 5). A paid
	 * order is reported to the engine as (1,-1) then (3,id); an unpaid one only tells the user.
	 */
	public void mmzb_order(final int id) {
		String payCode = "goods" + id;
		// -1 is the 0.1 test item. Any other id is its own price, so 5 is charged as 5.0.
		double price = (id == -1) ? 0.1 : id;
		Tools.GTLOGE("mmzb_order", "id:" + id + " payCode:" + payCode);

		TalkingDataActivity.onEventClickPay("" + id);
		// the crystal amount belongs to the engine, it is not known here
		TalkingDataActivity.onChargeStart(payCode + TalkingDataActivity.orderTime(), payCode, price, 0);

		SmsPurchase.order(this, payCode, new OnPurchaseListener() {
			public void onResult(int code, String payCode) {
				if (code == SmsPurchase.PAID) {
					TalkingDataActivity.onChargeEnd();
					Cocos2dxMessages.SendMessgesI(1, -1);
					Cocos2dxMessages.SendMessgesI(3, id);
				} else {
					// Nothing reaches the engine or TalkingData, so this order keeps charge_start
					// without charge_end.
					Tools.showToast(context, "购买未成功，未扣费");
				}
			}
		});
	}

	/**
	 * The SIM's carrier from its IMSI prefix, read as ttt.openMusic reads it: 46000/46002 China
	 * Mobile, 46001 Unicom, 46003 Telecom; no SIM or another prefix is unknown.
	 */
	public static int getCarrierType() {
		String imsi;
		try {
			// Reading the subscriber id needs the phone-state permission. Without it, the
			// SecurityException counts as no SIM.
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telManager.getSubscriberId();
		} catch (SecurityException e) {
			imsi = null;
		}
		if (imsi == null) {
			return CARRIER_UNKNOWN;
		}
		if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
			return CARRIER_MOBILE;
		}
		if (imsi.startsWith("46001")) {
			return CARRIER_UNICOM;
		}
		if (imsi.startsWith("46003")) {
			return CARRIER_TELECOM;
		}
		return CARRIER_UNKNOWN;
	}

	/** The help page in the game's web view dialog. */
	public static void showFaq() {
		showWebViewDialog(context.getString(R.string.help_url));
	}
}
