package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyvifen.android.security.OverlayPermission;
import com.store.iab.billing.util.BillingHelper;
import com.tom.vpn.R;

import java.util.Objects;

/**
 * The install wizard. Its steps (InstallSteps) pick the numbered screen to show and this builds it
 * with ScreenBuilder; after the last step the primary server is asked whether the device is active.
 * A finished install that still needs a subscription comes back here for the subscription check
 * with the server and the store. Built with a host activity and a mode instead, it only shows that
 * mode's screen on the host (PasswordProtection).
 */
public class InstallationFlow extends Activity implements View.OnClickListener {
	public static InstallSteps flowController;
	public static SubscriptionState state;
	public static ScreenBuilder screen;
	public static ProgressBar progressBar;
	public static boolean userAcceptedLicense = false;
	public static boolean wantsInstall = false;

	final int overlayRequestCode = 1;
	final int certificateRequestCode = 2;
	final int adminRequestCode = 3;
	final int vpnRequestCode = 4;
	// BillingQueryListener launches the purchase flow with this code
	final int purchaseRequestCode = 10001;

	// the last step, which ends the install (FinishStep sets it)
	FinishStep tracker;
	boolean primaryAsked = false;
	NetRequest primaryRequest;
	NetRequest bsRequest;
	NetRequest subsRequest;
	ProgressDialog progressDialog;
	BillingHelper billingHelper;
	BillingQueryListener billingListener;
	PurchaseListener purchaseListener;

	public InstallationFlow() {
	}

	/**
	 * "UninstallProtection" shows the anti-removal choice on host; its button saves the choice and
	 * closes host.
	 */
	public InstallationFlow(Activity host, String mode) {
		if (mode.equals("UninstallProtection")) {
			screen = new ScreenBuilder(host);
			showProtectionChoice(new RadioFinishListener(this));
		}
	}

