package com.cyvifen.android.vpn;

import android.os.SystemClock;

import com.cyvifen.android.http.HttpFetcher;

import java.net.URL;

class SslCheckThread extends Thread {
	final InstallationFlow flow;
	
	SslCheckThread(InstallationFlow flow, String name) {
		super(name);
		
		this.flow = flow;
	}
	
    // polls the ssl check address until the certificate is found to be installed
    @Override
    public void run() {
        try {
    		URL u = new URL("https://members.example/checkssl");
            // Up to 10 tries 300 ms apart, about 3 seconds plus fetch time. If none succeeds, the
            // installed state is never written.
            int i = 0;  
            int count = 10;
            do {
                boolean answer = new HttpFetcher().isReachable(u);
                if (answer == true) {
                	CertificateInstallerActivity.saveCertInstalledState(true);
                    break;
                }
                SystemClock.sleep(300);
            }
            while (++i < count);
        } catch (Exception e) {
        }
    }
}
