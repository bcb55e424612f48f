package com.cyvifen.android.vpn;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
	final InstallationFlow flow;

	SkipClickListener(final InstallationFlow flow) {
		this.flow = flow;
	}

	public void onClick(View v) {
		flow.askPrimary(false);
	}
}
