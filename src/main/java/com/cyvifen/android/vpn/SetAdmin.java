package com.cyvifen.android.vpn;

import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserManager;

import com.cyvifen.android.security.restrictions.RestrictionType;
import com.cyvifen.android.security.restrictions.TypedRestriction;
import com.cyvifen.android.security.restrictions.UserRestriction;
import com.tom.vpn.R;

import java.security.SecureRandom;

public class SetAdmin extends HiddenActivity {
    public static Intent adminIntent = null;
    int adminRequestCode = 10;

    public static void resetPassword() {
        try {
            if (PermanentBlock.isActive()) {
                VpnLoop.logMessage(true, "releasing permanent block screen because was told to do so");
                PermanentBlock.setPermanentBlock(false, false);
            } else if (MyAdmin.changePasswordForced("1234", false, true)) {
                VpnLoop.logMessage(true, "reseting password to default one");
                ProfileSettings.markUnlocked();
            } else
                VpnLoop.logMessage(true, "Tried To Reset Password And Failed");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == adminRequestCode) {
            if (resultCode != RESULT_CANCELED || !MyAdmin.adminInactive) {
                finish();
            } else {

                startActivityForResult(adminIntent, adminRequestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyAdmin.ensureInitialized();
        MyAdmin.updateAdminState();

        adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, MyAdmin.adminComponent);
        adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(
                R.string.admin_explain));

        startActivityForResult(adminIntent, adminRequestCode);
    }

    public static class MyAdmin extends DeviceAdminReceiver {
        public static DevicePolicyManager devicePolicyManager = null;
        public static ComponentName adminComponent = null;
        public static boolean adminInactive = false;

        public static LockData passwordStore = new LockData();
        public static long lastPasswordChangeTime = 0;
        public static long lastRequestTime = 0;

        public static void disableAdmin() {
            new ProtectionSetThread("disable").start();
        }

        public static void notifyPassword() {
            new PasswordResetThread("notify pass").start();
        }

        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            try {
                VpnLoop.logMessage(true, "pass: admin disable requested");
                if (!CyviFenApplication.isSystemUser)
                    return "";
                if (isLevelAtLeast(3)) {
                    lockWithPassword(ProfileSettings.password, "CauseAdminDisabled");
                    return CyviFenApplication.instance.getResources().getString(
                            R.string.cancel_admin_request);
                }
                if (CyviFenApplication.isMarshmallow && isLevelAtLeast(2)) {
                    lockWithPassword(ProfileSettings.password, "CauseAdminDisabled");
                    return CyviFenApplication.instance.getResources().getString(
                            R.string.cancel_admin_request);
                }
                if (PermanentBlock.isBlockAvailable()) {
                    PermanentBlock.setPermanentBlock(true, true);
                    return CyviFenApplication.instance.getResources().getString(
                            R.string.cancel_admin_request);
                }

                return CyviFenApplication.instance.getResources().getString(
                        R.string.cancel_admin_disable_processes);
            } catch (Exception ex) {
            }
            return "";
        }

        @Override
        public void onDisabled(Context context, Intent intent) {
            try {
                VpnLoop.logMessage(true, "got admin disabled callback");
                if (CyviFenApplication.isSystemUser) {
                    adminInactive = true;
                    NsVpnCenter.interruptCenter();
                    NsVpnCenter.lastAdminNotice = SystemClock.elapsedRealtime() - 100000;
                    if (CyviFenApplication.isIceCreamSandwich)
                        NsVpnService.refreshVpn();
                    ProfileSettings.markUnlocked();
                    PrimaryServerClient.sendLog("pass: admin disabled by user");

                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onEnabled(Context context, Intent intent) {
            try {
                VpnLoop.logMessage(true, "got admin enabled callback");
                if (CyviFenApplication.isSystemUser) {
                    adminInactive = false;
                    if (CyviFenApplication.isIceCreamSandwich)
                        NsVpnService.refreshVpn();
                    ProfileSettings.markUnlocked();
                    PrimaryServerClient.sendLog("pass: admin enabled by user");
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onPasswordChanged(Context context, Intent intent) {
            try {
                VpnLoop.logMessage(true, "got password changed callback");
                if (CyviFenApplication.isSystemUser) {
                    SafeMode.checkSafeMode();
                    if (ProfileSettings.deviceLocked)
                        ProfileSettings.markUnlocked();
                }

            } catch (Exception ex) {

            }
        }

        @Override
        public void onPasswordFailed(Context context, Intent intent) {
            try {
                VpnLoop.logMessage(true, "got password failed callback");
                if (CyviFenApplication.isSystemUser && ProfileSettings.deviceLocked) {
                    try {
                        NetworkToggles.restoreConnectivity();

                        new Thread(new LockCheckTask(), "check release").start();
                        PrimaryServerClient.sendLog("pass: wrong typing");
                    } catch (Throwable tr) {
                        VpnLoop.logWithStack("at onPasswordFailed");
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onPasswordSucceeded(Context context, Intent intent) {
            try {
                VpnLoop.logMessage(true, "got password success callback");
                if (CyviFenApplication.isSystemUser && ProfileSettings.deviceLocked) {
                    ProfileSettings.markUnlocked();
                }
            } catch (Exception ex) {

            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onProfileProvisioningComplete(Context context, Intent intent) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    VpnLoop.logMessage(true, "owner: on Profile Provisioning Complete");

                    ensureInitialized();

                    devicePolicyManager.setProfileEnabled(adminComponent);

                    VpnLoop.logMessage(true, "owner: i am the owner: " + (isDeviceOwner() ? "true" : "false"));
                }
            } catch (Exception e) {
                VpnLoop.logException("owner: exception", e);
            }
        }

        public static boolean isDeviceOwner() {
            try {
                ensureInitialized();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return devicePolicyManager.isDeviceOwnerApp(CyviFenApplication.packageName);
                } else {
                    return false;
                }
            } catch (Exception ex) {

            }
            return false;
        }

        public static void clearDeviceOwner() {
            try {
                ensureInitialized();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    devicePolicyManager.clearDeviceOwnerApp(CyviFenApplication.packageName);
                    VpnLoop.logMessage(true, "cleared device owner app");
                }
            } catch (Exception ex) {

            }
        }

        public static boolean ensureInitialized() {
            try {
                if (devicePolicyManager == null || adminComponent == null) {
                    devicePolicyManager = (DevicePolicyManager) CyviFenApplication.instance.getSystemService(
                            Context.DEVICE_POLICY_SERVICE);
                    adminComponent = new ComponentName(CyviFenApplication.instance, MyAdmin.class);
                }
            } catch (Exception ex) {

            }
            return (devicePolicyManager != null);
        }

        public static void applyRestrictions() {
            try {
                if (isDeviceOwner()) {
                    new TypedRestriction(
                            RestrictionType.ENABLE_SYSTEM_APPS)
                            .applyValue(1);
                    new UserRestriction(
                            UserManager.DISALLOW_ADD_USER).applyValue(2);
                    new UserRestriction(
                            UserManager.DISALLOW_REMOVE_USER).applyValue(2);
                    new UserRestriction(
                            "no_cross_profile_copy_paste").applyValue(2);
                    new TypedRestriction(
                            RestrictionType.SET_AUTO_TIME_REQUIERED).applyValue(2);
                    new TypedRestriction(
                            RestrictionType.SET_AUTO_TIME_ZONE).applyValue(2);
                    new TypedRestriction(
                            RestrictionType.SET_LOCK_TASK_PACKAGES).applyValue(2);
                    new TypedRestriction(
                            RestrictionType.INSTALL_CA_CERT).applyValue(2);

                    new UserRestriction(
                            UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES).applyValue(2);
                    new UserRestriction(
                            UserManager.ENSURE_VERIFY_APPS).applyValue(2);
                    new UserRestriction(
                            UserManager.DISALLOW_DEBUGGING_FEATURES).applyValue(2);
                    new UserRestriction(
                            UserManager.DISALLOW_FACTORY_RESET).applyValue(2);
                }
            } catch (Throwable ex) {

            }
        }

        public static void lockDevice() {
            try {
                if (isAdminActive())
                    devicePolicyManager.lockNow();
            } catch (Exception ex) {
            }
        }

        public static synchronized void lockWithPassword(String password, String cause) {
            try {
                if (changePassword(password, false)) {
                    ProfileSettings.setDeviceLocked(true);
                    try {
                        devicePolicyManager.lockNow();
                    } catch (Exception ex) {
                        VpnLoop.logException(
                                "pass: device locking with new pass failed", ex);
                    }
                    SafeMode.setUserPassword(
                            ProfileSettings.password);
                    passwordStore.lock(cause, password);
                    new DeviceLockThread().start();

                    CyviFenApplication.instance.startActivity(
                            new Intent(CyviFenApplication.instance,
                                    ChangePasswordAfterLock.class).putExtra(
                                    "Password", ProfileSettings.password).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    VpnLoop.logMessage(true, "pass: password change failed");
                }
            } catch (Exception ex) {
            }
        }

        public static boolean isAdminActive() {
            boolean active = false;
            try {
                ensureInitialized();
                active = devicePolicyManager.isAdminActive(MyAdmin.adminComponent);
            } catch (Exception ex) {
            }
            return active;
        }

        public static void updateAdminState() {
            if (isAdminActive())
                adminInactive = false;
            else
                adminInactive = true;
        }

        public static boolean isLevelAtLeast(int protectionLevel) {
            return ProfileSettings.profile >= protectionLevel && SettingsLoader.installationFinished
                    && !CyviFenApplication.buySubsNeeded && ProfileSettings.password.length() > 0
                    && !CyviFenApplication.downloadedFromGooglePlay;
        }

        public static boolean changePassword(String password, boolean makeSafe) {
            return changePasswordForced(password, makeSafe, false);
        }

        public static boolean changePasswordForced(String password, boolean makeSafe, boolean force) {
            try {
                if (!force && ProfileSettings.deviceLocked) {
                    VpnLoop.logMessage(true, "not changing pass because device locked");
                    return false;
                }

                ensureInitialized();
                if (CyviFenApplication.suspectedRom) {
                    VpnLoop.logMessage(true,
                            "got demand to replace password but didnt, because it is suspected as 'kestrel' rom");
                    return false;
                }

                devicePolicyManager.setPasswordMinimumLength(adminComponent, Math.min(
                        password.length(), 1));

                if ((devicePolicyManager.resetPassword(password, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY))) {
                    lastPasswordChangeTime = SystemClock.elapsedRealtime();
                    VpnLoop.logMessage(true, "changed password");
                    if (makeSafe)
                        SafeMode.setUserPassword(password);
                    return true;
                }
            } catch (Exception ex) {
                VpnLoop.logMessage(true, "on changing password " + ex.toString());
            }
            return false;
        }

        static String generateDevicePassword(boolean replace) {
            String devicePass = "elya";
            try {
                if (replace) {
                    devicePass = "";
                    SecureRandom rand = new SecureRandom();
                    for (int i = 0; i < 4; i++) {
                        devicePass += (char) (rand.nextInt(25) + 97);
                    }
                    ProfileSettings.setRemovalPasswordIsRandom(true);
                } else if (DeviceInfo.deviceId.length() == 16) {
                    String first = DeviceInfo.deviceId.substring(9, 15);
                    String second = DeviceInfo.deviceId.substring(4, 11);
                    String mixed = NetUtils.md5Hex(first + second);
                    devicePass = mixed.substring(2, 6);
                    ProfileSettings.setRemovalPasswordIsRandom(false);
                } else {
                    devicePass = "elya";
                    PrimaryServerClient.sendLog("hardware id length is " + Integer.toString(DeviceInfo.deviceId.length()) + "for " +
                            DeviceInfo.deviceId);
                    ProfileSettings.setRemovalPasswordIsRandom(false);
                }
            } catch (Throwable th) {
                devicePass = "elya";
                ProfileSettings.setRemovalPasswordIsRandom(false);
            }
            return "Ns1-" + devicePass;
        }
    }
}
