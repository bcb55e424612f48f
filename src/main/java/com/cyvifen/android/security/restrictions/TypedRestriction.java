package com.cyvifen.android.security.restrictions;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvifen.android.vpn.CertificateInstallerActivity;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.SetAdmin;

import java.util.List;

public class TypedRestriction extends ToggleRestriction {
	RestrictionType type;

	public TypedRestriction(RestrictionType type) {
		super();
		this.type = type;
	}

	void setAutoTimeZone(boolean enabled) {
		// Written as a global setting through the admin component: "1" turns it on, "0" turns it
		// off.
		SetAdmin.MyAdmin.devicePolicyManager.setGlobalSetting(SetAdmin.MyAdmin.adminComponent,
				"auto_time_zone", enabled ? "1" : "0");
	}

	@Override
	public void enable() {
		try {
			if (type == RestrictionType.SET_AUTO_TIME_REQUIERED) {
				setAutoTimeRequired(true);
			} else if (type == RestrictionType.SET_AUTO_TIME_ZONE) {
				setAutoTimeZone(true);
			} else if (type == RestrictionType.SET_LOCK_TASK_PACKAGES) {
				// Only this app's own package is allowed into lock-task mode.
				SetAdmin.MyAdmin.devicePolicyManager.setLockTaskPackages(SetAdmin.MyAdmin.adminComponent,
						new String[] { CyviFenApplication.packageName });
			} else if (type == RestrictionType.INSTALL_CA_CERT) {
				// The credentials restriction is added around the certificate change and cleared
				// afterwards. All existing user CA certificates are removed before the one read by
				// readCertificate is installed.
				new UserRestriction("no_config_credentials").applyValue(1);
				SetAdmin.MyAdmin.devicePolicyManager.uninstallAllUserCaCerts(SetAdmin.MyAdmin.adminComponent);
				SetAdmin.MyAdmin.devicePolicyManager.installCaCert(SetAdmin.MyAdmin.adminComponent,
						CertificateInstallerActivity.readCertificate());
				new UserRestriction("no_config_credentials").applyValue(2);
			}
		} catch (Throwable e) {

		}
	}

	void setAutoTimeRequired(boolean required) {
		SetAdmin.MyAdmin.devicePolicyManager.setAutoTimeRequired(SetAdmin.MyAdmin.adminComponent, required);
	}

	@Override
	public void disable() {
		try {
			if (type == RestrictionType.SET_AUTO_TIME_REQUIERED) {
				setAutoTimeRequired(false);
			} else if (type == RestrictionType.SET_AUTO_TIME_ZONE) {
				setAutoTimeZone(false);
			} else if (type == RestrictionType.INSTALL_CA_CERT) {
				new UserRestriction("no_config_credentials").applyValue(1);
			} else if (type == RestrictionType.ENABLE_SYSTEM_APPS) {

				// Every package is included, even ones uninstalled for this user. A failure on one
				// package does not stop the loop.
				List<ApplicationInfo> packages = CyviFenApplication.instance.getPackageManager()
						.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
				for (int i = 0, size = packages.size(); i < size; i++) {
					try {
						SetAdmin.MyAdmin.devicePolicyManager
								.enableSystemApp(SetAdmin.MyAdmin.adminComponent, packages.get(i).packageName);
					} catch (Exception e) {
					}
				}

			}
		} catch (Throwable e) {
		}
	}
}
