package gts8.shop.cn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import gts.start.Device;
import standin.server.StandInServer;

/** Starts the shop as its caller does, against the stand-in server, and plays its frames. */
public abstract class ShopTestBase {

	/**
	 * Counts tests across the whole run, so two ids never share the same tail.
	 */
	static int runs = 0;

	StandInServer server;
	String imei;
	ActivityController<MainActivity> controller;
	MainActivity shop;
	/**
	 * Frames are drawn into this 320x480 bitmap rather than onto a screen.
	 */
	final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

	@Before
	public void startServer() throws Exception {
		server = Device.setUp();
		// A fresh device id per test keeps each test's orders apart on the kept server.
		imei = "86000000000" + System.nanoTime() % 10000 + (++runs);
		// The shop's statics live on between activities, as in one process.
		MainActivity.NUMS = "0";
		MainActivity.NUMSLIST = "-1";
		// Empty, so logo() waits until this shop has fetched its own key.
		MainActivity.DEFAULT_PUBLIC_KEY = "";
		MainActivity.cMyPrice = "0";
		// Null, so the history test waits for this test's answer and not a leftover one.
		MainActivity.rechargeRecords = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts MainActivity with the five String extras its caller passes. */
	MainActivity open(String goods) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("cGamePra", "td2general").putExtra("cChannelPra", "testchannel")
				.putExtra("cKeyPra", "").putExtra("cOrderPra", imei).putExtra("cGoodPra", goods);
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shop = controller.get();
		return shop;
	}

	ReaderApp app() {
		return shop.readerView.readerApp;
	}

	/** Draws frames (each runs Update and Render) and lets answers arrive, until the condition holds. */
	void until(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 s. Frames stop once the shop is finishing, but the looper keeps idling
		// so the ending work still runs.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!shop.isFinishing()) shop.readerView.draw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
			// A short sleep lets the server threads answer between frames.
			Thread.sleep(2);
		}
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			shop.readerView.draw(canvas);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the shop and waits for the channel list. */
	void openToChannelList(String goods) throws Exception {
		open(goods);
		until(() -> app().cardReader != null && ReaderApp.readerData.nFadeing == 0);
	}

	/** Chooses channel `index` of the list and waits for its screen. */
	void chooseChannel(int index, ReaderData.GAMESTATE screen) throws Exception {
		CardReader.sBgList.get(index).performClick();
		until(() -> ReaderApp.readerData.gsGameState == screen && ReaderApp.readerData.nFadeing == 0);
	}

	/** A finger on the drawn button under a label (确定/返回): the middle of the label's place. */
	void tap(android.widget.TextView label) {
		android.widget.RelativeLayout.LayoutParams place = (android.widget.RelativeLayout.LayoutParams) label.getLayoutParams();
		// Needs pixel sizes in the label's params. For example, leftMargin 100 and width 80 give x
		// = 140.
		float x = place.leftMargin + place.width / 2f, y = place.topMargin + place.height / 2f;
		long now = SystemClock.uptimeMillis();
		shop.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point 50 ms apart make one tap.
		shop.readerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	String toast() {
		// Reads the shop's own toast view, which keeps the last text even after the toast is gone.
		return String.valueOf(((android.widget.TextView) MainActivity.toastRoot.findViewById(R.id.message)).getText());
	}

	boolean toastShown(String text) {
		return ShadowToast.getLatestToast() != null && toast().equals(text);
	}

	/** The int UCONTENT the shop returned with RESULT_OK. */
	int ucontent() {
		// Only valid once the shop has finished with RESULT_OK. A missing extra reads as -1.
		assertTrue(shop.isFinishing());
		Intent data = shadowOf(shop).getResultIntent();
		assertTrue(shadowOf(shop).getResultCode() == android.app.Activity.RESULT_OK);
		return data.getIntExtra("UCONTENT", -1);
	}

	String saved(String key) {
		// An unset key reads as "", which the isEmpty waits depend on.
		return MainActivity.saveManager.getData(key, "");
	}
}
