package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import gts.start.Device;
import gts.third.umeng.GameAnalyticsHome;
import standin.server.StandInServer;

/** The game started as the OS starts it, with the engine's calls and the SDK stand-ins' prints caught. */
public abstract class GameTestBase {

	protected StandInServer server;
	protected ActivityController<GameAnalyticsHome> controller;
	protected GameAnalyticsHome game;
	private PrintStream out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void startGame() throws Exception {
		server = Device.setUp();
		controller = Robolectric.buildActivity(GameAnalyticsHome.class).setup();
		game = controller.get();
		idle();
		// Drops the calls made while starting, so each test's first engine() result holds only its
		// own answer.
		EngineStandIn.drain();
		out = System.out;
		// Set after start-up, so printed() holds only later prints; autoflush puts each line in at
		// once.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void stopServer() {
		System.setOut(out);
		server.stop();
	}

	/** The engine's call, as the native side makes it, then the main looper's turn. */
	protected String engine(int code, String data) {
		Cocos2dxMessages.GetMessageFromNativeHandle(code, data);
		// Runs the replies the game posts to the main looper, so the drain below includes them.
		idle();
		return EngineStandIn.drain();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the SDK stand-ins printed since the game started. */
	protected String printed() {
		try {
			return printed.toString("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	protected Intent started() {
		// Each call takes one started intent off the queue and gives null when none is left.
		return shadowOf(game).getNextStartedActivity();
	}
}
