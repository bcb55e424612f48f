package com.cyvifen.android.vpn;

import android.os.Environment;
import android.widget.CheckBox;

import com.tom.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import static com.cyvifen.android.vpn.InstallWizardTest.*;
import static org.junit.Assert.*;

/** The CA certificate is copied out for the user and found once it is in the system store. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {
    static final String NAME = "CyviFen Certificate.cer";

    static byte[] asset() throws Exception {
        try (InputStream in = CyviFenApplication.instance.getAssets().open("cert/" + NAME)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void installerCopiesCertificateToDownloadsElseStorageRoot() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        Robolectric.buildActivity(CertificateInstallerActivity.class).setup();
        assertArrayEquals(asset(), Files.readAllBytes(new File(root, NAME).toPath()));
        assertTrue(new File(root, Environment.DIRECTORY_DOWNLOADS).mkdirs());
        Robolectric.buildActivity(CertificateInstallerActivity.class).setup();
        assertArrayEquals(asset(), Files.readAllBytes(new File(root, Environment.DIRECTORY_DOWNLOADS + "/" + NAME).toPath()));
    }

    @Test
    public void certificateInSystemStoreLetsWizardSkipItsStep() throws Exception {
        CertificateInstallerActivity.detectCyvifenCert();
        assertFalse(CertificateInstallerActivity.isCertInstalled());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(asset())));
        File file = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            InstallationFlow flow = startWizard();
            waitFor(CertificateInstallerActivity::isCertInstalled);
            assertTrue(CyviFenApplication.prefs.getBoolean("CertificteInstalledUntil2031", false));
            ShadowSettings.setCanDrawOverlays(true);
            press(flow);
            ((CheckBox) flow.findViewById(R.id.installation_pages_license_agreement_checkbox)).setChecked(true);
            press(flow);
            at(flow, 5, R.string.admin_explain); // overlay allowed, certificate found: on to the admin step
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
        }
    }
}
