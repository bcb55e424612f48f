package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.tasks.Manager;
import com.cyvifen.android.tasks.Worker;
import com.tom.vpn.R;

public class WebSite extends HiddenActivity {
    public static String        initialUrl           = "";
    public static String        currentUrl           = "";
    public static long          lastPauseTime        = 0;
    public static boolean       skipParams           = false;
    boolean                     loading              = false;
    static WebView              webView;
    private static LinearLayout errorLayout;
    static ProgressBar          progressBar;
    static View                 splashView;
    public static boolean       reloadOnResume       = false;
    public static int           menuReminderCount    = 0;
    private static Thread       updateThread         = null;
    private static Object       updateLock           = new Object();
    public boolean              useBackButtonForMenu = false;
    public boolean              attachedToWindow     = false;
    public Activity             activity             = null;
    final int                   defaultValue         = 1;

    private void loadPage(boolean clearCookies) {
        if (!SetAdmin.MyAdmin.isAdminActive()) {
            requestDeviceAdmin();
            finish();
        }
        else {
            currentUrl = buildUrl(initialUrl);
            setProgressBarVisibility(true);
            errorLayout.setVisibility(View.GONE);
            splashView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loading = false;
            final WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setSupportZoom(false);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setWebViewClient(new SiteWebViewClient(this));
            webView.setWebChromeClient(new SiteChromeClient(this));
            webView.setDownloadListener(new SiteDownloadListener(this));
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setOnTouchListener(new TouchFocusListener(this));
            if (isServerUrl(currentUrl)) {
                webView.addJavascriptInterface(new WebSite.JsObject(this), "javaObject");
            }
            WebSite.reloadOnResume = false;
            if (clearCookies) {
                CookieManager.getInstance().removeSessionCookie();
            }
            webView.loadUrl(currentUrl);
        }
    }

