package gts8.shop.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.mokredit.payment.MktPayment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import gts8.shop.cn.ReaderData.GAMESTATE;
import gts8.shop.zfb.MobileSecurePayer;
import standin.server.ShopServer;

/** The shop's jobs, each from MainActivity started as the game starts it. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest extends ShopTestBase {

	@Test
	public void openingShowsTheChannelList() throws Exception {
		// The same open also stores the server's public key and the first channel's price list.
		openToChannelList("1,金币");
		assertEquals(ShopServer.publicKey(), saved("publickey"));
		assertEquals("[充值卡支付, 支付宝支付, MO9先玩后付]", ReaderApp.readerData.sNameList.toString());
		assertEquals("10,30,50,100", ReaderApp.readerData.sPriceList.get(0));
		assertEquals("客服电话：400-000-0000", String.valueOf(app().cardReader.price_txt1.getText()));
		assertEquals("客服QQ：10000", String.valueOf(app().cardReader.price_txt2.getText()));
	}

	/** Card number and password, OK -> create_order -> P_200 -> order check. */
	PayReader payByCard(String card) throws Exception {
		openToChannelList("1,金币");
		chooseChannel(0, GAMESTATE.PAYREADER);
		PayReader pay = app().payReader;
		// The second price, 30 in "10,30,50,100", becomes an order for 300 goods.
		PayReader.sBgList.get(1).performClick();
		pay.ed_card.setText(card);
		pay.ed_pwd.setText("654321");
		tap(pay.ok_txt);
		return pay;
	}

	@Test
	public void cardPayUnpaidEndsInFailure() throws Exception {
		// An empty card number is refused with a toast before any order is made.
		PayReader pay = payByCard("");
		assertEquals("卡号或密码不能为空！", toast());
		pay.ed_card.setText("1234567890");
		tap(pay.ok_txt);
		// ordersn is saved only once create_order answers, and it is the key for looking the order
		// up on the server.
		until(() -> !saved("ordersn").isEmpty());
		ShopServer.Order order = ShopServer.order(saved("ordersn"));
		assertEquals("300", order.goodsNum);
		assertEquals(imei, order.imei);
		// While the order stays unpaid, the check ends the shop, which returns 0.
		until(() -> shop.isFinishing());
		assertEquals("购买失败！订单尚未支付，请重试！", toast());
		assertEquals(0, ucontent());
	}

	@Test
	public void cardPayPaidGivesTheGoods() throws Exception {
		payByCard("1234567890");
		until(() -> !saved("ordersn").isEmpty());
		String orderSn = saved("ordersn");
		// The order is marked paid while the shop is still checking, and the next check picks it
		// up.
		assertTrue(ShopServer.markPaid(orderSn));
		until(() -> shop.isFinishing());
		assertEquals("购买成功！", toast());
		assertEquals(300, ucontent());
		// A delivered order stays saved under "unconfirm" until its delivery is confirmed.
		assertEquals(orderSn, saved("unconfirm"));
	}

	@Test
	public void alipayPaysThroughThePlugin() throws Exception {
		openToChannelList("2,钻石");
		chooseChannel(1, GAMESTATE.ZFBREADER);
		ZfbReader.sBgList.get(0).performClick();
		MobileSecurePayer.payNextOrder();
		tap(app().zfbReader.ok_txt);
		until(() -> !saved("ordersn").isEmpty());
		assertTrue(ShopServer.markPaid(saved("ordersn")));
		until(() -> shop.isFinishing());
		assertEquals("购买成功！", toast());
		assertEquals(10, ucontent());
	}

	/** A later switch fades in as the first does; a create_order answer that is no listed code frees OK again. */
	@Test
	public void switchesFadeAndAnUnknownOrderAnswerFreesOk() throws Exception {
		openToChannelList("1,金币");
		CardReader.sBgList.get(1).performClick();
		// One frame after the click the state is still CARDREADER. The switch takes effect only as
		// the fade runs.
		frames(1);
		assertEquals(GAMESTATE.CARDREADER, ReaderApp.readerData.gsGameState);
		until(() -> ReaderApp.readerData.gsGameState == GAMESTATE.ZFBREADER && ReaderApp.readerData.nFadeing == 0);
		ZfbReader.bOrderClick = true;
		// An answer that is no listed code must clear bOrderClick so OK can be tapped again.
		app().zfbReader.onComplete(null, "ORDER_ERROR", 2, 2);
		assertFalse(ZfbReader.bOrderClick);
		tap(app().zfbReader.no_txt);
		until(() -> app().cardReader != null && ReaderApp.readerData.nFadeing == 0);
		chooseChannel(2, GAMESTATE.MO9READER);
		Mo9Reader.bOrderClick = true;
		app().mo9Reader.onComplete(null, "ORDER_ERROR", 2, 2);
		assertFalse(Mo9Reader.bOrderClick);
	}

	@Test
	public void mo9ResultTenIsCheckedWithTheServer() throws Exception {
		openToChannelList("1,金币");
		chooseChannel(2, GAMESTATE.MO9READER);
		Mo9Reader.sBgList.get(2).performClick();
		tap(app().mo9Reader.ok_txt);
		// MO9 pay starts the plugin activity for result with request code 100.
		until(() -> shadowOf(shop).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(shop).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		MktPayment.payNextOrder();
		MktPayment mo9 = Robolectric.buildActivity(
				MktPayment.class, started.intent).setup().get();
		// Feeds the plugin's result code back to the shop. The server still says unpaid, so the
		// shop fails.
		shadowOf(shop).receiveResult(started.intent, shadowOf(mo9).getResultCode(), null);
		assertFalse(saved("ordersn").isEmpty());
		until(() -> shop.isFinishing());
		assertEquals("购买失败！订单尚未支付，请重试！", toast());
		assertEquals(0, ucontent());
	}

	@Test
	public void rechargeHistoryListsTheOrders() throws Exception {
		// The history item joins the time part and the device id: "20240102030405b" + imei.
		ShopServer.addOrder("td2general_20240102030405b_" + imei + "_10_1_3_0_0_0", "td2general", "100");
		openToChannelList("1,金币");
		app().cardReader.price_txt3.performClick();
		until(() -> MainActivity.rechargeRecords != null);
		AlertDialog history = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的最近充值记录", String.valueOf(shadowOf(history).getTitle()));
		assertEquals("单号:20240102030405b" + imei, String.valueOf(shadowOf(history).getItems()[0]));
	}

	@Test
	public void backAsksThenClosesWithNothing() throws Exception {
		openToChannelList("1,金币");
		// Back only asks. The positive answer then closes the shop with 0.
		shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消购买吗？", String.valueOf(shadowOf(ask).getTitle()));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消购买！", toast());
		assertEquals(0, ucontent());
	}

	@Test
	public void noNetworkClosesWithAToast() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network and wifi off, the shop closes at open before reaching the server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		open("1,金币");
		assertEquals("请检查网络是否连接！", toast());
		assertEquals(0, ucontent());
	}

	@Test
	public void paidUnconfirmedOrdersAreRedelivered() throws Exception {
		String first = "td2general_20240101000000b_" + imei + "_10_1_3_0_0_0";
		String second = "td2general_20240101000001b_" + imei + "_6_1_1_0_0_0";
		ShopServer.addOrder(first, "td2general", "100");
		ShopServer.addOrder(second, "td2general", "60");
		// This third order stays unpaid, so it gets no redelivery.
		ShopServer.addOrder("td2general_20240101000002b_" + imei + "_30_1_1_0_0_0", "td2general", "300");
		ShopServer.markPaid(first);
		ShopServer.markPaid(second);
		open("1,金币");
		until(() -> shop.isFinishing());
		assertEquals("补发成功！", toast());
		assertEquals(160, ucontent());
		// The paid orders are 100 + 60 = 160. Each paid order is saved with a trailing "&", and
		// the unpaid one is left out.
		assertEquals(first + "&" + second + "&", saved("unconfirm"));
	}

	@Test
	public void deliveryConfirmationConfirmsEachSavedOrder() throws Exception {
		String first = "td2general_20240101000000b_" + imei + "_10_1_3_0_0_0";
		String second = "td2general_20240101000001b_" + imei + "_6_1_1_0_0_0";
		ShopServer.addOrder(first, "td2general", "100");
		ShopServer.addOrder(second, "td2general", "60");
		ShopServer.markPaid(first);
		ShopServer.markPaid(second);
		Context app = RuntimeEnvironment.getApplication();
		// Seeds the list in the form redelivery leaves it, "sn&sn&".
		app.getSharedPreferences("MySaveFile1", 0).edit().putString("unconfirm", first + "&" + second + "&").commit();
		// As ttt.confirmPay sends it.
		Intent broadcast = new Intent("gts8.shop.cn.ConfirmReceiver");
		broadcast.putExtra("op", 1);
		broadcast.putExtra("stock", "3,5");
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts ConfirmService. It confirms nothing itself.
		Intent started = shadowOf((Application) app).getNextStartedService();
		assertEquals(ConfirmService.class.getName(), started.getComponent().getClassName());
		// As the OS starts it.
		Robolectric.buildService(ConfirmService.class, started).create().startCommand(0, 1);
		// The saved list is emptied as the service starts. The confirmations reach the server
		// later, on another thread.
		assertEquals("", app.getSharedPreferences("MySaveFile1", 0).getString("unconfirm", null));
		// Polls for up to 10 s for both orders to be confirmed.
		long end = System.currentTimeMillis() + 10000;
		while (!(ShopServer.order(first).confirmed && ShopServer.order(second).confirmed)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		assertTrue(ShopServer.confirms.contains(first + " 3,5"));
	}
}
