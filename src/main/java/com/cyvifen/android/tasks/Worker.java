package com.cyvifen.android.tasks;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.cyvifen.android.apps.RemovedApps;
import com.cyvifen.android.design.FloatIcon;
import com.cyvifen.android.design.WallpaperUpdater;
import com.cyvifen.android.http.HttpFetcher;
import com.cyvifen.android.http.RequestParams;
import com.cyvifen.android.vpn.BrandConfig;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.prefs.Settings;
import com.cyvifen.android.prefs.SettingsLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.Arrays;

/**
 * Runs one scheduled action per intent on the IntentService background thread. The action string
 * is matched against task names in onHandleIntent.
 */
public class Worker extends IntentService {

    public Worker() {
        super("Worker");
    }

    public Worker(String name) {
        super(name);
    }

    private void downloadFloatIcon() {
        FloatIcon.saveIconFile(new HttpFetcher().fetch(new RequestParams(1, "get_user_uploaded_image_by_definition&type=icon", "")));
    }

    public static void openMarketPage(String packageName) {
        try {
            CyviFenApplication.instance.startActivity(new Intent().setAction(Intent.ACTION_VIEW)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {

        }
    }

    /**
     * After the new image is saved, the wallpaper is reapplied if wallpaper is enabled.
     */
    private void setBackgroundImage() {
        WallpaperUpdater.saveWallpaperFile(new HttpFetcher().fetch(new RequestParams(1, "get_user_uploaded_image_by_definition&type=background_image", "")));
        updateWallpaper();
    }

    /**
     * The value "Google" opens the store listing. Any other value downloads the APK from the
     * server.
     */
    private void updateApplication() {
        if (SettingsLoader.getDatabase().getSetting(Settings.updateVia).equals("Google")) {
            openMarketPage(CyviFenApplication.packageName);
        } else {
            downloadAndInstallApk();
        }
    }

    /**
     * The APK URL is the configured server path plus the brand app name. The file is written to
     * the public Downloads folder as app.apk. It is offered for install only if it carries this
     * app's package name and signatures; otherwise it is deleted.
     */
    private void downloadAndInstallApk() {
        try {
            URL downloadLink = new URL(SettingsLoader.getDatabase().getSetting(Settings.updateViaServerPath) + BrandConfig.appName(false) + ".apk");
            ByteArrayOutputStream outputStream = new HttpFetcher().download(downloadLink);
            File localFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "app.apk");
            NetUtils.writeBytes(localFile, outputStream.toByteArray(), outputStream.size());
            if (!isSignedAsThisApp(localFile)) {
                localFile.delete();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Returns false when the archive cannot be parsed, has no signatures, or belongs to another
     * package. Otherwise the full signature arrays must match, element by element and in order.
     */
    private boolean isSignedAsThisApp(File apk) throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo archive = packageManager.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        PackageInfo installed = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
    }

    private void openUpdateRequestScreen() {
        startActivity(new Intent(this, UpdateApplicationRequest.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void updateWallpaper() {
        WallpaperUpdater.updateWallpaperIfEnabled();
    }

    /**
     * Null or unknown actions are ignored. Exceptions from any action are swallowed, so the
     * service keeps handling later intents.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals("update_application")) {
                    updateApplication();
                } else if (action.equals(TaskDefinitions.appUpdatePopTask.name)) {
                    openUpdateRequestScreen();
                } else if (action.equals(TaskDefinitions.wallpaperTask.name)) {
                    updateWallpaper();
                } else if (action.equals(TaskDefinitions.floatingIconTask.name)) {
                    downloadFloatIcon();
                } else if (action.equals(TaskDefinitions.wallpaperImageTask.name)) {
                    setBackgroundImage();
                } else if (action.equals(TaskDefinitions.uninstallPromptTask.name)) {
                    RemovedApps.uninstallRemoved();
                }
            }
        } catch (Exception e) {
        }
    }


}
