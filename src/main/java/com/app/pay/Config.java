/*
 * Holds the payment SDK's shared constants (file names, folder names, action names, operator
 * codes, reminder time and timings) and static helpers. versionCompare orders dotted version
 * strings. checkMd5 checks a file's digest against an encrypted digest read through
 * ThemeXmlParser. The JSON helpers put and get values without throwing, and CrashCapturer relies
 * on them to build its crash record.
 */
package com.app.pay;

import android.content.Context;
import android.text.TextUtils;

import com.app.pay.util.MD5;
import com.app.pay.util.PBAESUtils;
import com.app.pay.xml.ThemeXmlParser;

import java.io.File;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class Config {
	public static final String SDK_VERSION = "2.1.2";

	public static final String CHANNEL_RESTRICT_CONFIG = "ch_restrict.xml";
	public static final String ITEM_MAPPER = "ItemMapper.xml";
	public static final String ITEM_MAPPER_LITE = "payinfo_lite.xml";
	public static final String PLUGINS = "plugins.xml";
	public static final String ROOT_FOLDER = "Android/data/com.app.pay/";
	public static final String LOG_DIR = "log/";
	public static final String DATA_DIR = "data/";
	public static final String DB_DIR = "db/";
	public static final String LAYOUT_DIR = "layout/";

	public static final int MEMORY_LOG_FILE_MAX_SIZE = 1024 * 100; // 100k

	public static final String DATABASE_NAME = "apppay";
	
	public static final String ACTION_GET_ACTIVATE_MONTHLY = "get_activate_monthly";
	public static final String ACTION_INIT_SDK = "init_sdk";
	public static final String ACTION_DO_PAYMENT = "do_payment";
	public static final String ACTION_ENTER_GAME = "enter_game";
	public static final String ACTION_EXIT_GAME = "exit_game";
	
	public static final double PAYMENT_SUM = 30;
	public static final String OPERATOR_ONLINE = "000000"; // 线上环境的运营商代码
	public static final String OPERATOR_DEBUG = "99999"; // 测试环境的运营商代码

	public static final int NOTIFY_HOUR = 12; // 提醒的时钟时
	public static final int NOTIFY_MINUTE = 0; // 提醒的时钟分
	public static final int NOTIFY_SECOND = 0; // 提醒的时钟秒

	public static final int APP_WAITING_INTERVAL = 1000 * 60 * 2; // 2分钟

	/**
	 * @param newString
	 * @param oldString
	 * @return -1：newString<oldString，0：newString=oldString，1：newString>oldString，-2：（有一个或两个为空）
	 */
	public static int versionCompare(String newString, String oldString) {
		// An empty or null argument on either side returns -2 before any parsing.
		if (TextUtils.isEmpty(newString) || TextUtils.isEmpty(oldString)) {
			return -2;
		}
		StringTokenizer newToken = new StringTokenizer(newString, ".");
		int newnum = newToken.countTokens();
		String newStr[] = new String[newnum];
		int i = 0;
		while (newToken.hasMoreTokens()) {
			newStr[i++] = newToken.nextToken();
		}
		StringTokenizer oldToken = new StringTokenizer(oldString, ".");
		int oldnum = oldToken.countTokens();
		String oldStr[] = new String[oldnum];
		i = 0;
		while (oldToken.hasMoreTokens()) {
			oldStr[i++] = oldToken.nextToken();
		}

		// The loop runs to the longer token count, so a part missing from the shorter version
		// counts as 0: "1.2" vs "1.2.0" indexes past newStr at k=2, the exception is swallowed,
		// both sides are 0, and the result is 0.
		for (int k = 0; k < (newnum >= oldnum ? newnum : oldnum); k++) {
			int newNum = 0;
			int oldNum = 0;
			try {
				// A non-numeric part also stays 0, so "1.a" equals "1.0". Parts compare as
				// numbers, not text: "1.2" vs "1.10" compares 2 with 10 and returns -1.
				newNum = Integer.valueOf(newStr[k]);
			} catch (Exception e) {
			}
			try {
				oldNum = Integer.valueOf(oldStr[k]);
			} catch (Exception e) {
			}
			if (newNum > oldNum) {
				return 1;
			} else if (newNum < oldNum) {
				return -1;
			}
		}
		return 0;
	}

	// /////////////////////逻辑判断结点///////////////////////////////

	// return false lite lib md5 fail
	public static boolean checkMd5(Context context, File f) {
		String md5 = null;
		try {
			// If hashing fails, md5 stays null and the method returns false.
			md5 = MD5.getFileMD5(f);
		} catch (Exception e) {
		}
		ThemeXmlParser parser = new ThemeXmlParser(context);
		String md5Check = null;
		try {
			// A decrypt failure leaves md5Check null, so the comparison fails.
			md5Check = PBAESUtils.decrypt("YOUR_AES_PASSWORD",
					parser.getMd5());
		} catch (Exception e) {
		}
		// Returns true only when the file was hashed and its digest matches the decrypted value
		// exactly, case included.
		return md5 != null && md5.equals(md5Check);
	}

	public static void putJsonDataSafed(JSONObject jo, String key, Object value) {
		try {
			if (value != null) {
				jo.put(key, value);
			} else {
				jo.put(key, "");
			}
		} catch (Exception e) {
			// Errors from put are logged and dropped, so callers never see an exception, though
			// the key may then be absent.
			LogTag.verbose("putJsonDataSafed error: " + e);
		}
	}

	public static String getJsonDataSafed(JSONObject jo, String key) {
		String jString = "";
		try {
			// A missing key and a JSON null both yield "". Any other value goes through getString,
			// so a number comes back as its text.
			if (jo.has(key) && !jo.isNull(key)) {
				jString = jo.getString(key);
			}
		} catch (Exception e) {
			LogTag.verbose("getJsonDataSafed error: " + e);
		}
		return jString;
	}

}
