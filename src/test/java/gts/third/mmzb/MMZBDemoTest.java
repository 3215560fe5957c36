package gts.third.mmzb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MMZBDemoTest extends GameTestBase {

	/**
	 * Puts the id on the shadow of the TelephonyManager that game hands out, so getCarrierType
	 * reads the id set here.
	 */
	private int carrierOf(String imsi) {
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId(imsi);
		return MMZBDemo.getCarrierType();
	}

	@Test
	public void carrierFromImsiPrefix() {
		assertEquals(MMZBDemo.CARRIER_MOBILE, carrierOf("460001234567890"));
		assertEquals(MMZBDemo.CARRIER_MOBILE, carrierOf("460021234567890"));
		assertEquals(MMZBDemo.CARRIER_UNICOM, carrierOf("460011234567890"));
		assertEquals(MMZBDemo.CARRIER_TELECOM, carrierOf("460031234567890"));
		// A prefix outside the 4600x list and a missing subscriber id both come back as
		// CARRIER_UNKNOWN.
		assertEquals(MMZBDemo.CARRIER_UNKNOWN, carrierOf("310260000000000"));
		assertEquals(MMZBDemo.CARRIER_UNKNOWN, carrierOf(null));
	}
}