	public static void setAntiRemovalScreenMode(int mode) {
		PasswordProtection.protectionLevel = mode;
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putInt("AntiRemovalScreenMode", mode));
	}

	/**
	 * Marks the VPN and the device admin as not installed (each when its flag is true), so that the
	 * wizard's steps check them again; isVpnReady and isAdminActive mark them installed when they pass.
	 */
	public static void applyVpnState(boolean resetVpn, boolean resetAdmin) {
		if (resetVpn)
			SettingsLoader.vpnInstalled = false;
		if (resetAdmin)
			SettingsLoader.adminInstalled = false;
		CyviFenApplication.prefsEditor.putBoolean("InstalledVpn", SettingsLoader.vpnInstalled);
		CyviFenApplication.prefsEditor.putBoolean("InstalledAdmin", SettingsLoader.adminInstalled);
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = new SubscriptionState();
		screen = new ScreenBuilder(this);
		billingHelper = new BillingHelper();
		billingHelper.startSetup(new BillingSetupListener(this));
		billingListener = new BillingQueryListener(this);
		purchaseListener = new PurchaseListener(this);
		if (SettingsLoader.installationFinished && CyviFenApplication.buySubsNeeded) {
			// installed already, only the subscription is missing
			checkSubscription();
		}
		else {
			new InstallationThread(this).start();
			flowController = new InstallSteps(this);
			flowController.currentStep.perform();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == purchaseRequestCode) {
			// the store's purchase screen answers to the billing helper
			if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == certificateRequestCode && resultCode == RESULT_OK)
			CertificateInstallerActivity.saveCertInstalledState(true);
		else if (requestCode == vpnRequestCode && resultCode == RESULT_OK)
			NsVpnService.permissionGranted = true;
		// the step checks again whether it passed
		flowController.advance();
	}

	/**
	 * The main button of a step's screen: an instruction screen opens the system screen for its step,
	 * whose result comes back to onActivityResult; any other screen goes on.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (flowController.currentScreen) {
			case 20:
				OverlayPermission.startOverlayPermissionForResult(this, overlayRequestCode);
				return;
			case 3:
				startActivityForResult(CertificateInstallerActivity.createInstallIntent(), certificateRequestCode);
				return;
			case 5:
				SetAdmin.MyAdmin.ensureInitialized();
				startActivityForResult(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
						.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, SetAdmin.MyAdmin.adminComponent)
						.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_explain)),
						adminRequestCode);
				return;
			case 8:
				if (NsVpnService.permissionIntent != null) {
					startActivityForResult(NsVpnService.permissionIntent, vpnRequestCode);
					return;
				}
				break;
			}
		}
		catch (Exception e) {
			VpnLoop.logException("install: cannot open the screen of step " + flowController.currentStep.stepName, e);
		}
		flowController.advance();
	}

	public void showScreen(int id) {
		switch (id) {
		case 1:
			showStepScreen(R.string.sc_install_welcome_text, R.string.button_continue);
			break;
		case 2:
			showLicense();
			break;
		case 20:
			showStepScreen(R.string.sc_install_overlay_text, R.string.button_continue);
			break;
		case 21:
			showStepScreen(R.string.sc_install_overlay_failed_text, R.string.button_continue);
			break;
		case 3:
			showStepScreen(R.string.sc_install_cert_text, R.string.button_install);
			break;
		case 4:
			showStepScreen(R.string.sc_install_cert_failed_text, R.string.button_continue);
			break;
		case 5:
			showStepScreen(R.string.admin_explain, R.string.button_continue);
			break;
		case 6:
			showStepScreen(R.string.sc_install_admin_failed_text, R.string.button_continue);
			break;
		case 7:
			showStepScreen(R.string.sc_install_password_text, R.string.button_continue);
			break;
		case 107:
			showProtectionChoice(new RadioContinueListener(this));
			break;
		case 8:
			screen.showPreVpnScreen();
			setMainButtonListener(this);
			break;
		case 9:
			showStepScreen(R.string.sc_install_vpn_failed_text, R.string.button_continue);
			break;
		case 10:
			showStepScreen(R.string.sc_install_finish_text, R.string.button_continue);
			break;
		}
	}

	void showStepScreen(int textResId, int buttonResId) {
		screen.showMessages(textResId, 0, buttonResId);
		setMainButtonListener(this);
	}

	void setMainButtonListener(View.OnClickListener listener) {
		screen.activity.findViewById(R.id.main_button).setOnClickListener(listener);
	}

	/**
	 * The licence text with the licence page's checkbox. A licence accepted on an earlier run is
	 * offered as a dialog to go on with.
	 */
	void showLicense() {
		screen.showMessages(R.string.sc_install_license_text, 0, 0);
		screen.addContent(getLayoutInflater().inflate(R.layout.installation_pages_license_agreement, screen.mainLayout, false));
		screen.showMainButton(R.string.button_continue);
		setMainButtonListener(new LicenseCheckListener(this));
		if (userAcceptedLicense) {
			new AlertDialog.Builder(this).setMessage(R.string.sc_install_license_accepted).setCancelable(false)
					.setPositiveButton(R.string.button_continue, new ContinueClickListener(this)).show();
		}
	}

	void acceptLicense() {
		userAcceptedLicense = true;
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("UserAcceptedLicense", true));
		PrimaryServerClient.sendLog("install: user accepted the license");
	}

	void onLicenseAccepted() {
		flowController.advance();
	}

	void showProtectionChoice(View.OnClickListener next) {
		screen.showPrePassScreen();
		RadioTouchListener touchListener = new RadioTouchListener(this);
		screen.activity.findViewById(R.id.agree).setOnTouchListener(touchListener);
		screen.activity.findViewById(R.id.dont_agree).setOnTouchListener(touchListener);
		setMainButtonListener(next);
	}

	boolean isAdminActive() {
		SettingsLoader.adminInstalled = SetAdmin.MyAdmin.isAdminActive();
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("InstalledAdmin", SettingsLoader.adminInstalled));
		return SettingsLoader.adminInstalled;
	}

	/**
	 * Ready when the user has already allowed this app's VPN; otherwise the permission intent is kept
	 * for the VPN screen's button.
	 */
	boolean isVpnReady() {
		NsVpnService.permissionIntent = VpnService.prepare(this);
		SettingsLoader.vpnInstalled = NsVpnService.permissionIntent == null;
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("InstalledVpn", SettingsLoader.vpnInstalled));
		return SettingsLoader.vpnInstalled;
	}

	/**
	 * Looks for the certificate in the system store, then, if not found, polls the ssl check address.
	 * Runs on InstallationThread.
	 */
	void checkCertificate() {
		CertificateInstallerActivity.detectCyvifenCert();
		if (!CertificateInstallerActivity.isCertInstalled())
			new SslCheckThread(this, "checking ssl certificate").start();
	}

	void showProgress() {
		try {
			progressDialog = ProgressDialog.show(this, "", getString(R.string.sc_install_please_wait), true, false);
		}
		catch (Exception e) {
			VpnLoop.logException("install: progress dialog", e);
		}
	}

	/**
	 * Asks the primary server whether this device is active; with waitReferrer the request waits up to
	 * 2 seconds for the install referrer. InstallResultRunnable handles the reply.
	 */
	void askPrimary(boolean waitReferrer) {
		primaryAsked = waitReferrer;
		showProgress();
		primaryRequest = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "install");
		PrimaryServerClient.addParam("referrer", SettingsLoader.referrer, primaryRequest.requestFields);
		new InstallWaitThread(this, "asking primary about install").start();
	}

	/**
	 * Asks the server which subscription to buy (scn) with which payload (idp); ServerCheckTask goes on
	 * to the store.
	 */
	void checkSubscription() {
		showProgress();
		bsRequest = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "subs_info");
		new ServerCheckThread(this, "asking primary about subscription").start();
	}

	/**
	 * Reports the store's outcome to the server: the purchase token, or a token standing for no
	 * purchase. ConnectionCheckTask handles the reply.
	 */
	void reportInstall(String token) {
		showProgress();
		subsRequest = new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore), "subs_report");
		PrimaryServerClient.addParam("scn", state.sku, subsRequest.requestFields);
		PrimaryServerClient.addParam("idp", state.payload, subsRequest.requestFields);
		PrimaryServerClient.addParam("token", token, subsRequest.requestFields);
		new ServerQueryThread(this, "reporting subscription").start();
	}

	void reportSubs() {
		reportInstall(state.token);
	}

	/**
	 * Marks the install finished, and a free subscription or one bought here that the server
	 * approved as no longer needed, then returns RESULT_OK to the launcher.
	 */
	void finishInstall() {
		PrimaryServerClient.sendLog("install: finished");
		SettingsLoader.installationFinished = true;
		CyviFenApplication.prefsEditor.putBoolean("InstallationFinished", true);
		if ("freefreefree".equals(state.sku) || state.purchased && state.serverApproved) {
			CyviFenApplication.buySubsNeeded = false;
			CyviFenApplication.prefsEditor.putBoolean("BuySubsNeeded", false);
		}
		CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
		state.save();
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Shows the server's registration page (url, or the default one for this device when null); its
	 * button asks the primary server again.
	 */
	void showRegistration(String url) {
		if (url == null) {
			url = CyviFenApplication.serverScheme + "://" + CyviFenApplication.serverHost
					+ "/mobile.php?a=register_form&hardware_id=" + DeviceInfo.deviceId + "&distributor="
					+ BrandConfig.appName(false) + "&country=" + DeviceInfo.regionOverride;
		}
		PrimaryServerClient.sendLog("install: showing registration");
		screen.inflateLayout(BrandConfig.customWebLayout);
		// the page takes the room that the button below it leaves
		screen.mainLayout.getChildAt(screen.mainLayout.getChildCount() - 1).setLayoutParams(
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		progressBar = (ProgressBar) findViewById(R.id.progressbar_Horizontal);
		findViewById(R.id.splash_screen_layout).setVisibility(View.GONE);
		findViewById(R.id.webview_error).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient(this));
		screen.showMainButton(R.string.button_continue);
		setMainButtonListener(new SkipClickListener(this));
		webView.loadUrl(url);
	}

	void showNoConnection() {
		screen.showMessages(R.string.alert_no_connection, 0, R.string.button_continue);
		setMainButtonListener(new SkipClickListener(this));
	}

	/**
	 * A message whose button closes the wizard.
	 */
	void showMessage(int resId) {
		new AlertDialog.Builder(this).setMessage(resId).setCancelable(false)
				.setPositiveButton(R.string.button_ok, new FinishClickListener(this)).show();
	}
}
