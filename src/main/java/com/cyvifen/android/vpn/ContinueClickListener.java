package com.cyvifen.android.vpn;

import android.content.DialogInterface;

class ContinueClickListener implements DialogInterface.OnClickListener {
	final InstallationFlow flow;

	ContinueClickListener(final InstallationFlow flow) {
		this.flow = flow;
	}

	public void onClick(final DialogInterface d, final int id) {
		flow.onLicenseAccepted();
	}
}
