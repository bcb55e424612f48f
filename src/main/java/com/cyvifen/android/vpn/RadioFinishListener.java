package com.cyvifen.android.vpn;

import android.view.View;
import android.widget.RadioGroup;

import com.tom.vpn.R;

/**
 * Saves the chosen protection option, then closes the activity. With nothing checked, the setting
 * stays unchanged but the activity still finishes.
 */
class RadioFinishListener implements View.OnClickListener {
	final InstallationFlow flow;
	
	RadioFinishListener(InstallationFlow flow) {
		this.flow = flow;
	}
	
	@Override
	public void onClick(View v) {
	    RadioGroup group = InstallationFlow.screen.activity.findViewById(R.id.up_radio);
	    switch (group.getCheckedRadioButtonId()) {
	        case R.id.dont_agree:
	        	PasswordProtection.setProtection(false, false);
	            break;
	        case R.id.agree:
	        	PasswordProtection.setProtection(true, false);
	            break;
	    }
	    InstallationFlow.screen.activity.finish();
	}
}
