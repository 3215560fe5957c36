package gts.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import standin.server.Servers;
import standin.server.StandInServer;

/**
 * The device the game runs on, as the start command and the tests set it up: OpenGL ES 2.0,
 * a SIM with a device id and operator, the manifest's permissions granted, and the stand-in
 * server on loopback (the JVM's HTTP proxy points the app's addresses at it).
 */
public class Device {

	public static final String IMEI = "860000000000001";

	/**
	 * Call before any activity is built, since the app reads these values as it starts. Returns
	 * the running server, which the caller must stop.
	 */
	public static StandInServer setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// READ_PRIVILEGED_PHONE_STATE has no public constant in the SDK, so it is granted by name.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				"android.permission.READ_PRIVILEGED_PHONE_STATE", Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConfigurationInfo gles = new ConfigurationInfo();
		// The major version is in the upper 16 bits and the minor in the lower, so 0x20000 means
		// 2.0.
		gles.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId(IMEI);
		shadowOf(telephony).setSimOperator("46001");
		shadowOf(telephony).setSubscriberId("460010000000001");
		return Servers.startAll();
	}
}
