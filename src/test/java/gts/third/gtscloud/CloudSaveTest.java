package gts.third.gtscloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import gts.td2.am.full.R;
import standin.server.CloudServer;
import standin.server.StandInServer;

/** Cloud save through its screens as ttt.startSave opens them, against the stand-in cloud server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {

	/**
	 * The game's private save directory. tearDown removes the files and their .tmp copies there.
	 */
	static final String PROTECT = "/data/data/gts.td2.am.full/protect/";
	/**
	 * Index i in local files is compared with the server's i-th stored file and md5, so the order
	 * matters.
	 */
	static final String[] NAMES = {"important.xml", "unimportant.xml", "td2csf.dat", "td2sdsf.dat"};
	static final String IMEI = "860000000000001";

	Application app;
	CloudServer cloud;
	StandInServer server;
	SharedPreferences prefs;
	/** The server's upload reply names a wrong md5 first. */
	volatile boolean wrongMd5;
	/** Restore downloads: this type is refused; with slowDownloads each after the first two served waits 1 s. */
	volatile String refusedType;
	volatile boolean slowDownloads;
	int served;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		cloud = new CloudServer();
		// Every /icloud/ request goes through CloudServer, shaped by the switches above.
		server = new StandInServer(0).route("/icloud/", request -> {
			String query = String.valueOf(request.uri.getQuery());
			// A null reply refuses the download whose query ends with the refused type.
			if (query.endsWith("type=" + refusedType)) return null;
			// served counts only downloads (queries with "type="). The first two pass at once;
			// each later one waits 1 s (parkNanos takes nanoseconds).
			if (slowDownloads && query.contains("type=") && ++served > 2) LockSupport.parkNanos(1000000000L);
			StandInServer.Reply reply = cloud.handle(request);
			if (!wrongMd5 || !reply.contentType.startsWith("application/json")) return reply;
			// Only JSON replies change. The first 32-hex-digit string in them is replaced by
			// zeros.
			String text = new String(reply.body, "UTF-8").replaceFirst("[0-9a-f]{32}", "00000000000000000000000000000000");
			return new StandInServer.Reply(200, reply.contentType, text.getBytes("UTF-8"));
		}).start();
		prefs = app.getSharedPreferences("MySaveFile1", 0);
		prefs.edit().putString("imei", IMEI).commit();	// ttt keeps the device id there at start
		// The same seed gives the same bytes each run; different seeds give different contents for
		// the overwrite and restore checks.
		writeFiles(1);
	}

	@After
	public void tearDown() {
		server.stop();
		for (String name : NAMES) {
			new File(PROTECT + name).delete();
			new File(PROTECT + name + ".tmp").delete();
		}
	}

	// ---- the jobs ----

	@Test
	public void registerOpensSaveWhichBacksUpAtOnce() throws Exception {
		Intent toSave = registerScreens("a@example.com", "pw1", "pw1");
		assertEquals(SaveActivity.class.getName(), toSave.getComponent().getClassName());
		assertEquals("registsuccess", toSave.getStringExtra("Regist"));
		assertEquals(cloud.accounts.get("a@example.com").id, prefs.getString("myid", ""));
		assertEquals("a@example.com", prefs.getString("myname", ""));
		assertEquals(IMEI, cloud.accounts.get("a@example.com").imei);

		// Opened with the registration's intent, SaveActivity uploads without asking.
		open(SaveActivity.class, toSave);
		waitForAlert(R.string.cloud_backupok);
		assertStoredMatchesLocal("a@example.com");
		assertFalse(prefs.getString("mydate", "").isEmpty());
	}

	@Test
	public void backUpOverwritesAfterTheQuestion() throws Exception {
		backedUpAccount("b@example.com");
		writeFiles(2);
		SaveActivity save = open(SaveActivity.class, new Intent(app, SaveActivity.class));	// ttt: myid saved
		assertEquals(app.getString(R.string.cloud_1), message(latestAlert()));
		save.findViewById(R.id.loginBtn).performClick();
		assertEquals(app.getString(R.string.cloud_coverlast), message(latestAlert()));
		confirm();
		waitForAlert(R.string.cloud_backupok);
		assertStoredMatchesLocal("b@example.com");
	}

	@Test
	public void logInOnASecondDeviceThenRestoreByteForByte() throws Exception {
		backedUpAccount("c@example.com");
		byte[][] backedUp = readFiles();
		// Clearing prefs also removes imei; the assertion below shows login writes it back.
		prefs.edit().clear().commit();					// the second device
		writeFiles(3);
		// Two saves are missing locally and must still come back from the restore.
		new File(PROTECT + NAMES[1]).delete();
		new File(PROTECT + NAMES[3]).delete();

		SaveActivity save = open(SaveActivity.class, logInScreens("c@example.com", "pw"));
		assertEquals(cloud.accounts.get("c@example.com").id, prefs.getString("myid", ""));
		assertEquals(IMEI, prefs.getString("imei", ""));
		waitFor(() -> ((TextView) save.findViewById(R.id.infoView)).getText().toString().contains(
				app.getString(R.string.cloud_lastbackup)));			// check.php gave the date

		save.findViewById(R.id.registBtn).performClick();
		assertEquals(app.getString(R.string.cloud_restorelast), message(latestAlert()));
		confirm();
		waitFor(() -> filesEqual(backedUp));
		waitForAlert(R.string.cloud_restoreok);
		confirm();
		assertTrue(save.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void restoreReplacesTheSavesOnlyWhenEveryFileArrived() throws Exception {
		backedUpAccount("k@example.com");
		byte[][] backedUp = readFiles();
		writeFiles(5);
		byte[][] local = readFiles();
		// This test restores twice.
		cloud.restoresPerMonth = 2;
		SaveActivity save = open(SaveActivity.class, new Intent(app, SaveActivity.class));

		refusedType = "3";									// one download fails
		save.findViewById(R.id.registBtn).performClick();
		confirm();
		waitFor(() -> app.getString(R.string.cloud_tryagain).equals(message(latestAlert())));
		// Late work gets time to finish before the check that nothing was replaced.
		Thread.sleep(300);
		idle();
		assertTrue(filesEqual(local));

		// The last two downloads now wait a second each, yet the restore must end with every file.
		refusedType = null;									// the last two arrive a second later
		slowDownloads = true;
		latestAlert().dismiss();
		save.findViewById(R.id.registBtn).performClick();
		confirm();
		waitForAlert(R.string.cloud_restoreok);
		assertTrue(filesEqual(backedUp));
	}

	// ---- the reply rules ----

	@Test
	public void registerReplies() throws Exception {
		registerScreens("d@example.com", "pw", "pw");					// an id
		// With myid and the pending start cleared, the next registration begins from InfoActivity
		// again.
		prefs.edit().remove("myid").commit();
		shadowOf(app).clearNextStartedActivities();

		RegistActivity again = registScreen("d@example.com", "pw", "pw");	// "-2"
		waitFor(() -> app.getString(R.string.cloud_accountexist).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());

		RegistActivity sameDevice = registScreen("e@example.com", "pw", "pw");	// "-1,d@..."
		Intent toLogin = waitStarted();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("d@example.com", prefs.getString("myname", ""));
		assertTrue(sameDevice.isFinishing());
		LoginActivity login = open(LoginActivity.class, toLogin);
		assertEquals("d@example.com", ((EditText) login.findViewById(R.id.nameInput)).getText().toString());

		// Without an imei the server answers "0" and creates nothing, so only d@ exists.
		prefs.edit().remove("imei").commit();
		registScreen("f@example.com", "pw", "pw");					// "0"
		waitFor(() -> app.getString(R.string.cloud_regfail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, cloud.accounts.size());
	}

	@Test
	public void passwordsGoAsTyped() throws Exception {
		// These characters would change a form-encoded body if sent raw; they must arrive as
		// typed.
		String pwd = "a&b=c+d%";
		registerScreens("l@example.com", pwd, pwd);
		assertEquals(pwd, cloud.accounts.get("l@example.com").password);
		shadowOf(app).clearNextStartedActivities();
		assertEquals("loginsuccess", logInScreens("l@example.com", pwd).getStringExtra("Regist"));
	}

	@Test
	public void registChecksItsInputFirst() throws Exception {
		String[][] cases = {
				{"", "pw", "pw", "cloud_inputhint"}, {"g@example.com", "pw", "", "cloud_inputhint"},
				{"g@example.com", "pw", "other", "cloud_pwdwrong"}, {"not-an-email", "pw", "pw", "cloud_emailerror"}};
		for (String[] c : cases) {
			registScreen(c[0], c[1], c[2]);
			int id = app.getResources().getIdentifier(c[3], "string", app.getPackageName());
			// The case's string name is the failure message, so a wrong case names itself.
			assertEquals(c[3], app.getString(id), message(latestAlert()));
		}
		// A request, had one been sent, gets time to reach the server before the checks.
		Thread.sleep(200);
		idle();
		assertTrue(cloud.accounts.isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logInReplies() throws Exception {
		registerScreens("h@example.com", "right", "right");
		shadowOf(app).clearNextStartedActivities();

		LoginActivity empty = loginScreen("h@example.com", "");
		assertEquals("帐号和密码不能为空！", message(latestAlert()));

		LoginActivity wrong = loginScreen("h@example.com", "wrong");		// "0"
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wrong.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		Intent toSave = logInScreens("h@example.com", "right");				// "id,imei"
		assertEquals("loginsuccess", toSave.getStringExtra("Regist"));
		assertEquals(cloud.accounts.get("h@example.com").id, prefs.getString("myid", ""));
	}

	@Test
	public void checkReplies() throws Exception {
		// "1": no backup yet, so SaveActivity uploads at once
		registerScreens("i@example.com", "pw", "pw");
		shadowOf(app).clearNextStartedActivities();
		open(SaveActivity.class, logInScreens("i@example.com", "pw"));
		waitForAlert(R.string.cloud_backupok);
		assertStoredMatchesLocal("i@example.com");

		// a date: shown as the last backup
		prefs.edit().remove("mydate").commit();
		SaveActivity dated = open(SaveActivity.class, logInScreens("i@example.com", "pw"));
		TextView info = dated.findViewById(R.id.infoView);
		waitFor(() -> info.getText().toString().contains(app.getString(R.string.cloud_lastbackup)));
		// A four-digit year, then two-digit month, day, hour and minute; an underscore and a space
		// come before the time.
		assertTrue(prefs.getString("mydate", "").matches("\\d{4}_\\d\\d_\\d\\d_ \\d\\d:\\d\\d"));

		// "0": an id the server does not know changes nothing
		prefs.edit().putString("myid", "999").remove("mydate").commit();
		SaveActivity unknown = open(SaveActivity.class, new Intent(app, SaveActivity.class).putExtra("Regist", "loginsuccess"));
		Thread.sleep(300);
		idle();
		// Only the greeting and the name show: no last-backup line.
		assertEquals(app.getString(R.string.cloud_hello) + "\ni@example.com\n",
				((TextView) unknown.findViewById(R.id.infoView)).getText().toString());
		assertEquals("", prefs.getString("mydate", ""));
	}

	@Test
	public void backupSucceedsOnlyWhenTheMd5ListMatchesTheFiles() throws Exception {
		backedUpAccount("j@example.com");
		prefs.edit().remove("mydate").commit();

		// the server's md5 list does not match the files
		SaveActivity save = open(SaveActivity.class, new Intent(app, SaveActivity.class));
		writeFiles(4);
		wrongMd5 = true;
		save.findViewById(R.id.loginBtn).performClick();
		confirm();
		waitFor(() -> app.getString(R.string.cloud_tryagain).equals(message(latestAlert())));
		assertEquals("", prefs.getString("mydate", ""));
		wrongMd5 = false;

		// a missing file: three files and three md5s, the server refuses
		new File(PROTECT + NAMES[2]).delete();
		latestAlert().dismiss();
		save.findViewById(R.id.loginBtn).performClick();
		confirm();
		waitFor(() -> app.getString(R.string.cloud_tryagain).equals(message(latestAlert())));
		assertEquals("", prefs.getString("mydate", ""));
	}

	// ---- the screens, as ttt.startSave opens them ----

	/** InfoActivity -> register button -> RegistActivity filled in and sent. */
	RegistActivity registScreen(String email, String pwd, String rePwd) {
		InfoActivity info = open(InfoActivity.class, new Intent(app, InfoActivity.class));
		info.findViewById(R.id.registBtn).performClick();
		RegistActivity regist = open(RegistActivity.class, shadowOf(app).getNextStartedActivity());
		((EditText) regist.findViewById(R.id.nameInput)).setText(email);
		((EditText) regist.findViewById(R.id.pwdInput)).setText(pwd);
		((EditText) regist.findViewById(R.id.repwdInput)).setText(rePwd);
		regist.findViewById(R.id.registBtn).performClick();
		return regist;
	}

	/** Registers; returns the intent for the screen it opens. */
	Intent registerScreens(String email, String pwd, String rePwd) {
		registScreen(email, pwd, rePwd);
		return waitStarted();
	}

	/** InfoActivity -> login button -> LoginActivity filled in and sent. */
	LoginActivity loginScreen(String email, String pwd) {
		InfoActivity info = open(InfoActivity.class, new Intent(app, InfoActivity.class));
		info.findViewById(R.id.loginBtn).performClick();
		LoginActivity login = open(LoginActivity.class, shadowOf(app).getNextStartedActivity());
		((EditText) login.findViewById(R.id.nameInput)).setText(email);
		((EditText) login.findViewById(R.id.pwdInput)).setText(pwd);
		login.findViewById(R.id.loginBtn).performClick();
		return login;
	}

	Intent logInScreens(String email, String pwd) {
		loginScreen(email, pwd);
		return waitStarted();
	}

	/** A registered account whose first backup (right after registering) is stored. */
	void backedUpAccount(String email) {
		open(SaveActivity.class, registerScreens(email, "pw", "pw"));
		waitForAlert(R.string.cloud_backupok);
		shadowOf(app).clearNextStartedActivities();
	}

	// ---- helpers ----

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup runs create, start and resume. Earlier activities are not paused or finished.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls every 20 ms for up to 10 s of real time and idles the main looper each turn so reply
	 * callbacks land. A timeout reports the latest alert and toast.
	 */
	void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out; alert=" + (latestAlert() == null ? null : shadowOf(latestAlert()).getTitle()) + "/" + message(latestAlert()) + " toast=" + ShadowToast.getTextOfLatestToast());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	Intent waitStarted() {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes what it returns, so each started intent is handed out
		// once. The array lets the lambda store it.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The latest dialog's positive button, its click handled. */
	void confirm() {
		// Idle afterwards so the click's handler has run when this returns.
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	String message(AlertDialog dialog) {
		// getMessage is a CharSequence; String.valueOf makes it comparable with equals.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	void waitForAlert(int title) {
		waitFor(() -> latestAlert() != null && latestAlert().isShowing()
				&& app.getString(title).equals(String.valueOf(shadowOf(latestAlert()).getTitle())));
	}

	void writeFiles(int seed) throws Exception {
		new File(PROTECT).mkdirs();
		Random random = new Random(seed);
		for (String name : NAMES) {
			// Each file is 500 to 3499 bytes long.
			byte[] data = new byte[500 + random.nextInt(3000)];
			random.nextBytes(data);
			Files.write(new File(PROTECT + name).toPath(), data);
		}
	}

	byte[][] readFiles() throws Exception {
		byte[][] files = new byte[NAMES.length][];
		for (int i = 0; i < NAMES.length; i++) files[i] = Files.readAllBytes(new File(PROTECT + NAMES[i]).toPath());
		return files;
	}

	boolean filesEqual(byte[][] expected) {
		try {
			byte[][] now = readFiles();
			// A missing file counts as unequal instead of failing, so waitFor keeps polling.
			for (int i = 0; i < NAMES.length; i++) if (!java.util.Arrays.equals(expected[i], now[i])) return false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	void assertStoredMatchesLocal(String email) throws Exception {
		CloudServer.Account account = cloud.accounts.get(email);
		byte[][] local = readFiles();
		// All four files must be stored, even though the reply order is the server's.
		assertEquals(4, account.files.size());
		for (int i = 0; i < NAMES.length; i++) {
			assertArrayEquals(NAMES[i], local[i], account.files.get(i));
			// The stored md5 must equal MD5Tool's value for the local file.
			assertEquals(gts.third.MD5Tool.getFileMD5String(new File(PROTECT + NAMES[i])), account.md5.get(i));
		}
	}
}
