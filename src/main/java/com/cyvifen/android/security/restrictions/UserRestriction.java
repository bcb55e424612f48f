package com.cyvifen.android.security.restrictions;

import com.cyvifen.android.vpn.SetAdmin;

public class UserRestriction extends ToggleRestriction {
	/**
	 * Holds a restriction key passed to the device policy manager. Failures in enable/disable are
	 * swallowed.
	 */
	String restriction = "";

	public UserRestriction(String restriction) {
		this.restriction = restriction;
	}

	@Override
	public void enable() {
		try {
			SetAdmin.MyAdmin.devicePolicyManager.addUserRestriction(SetAdmin.MyAdmin.adminComponent, restriction);
		} catch (Exception e) {
		}
	}

	@Override
	public void disable() {
		try {
			SetAdmin.MyAdmin.devicePolicyManager.clearUserRestriction(SetAdmin.MyAdmin.adminComponent, restriction);
		} catch (Exception e) {
		}
	}
}
