package com.cyvifen.android.vpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.tom.vpn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertificateInstallerActivity extends Activity {

    private static boolean certInstalled = false;

    public static boolean setCertInstalled(boolean isInstalled) {
        // Below ICS the state is always true, whatever is passed.
        certInstalled = !CyviFenApplication.isIceCreamSandwich ? true : isInstalled;
        return certInstalled;
    }
    
    public static byte[] readCertificate() {
        // The result is always 10000 bytes; any bytes past the end of the file stay zero.
        byte[] cert = new byte[10000];
        try {
            InputStream is = CyviFenApplication.instance.getAssets().open("cert/CyviFen Certificate.cer");
            while (is.read(cert) > 0)
                ;
            is.close();
        }
        catch (Exception e) {
        }
        return cert;
    }

    /**
     * The certificate is passed as bytes under "CERT", with the display name under "name".
     */
    public static Intent createInstallIntent() {
        return new Intent("android.credentials.INSTALL")
                .putExtra(
                        "name",
                        CyviFenApplication.instance.getResources().getString(R.string.cert_name))
                .putExtra("CERT", readCertificate());
    }

    public static void saveCertInstalledState(boolean ok) {
        try {
            // Stores the value after the ICS rule is applied, so below ICS it is always true.
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("CertificteInstalledUntil2031",
                    setCertInstalled(ok)));
        }
        catch (Exception e) {
        }
    }

    public static synchronized void checkCertInstalledAsync() {
        if (CyviFenApplication.isIceCreamSandwich) {
            new CertificateInstallThread("is cert really installed").start();
        }
    }

    /**
     * Below ICS this is always true.
     */
    public static boolean isCertInstalled() {
        return !CyviFenApplication.isIceCreamSandwich ? true : (certInstalled);
    }

    /**
     * Checks the default system trust store for any certificate whose subject or issuer contains
     * "cyvifen", in any case. A match saves true; no match leaves the saved state unchanged.
     */
    public static void detectCyvifenCert() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            X509TrustManager trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            X509Certificate[] acceptedIssuers = trustManager.getAcceptedIssuers();
            for (X509Certificate cert : acceptedIssuers) {
                String subjectAndIssuer = "S:" + cert.getSubjectDN().getName() + "\nI:"
                        + cert.getIssuerDN().getName();
                if (subjectAndIssuer.toLowerCase().contains("cyvifen")) {
                    CertificateInstallerActivity.saveCertInstalledState(true);
                    break;
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Removes earlier copies from Downloads and from the app's external files folder before a new
     * copy is written.
     */
    void deleteCertFile(String filename) {
        File tempCertFile;
        tempCertFile = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS,
                      filename);
        if (tempCertFile != null)
            tempCertFile.delete();
        tempCertFile = new File(getExternalFilesDir(null), filename);
        if (tempCertFile != null)
            tempCertFile.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the installer's result code back to the caller.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_screen);
        String[] certFiles = new String[]{};
        try {
            certFiles = getAssets().list("cert");
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }

        // Each asset under "cert" is copied to Downloads and, if that copy wrote nothing, to the
        // storage root.
        for (int i = 0; i < certFiles.length; i++) {
            boolean bAtLeastOne = false;
            try {
                InputStream is;

                is = this.getAssets().open("cert/" + certFiles[i]);

                deleteCertFile(certFiles[i]);
                
                final File cert = new File(Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS, certFiles[i]);
                OutputStream os = new FileOutputStream(cert);
                byte[] ibuf = new byte[256 * 1024];
                int ilen;
                while ((ilen = is.read(ibuf)) > 0) {
                    // Set only after a non-empty read, so a failed open or an empty asset both
                    // lead to the retry below.
                    bAtLeastOne = true;
                    os.write(ibuf, 0, ilen);
                }
                os.flush();
                os.close();
                is.close();
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
            // nothing was written to Downloads, try the storage root instead
            if (!bAtLeastOne) {
                try {
                    InputStream is = this.getAssets().open("cert/" + certFiles[i]);

                    deleteCertFile(certFiles[i]);
                    
                    final File cert = new File(Environment.getExternalStorageDirectory().getPath(),
                            certFiles[i]);
                    OutputStream os = new FileOutputStream(cert);
                    byte[] ibuf = new byte[256 * 1024];
                    int ilen;
                    while ((ilen = is.read(ibuf)) > 0) {
                        os.write(ibuf, 0, ilen);
                    }
                    os.flush();
                    os.close();
                    is.close();
                }
                catch (Exception e3) {
                }
            }
        }
    }

}
