package com.cyvifen.android.vpn;

import static com.cyvifen.android.vpn.InstallWizardTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.prefs.SettingsLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushCommandTest {
    BackendStandIn server;

    @After
    public void stop() {
        if (server != null)
            server.stop();
    }

    /** The host delivers a push message: the receiver hands it to GcmIntentService, which the host runs. */
    static void push(Application app, String command, String id) {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", "gcm").putExtra("command", command).putExtra("command_id", id));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent service;
        do
            service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(GcmIntentService.class.getName()));
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void registrationReportsIdAndPushedCommandRunsAndIsConfirmed() throws Exception {
        server = TestBackend.start("trf=pcr=1", "doc=data=1", "confirm=data=1",
                "update_settings=data={\"SetOurWallPaper\":\"1\"}");
        Application app = RuntimeEnvironment.getApplication();
        // The app's start registered with the push service; the id reaches the server (trf).
        waitFor(() -> TestBackend.lastRequest("trf") != null);
        assertEquals(GcmRegistrar.registrationId, TestBackend.lastRequest("trf").get("data"));
        assertFalse(GcmRegistrar.registrationId.isEmpty());

        // The server pushes "update_settings": the settings table takes its reply; the command is confirmed.
        push(app, "update_settings", "17");
        waitFor(() -> TestBackend.lastRequest("confirm") != null
                && SettingsLoader.getDatabase().getSetting(Settings.setOurWallpaper).equals("1"));

        // A command without an id is not handled; the refresh's own commands (id "0") are not confirmed.
        BackendStandIn.requests.clear();
        push(app, "doc", null);
        CyviFenApplication.commandHandler.handleCommand("doc", "0", 1);
        waitFor(() -> TestBackend.lastRequest("doc") != null);
        Thread.sleep(1500);
        assertEquals(1, BackendStandIn.requests.stream().filter(r -> "doc".equals(r.get("command"))).count());
        assertNull(TestBackend.lastRequest("confirm"));
    }
}
