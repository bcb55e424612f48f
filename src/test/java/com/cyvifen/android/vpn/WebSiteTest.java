package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.prefs.SettingsLoader;
import com.cyvifen.android.security.RemoveLockScreen;
import com.cyvifen.android.tasks.Worker;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web site screen loads the server's site and its menu items do their work. */
@RunWith(RobolectricTestRunner.class)
public class WebSiteTest {
    BackendStandIn server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start("update_settings=data={\"SetOurWallPaper\":\"1\"}", "trf=pcr=1");
        app = RuntimeEnvironment.getApplication();
        SetAdmin.MyAdmin.adminComponent = null; // each test has a new application: drop the cached device policy manager
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowDevicePolicyManager dpm() {
        return shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE));
    }

    /** The last start of the service. */
    private Intent started(Class<?> service) {
        Intent found = null;
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (service.getName().equals(i.getComponent().getClassName()))
                found = i;
        return found;
    }

    @Test
    public void loadsServerSiteWithJsObjectAndDownloads() {
        // Without device admin the screen asks for it and closes.
        Activity noAdmin = Robolectric.buildActivity(WebSite.class).setup().get();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(noAdmin).getNextStartedActivity().getAction());
        assertTrue(noAdmin.isFinishing());

        dpm().setActiveAdmin(new ComponentName(app, SetAdmin.MyAdmin.class));
        WebSite site = Robolectric.buildActivity(WebSite.class).setup().get();
        ShadowWebView web = shadowOf(WebSite.webView);
        assertEquals("http://localhost:" + server.port() + "/mobile.php?a=login_form&hardware_id=" + DeviceInfo.deviceId
                + "&distributor=" + BrandConfig.appName(false) + "&day_time_use=0&week_time_use=0", web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("javaObject"));
        // Loading again (the error screen's button) with a page that loads hides the splash.
        web.performSuccessfulPageLoadClientCallbacks();
        site.LoadAgain(null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, WebSite.splashView.getVisibility());

        web.getDownloadListener().onDownloadStart("http://localhost/f.pdf", "", "", "application/pdf", 10);
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/f.pdf", view.getDataString());

        // A page outside the server gets no JS object, and DontAddParams leaves its url alone.
        Robolectric.buildActivity(WebSite.class, new Intent(app, WebSite.class)
                .putExtra(WebSite.class + ".url", "http://example.org/page?x=1").putExtra("DontAddParams", true)).setup();
        assertEquals("http://example.org/page?x=1", shadowOf(WebSite.webView).getLastLoadedUrl());
        assertNull(shadowOf(WebSite.webView).getJavascriptInterface("javaObject"));
    }

    @Test
    public void menuItems() throws Exception {
        dpm().setActiveAdmin(new ComponentName(app, SetAdmin.MyAdmin.class));
        WebSite site = Robolectric.buildActivity(WebSite.class).setup().get();
        ShadowActivity shadow = shadowOf(site);
        shadow.clearNextStartedActivities();
        shadowOf(app).clearStartedServices();

        // update settings: the server's settings reach the settings table
        assertTrue(shadow.clickMenuItem(101));
        for (int i = 0; i < 100 && SettingsLoader.getDatabase().getSetting(Settings.setOurWallpaper).equals("0"); i++)
            Thread.sleep(50);
        assertEquals("1", SettingsLoader.getDatabase().getSetting(Settings.setOurWallpaper));

        shadow.clickMenuItem(R.id.reload_site);
        assertEquals(1, shadowOf(WebSite.webView).getReloadInvocations());

        shadow.clickMenuItem(R.id.change_device_password);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(NewDevicePassword.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("ScreenType", 0));

        // install certificate: a good result is stored
        shadow.clickMenuItem(R.id.install_certificate);
        ShadowActivity.IntentForResult cert = shadow.getNextStartedActivityForResult();
        assertEquals("android.credentials.INSTALL", cert.intent.getAction());
        shadow.receiveResult(cert.intent, Activity.RESULT_OK, null);
        assertTrue(CyviFenApplication.prefs.getBoolean("CertificteInstalledUntil2031", false));

        // disable keyguard: the dialog's button starts RemoveLockScreen, which clears the device password
        shadow.clickMenuItem(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent keyguard = started(RemoveLockScreen.class);
        assertEquals("ACTION_DISABLE_KEYGUARD", keyguard.getAction());
        Robolectric.buildService(RemoveLockScreen.class, keyguard).create().startCommand(0, 1);
        assertEquals("", dpm().getLastSetPassword());

        // upgrade (UpdateVia Google by default): the Worker opens the store page
        shadow.clickMenuItem(R.id.upgrage);
        Robolectric.buildService(Worker.class, started(Worker.class)).create().startCommand(0, 1);
        String found = null;
        for (int i = 0; i < 100 && found == null; i++, Thread.sleep(50))
            for (Intent a; (a = shadowOf(app).getNextStartedActivity()) != null; )
                if (("market://details?id=" + app.getPackageName()).equals(a.getDataString()))
                    found = a.getDataString();
        assertNotNull(found);

        // in safe mode the keyguard item is not offered
        SafeMode.setSafeMode(true);
        RoboMenu menu = new RoboMenu(site);
        site.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(100));
        assertNotNull(menu.findItem(101));
    }
}
