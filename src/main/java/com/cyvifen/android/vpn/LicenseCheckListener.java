package com.cyvifen.android.vpn;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.tom.vpn.R;

/**
 * Advances only when the license box is checked; otherwise it marks the box red and stays on the
 * page. If the lookup or the acceptance throws, the flow advances anyway.
 */
class LicenseCheckListener implements View.OnClickListener {
	final InstallationFlow flow;
	
	LicenseCheckListener(InstallationFlow flow) {
		this.flow = flow;
	}
	
	@Override
	public void onClick(View v) {
        try {
            CheckBox checkBox = (CheckBox)flow.findViewById(R.id.installation_pages_license_agreement_checkbox);
            if (checkBox.isChecked()) {
            	flow.acceptLicense();
                InstallationFlow.flowController.advance();
            }
            else
                checkBox.setBackgroundColor(Color.RED);
        } catch (Exception e) {
        	InstallationFlow.flowController.advance();
        }
	}
}
