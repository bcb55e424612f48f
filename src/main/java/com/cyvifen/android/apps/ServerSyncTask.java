/*
 * Fetches the server's per-app rules for a list of packages and applies them to the AppKeys owner.
 * run sends the names as one ";" list in an "apps" request for owner.target. It then reads each
 * reply parameter in turn, mostly skipping absent or empty ones; order matters where ranks are
 * cleared before new ones are applied. It ends by having the owner update its state and restart.
 * Without a ready reply only the requested list changes, and exceptions are swallowed.
 */
package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.CommandHandler;
import com.cyvifen.android.vpn.LogSender;
import com.cyvifen.android.vpn.NetRequest;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NsVpnClient;
import com.cyvifen.android.vpn.NsVpnService;
import com.cyvifen.android.vpn.PrimaryServerClient;
import com.cyvifen.android.vpn.ProfileSettings;
import com.cyvifen.android.vpn.SafeMode;
import com.cyvifen.android.vpn.UserNotification;
import com.cyvifen.android.vpn.VpnLoop;

import java.util.ArrayList;
import java.util.Objects;

public class ServerSyncTask implements Runnable {
	private AppKeys owner;

	public ArrayList<String> packageNames;
	public NetRequest response;

	public ServerSyncTask(ArrayList<String> packageNames_, AppKeys owner_) {
		packageNames = packageNames_;
		owner = owner_;
	}

