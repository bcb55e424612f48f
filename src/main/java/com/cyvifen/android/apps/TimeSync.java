/*
 * Keeps the app's own notion of current time and local time zone. syncFromPrimary takes a
 * timestamp from the primary server and derives two offsets. One is against the monotonic elapsed
 * clock, used once synced; the other is against the wall clock as a fallback, and getNow picks
 * between them. syncTime looks up the zone for the device's location from two external services,
 * falling back to the system zone. getCalendar serves a two-second cached Calendar in that zone.
 */
package com.cyvifen.android.apps;

import android.os.SystemClock;

import com.cyvifen.android.http.HttpFetcher;
import com.cyvifen.android.vpn.LocationTracker;
import com.cyvifen.android.vpn.NetRequest;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.PrimaryServerClient;
import com.cyvifen.android.vpn.VpnLoop;

import java.net.URL;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

public class TimeSync {
	public static long calendarTime = 0;
	public static Calendar cachedCalendar;
	private static long baseOffset = 0;
	public static boolean synced;
	private static long diffTime = 0;
	private static long offsetMs = 0;
	public static boolean externalOffset = false;
	public static TimeZone timeZone = null;
	public static String timeZoneId = "";

	/**
	 * Once called, getNow uses the elapsed-clock base instead of the wall clock.
	 */
	public static void setBaseOffset(long val) { baseOffset = val; synced = true; }
	
	public static void setDiffTime(long externalTime, long localTime) { 
		diffTime = externalTime - localTime; 
		CyviFenApplication.prefsEditor.putLong("DiffTimes", diffTime);
	}

	public static void setOffset(long val) { offsetMs = val; }

	public static void setTimeZone(String tz, long time) {
		timeZoneId = tz;
		timeZone = TimeZone.getTimeZone(timeZoneId);
		// The offset is taken at the given time, so it reflects any daylight saving in force then.
		setOffset(timeZone.getOffset(time));
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putString("TimeZoneId", timeZoneId).putLong("GmtOffset", offsetMs));
		PrimaryServerClient.scheduleDeviceParamsUpdate(timeZoneId);
	}

	public static boolean isSynced() { return synced; }

	public static boolean fetchTimeZone(URL url, String urlPart, String paramName, long time) {

		final String s = new HttpFetcher().fetch(url);
		if (s.contains("<status>OK</status>")) {
			String zone;
			// The reply is cut at "<" into at most 30 pieces. A piece like "zoneName>Area/City"
			// yields the text after the name and ">": with paramName "zoneName" (8 chars) the cut
			// starts at 9. A value without "/" is passed over.
			final String[] pairs = s.split("<", 30);
			final int l = paramName.length() + 1;
			final int count = pairs.length;
			for (int i = 0; i < count; i++)
				if (pairs[i].startsWith(paramName)) {		
					zone = pairs[i].substring(l);
					if (zone.length() > 0 && zone.contains("/")) {
						VpnLoop.logDebug("got new timezone from " + urlPart + ": " + zone);
						externalOffset = true;
						CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("GmtOffsetIsExternal", externalOffset));
						setTimeZone(zone, time);
						return true;
					}
				}
			VpnLoop.logDebug("cannot get timezone from " + urlPart);
		} else
			PrimaryServerClient.sendLog("got strange timezone answer from " + urlPart + ":" + s);
		
		return false;
	}
	
	public static void syncFromPrimary() {
		try {
		final NetRequest r = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "time");
		PrimaryServerClient.sendRequestWithRetries(r);
		if (r.ready) { 
			final String ts = PrimaryServerClient.findParam("timestamp", r.publicFields);				
			if (ts.length() > 0) {
				// Seconds become milliseconds. Server time 1,000,000 s with elapsed 3,600,000 ms
				// gives a base offset of 996,400,000 ms, so getBaseTime follows server time even
				// if the wall clock is changed.
				final long serverTime = Long.valueOf(ts) * 1000;
				final long localTime = SystemClock.elapsedRealtime();			    		
				final long diffTime = serverTime - localTime;
				final long wallClockTime = System.currentTimeMillis();
				setBaseOffset(diffTime);
				setDiffTime(serverTime, wallClockTime);
				return;
			}
		}
		PrimaryServerClient.sendLog("cannot get external time from primary");
		} catch ( NumberFormatException e ) {
			PrimaryServerClient.sendLog("NumberFormatException-cannot get external time from primary");
		}
	}
	
	public static void adjustDiffTime(long diff) {
		diffTime += diff;
		CyviFenApplication.prefsEditor.putLong("DiffTimes", diffTime);
	}
	
	public static void setTimeZoneFromSystem(long time) {
		try {
			final String s = Calendar.getInstance().getTimeZone().getID();
			if (s.length() > 0)
				setTimeZone(s, time);
		} catch ( Exception e ) { }
	}

	public static synchronized boolean syncTime() {
		boolean success = false;
		long now = 0;
		try {

			now = getNow();

			if (LocationTracker.locationText == "0.0,0.0") {
				VpnLoop.logDebug("cannot get timestamp from external api because location is unknown");
				return false;
			}

			if (fetchTimezoneDb(now)) {
				success = true;
				return true;
			}

			if (fetchGoogleTimeZone(now)) {
				success = true;
				return true;
			}

		} catch (Exception e) {
		} finally {
			// fall back to the system time zone when no external one is known
			if (!externalOffset && timeZoneId.length() == 0 && now != 0) {
				setTimeZoneFromSystem(now);
			}
		}

		return success;
	}

	public static Calendar getCalendar() {
		long now = SystemClock.elapsedRealtime();
		// One Calendar instance is shared and rebuilt only once 2 seconds have passed, so callers
		// within that window see the time of the last rebuild.
		if ((calendarTime + 2 * 1000) <= now || cachedCalendar == null) {
			calendarTime = now;

			cachedCalendar = Calendar.getInstance();
			cachedCalendar.setTimeInMillis(getNow());
			cachedCalendar.setTimeZone(timeZone);
			cachedCalendar.setFirstDayOfWeek(Calendar.SUNDAY);
		}
		return cachedCalendar;
	}

	public static boolean fetchGoogleTimeZone(long now) {
		try {
			return (fetchTimeZone(new URL("https://maps.googleapis.com/maps/api/timezone/xml?location=" + LocationTracker.locationText + "&timestamp=" + String.valueOf((int) (now / 1000))), "google", "time_zone_id", now));
			
		} catch (Exception e) {
			return false;
		}
	}
		
	public static long getBaseTime() { return baseOffset + SystemClock.elapsedRealtime(); }
		
	public static boolean fetchTimezoneDb(long now) {
		try {
			// locationText is "lat,lng"; a text without a comma throws and the lookup returns
			// false.
			String[] coordinates = LocationTracker.locationText.split(",", 2);
			String s = "https://api.timezonedb.com/?lat=" + coordinates[0] + "&lng=" + coordinates[1] + "&format=xml&key=YOUR_TIMEZONEDB_API_KEY";
			return (fetchTimeZone(new URL(s), "TimeZonedb", "zoneName", now));
		} catch (Exception e) {
			return false;
		}
	}

	public static long currentTime() { return System.currentTimeMillis() + getDiffTime(); }

	/**
	 * Until setBaseOffset has been called, this is the wall clock plus the stored difference.
	 */
	public static long getNow() { return  (isSynced() ? getBaseTime() : TimeSync.currentTime()); }

	private static long getDiffTime() { return diffTime; }
}
