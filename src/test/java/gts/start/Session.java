package gts.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxMessages;
import org.cocos2dx.lib.EngineStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import gts.third.umeng.GameAnalyticsHome;
import standin.server.StandInServer;

/**
 * One run of the game: launches GameAnalyticsHome, then does the host's part for each line of
 * standard input (see README.md) and prints the screen after it. Like the OS it starts the
 * activities and services the app starts, hands results back and goes back when an activity
 * finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDialogsActivity.class)
public class Session {

	/** An activity on the stack, with the request code it was started for (-1: none). */
	static class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		/** Started for a result by the start command itself (the shop's caller). */
		final boolean forHost;

		Entry(ActivityController<? extends Activity> controller, int requestCode, boolean forHost) {
			this.controller = controller;
			this.requestCode = requestCode;
			this.forHost = forHost;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/**
	 * The last entry is the foreground activity. top() throws on an empty stack, so code that may
	 * run after the game ends checks isEmpty first.
	 */
	private final List<Entry> stack = new ArrayList<Entry>();
	private Toast lastToast;
	private int toastsShown;
	private int screens;

	@Test
	public void run() throws Exception {
		// The phone's language, e.g. LOCALE=zh-rCN (a resource qualifier).
		String locale = System.getenv("LOCALE");
		// This is set before Device.setUp and the launch, so every resource the app loads resolves
		// for that locale.
		if (locale != null && !locale.isEmpty()) RuntimeEnvironment.setQualifiers(locale);
		// An SD card, where the update is saved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInServer server = Device.setUp();
		System.out.println("stand-in server: http://localhost:" + server.port() + "/");
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), GameAnalyticsHome.class.getName());
		// Request code -1 means no caller waits for a result. When this activity finishes it
		// leaves the stack empty and the session ends.
		stack.add(new Entry(Robolectric.buildActivity(GameAnalyticsHome.class, launch).setup().windowFocusChanged(true), -1, false));
		// The launch gets one second of real time before the first screen is printed.
		settle(1000);
		print();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Input is read to its end. A failing command is printed and the session goes on with the
		// next line.
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			try {
				if (!command(line)) System.out.println("? unknown command");
				settle(800);
			} catch (Throwable e) {
				// Exceptions thrown through call() arrive wrapped by Method.invoke. The app's own
				// exception is printed instead.
				Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
				System.out.println("! " + cause);
				for (StackTraceElement element : cause.getStackTrace()) {
					// Robolectric, JUnit and JDK frames are dropped so the app's frames stand out.
					if (!element.getClassName().matches("(org\\.robolectric|org\\.junit|java|jdk)\\..*")) System.out.println("!   at " + element);
				}
			}
			print();
		}
		server.stop();
	}

	private boolean command(String line) throws Exception {
		// The limit of 2 keeps inner spaces in the rest of the line. For example, "type nameInput
		// a b" types "a b".
		String[] words = line.split("\\s+", 2);
		String rest = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "engine": {
			String[] parts = rest.split("\\s+", 2);
			// Format is "engine CODE [TEXT]". CODE must parse as an int, and TEXT may hold spaces.
			Cocos2dxMessages.GetMessageFromNativeHandle(Integer.parseInt(parts[0]), parts.length > 1 ? parts[1] : "");
			return true;
		}
		case "call":
			call(rest);
			return true;
		case "tap":
			tap(rest);
			return true;
		case "type": {
			String[] parts = rest.split("\\s+", 2);
			// A target such as 120,340 is a window point, matched against the centers that print
			// shows for each field. Anything else is an id name or a text.
			View view = parts[0].matches("\\d+,\\d+") ? fieldAt(root(), parts[0].split(",")) : find(root(), parts[0]);
			if (!(view instanceof EditText)) throw new IllegalArgumentException("no text field " + parts[0]);
			((EditText) view).setText(parts.length > 1 ? parts[1] : "");
			return true;
		}
		case "tapxy": {
			String[] parts = rest.split("\\s+");
			float x = Float.parseFloat(parts[0]), y = Float.parseFloat(parts[1]);
			View root = root();
			long now = SystemClock.uptimeMillis();
			// DOWN and UP at the same point, 50 ms apart. They go to a shown dialog if there is
			// one (see root()).
			root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
			return true;
		}
		case "back": {
			Dialog dialog = dialog();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			// A shown dialog takes the back key first, as it does on a device.
			if (dialog != null) {
				dialog.dispatchKeyEvent(down);
				dialog.dispatchKeyEvent(up);
			} else {
				top().dispatchKeyEvent(down);
				top().dispatchKeyEvent(up);
			}
			return true;
		}
		case "clip":
			// Another app copies TEXT.
			((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
					.setPrimaryClip(ClipData.newPlainText("text", rest));
			return true;
		case "wait":
			// The argument is in seconds and may have a fraction: 0.5 runs 500 ms.
			settle((long) (Double.parseDouble(rest) * 1000));
			return true;
		case "shop": {
			Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "gts8.shop.cn.MainActivity");
			for (String pair : rest.isEmpty() ? new String[0] : rest.split("\\s+")) {
				int eq = pair.indexOf('=');
				// Only the first '=' splits, so "k=a=b" puts "a=b" under k. A word without '='
				// gives eq -1, and substring throws.
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
			// Started for a result on the host's behalf, so its result is printed rather than
			// delivered to an activity.
			open(intent, 0, true);
			return true;
		}
		case "screen": {
			View root = root();
			// At least 1x1, because createBitmap throws on a zero size before the window is laid
			// out.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Numbered within one session (screen-1.png, screen-2.png, ...) and written to the
			// working directory, overwriting earlier runs.
			String name = "screen-" + (++screens) + ".png";
			try (FileOutputStream out = new FileOutputStream(name)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to " + name);
			return true;
		}
		default:
			return false;
		}
	}

	/** call CLASS.METHOD ARGS: a static method the engine calls, arguments by the method's types. */
	private void call(String text) throws Exception {
		String[] parts = text.split("\\s+", 2);
		int dot = parts[0].lastIndexOf('.');
		String className = parts[0].substring(0, dot), methodName = parts[0].substring(dot + 1);
		// Only what the engine calls: the billing stand-ins' test switches stay out of reach.
		if (!Arrays.asList("ttt", "GTActivity", "GTNetManager").contains(className)) {
			throw new IllegalArgumentException("the engine calls statics of ttt, GTActivity and GTNetManager only");
		}
		// ttt is in the game's package; the other two are under peldelin.AddOn.
		Class<?> cls = Class.forName(className.equals("ttt") ? "gts.td2.am.full.ttt" : "peldelin.AddOn." + className);
		String args = parts.length > 1 ? parts[1] : "";
		// The first static with that name whose parameters the words convert to is called.
		// getDeclaredMethods has no fixed order, so overloads that both convert may be picked
		// either way.
		for (Method method : cls.getDeclaredMethods()) {
			if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())) continue;
			Class<?>[] types = method.getParameterTypes();
			// The last parameter takes the rest of the words. "call X.m 1 a b" for (int, String)
			// passes 1 and "a b".
			String[] values = types.length == 0 ? new String[0] : args.split("\\s+", types.length);
			// Too few words skips this overload. A method with no parameters ignores any words
			// given.
			if (types.length > 0 && values.length != types.length) continue;
			Object[] converted = new Object[types.length];
			try {
				for (int i = 0; i < types.length; i++) converted[i] = convert(types[i], values[i]);
			} catch (NumberFormatException e) {
				// Only number parsing rejects an overload. A type mismatch found by invoke is
				// thrown, and no further overload is tried.
				continue; // another overload takes these arguments
			}
			method.setAccessible(true);
			Object result = method.invoke(null, converted);
			if (method.getReturnType() != void.class) System.out.println("returned: " + result);
			return;
		}
		throw new IllegalArgumentException("no static " + parts[0] + " taking " + args);
	}

	private Object convert(Class<?> type, String value) {
		if (type == int.class) return Integer.parseInt(value);
		if (type == long.class) return Long.parseLong(value);
		// Anything but "true", in any case, gives false, so a boolean parameter never rejects an
		// overload.
		if (type == boolean.class) return Boolean.parseBoolean(value);
		if (type == float.class) return Float.parseFloat(value);
		// A comma list with optional spaces: "1, 2,3" gives {1, 2, 3}.
		if (type == long[].class) {
			String[] items = value.split(",");
			long[] longs = new long[items.length];
			for (int i = 0; i < items.length; i++) longs[i] = Long.parseLong(items[i].trim());
			return longs;
		}
		// These parameters get the foreground activity, whatever the word is. A placeholder word
		// is still needed to make the count match.
		if (type == Activity.class || type == android.content.Context.class) return top();
		// Every other type gets the word as it stands.
		return value;
	}

	/** tap TEXT-or-ID: clicks the view (or list item) with that text or id name. */
	private void tap(String what) {
		View view = find(root(), what);
		if (view == null) throw new IllegalArgumentException("nothing to tap named " + what);
		// A list row takes an item click, which reaches the list's OnItemClickListener; the row's
		// own click would not.
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	/** The text field at X,Y (the shop's fields have no id). */
	private View fieldAt(View view, String[] xy) {
		// Hidden subtrees are skipped, so a field under a hidden view is never found.
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof EditText) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// Coordinates are relative to the window, the same frame that getLocationInWindow and
			// print use.
			int x = Integer.parseInt(xy[0]) - at[0], y = Integer.parseInt(xy[1]) - at[1];
			return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight() ? view : null;
		}
		if (view instanceof ViewGroup) {
			// Children are searched last to first, so where fields overlap the one drawn on top
			// wins.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = fieldAt(((ViewGroup) view).getChildAt(i), xy);
				if (found != null) return found;
			}
		}
		return null;
	}

	private View find(View view, String what) {
		if (view.getVisibility() != View.VISIBLE) return null;
		// A match on the id's entry name comes before a text match. The search is depth first in
		// child order, and the first match wins.
		if (view.getId() != View.NO_ID && view.getId() > 0) {
			try {
				if (view.getResources().getResourceEntryName(view.getId()).equals(what)) return view;
			} catch (RuntimeException e) {
				// an id without a resource name
			}
		}
		// The whole text must match exactly.
		if (view instanceof TextView && what.equals(String.valueOf(((TextView) view).getText()))) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), what);
				if (found != null) return found;
			}
		}
		return null;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).activity();
	}

	private Dialog dialog() {
		// Dismissed dialogs stay in the shadow's list, so the newest dialog still showing is
		// taken.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	/** Where taps and typing go: the dialog on top, or the foreground activity's window. */
	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
	}

	/** Runs the main looper in step with real time while the app works. */
	private void settle(long millis) {
		// Looper time advances 20 ms per step and the thread also sleeps 20 ms. Work on other
		// threads, such as requests to the local server, then gets real time to finish.
		long end = System.currentTimeMillis() + millis;
		do {
			// The loop always runs at least one step, even for "wait 0".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			osStep();
			frame();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without reporting it.
				return;
			}
		} while (System.currentTimeMillis() < end && !stack.isEmpty());
	}

	private Bitmap frameBitmap;

	/** The display's part: draws the foreground window each step (the shop's screens advance frame by frame in onDraw). */
	private void frame() {
		// A finishing activity is not drawn; osStep removes it.
		if (stack.isEmpty() || top().isFinishing()) return;
		View root = top().getWindow().getDecorView();
		if (root.getWidth() <= 0 || root.getHeight() <= 0) return;
		// One bitmap is reused until the window size changes.
		if (frameBitmap == null || frameBitmap.getWidth() != root.getWidth() || frameBitmap.getHeight() != root.getHeight()) {
			frameBitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		}
		root.draw(new Canvas(frameBitmap));
		if (layoutRequested(root)) {
			// Views the shop adds while it draws ask for a layout that no traversal makes here.
			forceLayout(root);
			root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
			root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		}
	}

	private static void forceLayout(View view) {
		// Every view is marked, so the measure and layout below reach the whole tree and not only
		// the views that asked for a layout.
		view.forceLayout();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) forceLayout(((ViewGroup) view).getChildAt(i));
		}
	}

	private static boolean layoutRequested(View view) {
		if (view.isLayoutRequested()) return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (layoutRequested(((ViewGroup) view).getChildAt(i))) return true;
			}
		}
		return false;
	}

	/** The OS's part: starts what the app started, finishes and hands back results. */
	private void osStep() {
		if (stack.isEmpty()) return;
		ShadowActivity.IntentForResult started;
		// All starts the foreground activity made since the last step are handled. Only this
		// package's activities are opened. Others, including intents with no component, are only
		// printed.
		while ((started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			Intent intent = started.intent;
			if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				open(intent, started.requestCode, false);
			} else {
				System.out.println("started: " + describe(intent));
			}
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				System.out.println("service started: " + cls.getName());
				// Each service gets create and one start command (flags 0, start id 1). Its
				// controller is not kept, so nothing destroys it later.
				Robolectric.buildService(cls, service).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				System.out.println("no service " + service);
			}
		}
		// The walk runs top down, so removing entry i leaves lower indices in place and several
		// finished activities can go in one step.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			if (!entry.activity().isFinishing()) continue;
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			ShadowActivity finished = shadowOf(entry.activity());
			entry.controller.pause().stop().destroy();
			System.out.println("finished: " + entry.activity().getClass().getName());
			// Only activities started for a result hand one back.
			if (entry.requestCode >= 0) {
				Intent data = finished.getResultIntent();
				// The shop's host caller and the bottom activity have no activity below to receive
				// the result, so it is printed. stack.get(i - 1) is still the one below, since
				// removal shifts only higher entries.
				if (entry.forHost || i == 0) {
					System.out.println("result: " + finished.getResultCode() + (data == null ? "" : " " + describe(data)));
				} else {
					shadowOf(stack.get(i - 1).activity()).callOnActivityResult(entry.requestCode, finished.getResultCode(), data);
				}
			}
			// The activity below is resumed only when the finished one was in front.
			if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).controller.resume();
		}
		// Printed once: after this, osStep returns at its first line.
		if (stack.isEmpty()) System.out.println("the game has ended");
	}

	private void open(Intent intent, int requestCode, boolean forHost) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The current top is paused before the new activity is set up, as the OS does.
			if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
			stack.add(new Entry(Robolectric.buildActivity(cls, intent).setup(), requestCode, forHost));
		} catch (ClassNotFoundException e) {
			// An unknown class is printed and the stack stays as it was.
			System.out.println("no activity " + intent.getComponent());
		}
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(intent.toString());
		if (intent.getExtras() != null) {
			for (String key : intent.getExtras().keySet()) {
				text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return text.toString();
	}

	/** Prints the foreground activity, its texts and buttons, a shown dialog, the last toast and the engine's calls. */
	private void print() {
		if (stack.isEmpty()) return;
		System.out.println("activity: " + top().getClass().getName());
		List<String> lines = new ArrayList<String>();
		texts(top().getWindow().getDecorView(), lines);
		for (String line : lines) System.out.println("  " + line);
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("dialog: " + dialog.getClass().getSimpleName());
			if (dialog instanceof AlertDialog) {
				ShadowAlertDialog alert = shadowOf((AlertDialog) dialog);
				// Items are shown only for list alerts.
				if (((AlertDialog) dialog).getListView() != null && alert.getItems() != null) System.out.println("  items: " + Arrays.toString(alert.getItems()));
			}
			lines.clear();
			texts(dialog.getWindow().getDecorView(), lines);
			for (String line : lines) System.out.println("  " + line);
		}
		Toast toast = ShadowToast.getLatestToast();
		// The shop shows one Toast object again and again: each show counts.
		if (toast != null && (toast != lastToast || ShadowToast.shownToastCount() != toastsShown)) {
			lastToast = toast;
			toastsShown = ShadowToast.shownToastCount();
			String text = ShadowToast.getTextOfLatestToast();
			// A toast with a custom view has no text of its own, so the texts in its view are
			// joined with spaces.
			if (text == null && toast.getView() != null) {
				List<String> viewTexts = new ArrayList<String>();
				texts(toast.getView(), viewTexts);
				text = String.join(" ", viewTexts);
			}
			System.out.println("toast: " + text);
		}
		String engine = EngineStandIn.drain();
		// (?m)^ matches at every line start, so each received line is indented by two spaces.
		if (!engine.isEmpty()) System.out.print("engine received:\n" + engine.replaceAll("(?m)^", "  "));
	}

	private static void texts(View view, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE) return;
		String id = "";
		// Only positive ids are looked up. A missing entry name leaves the tag without an id.
		if (view.getId() > 0) {
			try {
				id = " #" + view.getResources().getResourceEntryName(view.getId());
			} catch (RuntimeException e) {
				id = "";
			}
		}
		if (view instanceof EditText) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// A field shows its center in window pixels: the X,Y that "type" takes.
			lines.add("[edit" + id + " at " + (at[0] + view.getWidth() / 2) + "," + (at[1] + view.getHeight() / 2) + "] " + ((EditText) view).getText());
		} else if (view instanceof Button) {
			lines.add("[button" + id + "] " + ((Button) view).getText());
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are listed only if clickable, which keeps blank labels out.
			if (text.length() > 0 || view.isClickable() || view.hasOnClickListeners()) {
				// Only a click listener earns the [button] tag; being clickable alone does not.
				lines.add((view.hasOnClickListeners() ? "[button" + id + "] " : "") + text);
			}
		} else if (!(view instanceof ViewGroup) && view.getClass().getName().startsWith("gts8")) {
			lines.add("[drawn " + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + "]");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), lines);
		}
	}
}
