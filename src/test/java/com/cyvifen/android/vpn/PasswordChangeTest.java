package com.cyvifen.android.vpn;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cyvifen.android.TestBackend;
import com.tom.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static android.app.admin.DeviceAdminReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** After a lock the password is changed through the system screen, else through NewDevicePassword. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest extends AdminTestBase {
    @Test
    public void lockedDeviceGetsItsNewPasswordFromTheSystemScreenThenFromNewDevicePassword() throws Exception {
        server = TestBackend.start("device_locked=data=1");
        protect("4321");
        send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        Intent intent = shadowOf(app()).getNextStartedActivity();

        ChangePasswordAfterLock dialogScreen = Robolectric.buildActivity(ChangePasswordAfterLock.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(string(R.string.change_pass_header), shadowOf(dialog).getTitle().toString());
        assertEquals("4321", ((EditText) shadowOf(dialog).getView()).getText().toString());

        // While locked by the app, its own screen cannot change the password.
        NewDevicePassword screen = newPasswordScreen("5678");
        assertEquals(string(R.string.change_pass_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("4321", dpm().getLastSetPassword());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(dialogScreen.isFinishing());
        // The user sets a password there: the lock is over.
        SetAdmin.MyAdmin.devicePolicyManager.resetPassword("9999", 0);
        send(ACTION_PASSWORD_CHANGED);
        assertFalse(ProfileSettings.deviceLocked);

        screen = newPasswordScreen("5678");
        assertTrue(screen.isFinishing());
        assertEquals("5678", dpm().getLastSetPassword());
        assertEquals("5678", CyviFenApplication.prefs.getString("SafeMode.UserPassword", ""));

        // Only the web site's screen type 2 is a password screen.
        assertTrue(Robolectric.buildActivity(NewDevicePassword.class).setup().get().isFinishing());
    }

    /** Opens NewDevicePassword as WebSite's menu does and sets the password. */
    static NewDevicePassword newPasswordScreen(String password) {
        NewDevicePassword screen = Robolectric.buildActivity(NewDevicePassword.class,
                new Intent(app(), NewDevicePassword.class).putExtra("ScreenType", 2)).setup().get();
        screen.passwordInput.setText(password);
        screen.findViewById(R.id.main_button).performClick();
        return screen;
    }
}
