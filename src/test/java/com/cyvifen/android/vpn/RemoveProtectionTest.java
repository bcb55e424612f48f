package com.cyvifen.android.vpn;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.design.WallpaperShadow;
import com.tom.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static android.app.admin.DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 7 and 8: the server's anti-removal request, and removal only with the password. */
@RunWith(RobolectricTestRunner.class)
public class RemoveProtectionTest extends AdminTestBase {
    @Test
    @Config(shadows = WallpaperShadow.class)
    public void removeNeedsTheProfilePasswordOnceProtected() {
        protect("4321");
        Remove remove = Robolectric.buildActivity(Remove.class).setup().get();
        EditText input = remove.findViewById(R.id.remove_password);
        input.setText("0000");
        remove.findViewById(R.id.button_remove).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(string(R.string.block_page_pass_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(remove).getNextStartedActivity());
        assertTrue(SetAdmin.MyAdmin.isAdminActive());
        assertFalse(remove.isFinishing());

        input.setText("4321");
        remove.findViewById(R.id.button_remove).performClick();
        assertUninstalls(remove);
        assertTrue(ProfileSettings.removalPasswordWasUsed);

        // Unprotected, or asked by the web site's own removal, no password is needed.
        ProfileSettings.setProfile(2);
        dpm().setActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        assertUninstalls(Robolectric.buildActivity(Remove.class,
                new Intent(app(), Remove.class).setAction("ACTION_NO_PASSWORD_NEEDED")).setup().get());
        dpm().setActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        assertUninstalls(Robolectric.buildActivity(Remove.class).setup().get());

        // The device owner cannot be removed this way.
        dpm().setActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        dpm().setDeviceOwner(SetAdmin.MyAdmin.adminComponent);
        remove = Robolectric.buildActivity(Remove.class).setup().get();
        assertTrue(remove.isFinishing());
        assertEquals(string(R.string.owner_cannot_remove), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(remove).getNextStartedActivity());
        assertTrue(SetAdmin.MyAdmin.isAdminActive());
    }

    @Test
    @Config(shadows = WallpaperShadow.class)
    public void agreedProtectionMakesThePasswordThatLocksAndRemovesUntilTheServerDisablesIt() throws Exception {
        server = TestBackend.start();
        SettingsLoader.installationFinished = true;
        Intent ask = antiRemoval("1");
        TestBackend.replies("notify_password=data=1", "device_locked=data=1", "confirm=data=1");
        choose(ask, R.id.agree);
        waitFor(() -> ProfileSettings.password.length() > 0);
        String password = request("notify_password").get("password");
        assertEquals(password, ProfileSettings.password);
        assertEquals(string(R.string.cancel_admin_request), send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertEquals(password, dpm().getLastSetPassword());

        Remove remove = Robolectric.buildActivity(Remove.class).setup().get();
        for (String typed : new String[] { "", "0000", password }) {
            assertFalse(remove.isFinishing());
            ((EditText) remove.findViewById(R.id.remove_password)).setText(typed);
            remove.findViewById(R.id.button_remove).performClick();
        }
        assertUninstalls(remove);

        // The server gives the protection up (pushed disable_admin), and the command is confirmed.
        ProfileSettings.setProfile(2);
        dpm().setActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        CyviFenApplication.commandHandler.handleCommand("disable_admin", "9", 0);
        joinThreads("disable");
        assertFalse(SetAdmin.MyAdmin.isAdminActive());
        assertEquals(1, ProfileSettings.profile);
        waitFor(() -> request("confirm") != null);
    }

    static void assertUninstalls(Remove remove) {
        Intent next = shadowOf(remove).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, next.getAction());
        assertEquals("package:" + app().getPackageName(), next.getDataString());
        assertTrue(remove.isFinishing());
        assertFalse(SetAdmin.MyAdmin.isAdminActive());
        assertEquals(1, ProfileSettings.profile);
    }

    @Test
    public void serverAntiRemovalAsksTheUserOnceThenSetsProtection() throws Exception {
        server = TestBackend.start("anti_removal=anti_removal=1");
        // The user declines the first time and agrees when asked again.
        choose(antiRemoval("1"), R.id.dont_agree);
        assertEquals(1, ProfileSettings.profile);
        choose(antiRemoval("1"), R.id.agree);
        assertEquals(2, ProfileSettings.profile);
        assertEquals(2, CyviFenApplication.prefs.getInt("ProtectionRequestStatus", 0));

        assertNull(antiRemoval("0"));
        assertEquals(1, ProfileSettings.profile);
        // Agreed once, a new request turns protection on without asking.
        assertNull(antiRemoval("1"));
        assertEquals(2, ProfileSettings.profile);
        antiRemoval("0");
        assertNull(antiRemoval("2"));
        assertEquals(2, ProfileSettings.profile);
    }

    /** The server asks (push command) with that anti_removal reply; returns the screen opened, if any. */
    static Intent antiRemoval(String value) throws Exception {
        TestBackend.replies("anti_removal=anti_removal=" + value);
        CyviFenApplication.commandHandler.handleCommand("anti_removal", "0", 0);
        joinThreads("anti removal");
        return shadowOf(app()).getNextStartedActivity();
    }

    static void choose(Intent intent, int radio) {
        assertEquals(PasswordProtection.class.getName(), intent.getComponent().getClassName());
        PasswordProtection screen = Robolectric.buildActivity(PasswordProtection.class, intent).setup().get();
        ((RadioGroup) screen.findViewById(R.id.up_radio)).check(radio);
        screen.findViewById(R.id.main_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
