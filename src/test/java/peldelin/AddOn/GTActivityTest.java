package peldelin.AddOn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.EngineStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import gts.start.Device;
import gts.td2.am.full.R;
import gts.third.umeng.GameAnalyticsHome;
import standin.server.GameServer;
import standin.server.Servers;
import standin.server.StandInServer;

/** GTActivity's services as the engine calls them, on the game as the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class GTActivityTest {

	private StandInServer server;
	private GameAnalyticsHome game;

	@Before
	public void setUp() throws Exception {
		server = Device.setUp();
		// statics the last test may have left behind
		GTActivity.bShowingDialog = false;
		GTCrashManager.bCheckEnable = false;
		GTCrashManager.bExistGTSCrash = false;
		GTNetManager.scWebViewUrl = null;
		GTNetManager.sUpdateInfo = null;
		GTNetManager.sDownLoadListInfo = null;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the game as the OS does (its window then gets the focus) and lets the start requests finish. */
	private void start() throws Exception {
		game = Robolectric.buildActivity(GameAnalyticsHome.class).setup().windowFocusChanged(true).get();
		// The start-up requests to the local server run on other threads; the pause lets them
		// answer before idle() runs their results.
		Thread.sleep(300);
		idle();
		EngineStandIn.drain();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Waits up to 200 × 50 ms, about 10 s. On timeout it returns quietly, and the next
		// assertion reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	static Dialog shown() {
		// Dialogs the game posts to the main looper show only after this.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static String message(Dialog dialog) {
		return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
	}

	@Test
	public void inputTextDialogSendsTheTypedTextToTheEngine() throws Exception {
		start();
		GTActivity.showInputTextDialog(true, "Player");
		GTInputTextField dialog = (GTInputTextField) shown();
		EditText text = dialog.findViewById(R.id.edittext1);
		assertEquals("Player", text.getText().toString());
		assertEquals(1, text.getMaxLines()); // the single-line layout
		// While the first dialog shows, a second request opens nothing.
		GTActivity.showInputTextDialog(false, "again"); // one at a time
		assertTrue(shown() == dialog);

		text.setText("Hero 2");
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("GTInputTextField.uploadEditTextToJni(\"Hero 2\")\n", EngineStandIn.drain());
		assertFalse(dialog.isShowing());

		GTActivity.showInputTextDialog(false, "line 1\nline 2");
		dialog = (GTInputTextField) shown();
		assertEquals(3, dialog.editText.getMinLines()); // the many-lines layout
		// Back closes the dialog without sending the text.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals("", EngineStandIn.drain());

		GTActivity.resetEditText("typed by the engine");
		// The new text is set on the main looper.
		idle();
		assertEquals("typed by the engine", GTActivity.edittext.getText().toString());
	}

	@Test
	public void webViewDialogsShowTheAddressAndTellTheEngineWhenClosed() throws Exception {
		start();
		GTActivity.showWebViewDialog("http://service.example/gtanalysis/notice.html");
		GTWebView dialog = (GTWebView) shown();
		assertEquals("http://service.example/gtanalysis/notice.html", shadowOf(dialog.webview).getLastLoadedUrl());
		// JavaScript is off here and on in the WeiXin dialog below.
		assertFalse(dialog.webview.getSettings().getJavaScriptEnabled());
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("GTWebView.closedJni()\n", EngineStandIn.drain());
		assertFalse(dialog.isShowing());

		GTActivity.showWeiXinWebViewDialog("http://weixin.example/page");
		dialog = (GTWebView) shown();
		assertEquals("http://weixin.example/page", shadowOf(dialog.webview).getLastLoadedUrl());
		assertTrue(dialog.webview.getSettings().getJavaScriptEnabled());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("GTWebView.closedJni()\n", EngineStandIn.drain());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void systemDialogButtonsCallTheEngine() throws Exception {
		start();
		// Fields are '$'-separated: title, message, positive label, negative label.
		GTActivity.showSystemDialog("Quit$Leave the game?$Yes$No");
		AlertDialog dialog = (AlertDialog) shown();
		assertEquals("Leave the game?", message(dialog));
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		// The negative button calls Btn1 and the positive button calls Btn0.
		assertEquals("GTActivity.callSystemBtn1Function()\n", EngineStandIn.drain());

		// "~" as the negative label hides that button.
		GTActivity.showSystemDialog("Note$Saved.$OK$~");
		dialog = (AlertDialog) shown();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("GTActivity.callSystemBtn0Function()\n", EngineStandIn.drain());
	}

	@Test
	public void toastVibrationAndScreenOn() throws Exception {
		start();
		// 0 gives LENGTH_SHORT and 1 gives LENGTH_LONG.
		GTActivity.showToast("short one", 0);
		idle();
		assertEquals("short one", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		GTActivity.showToast("long one", 1);
		idle();
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		GTActivity.vibrateStart(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		GTActivity.vibrateStop();
		assertFalse(shadowOf(vibrator).isVibrating());
		// The pattern starts with a delay; repeat -1 plays it once.
		GTActivity.vibrateStart(new long[] {0, 100, 200}, -1);
		assertEquals(-1, shadowOf(vibrator).getRepeat());
		GTActivity.vibrateStart(new long[] {50, 100}, -1); // a delay and one buzz
		assertEquals(100, shadowOf(vibrator).getPattern()[1]);

		GTActivity.keepScreenOn(true);
		// The flag is set on the main looper.
		idle();
		assertTrue(GTActivity.mGLView.getKeepScreenOn());
		GTActivity.keepScreenOn(false);
		idle();
		assertFalse(GTActivity.mGLView.getKeepScreenOn());
	}

	@Test
	public void deviceInfoNetworkAndSdCard() throws Exception {
		start();
		String info = GTActivity.getInfo();
		// Fields are '$'-separated with a trailing '$': model and release come first, operator and
		// IMEI last.
		assertTrue(info, info.startsWith(Build.MODEL + "$" + Build.VERSION.RELEASE + "$"));
		assertTrue(info, info.endsWith("$46001$" + Device.IMEI + "$"));
		assertEquals(Device.IMEI, GTActivity.getIMEI());
		// Gives the locale's country, here the default US.
		assertEquals("US", GTActivity.getSystemLanguage());
		assertFalse(GTActivity.isChinaOperators()); // a Chinese SIM counts only in China
		assertEquals("gts.td2.am.full", GTActivity.getApplicationPackageName());

		GTActivity.openWIFI(false);
		assertFalse(GTActivity.isWIFIOpen());
		GTActivity.openWIFI(true);
		assertTrue(GTActivity.isWIFIOpen());
		assertTrue(GTActivity.isNetConnected());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(GTActivity.isSDCardExist());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(GTActivity.isSDCardExist());
	}

	@Test
	public void withoutOpenGlEs2TheGameSaysSoAndExits() throws Exception {
		ConfigurationInfo gles = new ConfigurationInfo();
		// The major version sits in the upper 16 bits, so this is OpenGL ES 1.0, below the 2.0 the
		// game needs.
		gles.reqGlEsVersion = 0x10000;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
		GTActivity.handlerListener = null; // as in a new process
		GTActivity.mGLView = null;
		Robolectric.buildActivity(GameAnalyticsHome.class).setup().pause();
		AlertDialog dialog = (AlertDialog) shown();
		assertEquals("Sorry,your os version is to low, unsupport this game, please update to higher version to continue.", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chinaOperatorsAreTheThreeChineseCarriers() throws Exception {
		start();
		assertEquals("CN", GTActivity.getSystemLanguage());
		assertTrue(GTActivity.isChinaOperators()); // 46001
		GTActivity.sOperator = "46003";
		assertTrue(GTActivity.isChinaOperators());
		GTActivity.sOperator = "310260";
		assertFalse(GTActivity.isChinaOperators());
		// A null operator counts as no Chinese carrier rather than failing.
		GTActivity.sOperator = null;
		assertFalse(GTActivity.isChinaOperators());
	}

	@Test
	public void backKeyIsTakenOnceInOneAndAHalfSeconds() throws Exception {
		start();
		// Cleared so the first press is taken whatever an earlier test left.
		GTActivity.lLastRespondBackKeyTime = 0;
		GTActivity.backKeyRespond();
		idle();
		long first = GTActivity.lLastRespondBackKeyTime;
		assertNotEquals(0, first);
		// Both presses fall inside 1.5 s, so the second is ignored.
		GTActivity.backKeyRespond();
		idle();
		assertEquals(first, GTActivity.lLastRespondBackKeyTime);
	}

	@Test
	public void buyItemAnswersBillingNotSupported() throws Exception {
		start();
		GTActivity.buyItem("crystal_50000");
		idle();
		assertEquals("Sorry,billing not supported!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void videoPlaysInPlaceOfTheGameAndReportsHowItEnded() throws Exception {
		start();
		// The video view is the frame layout's third child; a change in the layout order breaks
		// this.
		VideoView video = (VideoView) game.framelayout.getChildAt(2);
		GTActivity.playVedio("intro");
		idle();
		assertEquals("android.resource://gts.td2.am.full/raw/intro", shadowOf(video).getVideoURIString());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, GTActivity.mGLView.getVisibility());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		idle();
		assertEquals("GTActivity.playVideoOnComplete(1)\n", EngineStandIn.drain());
		assertEquals(View.GONE, video.getVisibility());
		assertEquals(View.VISIBLE, GTActivity.mGLView.getVisibility());

		GTActivity.playVedio("missing");
		idle();
		// Any error reports -1 and brings the game view back.
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		idle();
		assertEquals("GTActivity.playVideoOnComplete(-1)\n", EngineStandIn.drain());
		assertEquals(View.VISIBLE, GTActivity.mGLView.getVisibility());
	}

	@Test
	public void newVersionDialogOutsideChinaOpensTheAddress() throws Exception {
		start();
		// The last field is the force flag: with 0 the player may decline, and with 1 the game
		// finishes after opening the address.
		GTActivity.showNewVersionDialog("x$2.0$http://update.example/td2.apk$0");
		AlertDialog dialog = (AlertDialog) shown();
		assertEquals("Update to new version?", message(dialog));
		click(dialog, DialogInterface.BUTTON_NEGATIVE); // not forced: the game goes on
		assertFalse(game.isFinishing());

		GTActivity.showNewVersionDialog("x$2.0$http://update.example/td2.apk$1");
		dialog = (AlertDialog) shown();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://update.example/td2.apk", view.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void newVersionIsDownloadedToTheSdCardAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		// Under zh-rCN the update is downloaded from the local server rather than opened as an
		// address.
		GTActivity.showNewVersionDialog("x$2.0$http://localhost:" + server.port() + "/update/td2.apk$0");
		AlertDialog dialog = (AlertDialog) shown();
		assertEquals("发现新版本,立即更新吗?", message(dialog));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("后台下载中...", shadowOf(shown()).getTitle());
		File apk = new File(Environment.getExternalStorageDirectory(), "gtsapp/update.apk");
		// The download runs on another thread; the install intent marks its end.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The whole served file must be on the card.
		assertEquals(GameServer.UPDATE_FILE.length, apk.length());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aFailedDownloadOffersRetryAndExit() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		((GTActivity) game).gtupdate.downFile("http://localhost:" + server.port() + "/missing/td2.apk", false, 0); // an error answer
		// The first call asks for a path the server answers with an error. The wait ends on a
		// dialog or on an install intent, and the intent is then asserted absent.
		waitFor(() -> ShadowDialog.getLatestDialog() != null || shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals("下载安装包出错,请检查您的网络连接,稍后重试.", message(first));
		// With the server stopped, the second download cannot connect and must give the same error
		// in a new dialog.
		server.stop();
		((GTActivity) game).gtupdate.downFile("http://localhost:" + server.port() + "/update/td2.apk", false, 0);
		// Waits for a dialog other than the first, which stays the latest until then.
		waitFor(() -> ShadowDialog.getLatestDialog() != first);
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("错误", shadowOf(error).getTitle());
		assertEquals("下载安装包出错,请检查您的网络连接,稍后重试.", message(error));
		assertEquals("取消", error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("重试", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void theSecondUpdaterInstallsNoErrorAnswerAndLetsThePlayerOnWhenTheDownloadFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start();
		GTUpdate1 update = new GTUpdate1();
		update.downFile1("http://localhost:" + server.port() + "/missing/td2.apk", true, 1);
		// This updater closes its progress bar when the download fails, whatever the answer.
		waitFor(() -> !update.pBar.isShowing());
		assertEquals(null, shadowOf(game).getNextStartedActivity());
		server.stop();
		update.downFile1("http://localhost:" + server.port() + "/update/td2.apk", true, 1);
		waitFor(() -> !update.pBar.isShowing());
		assertFalse(update.pBar.isShowing());
	}

	@Test
	public void withoutAnSdCardTheUpdateFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		((GTActivity) game).gtupdate.downFile("http://update.example/td2.apk", true, 1);
		// Without external storage the error shows at once, before any request.
		AlertDialog dialog = (AlertDialog) shown();
		assertEquals("No sd card,can't save new install file.update failed!", message(dialog));
	}

	@Test
	public void crashReportIsUploadedWhenThePlayerAgrees() throws Exception {
		start();
		assertTrue(GTCrashManager.bCheckEnable); // the server's switch is on
		GTCrashManager.bExistGTSCrash = true; // as when a tombstone of the game's library was found
		assertTrue(GTActivity.isCrashLogExist());
		GTActivity.collectCrashInfo();
		AlertDialog dialog = (AlertDialog) shown();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The upload ends on another thread and the toast follows the report, so the wait covers
		// both.
		waitFor(() -> !Servers.game.reports.isEmpty() && "Submit Success! Thanks for your support!".equals(ShadowToast.getTextOfLatestToast()));
		String report = Servers.game.reports.get(Servers.game.reports.size() - 1);
		// The "crash " prefix is followed by fields joined by "#^^#", with a trailing one.
		assertEquals("crash gts.td2.am.full#^^#1.3.5#^^#" + Build.MODEL + "#^^#" + Build.VERSION.RELEASE + "#^^#" + Device.IMEI + "#^^#", report);
		assertEquals("Submit Success! Thanks for your support!", ShadowToast.getTextOfLatestToast());
		assertFalse(GTActivity.isCrashLogExist());
		assertEquals("no", game.getSharedPreferences("crashfileinfo", 0).getString("firstchecked", ""));
	}

	@Test
	public void everyCrashSinceTheLastUploadIsSentAndTheNewestTimeKept() throws Exception {
		File dir = new File("/data/tombstones"), newer = new File(dir, "tombstone_00"), older = new File(dir, "tombstone_01");
		boolean made = dir.mkdirs();
		// Rounded to whole seconds, since file times may keep only seconds; the equality at the
		// end needs that.
		long now = System.currentTimeMillis() / 1000 * 1000;
		try {
			Files.write(newer.toPath(), "gts.td2.am.full libgts_app_1.3.5 crash A".getBytes());
			Files.write(older.toPath(), "gts.td2.am.full libgts_app_1.3.5 crash B".getBytes());
			newer.setLastModified(now - 1000);
			// The older file has the later name, so the kept time must come from the modified
			// time, not the name order.
			older.setLastModified(now - 2000);
			SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("crashfileinfo", 0);
			prefs.edit().putString("firstchecked", "no").putLong("crashtime", now - 3000).commit(); // uploaded before both
			start();
			GTCrashManager.bCheckEnable = false; // a collect before the server's switch is known
			// With the switch off nothing is sent; the call after it must still send both files.
			GTActivity.gtCrashManager.uploadCrashFile(false);
			GTCrashManager.bCheckEnable = true;
			GTActivity.gtCrashManager.uploadCrashFile(false);
			waitFor(() -> !GTActivity.gtCrashManager.bUploading);
			String report = Servers.game.reports.get(Servers.game.reports.size() - 1);
			assertTrue(report, report.contains("crash A") && report.contains("crash B"));
			// The newest modified time is kept, so the next upload skips these two.
			assertEquals(newer.lastModified(), prefs.getLong("crashtime", 0));
		} finally {
			newer.delete();
			older.delete();
			// The directory is removed only if this test made it.
			if (made) dir.delete();
		}
	}

	@Test
	public void crashReportsStayWhenTheSwitchIsOffOrTheUploadFails() throws Exception {
		Servers.game.crashSwitch = "0";
		start();
		assertFalse(GTCrashManager.bCheckEnable);
		GTActivity.gtCrashManager.uploadCrashFile(false);
		// When nothing is sent there is no condition to wait on, so a fixed pause is used.
		Thread.sleep(300);
		idle();
		assertFalse(Servers.game.reports.toString(), Servers.game.reports.toString().contains("crash"));

		GTCrashManager.bCheckEnable = true;
		GTCrashManager.bExistGTSCrash = true;
		server.stop();
		// With the server stopped the upload fails; the toast says so and the crash log stays.
		GTActivity.gtCrashManager.uploadCrashFile(true);
		waitFor(() -> !GTActivity.gtCrashManager.bUploading);
		assertEquals("Submit Failed. Please restart the game and try again,thanks for your support!", ShadowToast.getTextOfLatestToast());
		assertTrue(GTActivity.isCrashLogExist());
	}

	@Test
	public void noticeAndDownloadListReachTheEngine() throws Exception {
		start();
		waitFor(() -> GTNetManager.scWebViewUrl != null);
		assertEquals("http://service.example/gtanalysis/notice.html", GTNetManager.scWebViewUrl);

		GTNetManager.getDownloadFileList("http://service.example/gtanalysis/download_list.php");
		waitFor(() -> GTNetManager.sDownLoadListInfo != null);
		GTNetManager.downloadFileByList();
		assertEquals("GTNetManager.onGetDownloadListSuccessed(\"" + Servers.game.downloadList + "\")\n", EngineStandIn.drain());

		GTNetManager.getDownloadFileList("http://service.example/gtanalysis/no_such_list.php");
		StringBuilder engine = new StringBuilder();
		// drain() empties the queue each time, so the answers are gathered until the failure
		// shows.
		waitFor(() -> engine.append(EngineStandIn.drain()).indexOf("onGetDownloadListFailed") >= 0);
		// The failure text starts with the exception's class name; a missing list page surfaces as
		// FileNotFoundException.
		assertTrue(engine.toString(), engine.toString().startsWith("GTNetManager.onGetDownloadListFailed(\"java.io.FileNotFoundException"));
	}

	@Test
	public void noNoticeLeavesNoAddress() throws Exception {
		Servers.game.notice = "-1";
		start();
		// sUpdateInfo is set even without a notice, so the wait ends on it; "-1" leaves no
		// address.
		waitFor(() -> GTNetManager.sUpdateInfo != null);
		assertEquals("-1", GTNetManager.sUpdateInfo);
		assertEquals(null, GTNetManager.scWebViewUrl);
	}
}
