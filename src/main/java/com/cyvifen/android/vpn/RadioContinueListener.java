package com.cyvifen.android.vpn;

import android.view.View;
import android.widget.RadioGroup;

import com.tom.vpn.R;

/**
 * Saves the chosen protection option, then moves the flow on via advance instead of finishing.
 * With nothing checked, protection stays unchanged.
 */
class RadioContinueListener implements View.OnClickListener {
	final InstallationFlow flow;
	
	RadioContinueListener(InstallationFlow flow) {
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
        InstallationFlow.flowController.advance();
	}
}
