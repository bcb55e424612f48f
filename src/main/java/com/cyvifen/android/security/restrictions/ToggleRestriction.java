package com.cyvifen.android.security.restrictions;

import android.os.Build;

import com.cyvifen.android.vpn.SetAdmin;

public abstract class ToggleRestriction {
	/**
	 * The string form maps "1" to disable and "2" to enable, the reverse of the int form below.
	 * Other digits do nothing, and non-numeric input is swallowed.
	 */
	public void applyValue(String value) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				int code = Integer.valueOf(value);
				if (SetAdmin.MyAdmin.isDeviceOwner()) {
					if (code == 1) {
						disable();
					} else if (code == 2) {
						enable();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The int form maps 1 to enable and 2 to disable. Nothing happens below Lollipop or unless
	 * this app is device owner.
	 */
	public void applyValue(int code) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (SetAdmin.MyAdmin.isDeviceOwner()) {
				if (code == 1) {
					enable();
				} else if (code == 2) {
					disable();
				}
			}
		}
	}

	abstract public void enable();

	abstract public void disable();
}