    private boolean isServerUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            return CyviFenApplication.serverScheme.equalsIgnoreCase(uri.getScheme())
                    && CyviFenApplication.serverHost.equalsIgnoreCase(uri.getAuthority());
        }
        catch (Exception e) {
            return false;
        }
    }

    private String buildUrl(String baseUrl) {
        String url = baseUrl;
        try {
            if (url == null || url.length() == 0) {
                url = CyviFenApplication.serverScheme + "://" + CyviFenApplication.serverHost
                        + "/mobile.php?a=login_form";
            }
            if (!skipParams) {
                url += "&hardware_id=" + DeviceInfo.deviceId + "&distributor=" + BrandConfig.appName(false);
                if (AppsDetector.currentChecker != null) {
                    url += "&day_time_use="
                            + String.valueOf((int)(AppsDetector.currentChecker.usage.dayUsage / 60000))
                            + "&week_time_use="
                            + String.valueOf((int)(AppsDetector.currentChecker.usage.weekUsage / 60000));
                }
                else {
                    url += "&day_time_use=0&week_time_use=0";
                }
            }
        }
        catch (Exception e) {}
        return url;
    }

    public void LoadAgain(View view) {
        loadPage(false);
    }

    Thread createUpdateThread() {
        return new SiteStartThread(this);
    }

    public void requestDeviceAdmin() {
        startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(
                DevicePolicyManager.EXTRA_DEVICE_ADMIN, SetAdmin.MyAdmin.adminComponent)
                .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.admin_explain)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            CertificateInstallerActivity.saveCertInstalledState(true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    public void onBackPressed() {
        if (useBackButtonForMenu && attachedToWindow) {
            openOptionsMenu();
        }
        else {
            super.onBackPressed();
            CyviFenApplication.instance.startHomeScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        lastPauseTime = 0;
        requestWindowFeature(Window.FEATURE_PROGRESS);
        final Bundle extras = getIntent().getExtras();
        setContentView(BrandConfig.customWebLayout);
        progressBar = findViewById(R.id.progressbar_Horizontal);
        splashView = findViewById(R.id.splash_screen_layout);
        webView = findViewById(R.id.webview);
        errorLayout = findViewById(R.id.webview_error);
        currentUrl = "";
        initialUrl = "";
        skipParams = false;
        if (extras != null) {
            initialUrl = extras.getString(WebSite.class + ".url");
            skipParams = extras.getBoolean("DontAddParams");
        }
        try {
            menuReminderCount = CyviFenApplication.prefs.getInt("TimesPopedMenuReminder", 0);
            int toastId;
            if (CyviFenApplication.isIceCreamSandwich && !ViewConfiguration.get(this).hasPermanentMenuKey()) {
                useBackButtonForMenu = true;
                toastId = R.string.use_back_button_for_menu;
            }
            else {
                useBackButtonForMenu = false;
                toastId = R.string.use_settings_button_for_menu;
            }
            if (menuReminderCount < 3) {
                Toast.makeText(CyviFenApplication.instance, toastId, Toast.LENGTH_LONG).show();
                menuReminderCount++;
                CyviFenApplication.prefsEditor.putInt("TimesPopedMenuReminder", menuReminderCount);
                CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor);
            }
            AppsFlyerLib.a(getApplicationContext(), "Web Filtration Settings", "");
        }
        catch (Throwable t) {}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (CyviFenApplication.isIceCreamSandwich) {
            inflater.inflate(R.menu.main_menu, menu);
        }
        else {
            inflater.inflate(R.menu.main_menu_api8, menu);
        }
        if (!SafeMode.isSafeMode()) {
            menu.add(Menu.NONE, 100, Menu.NONE, getResources().getString(R.string.menu_disable_keyguard));
        }
        menu.add(Menu.NONE, 101, Menu.NONE, getResources().getString(R.string.menu_update_settings));
        return true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 100 :// disable keyguard
                    try {
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.menu_disable_keyguard)
                                .setMessage(R.string.disable_keyguard_message)
                                .setPositiveButton(R.string.button_ok,
                                        new KeyguardDisableListener(this))
                                .create().show();
                    }
                    catch (Exception e) {}
                    break;
                case 101 :// update settings
                    synchronized (updateLock) {
                        try {
                            if (updateThread == null || !updateThread.isAlive()) {
                                updateThread = createUpdateThread();
                                updateThread.start();
                            }
                            Toast.makeText(this, R.string.notifiy_update_settings, Toast.LENGTH_LONG).show();
                        }
                        catch (Exception e) {}
                    }
                    break;
                case R.id.reload_site:
                    webView.reload();
                    break;
                case R.id.enable_admin:
                    if (SetAdmin.MyAdmin.isAdminActive()) {
                        Toast.makeText(this, R.string.admin_already, Toast.LENGTH_LONG).show();
                    }
                    else {
                        startActivity(new Intent(this, SetAdmin.class));
                    }
                    break;
                case R.id.install_certificate:
                    startActivityForResult(CertificateInstallerActivity.createInstallIntent(), 1);
                    break;
                case R.id.block_notification:
                    startActivity(new Intent(this, ShowBlockNotifications.class));
                    break;
                case R.id.change_device_password:
                    startActivity(new Intent(this, NewDevicePassword.class).putExtra("ScreenType", 2));
                    break;
                case R.id.remove:
                    startActivity(new Intent(this, Remove.class));
                    break;
                case R.id.upgrage:
                    Manager.startWorker("update_application");
                    break;
                case R.id.close_menu:
                    super.onBackPressed();
                    CyviFenApplication.instance.startHomeScreen();
                    break;
                case 1000:
                    break;
                default:
                    return false;
            }
        }
        catch (Throwable e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lastPauseTime = NetUtils.timeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SetAdmin.MyAdmin.isAdminActive()) {
            requestDeviceAdmin();
            finish();
        }
        else {
            if (lastPauseTime + 60000L < System.currentTimeMillis()) {
                loadPage(true);
            }
            else if (WebSite.reloadOnResume) {
                loadPage(false);
            }
        }
    }

    static class JsObject {
        final WebSite site;

        JsObject(final WebSite webSite) {
            this.site = webSite;
        }

        @JavascriptInterface
        public void openWebPageInBrowser(final String url) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
                this.site.startActivity(intent);
            }
            catch (Throwable t) {}
        }

        @JavascriptInterface
        public void openCyvifenMobileInGooglePlayMarket() {
            try {
                Worker.openMarketPage(CyviFenApplication.packageName);
            }
            catch (Throwable t) {}
        }

        @JavascriptInterface
        public boolean removeApplicationNow(final String hardwareId, final String sig) {
            try {
                String passToCompare = hardwareId + "REMOVE_APP_SALT_PLACEHOLDER";
                if (sig.equals(NetUtils.md5Hex(passToCompare))) {
                    CyviFenApplication.instance.startActivity(new Intent(CyviFenApplication.instance, Remove.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("ACTION_NO_PASSWORD_NEEDED"));
                    return true;
                }
            }
            catch (Throwable t) {}
            return false;
        }
    }
}
