package com.cyvifen.android.vpn;

final class CertificateInstallThread extends Thread {
	CertificateInstallThread(String name) {
		super(name);
	}

	public void run() {
		CertificateInstallerActivity.detectCyvifenCert();
	}
}
