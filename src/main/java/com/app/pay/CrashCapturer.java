/*
 * Installs a process-wide uncaught-exception handler that writes a JSON crash record to a file. It
 * then either ends an Activity-hosted process or passes the crash to the handler that was the
 * default before it. init must run first, because it stores the context used for the log folder.
 * The PayInterface overload also stores the source of app details. A record holds the exception
 * text with at most 20 stack frames, the SDK version, the crash time in milliseconds and, when a
 * PayInterface was given, the app id, channel, version and province.
 */
package com.app.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.app.pay.framework.PayInterface;
import com.app.pay.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CrashCapturer implements Thread.UncaughtExceptionHandler {
	private static final CrashCapturer instance = new CrashCapturer();
	/**
	 * This is read when the class loads, before init installs this instance as the default, so it
	 * holds the earlier handler, or null, to chain to.
	 */
	private final static Thread.UncaughtExceptionHandler sDefaultHandler = Thread
			.getDefaultUncaughtExceptionHandler();
	private final static int MAX_LOG_SIZE = 20;
	private Context mContext;
	private PayInterface ccInc;

	public static CrashCapturer getInstance() {
		return instance;
	}

	/**
	 * Use this overload to get the appinfo block in crash records; init(Context) alone leaves
	 * ccInc null.
	 */
	public void init(PayInterface ccInc) {
		this.ccInc = ccInc;
		init(ccInc.getActivity());
	}

	public void init(Context context) {
		mContext = context;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogTag.error("uncaughtException()", ex);
		// Falls back to the previous default handler when the crash could not be written or the
		// context is not an Activity (a service or the application); otherwise the process is
		// ended here.
		if (!handleException(ex) && null != sDefaultHandler) {
			sDefaultHandler.uncaughtException(thread, ex);
		} else {
			if (!(mContext instanceof PayService)
					&& mContext instanceof Activity) {
				Process.killProcess(Process.myPid());
				System.exit(0);
			} else if (null != sDefaultHandler) {
				sDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}

	/**
	 * Returns false for a null throwable or a failed write, and uncaughtException then hands the
	 * crash to the earlier handler.
	 */
	private boolean handleException(Throwable ex) {
		if (null == ex) {
			return false;
		}
		try {
			saveCrashInfo2File(ex);
		} catch (Exception e) {
			LogTag.verbose("saveCrashInfo2File error: " + e);
			return false;
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	private void saveCrashInfo2File(Throwable ex) throws Exception {

		JSONObject jObj = new JSONObject();
		StringBuffer sb = new StringBuffer();

		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		try {
			printWriter.println(ex.toString());
			int frameCount = 0;
			for (StackTraceElement e : ex.getStackTrace()) {
				// The pre-increment breaks on the 21st frame, so frames 1 to 20 are written; the
				// cause chain is not written.
				if (++frameCount > MAX_LOG_SIZE) {
					break;
				}
				printWriter.println(e.toString());
			}
			printWriter.flush();
			sb.append(writer.toString());
			Config.putJsonDataSafed(jObj, "exception", sb);
		} finally {
			printWriter.close();
			writer.close();

		}
		Config.putJsonDataSafed(jObj, "sdkversion", Config.SDK_VERSION);
		long timestamp = System.currentTimeMillis();
		String time;
		synchronized (formatter) {
			time = formatter.format(new Date());
		}
		Config.putJsonDataSafed(jObj, "crashtime", String.valueOf(timestamp));

		// app info
		if (null != ccInc) {
			JSONObject jo = new JSONObject();
			IAppInfo appInfo = ccInc.getAppInfo();
			Config.putJsonDataSafed(jo, "app_id", appInfo.getAppId());
			Config.putJsonDataSafed(jo, "app_channel", appInfo.getAppChannel());
			Config.putJsonDataSafed(jo, "app_version", appInfo.getAppVersion());

			Config.putJsonDataSafed(jo, "province", appInfo.getProvince());
			// appinfo is stored as the text of the inner object, not as a nested JSON object.
			Config.putJsonDataSafed(jObj, "appinfo", jo.toString());
		}

		// The name joins the formatted local time with the millisecond stamp; the two come from
		// separate clock reads.
		String fileName = "crash-" + time + "-" + timestamp;
		FileUtil fu = new FileUtil(mContext, Config.LOG_DIR);
		File file = fu.getFile(fileName, true);

		FileOutputStream fos = new FileOutputStream(file);
		try {
			fos.write(jObj.toString().getBytes());
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * SimpleDateFormat is not thread-safe; this one instance is shared by every crashing thread,
	 * so it is only used under its own lock.
	 */
	private final DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");
}
