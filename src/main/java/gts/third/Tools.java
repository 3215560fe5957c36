package gts.third;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging and toast helpers shared by the game's Java side.
 */
public class Tools {

	/**
	 * Logs at info level. GTLOGE and e() both write the message at error level.
	 */
	public static void GTLOG(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void GTLOGE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * Shows for the short duration. Call it on a thread with a Looper, such as the UI thread.
	 */
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
