package com.cyvifen.android.vpn;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.apps.AppBlockerTest;
import com.cyvifen.android.apps.AppStatus;
import com.cyvifen.android.apps.BlockMode;
import com.cyvifen.android.apps.BlockerPopupService;
import com.tom.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static android.app.admin.DeviceAdminReceiver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The permanent block after an admin disable request, its countdown and reboot form; safe mode. */
@RunWith(RobolectricTestRunner.class)
public class PermanentBlockTest extends AdminTestBase {
    @Test
    public void disableRequestWithoutPasswordBlocksEveryAppUntilTheCountdownOrTheServerLiftsIt() throws Exception {
        server = TestBackend.start("send_alert_about_attempt_to_uninstall_the_admin=parent@example.org");
        protect(""); // no password to lock with
        // Without the right to draw over apps there is no block screen to show.
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(string(R.string.cancel_admin_disable_processes), send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertFalse(PermanentBlock.isActive());

        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(string(R.string.cancel_admin_request), send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED));
        assertTrue(PermanentBlock.isActive());
        assertNull(dpm().getLastSetPassword());
        AppStatus status = new AppStatus();
        status.update(null, 3, false, false, 0);
        assertTrue(status.blocked);
        assertEquals(2, status.blockLevel);

        final View overlay = overlay();
        assertEquals(BlockMode.PERMANENT, BlockerPopupService.blockMode);
        TextView counter = overlay.findViewById(R.id.block_page__counter_widget);
        ShadowLooper.idleMainLooper();
        assertTrue(counter.getText().toString().matches("2:59|3:00"));
        // The server's help address shows once fetched.
        String help = string(R.string.block_screen_email_text).replace("%s", "parent@example.org");
        waitFor(() -> { ShadowLooper.idleMainLooper(); return text(overlay).contains(help); });
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(counter.getText().toString().matches("1:5[45]"));
        assertTrue(PermanentBlock.isActive());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(PermanentBlock.isActive());
        assertTrue(BlockerPopupService.passAccepted);
        released(overlay);

        // Kept over a restart, it comes back as the reboot block, without the countdown.
        send(ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        CyviFenApplication.instance.onCreate();
        assertTrue(PermanentBlock.isRebootBlockActive());
        View reboot = overlay();
        assertNull(reboot.findViewById(R.id.block_page__counter_widget));
        assertEquals(BlockMode.KEYGUARD, BlockerPopupService.blockMode);
        // Started again while it shows: the new block screen takes the old one's place.
        screen.startCommand(0, 2);
        List<View> views = AppBlockerTest.windowViews();
        assertFalse(views.contains(reboot));
        reboot = views.get(views.size() - 1);

        // The server's password reset lifts the block and leaves the password; a second one resets it.
        CyviFenApplication.commandHandler.handleCommand("reset_password", "0", 0);
        assertFalse(PermanentBlock.isActive());
        assertFalse(CyviFenApplication.prefs.getBoolean("PermanentBlock.IsActive", true));
        released(reboot);
        assertNull(dpm().getLastSetPassword());
        CyviFenApplication.commandHandler.handleCommand("reset_password", "0", 0);
        assertEquals("1234", dpm().getLastSetPassword());
    }

    @Test
    public void safeModeUndoesPasswordChangesTheAppDidNotMake() {
        SafeMode.setSafeMode(true);
        PasswordChangeTest.newPasswordScreen("5678");
        // The change callback of the app's own change is not undone.
        SetAdmin.MyAdmin.devicePolicyManager.resetPassword("0000", 0);
        send(ACTION_PASSWORD_CHANGED);
        assertEquals("0000", dpm().getLastSetPassword());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        send(ACTION_PASSWORD_CHANGED);
        assertEquals("5678", dpm().getLastSetPassword());

        // At shutdown the password goes back even while the app keeps the device locked.
        ProfileSettings.setDeviceLocked(true);
        SetAdmin.MyAdmin.devicePolicyManager.resetPassword("1111", 0);
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals("5678", dpm().getLastSetPassword());

        SafeMode.setSafeMode(false);
        SetAdmin.MyAdmin.devicePolicyManager.resetPassword("2222", 0);
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        ShadowLooper.idleMainLooper();
        assertEquals("2222", dpm().getLastSetPassword());
    }

    static ServiceController<BlockerPopupService> screen;

    /** The released block asked its screen to stop: the host destroys it, and the next app opens. */
    static void released(View overlay) throws InterruptedException {
        AppBlockerTest.close(screen);
        assertFalse(AppBlockerTest.windowViews().contains(overlay));
        AppStatus status = new AppStatus();
        status.update(null, 3, false, false, 0);
        assertFalse(status.blocked);
    }

    /** The block overlay as AppsDetector starts it for a blocked app. */
    static View overlay() {
        // A device has an Android id (the overlay shows it).
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be518");
        screen = Robolectric.buildService(BlockerPopupService.class, new Intent(app(), BlockerPopupService.class)
                .putExtra("BlockedPackage", "com.example.game")).create().startCommand(0, 1);
        List<View> views = AppBlockerTest.windowViews();
        return views.get(views.size() - 1);
    }

    static String text(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        String all = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                all += text(((ViewGroup) view).getChildAt(i));
        return all;
    }
}