	@Override
	public synchronized void run() {
			try {

			if (owner == null) return;
			AppKeys.requestedPackages = "";
			// Joined without a trailing separator, e.g. [a, b] gives "a;b" and an empty list gives
			// "".
			for (String packageName : packageNames)
				AppKeys.requestedPackages += packageName + ';';
			if (AppKeys.requestedPackages.length() > 0) AppKeys.requestedPackages = AppKeys.requestedPackages.substring(0, AppKeys.requestedPackages.length() - 1);

			response = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "apps", owner.target);
			PrimaryServerClient.sendRequestWithRetries(response);

			if (response.ready) {

				CommandHandler.lastArg = "";

				String s;
				String[] params;
				int i;

				s = PrimaryServerClient.findParam("active", response.publicFields);
				if (s.length() > 0) owner.limits.active = s.equals("1");

				s = PrimaryServerClient.findParam("smp", response.publicFields);
				if (s.length() > 0) SafeMode.setSafeMode(s.equals("1"));

				s = PrimaryServerClient.findParam("day_time_limit", response.publicFields);
				// Minutes become milliseconds, e.g. "90" gives 5,400,000. "0" means no limit,
				// stored as 1,000,000,000 ms, and a non-number keeps the old value.
				if (s.length() > 0)
					if (s.equals("0"))	
						owner.limits.dayLimitMs = 1000000000; // almost infinite
					else
						try { owner.limits.dayLimitMs = Long.valueOf(s) * 60 * 1000; } // min. to mSec.
						catch (NumberFormatException e) { }

				s = PrimaryServerClient.findParam("week_time_limit", response.publicFields);
				if (s.length() > 0)
					if (s.equals("0"))
						owner.limits.weekLimitMs = 1000000000; // almost infinite
					else
						try { owner.limits.weekLimitMs = Long.valueOf(s) * 60 * 1000; } // min. to mSec.
						catch (NumberFormatException e) { }

				s = PrimaryServerClient.findParam("is_active_protection", response.publicFields);
				if (s.length() > 0) {
					// Any value other than "0" turns protection on; turning it off also disables
					// the owner's limits.
					ProfileSettings.activeProtection = !s.equals("0");
					if (!ProfileSettings.activeProtection)
						owner.limits.active = false;
					if (CyviFenApplication.isIceCreamSandwich)	NsVpnService.refreshProtection();
				}

				s = PrimaryServerClient.findParam("block_untrusted_apps", response.publicFields);
				if (s.length() > 0)
					try {
						ProfileSettings.blockUntrustedApps = Integer.valueOf(s);			
					} catch (NumberFormatException e) {
						ProfileSettings.blockUntrustedApps = 0;
					}				

				s = PrimaryServerClient.findParam("packages_data", response.publicFields);
				if (s.length() > 0) {
					params = s.split(";", 10000);
					// Entry i belongs to packageNames entry i, so both must be the same length.
					// Each entry's first digit is the filter level and its second character is
					// inverted: "20" gives update(2, "1") and "11" gives update(1, "0").
					if (params.length > 0 &&
							params.length == packageNames.size()) {
						for (i = 0; i < params.length; i++)
							try {
								owner.apps.get(packageNames.get(i)).update(
										Integer.valueOf(params[i].substring(0, 1)),
										params[i].substring(1, 2).equals("0") ?	"1" : "0");
							} catch (Exception e) {
							}

						owner.controller.appList.update(owner.apps);
						UserNotification.getInstance().removeAllowedEntries(owner.apps);

						owner.lastSyncTime = System.currentTimeMillis();
					}
					else
						VpnLoop.logMessage(true, "got non equal number on packages update permissions: sent-" + packageNames.size() + ",receiced-" + params.length);
					
					// App rules are refreshed and a restart flagged even when the counts did not
					// match.
					NsVpnService.refreshAppRules();
					VpnLoop.restartNeeded = true;
					
				}

				s = PrimaryServerClient.findParam("replace_apps", response.publicFields);
				if (s.length() > 0) {					
					String[] vals;
					// Old replacements are cleared first. Each "id,..." item whose id is an
					// integer is stored under that id; others are dropped.
					owner.replacements.clear();
					params = s.split(";", 10000);
					for (String item : params) {
						vals = item.split(",", 10000);
						if (vals.length >= 2)
							try {
								owner.replacements.put(Integer.valueOf(vals[0]), new AppInfo2(vals));
							} catch (NumberFormatException e) { }
					}
				}

				if (owner.target.equals("self")) {
					// Unlike the other parameters, an empty value is applied here, replacing the
					// removal set with an empty one.
					s = PrimaryServerClient.findParamOrNull("remove_apps", response.publicFields);
					if (s != null)
						RemovedApps.store(s, packageNames);
				}

				// Ranks are cleared only when the request covered every known app. This runs
				// before replace_index, so apps it doesn't list stay at -1.
				if (packageNames.size() == owner.apps.size())
					for (AppInfo appInfo : owner.apps.values())
						appInfo.rank = -1;

				if (!CyviFenApplication.isIceCreamSandwich)
					owner.checkApps();

				s = PrimaryServerClient.findParam("replace_index", response.publicFields);				
				if (s.length() > 0) {					
					String[] vals;
					params = s.split(";", 10000);
					for (String item : params) {
						vals = item.split(",", 10000);
						if (vals.length >= 2)
							try {
								// Each "position,rank" item indexes packageNames, not the owner's
								// map.
								owner.apps.get(packageNames.get(Integer.valueOf(vals[0]))).setRank(Integer.valueOf(vals[1]));							
							} catch ( Exception e ) { }				
					}
				}

				s = PrimaryServerClient.findParam("tt", response.publicFields);
				// Only a full week of 288 five-minute slots per day, 2016 characters, is accepted.
				if (s.length() > 0 && s.length() == 288 * 7) {
					owner.timetable.setFromString(s, true);
					owner.timetable.updateSlot();
					if (AppKeys.timeTableType == 0 || AppKeys.timeTableType == 1)
						UserNotification.getInstance().removeTimeTableEntries();
				}

				s = PrimaryServerClient.findParam("tester", response.publicFields);
				if (s.length() > 0) {
					boolean tester = false;
					// "2" makes this device a tester with the VPN flow and its higher log limit,
					// and "1" a tester without it. Any other value makes it a non-tester.
					if (s.equals("2")) {
						tester = true;
						NsVpnClient.vpnFlowStarted = true;
						LogSender.limit = LogSender.maxPerMinuteVpn;
					} else if (s.equals("1")) {
						tester = true;
						NsVpnClient.vpnFlowStarted = false;
						LogSender.limit = LogSender.maxPerMinute;
					} else {
						NsVpnClient.vpnFlowStarted = false;
						LogSender.limit = LogSender.maxPerMinute;
					}	
					
					ProfileSettings.amTester = tester;
					CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("AmTester", tester));
				}

				owner.updateState(false);
				owner.restart(true, "");
			}
			} catch ( Exception e ) {

			}
	}

}
