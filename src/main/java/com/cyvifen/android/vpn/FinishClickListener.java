package com.cyvifen.android.vpn;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
	final InstallationFlow flow;

	FinishClickListener(final InstallationFlow flow) {
		this.flow = flow;
	}

	public void onClick(final DialogInterface dialog, final int id) {
		flow.finish();
	}
}
