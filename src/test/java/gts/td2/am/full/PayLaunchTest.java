package gts.td2.am.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.cocos2dx.lib.GameTestBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** payLaunch: the engine's price text (code 9 "price/...") to the order or the price list. */
@RunWith(RobolectricTestRunner.class)
public class PayLaunchTest extends GameTestBase {

	/** The goods id mmzb_order was called with, as the billing stand-in printed its pay code. */
	private String orderedFor(String priceText) {
		engine(9, priceText);
		String printed = printed();
		int at = printed.lastIndexOf("SmsPurchase.order(goods");
		// 23 is the length of "SmsPurchase.order(goods", so the id runs from there to the next
		// ')'. Only the last order printed counts.
		return at < 0 ? null : printed.substring(at + 23, printed.indexOf(')', at));
	}

	@Test
	public void exactPricesMapToTheirOrders() {
		// Prices match as written: "30.00" orders 30, 0.1 orders goods -1, and a bare "30" orders
		// nothing (see the next test).
		assertEquals("-1", orderedFor("0.1/x"));
		assertEquals("30", orderedFor("30.00/x"));
		assertEquals("31", orderedFor("31.00/x"));
		assertEquals("8", orderedFor("8/x"));
		assertEquals("1", orderedFor("1/x"));
		// The part after the slash is optional.
		assertEquals("5", orderedFor("5"));
	}

	@Test
	public void otherNumbersOrderNothing() {
		assertNull(orderedFor("30/x"));
		// A price with no order and no list orders nothing and shows no dialog.
		assertNull(orderedFor("9/x"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void sixAndSevenOpenTheCarrierPriceLists() {
		engine(9, "6/x");
		AlertDialog unicom = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("联通短信方式", shadowOf(unicom).getTitle().toString());
		// The China Unicom list offers four entries.
		assertEquals(4, unicom.getListView().getAdapter().getCount());
		engine(9, "7/x");
		assertEquals("电信短信方式", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
