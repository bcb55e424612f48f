package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.cyvifen.android.TestBackend;
import com.tom.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static android.app.admin.DeviceAdminReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SetAdmin asks for device admin; the admin receiver's callbacks lock, release and restrict. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest extends AdminTestBase {
    @Test
    public void setAdminAsksAgainUntilAdminIsEnabled() {
        // A fresh install has no admin: cancelling the request asks again.
        SetAdmin.MyAdmin.devicePolicyManager.removeActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        SetAdmin activity = Robolectric.buildActivity(SetAdmin.class).setup().get();
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());
        assertEquals(SetAdmin.MyAdmin.adminComponent, asked.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(string(R.string.admin_explain), asked.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());

        // Enabled by the host: the result closes the screen, even a cancel while the admin is active.
        send(ACTION_DEVICE_ADMIN_ENABLED);
        assertFalse(SetAdmin.MyAdmin.adminInactive);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Disabled by the user later: the app's lock is over.
        ProfileSettings.setDeviceLocked(true);
        send(ACTION_DEVICE_ADMIN_DISABLED);
        assertTrue(SetAdmin.MyAdmin.adminInactive);
        assertFalse(ProfileSettings.deviceLocked);
    }

    @Test
    public void disableRequestLocksWithPasswordUntilTheParentReleasesIt() throws Exception {
        server = TestBackend.start("device_locked=data=1", "check_lock_release=release=0");
        // Unprotected, the request only warns.
        assertEquals(string(R.string.cancel_admin_disable_processes), send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertNull(dpm().getLastSetPassword());
        // A wrong password while the app keeps no lock is not checked with the server.
        send(ACTION_PASSWORD_FAILED);

        protect("4321");
        assertEquals(string(R.string.cancel_admin_request), send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertEquals("4321", dpm().getLastSetPassword());
        assertTrue(((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
        assertTrue(ProfileSettings.deviceLocked);
        assertEquals("CauseAdminDisabled", CyviFenApplication.prefs.getString("LockCause", ""));
        Intent dialog = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChangePasswordAfterLock.class.getName(), dialog.getComponent().getClassName());
        assertEquals("4321", dialog.getStringExtra("Password"));
        waitFor(() -> request("device_locked") != null);
        assertEquals("CauseAdminDisabled", request("device_locked").get("cause"));
        assertEquals("4321", request("device_locked").get("password"));
        assertNull(request("check_lock_release"));

        // Wrong typing while locked asks the server; not released, the lock stays.
        send(ACTION_PASSWORD_FAILED);
        waitFor(() -> request("check_lock_release") != null);
        assertEquals("CauseAdminDisabled", request("check_lock_release").get("cause"));
        joinThreads("check release");
        assertEquals("4321", dpm().getLastSetPassword());
        assertTrue(ProfileSettings.deviceLocked);

        // Released by the parent: the default password is back and the lock is over.
        TestBackend.replies("check_lock_release=release=1");
        send(ACTION_PASSWORD_FAILED);
        joinThreads("check release");
        assertEquals("1234", dpm().getLastSetPassword());
        assertFalse(ProfileSettings.deviceLocked);
    }

    @Test
    public void serverRestrictionsApplyOnlyForTheDeviceOwner() throws Exception {
        server = TestBackend.start("update_settings=data={\"DeviceOwnerFlags\":\"21020\"}");
        UserManager users = (UserManager) app().getSystemService(Context.USER_SERVICE);
        shadowOf(users).setUserRestriction(android.os.Process.myUserHandle(), UserManager.DISALLOW_REMOVE_USER, true);
        com.cyvifen.android.prefs.SettingsLoader.startSettingsUpdate();
        joinThreads("SettingsUpdateThread");
        assertNotNull(request("update_settings"));
        assertFalse(users.hasUserRestriction(UserManager.DISALLOW_ADD_USER));
        assertTrue(users.hasUserRestriction(UserManager.DISALLOW_REMOVE_USER));

        dpm().setDeviceOwner(SetAdmin.MyAdmin.adminComponent);
        com.cyvifen.android.prefs.SettingsLoader.startSettingsUpdate();
        waitFor(() -> users.hasUserRestriction(UserManager.DISALLOW_ADD_USER));
        waitFor(() -> !users.hasUserRestriction(UserManager.DISALLOW_REMOVE_USER));
        waitFor(() -> SetAdmin.MyAdmin.devicePolicyManager.getAutoTimeRequired());
    }
}
