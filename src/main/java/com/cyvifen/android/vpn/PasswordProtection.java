package com.cyvifen.android.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tom.vpn.R;

public class PasswordProtection extends Activity {
	public static int protectionLevel = 1;
	
	public static void handleProtectionRequest(String protectionRequestStatus) {
		if (protectionRequestStatus.equals("1")) {
			if (CyviFenApplication.protectionRequestStatus <= 1){
				PrimaryServerClient.sendLog("got primary request to ask user about anti removal");
				CyviFenApplication.protectionRequestStatus = 1;
				
				CyviFenApplication.prefsEditor.putInt("ProtectionRequestStatus", CyviFenApplication.protectionRequestStatus);
				CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
				
				
				
				CyviFenApplication.instance.startActivity(
						new Intent(CyviFenApplication.instance,
								PasswordProtection.class).addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			else
				setProtection(true, true);
		}
		else if (protectionRequestStatus.equals("0")) { // disable
			setProtection(false, true);
		} else if (protectionRequestStatus.equals("2")) {
			setProtection(true, true);
		}
	}

	public static void setProtection(boolean enable, boolean notify) {
		if (enable) {
			ProfileSettings.setProfile(2);
			CyviFenApplication.protectionRequestStatus = 2;
			CyviFenApplication.prefsEditor.putInt("ProtectionRequestStatus", 2);
			CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
			CyviFenApplication.pendingFlag = true;
			NsVpnCenter.lastKeyguardCheck = 0;
			NsVpnCenter.firstRun = true;
			SetAdmin.MyAdmin.notifyPassword();
		} else {
			ProfileSettings.setProfile(1);
			if (notify) {
				CyviFenApplication.pendingFlag = true;
				NsVpnCenter.lastKeyguardCheck = 0;
				NsVpnCenter.firstRun = true;
			}
		}	
	}
	
	public static boolean isProtectionNone() {
		return protectionLevel <= 1;
	}

	public static boolean isProtectionEnabled() {
		return protectionLevel % 2 != 0;
	}

	public void UpRadioClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which of the radio buttons where pressed
		RadioGroup radioGroupUpdate = findViewById(R.id.up_radio);

		radioGroupUpdate.clearCheck();

		switch (view.getId()) {
		case R.id.agree:
			if (checked)
				radioGroupUpdate.check(R.id.agree);
			break;
		case R.id.dont_agree:
			if (checked)
				radioGroupUpdate.check(R.id.dont_agree);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new InstallationFlow(this, "UninstallProtection");
	}
}
