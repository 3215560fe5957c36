package gts.third.mmzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.EngineStandIn;
import org.cocos2dx.lib.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.carrier.billing.SmsPurchase;

@RunWith(RobolectricTestRunner.class)
public class MMZBDemoTest extends GameTestBase {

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
		assertEquals(MMZBDemo.CARRIER_UNKNOWN, carrierOf("310260000000000"));
		assertEquals(MMZBDemo.CARRIER_UNKNOWN, carrierOf(null));
	}

	@Test
	public void paidOrderIsChargedOnceAndReported() {
		SmsPurchase.payNextOrder();
		game.mmzb_order(-1);
		assertEquals("", EngineStandIn.drain());
		idle();
		assertEquals("Cocos2dxMessages.SendMessageToNativeI(1, -1)\nCocos2dxMessages.SendMessageToNativeI(3, -1)\n",
				EngineStandIn.drain());
		String printed = printed();
		assertTrue(printed, printed.matches("(?s).*onEvent\\(charge_start, \\{iap=goods-1, order=goods-1\\d{14}, price=0\\.1, value=0\\}\\).*"
				+ "onEvent\\(charge_end, \\{order=goods-1\\d{14}\\}\\).*"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void unpaidOrderOnlyTellsTheUser() {
		game.mmzb_order(3);
		idle();
		assertEquals("", EngineStandIn.drain());
		assertEquals("购买未成功，未扣费", ShadowToast.getTextOfLatestToast());
		assertTrue(printed().contains("charge_start") && !printed().contains("charge_end"));
	}
}
