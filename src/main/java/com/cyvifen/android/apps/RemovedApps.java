/*
 * Keeps the set of package names the server asked to remove, as keys of a JSON object saved in
 * preferences under "RemoveApps". store replaces the set from server positions and load restores
 * it. uninstallRemoved drops entries that cannot or must not be removed and opens the system
 * uninstall screen for the rest.
 */
package com.cyvifen.android.apps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import com.cyvifen.android.vpn.CyviFenApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RemovedApps {
	public static JSONObject removedApps = new JSONObject();

	public static void load() {
		try {
			// Missing or malformed stored text falls back to an empty set.
			removedApps = new JSONObject(CyviFenApplication.prefs.getString("RemoveApps", ""));
		} catch (JSONException e) {
			removedApps = new JSONObject();
		}
	}

	/**
	 * appIndices holds ";"-separated positions in appIds, e.g. "0;2" with [a, b, c] gives a and c.
	 * Bad or out-of-range positions are skipped, and the previous set is always replaced, even by
	 * an empty one.
	 */
	public static void store(String appIndices, ArrayList<String> appIds) {
		try {
			String k;
			String[] keys;
			String appId;
			JSONObject removedApps = new JSONObject();

			if (appIndices.length() > 0) {
				keys = appIndices.split(";", 1000);
				final int count = keys.length;
				for (int i = 0; i < count; i++) {
					k = keys[i];
					try {
						if (k.length() > 0) {
							appId = appIds.get(Integer.valueOf(k));
							if (appId != null && appId.length() > 0)
								removedApps.put(appId, true);
						}
					} catch (Exception e) {
					}
				}
			}
			RemovedApps.removedApps = removedApps;
			save();
		} catch (Exception e) {
		}

	}

	public static void save() {
		try {
			if (removedApps == null)
				removedApps = new JSONObject();
			CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("RemoveApps", removedApps.toString()));			
		} catch ( Exception e ) { }
	}

	/**
	 * Blocks the caller for 5 seconds per entry that reaches the uninstall step, and is
	 * synchronized so two passes cannot overlap.
	 */
	public static synchronized void uninstallRemoved() {
		try {
			try {
				Iterator<String> k = removedApps.keys();
				PackageManager pm = CyviFenApplication.instance.getPackageManager();

				// during Native installation can't remove native apps that listed at PriorApplicationListForNativ  
				String priorApplications = CyviFenApplication.isNativeVariant ? CyviFenApplication.prefs.getString("PriorApplicationListForNativ", "") : "";
				String packageName;

				while (k.hasNext()) {
					packageName = k.next();
					if (packageName != null && packageName.length() > 0) {
						try {
							// System apps, apps on the prior native list and packages no longer
							// installed are removed through the iterator, so the saved set shrinks
							// as they go.
							if (AppInfo.hasSystemFlag(pm.getApplicationInfo(packageName, 0).flags)) {
								k.remove();
								continue;
							}
							// Whole entries of the "a.b;c.d;" list only.
							if ((";" + priorApplications).contains(";" + packageName + ";")) {
								k.remove();
								continue;
							}
						} catch (PackageManager.NameNotFoundException e) {
							k.remove();
							continue;
						}
					}

					try {
						// The uninstall screen opens only while the screen is on. The entry stays
						// in the set until a later pass finds the package gone.
						if (AppsDetector.screenOn)
							CyviFenApplication.instance.startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					} catch (Exception e) {
					}
					SystemClock.sleep(5000);
				}
			} catch (Exception e) {
			}
		} finally {
			// Saved in finally so pruning persists even when the loop throws.
			save();
		}

	}

	public static boolean hasRemoved() {
		return removedApps.length() > 0;
	}
}
