package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cyvifen.android.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the device admin tests share: an active admin, the backend stand-in, the host's broadcasts. */
abstract class AdminTestBase {
    static BackendStandIn server;

    /** Each test has a new application: drops the device policy manager cached from the last one. */
    @Before
    public void activeAdmin() {
        SetAdmin.MyAdmin.adminComponent = null;
        SetAdmin.MyAdmin.ensureInitialized();
        dpm().setActiveAdmin(SetAdmin.MyAdmin.adminComponent);
        server = null;
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    /** Protection on (profile 2) for a finished install with that profile password. */
    static void protect(String password) {
        ProfileSettings.setProfile(2);
        SettingsLoader.installationFinished = true;
        ProfileSettings.setPassword(password);
    }

    static Map<String, String> request(String command) {
        return TestBackend.lastRequest(command);
    }

    static ShadowDevicePolicyManager dpm() {
        return shadowOf(SetAdmin.MyAdmin.devicePolicyManager);
    }

    static CyviFenApplication app() {
        return CyviFenApplication.instance;
    }

    static String string(int id) {
        return app().getString(id);
    }

    /** Sends the admin broadcast as the host does; returns the disable warning it gave back, if any. */
    static String send(String action) {
        final Bundle[] extras = new Bundle[1];
        app().sendOrderedBroadcast(new Intent(action).setComponent(SetAdmin.MyAdmin.adminComponent), null,
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        extras[0] = getResultExtras(false);
                    }
                }, null, Activity.RESULT_OK, null, null);
        ShadowLooper.idleMainLooper();
        CharSequence warning = extras[0] == null ? null : extras[0].getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING);
        return warning == null ? null : warning.toString();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /** Waits (bounded) for the app's threads of that name or class. */
    static void joinThreads(String name) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals(name) || t.getClass().getSimpleName().equals(name))
                t.join(5000);
    }
}
