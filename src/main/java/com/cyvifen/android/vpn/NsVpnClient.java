package com.cyvifen.android.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyvifen.android.apps.UserNotPermitted;

public class NsVpnClient extends Activity {
	final int installRequestCode = 1;
	final int certificateRequestCode = 2;

	public static boolean vpnFlowStarted = false;
	public static boolean certificateFlowStarted = false;

	private void openWebSite() {
		Intent vpnWebViewIntent = new Intent(getApplicationContext(), WebSite.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(vpnWebViewIntent);
	}

	private void openInstallationFlow() {
		startActivityForResult( new Intent(getApplicationContext(), InstallationFlow.class), installRequestCode);
	}

	public void startCertificateInstall() {
		Intent caIntent = CertificateInstallerActivity.createInstallIntent();
		startActivityForResult(caIntent, certificateRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == installRequestCode) {
			if (resultCode == RESULT_OK) {
				// nothing to do
			} else {
				// installation flow did not complete, show it again
				openInstallationFlow();
			}
		} else if (requestCode == certificateRequestCode) {
			//Returned from dialog.
			if (resultCode == RESULT_OK) {
				// remember that the certificate is installed
				CertificateInstallerActivity.saveCertInstalledState(true);
			}
			openWebSite();
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			if (CyviFenApplication.foreignPackageFound) {
				finish();
			} else {
				if (CyviFenApplication.isSystemUser) {
					if (!SettingsLoader.installationFinished || CyviFenApplication.buySubsNeeded)
						openInstallationFlow();
					else if (!CertificateInstallerActivity.isCertInstalled()) {
						startCertificateInstall();
						return;
					} else
						openWebSite();

					if (ProfileSettings.deviceLocked)
						ProfileSettings.markUnlocked();

				} else {
					// show user not compatible with the service
					startActivity(new Intent(this, UserNotPermitted.class));
				}
				finish();
			}
		} 
		catch (Exception ex)
		{
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (CyviFenApplication.foreignPackageFound) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
