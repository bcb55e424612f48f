package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvifen.android.TestBackend;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the install wizard from the launcher, and the activation check with the server. */
@RunWith(RobolectricTestRunner.class)
public class InstallWizardTest {
    BackendStandIn server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The launcher's next screen, started by the launcher. */
    static Intent launch() {
        return shadowOf(Robolectric.buildActivity(NsVpnClient.class).setup().get()).getNextStartedActivity();
    }

    static String texts(View v) {
        String s = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The wizard shows the numbered screen with its text. */
    static void at(InstallationFlow flow, int screen, int text) {
        assertEquals(screen, InstallationFlow.flowController.currentScreen);
        assertTrue(texts(flow.findViewById(R.id.main_layout)).contains(flow.getString(text)));
    }

    static void press(Activity a) {
        a.findViewById(R.id.main_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Presses the main button, which opens a system screen; it answers with result. */
    static Intent systemScreen(InstallationFlow flow, String action, int result) {
        press(flow);
        Intent asked = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals(action, asked.getAction());
        shadowOf(flow).receiveResult(asked, result, null);
        return asked;
    }

    static InstallationFlow startWizard() {
        Intent next = launch();
        assertEquals(InstallationFlow.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(InstallationFlow.class, next).setup().get();
    }

    @Test
    public void wizardFromLauncherPassesEveryStepAndFinishedInstallOpensWebSite() throws Exception {
        server = TestBackend.start("install=active=yes&ars_mode=2");
        SettingsLoader.referrer = "utm_source=t1";
        InstallationFlow flow = startWizard();
        at(flow, 1, R.string.sc_install_welcome_text);
        press(flow);
        at(flow, 2, R.string.sc_install_license_text);
        press(flow); // unticked: refused, stays
        at(flow, 2, R.string.sc_install_license_text);
        assertFalse(InstallationFlow.userAcceptedLicense);
        ((CheckBox) flow.findViewById(R.id.installation_pages_license_agreement_checkbox)).setChecked(true);
        press(flow);
        assertTrue(CyviFenApplication.prefs.getBoolean("UserAcceptedLicense", false));
        at(flow, 20, R.string.sc_install_overlay_text);
        ShadowSettings.setCanDrawOverlays(true);
        systemScreen(flow, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Activity.RESULT_OK);
        at(flow, 3, R.string.sc_install_cert_text);
        Intent cert = systemScreen(flow, "android.credentials.INSTALL", Activity.RESULT_OK);
        assertEquals(flow.getString(R.string.cert_name), cert.getStringExtra("name"));
        assertTrue(CyviFenApplication.prefs.getBoolean("CertificteInstalledUntil2031", false));
        at(flow, 5, R.string.admin_explain);
        press(flow);
        Intent admin = shadowOf(flow).getNextStartedActivityForResult().intent;
        assertEquals(SetAdmin.MyAdmin.adminComponent, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(SetAdmin.MyAdmin.devicePolicyManager).setActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        shadowOf(flow).receiveResult(admin, Activity.RESULT_OK, null);
        at(flow, 7, R.string.sc_install_password_text);
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        press(flow);
        at(flow, 107, R.string.sc_install_pre_pass_text1);
        ((RadioGroup) flow.findViewById(R.id.up_radio)).check(R.id.agree);
        press(flow);
        assertEquals(2, ProfileSettings.profile);
        at(flow, 8, R.string.sc_install_pre_vpn_text1);
        ShadowVpnService.setPrepareResult(null);
        systemScreen(flow, "android.net.vpn.PREPARE", Activity.RESULT_OK);
        assertTrue(NsVpnService.permissionGranted);
        at(flow, 10, R.string.sc_install_finish_text);
        press(flow);
        waitFor(flow::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(flow).getResultCode());
        assertEquals("utm_source=t1", TestBackend.lastRequest("install").get("referrer"));
        assertEquals(DeviceInfo.deviceId, TestBackend.lastRequest("install").get("hardware_id"));
        assertEquals(2, PasswordProtection.protectionLevel);
        assertTrue(CyviFenApplication.prefs.getBoolean("InstallationFinished", false));
        ProfileSettings.deviceLocked = true;
        assertEquals(WebSite.class.getName(), launch().getComponent().getClassName());
        assertFalse(ProfileSettings.deviceLocked); // the user got in: no longer locked
    }

    @Test
    public void refusedStepsShowFailureScreensAndInactiveDeviceGetsRegistration() throws Exception {
        server = TestBackend.start("install=active=no&country_code_by_ip=IL");
        InstallationFlow.userAcceptedLicense = true; // accepted on an earlier run: a dialog goes on
        InstallationFlow flow = startWizard();
        press(flow);
        at(flow, 2, R.string.sc_install_license_text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        at(flow, 20, R.string.sc_install_overlay_text);
        systemScreen(flow, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Activity.RESULT_CANCELED);
        at(flow, 21, R.string.sc_install_overlay_failed_text);
        press(flow);
        systemScreen(flow, "android.credentials.INSTALL", Activity.RESULT_CANCELED);
        at(flow, 4, R.string.sc_install_cert_failed_text);
        press(flow);
        systemScreen(flow, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, Activity.RESULT_CANCELED);
        at(flow, 6, R.string.sc_install_admin_failed_text);
        press(flow);
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.PREPARE"));
        press(flow);
        ((RadioGroup) flow.findViewById(R.id.up_radio)).check(R.id.dont_agree);
        press(flow);
        assertEquals(1, ProfileSettings.profile);
        systemScreen(flow, "android.net.vpn.PREPARE", Activity.RESULT_CANCELED);
        at(flow, 9, R.string.sc_install_vpn_failed_text);
        assertFalse(SettingsLoader.vpnInstalled || SettingsLoader.adminInstalled);
        press(flow);
        at(flow, 10, R.string.sc_install_finish_text);
        press(flow);
        waitFor(() -> { // no referrer comes: the request goes after 2 s
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return flow.findViewById(R.id.webview) != null;
        });
        WebView page = flow.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://" + CyviFenApplication.serverHost + "/mobile.php?a=register_form&hardware_id="));
        assertTrue(url, url.endsWith("&country=IL"));
        assertFalse(flow.isFinishing() || SettingsLoader.installationFinished);
        // the registration page's button shows below it and asks the server again; now the device is active
        View button = flow.findViewById(R.id.main_button);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= button.getRootView().getHeight());
        TestBackend.replies("install=active=yes");
        press(flow);
        waitFor(flow::isFinishing);
        assertTrue(SettingsLoader.installationFinished);
    }
}
