package com.cyvifen.android.vpn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.cyvifen.android.apps.UserNotPermitted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.InputStream;
import java.util.Arrays;

import static com.cyvifen.android.vpn.InstallWizardTest.launch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's routes that the wizard and subscription tests do not take. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {

    @Test
    public void secondaryUserIsNotPermitted() {
        shadowOf((UserManager) CyviFenApplication.instance.getSystemService(Context.USER_SERVICE)).setIsSystemUser(false);
        CyviFenApplication.instance.onCreate();
        assertEquals(UserNotPermitted.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void installWithoutCertificateAsksForItThenOpensWebSite() throws Exception {
        byte[] cert;
        try (InputStream in = CyviFenApplication.instance.getAssets().open("cert/CyviFen Certificate.cer")) {
            cert = in.readAllBytes();
        }
        SettingsLoader.installationFinished = true;
        for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
            NsVpnClient client = Robolectric.buildActivity(NsVpnClient.class).setup().get();
            IntentForResult asked = shadowOf(client).getNextStartedActivityForResult();
            assertEquals("android.credentials.INSTALL", asked.intent.getAction());
            assertArrayEquals(cert, Arrays.copyOf(asked.intent.getByteArrayExtra("CERT"), cert.length));
            assertFalse(client.isFinishing());
            shadowOf(client).receiveResult(asked.intent, result, null);
            Intent next = shadowOf(client).getNextStartedActivity();
            assertEquals(WebSite.class.getName(), next.getComponent().getClassName());
            assertTrue(client.isFinishing());
            assertEquals(result == Activity.RESULT_OK, CertificateInstallerActivity.isCertInstalled());
            assertEquals(result == Activity.RESULT_OK, CyviFenApplication.prefs.getBoolean("CertificteInstalledUntil2031", false));
        }
    }
}
