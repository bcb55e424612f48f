package com.cyvifen.android.vpn;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A singleton created when the class loads. The constructor registers right away, so the first
 * access starts registration.
 */
public class GcmRegistrar {

	private static GcmRegistrar instance = new GcmRegistrar();

	GoogleCloudMessaging gcmInstance;
	static String registrationId;

	AtomicInteger requestCounter = new AtomicInteger();

	public static GcmRegistrar getInstance() {
		return instance;
	}

	private GcmRegistrar() {
		register();
	}

	@SuppressWarnings("boxing")
	final void register() {
		try {

			if (isPlayServicesAvailable()) {
				gcmInstance = GoogleCloudMessaging
						.getInstance(CyviFenApplication.instance);
				registrationId = getStoredRegistrationId();
				// Registers again when nothing is stored or the stored id was saved under another
				// versionCode.
				if (registrationId.length() == 0) {
					registerInBackground();
				}
			} else {
				VpnLoop.logDebug("gcm:No valid Google Play Services APK found");
			}
		} catch (Exception ex) { // NOPMD
		}
	}

	private boolean isPlayServicesAvailable() {
		try {
			return GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(CyviFenApplication.instance) == ConnectionResult.SUCCESS;
		} catch (Exception e) {
		}
		// Reached only when the availability check throws; registration is then attempted anyway.
		return true;
	}

	private String getStoredRegistrationId() {
		String result = "";
		try {
			result = CyviFenApplication.prefs.getString("registration_id", "");
			if (result.length() == 0)
				return "";
			// a stored registration is only used by the app version that saved it
			int registeredVersion = CyviFenApplication.prefs.getInt(
					"registration_id_app_version", 0);
			// Compares against DeviceInfo.versionCode, so that field must be set before this runs,
			// or 0 is used.
			if (registeredVersion != DeviceInfo.versionCode) {
				return "";
			}

		} catch (Exception e) {
		}
		return result;
	}

	private void registerInBackground() {

		GcmRegisterThread regThread = new GcmRegisterThread(this,
				"register gcm in background");
		regThread.start();

	}

	/**
	 * Saves the id only after the server answers pcr=1. With no answer or any other value,
	 * registration is retried after one hour.
	 */
	static void sendRegistrationToServer() {
		NetRequest request = new NetRequest(
				Objects.requireNonNull(CyviFenApplication.settingsStore), "trf", registrationId);
		PrimaryServerClient.sendRequestWithRetries(request);
		if (request.ready) {
			String pcr = PrimaryServerClient.findParam("pcr",
					request.publicFields);
			if (pcr.length() > 0 && pcr.equals("1")) {
				CyviFenApplication.prefsEditor.putString("registration_id",
						registrationId);

				CyviFenApplication.prefsEditor.putInt(
						"registration_id_app_version", DeviceInfo.versionCode);
				CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
				return;
			}
		}
		VpnLoop.logDebug("gcm:cannot send regid to server");
		Timer timer = new Timer();
		ReregisterTask task = new ReregisterTask();
		// 1 * 60 * 60 * 1000 ms = 3,600,000 ms, which is one hour. The long literal keeps the
		// product in long arithmetic.
		timer.schedule(task, 1L * 60 * 60 * 1000);
	}
}
