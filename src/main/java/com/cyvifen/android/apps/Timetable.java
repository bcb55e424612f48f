/*
 * Holds a weekly schedule of 2016 five-minute slots, one digit each, in a byte buffer saved to a
 * file named after the timetable. currentSlot tracks which slot the synced clock is in.
 */
package com.cyvifen.android.apps;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class Timetable {
	public int currentSlot = 0;
	public long lastUpdate = 0;
	ByteBuffer slots;
	String name;
	public static Calendar currentCalendar;

	Timetable(String name_) {
		name = name_;
		allocate();
		updateSlot();
	}

	static int computeSlot() {
		currentCalendar = TimeSync.getCalendar();
		// Slots count from Sunday 00:00, so the range is 0 to 2015; Monday 08:07 gives (1440 +
		// 487) / 5 = 385.
		return ((currentCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) * 24 * 60 + currentCalendar.get(Calendar.HOUR_OF_DAY) * 60 + currentCalendar.get(Calendar.MINUTE)) / 5;
	}

	void updateSlot() { currentSlot = computeSlot(); }

	public void parse(String s) {
		// 288 five-minute slots a day, 7 days
		int digit;
		final int l = 288 * 7;
		for (int i = 0; i < l; i++) {
			// Characters that aren't digits leave that slot unchanged; the string must be at least
			// 2016 long.
			digit = s.charAt(i) - 48;
			if (digit >= 0 && digit <= 9) slots.put(i, (byte) digit);
		}
	}

	boolean setFromString(String s, boolean storeIt) {
		if (s.length() != 288 * 7)
			return false;
		parse(s);
		if (storeIt) save();
		return true;
	}

	void allocate() { slots = ByteBuffer.wrap(new byte[288 * 7]); }

	boolean isFresh() { return lastUpdate + 12 * 60 * 60 * 1000 >= NetUtils.timeMillis(); }

	public void save() { NetUtils.saveText(CyviFenApplication.instance, "timetable_" + name, toString()); }

	/**
	 * A missing or wrong-length file leaves the slots as they were.
	 */
	public void load() { setFromString(NetUtils.readFileText(CyviFenApplication.filesPath + "timetable_" + name), false); }

	@Override
	public String toString() {
		String s = "";
		int value;
		final int l = 288 * 7;
		for (int i = 0; i < l; i++) {
			value = slots.get(i);
			s += value;
		}
		return s;
	}
}
