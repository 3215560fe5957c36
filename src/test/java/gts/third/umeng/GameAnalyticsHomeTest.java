package gts.third.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import org.cocos2dx.lib.EngineStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gts.start.Device;
import standin.server.Servers;
import standin.server.StandInServer;

/** The game's start. */
@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsHomeTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server from Device.setUp and stops it in tearDown.
		server = Device.setUp();
		// Clears engine messages left from earlier starts, so the drain in the test holds only
		// this start's messages.
		EngineStandIn.drain();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private GameAnalyticsHome start() throws Exception {
		GameAnalyticsHome home = Robolectric.buildActivity(GameAnalyticsHome.class).setup().get();
		// Waits at most 100 x 50 ms = 5 s for the first report. It idles the main looper so posted
		// work runs, and returns even if nothing arrived.
		for (int i = 0; i < 100 && Servers.game.reports.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return home;
	}

	@Test
	public void startKeepsTheDeviceIdAndTellsTheEngineVersionAndModel() throws Exception {
		GameAnalyticsHome home = start();

		assertEquals(Device.IMEI, home.getSharedPreferences("MySaveFile1", 0).getString("imei", null));
		String engine = EngineStandIn.drain();
		assertTrue(engine, engine.contains("SendMessageToNativeS(500, \"1.3.5\")"));
		assertTrue(engine, engine.contains("SendMessageToNativeS(0, \"" + Build.MODEL + "\")"));
		assertTrue(Servers.game.reports.toString(), Servers.game.reports.contains("ltv login " + Device.IMEI));
	}

	@Test
	public void aNarrowScreenGetsBlackBarsAboveAndBelowTheGame() throws Exception {
		// Qualifiers must be set before start so the activity is built on that screen.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-port");
		AbsoluteLayout bars = bars(start());

		// 320 / 1139 scales the 640-high game to 179.8 px: (470 - 179.8) / 2 = 145 px a bar.
		assertEquals(2, bars.getChildCount());
		AbsoluteLayout.LayoutParams up = (AbsoluteLayout.LayoutParams) bars.getChildAt(0).getLayoutParams();
		AbsoluteLayout.LayoutParams down = (AbsoluteLayout.LayoutParams) bars.getChildAt(1).getLayoutParams();
		assertEquals(145, up.height);
		assertEquals(0, up.y);
		assertEquals(470 - 145, down.y);
		assertEquals(320, down.width);
	}

	@Test
	public void aWideScreenGetsNoBars() throws Exception {
		RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
		// A landscape screen leaves no AbsoluteLayout among the decor's children.
		assertNull(bars(start()));
	}

	/**
	 * The first AbsoluteLayout among the decor view's direct children, or null if there is none.
	 */
	private static AbsoluteLayout bars(GameAnalyticsHome home) {
		ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
		for (int i = 0; i < decor.getChildCount(); i++) {
			View child = decor.getChildAt(i);
			if (child instanceof AbsoluteLayout) return (AbsoluteLayout) child;
		}
		return null;
	}
}
