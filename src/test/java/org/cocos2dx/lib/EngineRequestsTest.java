package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.carrier.billing.SmsPurchase;

import gts.td2.am.full.R;
import gts.td2.am.full.ttt;
import gts.third.TermWebView;
import peldelin.AddOn.GTWebView;

/** Each engine request of the game, made as the native side makes it. */
@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest extends GameTestBase {

	@Test
	public void openWebAddress() {
		// Code 1 opens the address and sends nothing back; code 3 opens it too and also answers
		// the engine.
		assertEquals("", engine(1, "http://www.studio.example/news"));
		assertEquals("http://www.studio.example/news", started().getDataString());
		assertEquals("Cocos2dxMessages.SendMessageToNativeI(2, 1)\n", engine(3, "http://www.studio.example/event"));
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.studio.example/event", intent.getDataString());
	}

	@Test
	public void quitFinishesAndExitTellsAnalytics() {
		engine(2, "");
		assertTrue(game.isFinishing());
		engine(14, "");
		// Only this order is checked: the billing agent's exit must print before the analytics
		// kill.
		assertTrue(printed(), printed().contains("IappayAgent.exit()\nMobclickAgent.onKillProcess()"));
	}

	@Test
	public void shareTexts() {
		engine(5, "");
		assertEquals("我正在玩一款好玩的塔防游戏：塔防2，快来一起玩吧！", started().getStringExtra(Intent.EXTRA_TEXT));
		engine(10, "我得了1200分！");
		Intent score = started();
		assertEquals(Intent.ACTION_SEND, score.getAction());
		assertEquals("我得了1200分！http://www.studio.example/td2", score.getStringExtra(Intent.EXTRA_TEXT));
		engine(2000, "K7Q2");
		// Only the end is fixed: the address, one space, then the invite code between "\n\r"
		// breaks.
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"塔防2，快来一起玩吧！http://www.studio.example/td2 \n\r我的邀请码： K7Q2\n\r输入邀请码可领取奖励。"));
	}

	@Test
	public void rateOpensTheMarketPage() {
		engine(6, "");
		assertEquals("market://details?id=gts.td2.am.full", started().getDataString());
		// With this on, Robolectric throws ActivityNotFoundException for an intent no activity
		// resolves, so the call below passes only if the game catches it.
		shadowOf(game.getApplication()).checkActivities(true);	// a phone without a market app
		engine(6, "");										// nothing opens, nothing breaks
	}

	@Test
	public void buyPaidReportsToEngineUnpaidToastsOnly() {
		// Only the next order is paid, so the second buy below goes unpaid.
		SmsPurchase.payNextOrder();
		assertEquals("Cocos2dxMessages.SendMessageToNativeI(1, -1)\nCocos2dxMessages.SendMessageToNativeI(3, 30)\n",
				engine(9, "30.00/50000"));
		// (?s) lets "." cross the newlines between prints; the order id is the goods name followed
		// by 14 digits.
		assertTrue(printed(), printed().matches("(?s).*onEvent\\(charge_start, \\{iap=goods30, order=goods30\\d{14}, price=30\\.0, value=0\\}\\).*"
				+ "onEvent\\(charge_end, \\{order=goods30\\d{14}\\}\\).*"));
		// An unpaid order starts a charge event but never ends one, and sends the engine nothing.
		assertEquals("", engine(9, "8/10000"));
		assertEquals("购买未成功，未扣费", ShadowToast.getTextOfLatestToast());
		assertTrue(printed().contains("charge_start, {iap=goods8") && !printed().contains("charge_end, {order=goods8"));
	}

	@Test
	public void deviceIdAndPolledStatics() {
		assertEquals("Cocos2dxMessages.SendMessageToNativeS(2, \"860000000000001\")\n", engine(11, ""));
		assertEquals("UC", ttt.callJavaFunc_getChannelName());
		assertEquals(1, ttt.callJavaFunc_getMobileServer());
		assertEquals("", ttt.callJavaFunc_getCloudBackupAccount());
		// Its answer is posted to the main looper, so it shows up only after idle().
		ttt.isOpenMusic();
		idle();
		assertEquals("Cocos2dxMessages.SendMessageToNativeI(1, -1)\n", EngineStandIn.drain());
	}

	@Test
	public void pasteSendsClipboardOrSaysItIsEmpty() {
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("code", " GIFT-2024 "));
		// The clip is trimmed before it is sent; code 1001 answers on 3, code 2001 on its own
		// code.
		assertEquals("Cocos2dxMessages.SendMessageToNativeS(3, \"GIFT-2024\")\n", engine(1001, ""));
		assertEquals("Cocos2dxMessages.SendMessageToNativeS(2001, \"GIFT-2024\")\n", engine(2001, ""));
		clipboard.clearPrimaryClip();
		assertEquals("", engine(1001, ""));
		assertEquals("剪贴板无内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void supportOffersMailOutsideOfficeHoursAndDialsInThem() {
		// The default zone is global to the JVM, so it is put back in finally for the tests after
		// this one.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(zoneWhereNowIs(Calendar.SATURDAY, 23));
			engine(1002, "");
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(offer).getMessage().toString().contains("非工作时间"));
			offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("mailto:support@studio.example", mail.getDataString());
			TimeZone.setDefault(zoneWhereNowIs(Calendar.WEDNESDAY, 10));
			engine(1002, "");
			assertEquals("tel:01000000000", started().getDataString());
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	/** A time zone in which this moment is the given weekday, at the given hour. */
	private static TimeZone zoneWhereNowIs(int weekday, int hour) {
		// Example: at Tuesday 15:30:00.000 UTC, asking for Saturday 23 gives Saturday 23:00 of the
		// same week. That is an offset of 3 d 7.5 h = 286,200,000 ms, and in that zone the clock
		// now reads Saturday 23:00.
		Calendar wall = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long now = wall.getTimeInMillis();
		wall.set(Calendar.DAY_OF_WEEK, weekday);
		wall.set(Calendar.HOUR_OF_DAY, hour);
		wall.set(Calendar.MINUTE, 0);
		wall.set(Calendar.SECOND, 0);
		// The offset stays within one week, under 604,800,000 ms, so it fits the int cast.
		return new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "wall");
	}

	@Test
	public void faqShowsHelpPageInWebViewDialog() {
		engine(1003, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GTWebView);
		WebView page = (WebView) dialog.findViewById(R.id.webview1);
		assertEquals("http://www.studio.example/faq.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void termsPageBackTellsEngineGoBack() {
		engine(1004, "");
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms instanceof TermWebView);
		WebView page = (WebView) terms.findViewById(R.id.webview_terms);
		assertEquals("http://www.studio.example/terms.html", shadowOf(page).getLastLoadedUrl());
		terms.findViewById(R.id.btn_back).performClick();
		idle();
		assertEquals("Cocos2dxMessages.SendMessageToNativeS(4, \"goback\")\n", EngineStandIn.drain());
		assertTrue(!terms.isShowing());
	}

	@Test
	public void analyticsEventsReachTalkingData() {
		// Fields map in order to mission, event and detail; below, to type, amount, left and item.
		engine(15, "level3,begin,0");
		engine(16, "1,200,800,tower");
		String printed = printed();
		assertTrue(printed, printed.contains("TalkingDataGA.onEvent(mission, {detail=0, event=begin, mission=level3})"));
		assertTrue(printed, printed.contains("TalkingDataGA.onEvent(currency_use, {amount=200, item=tower, left=800, type=1})"));
		controller.pause();
		assertTrue(printed().contains("TalkingDataGA.onPause(GameAnalyticsHome)"));
	}
}
