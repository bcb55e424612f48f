package com.cyvifen.android.apps;

import android.app.Activity;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.vpn.ProfileSettings;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The server's policy blocks the foreground app, the overlay lifts only for the right password. */
@RunWith(RobolectricTestRunner.class)
public class AppBlockerTest {
    static final String GAME = "com.example.game", OTHER = "com.example.other", CHAT = "com.example.chat";
    static BackendStandIn server;
    static ServiceController<AppsDetector> detector;
    static long eventTime = System.currentTimeMillis() - 3600000;

    @After
    public void tearDown() throws Exception {
        stopAll();
    }

    @Test
    public void blockedAppGetsOverlayThatOnlyTheRightPasswordLifts() throws Exception {
        install(GAME, "com.android.vending");
        start("packages_data=" + codes(GAME, "01"), "tt_control=" + table('0', 0, '0'));
        Files.write(new File(TestBackend.dataDir, "password.txt").toPath(), "srv-pass".getBytes());
        ProfileSettings.setPassword("own-pass");
        startDetector();
        foreground(GAME);

        ServiceController<BlockerPopupService> overlay = overlay(GAME, "content", 0);
        assertTrue(TestBackend.lastRequest("apps").get("packages").contains(GAME));
        assertTrue(windowViews().contains(BlockerPopupService.overlayView));
        assertTrue(AppsDetector.popupShown);
        assertTrue(text(BlockerPopupService.overlayView).contains(string(R.string.app_block_text)));
        // Started again while it shows: the same overlay stays, once, and counts as shown.
        overlay.startCommand(0, 2);
        assertEquals(1, windowViews().stream().filter(v -> v == BlockerPopupService.overlayView).count());
        assertTrue(AppsDetector.popupShown);
        // Closed without the password: BlockerPopup tells the cause, and the overlay comes back.
        ok(overlay);
        close(overlay);
        Activity popup = popup();
        assertTrue(text(popup.getWindow().getDecorView()).contains(string(R.string.block_cause_content)));
        assertTrue(text(popup.getWindow().getDecorView()).contains(GAME));
        overlay = passwordPage(overlay(GAME, "content", 0));

        click(R.id.block_page__password_button);
        assertEquals(string(R.string.block_page_pass_reenter), waitForInput(string(R.string.block_page_pass_reenter)));
        assertNull(TestBackend.lastRequest("is_pass_correct"));
        enter("nope");
        assertEquals(string(R.string.block_page_pass_wrong), waitForInput(string(R.string.block_page_pass_wrong)));
        assertEquals("nope", TestBackend.lastRequest("is_pass_correct").get("data"));
        assertNull(shadowOf(app()).getNextStoppedService());
        assertTrue(windowViews().contains(BlockerPopupService.overlayView));

        // The server's password lifts the block: no BlockerPopup, no overlay again for a while.
        View view = BlockerPopupService.overlayView;
        enter("srv-pass");
        // The check thread asks the service to stop before it records the unlock; the host's
        // onDestroy comes after that thread is done.
        waitFor(() -> BlockerPopupService.blockTimes.containsKey(GAME));
        close(overlay);
        assertFalse(windowViews().contains(view));
        assertNull(shadowOf(app()).getNextStartedActivity());
        passes();
        assertNull(nextService(BlockerPopupService.class, 0));

        // The unlock ends after 15 minutes; then the profile password lifts it without the server.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        overlay = passwordPage(overlay(GAME, "content", 0));
        enter("own-pass");
        close(overlay);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("srv-pass", TestBackend.lastRequest("is_pass_correct").get("data"));
    }

    @Test
    public void untrustedAppIsBlockedWhenServerAsksAndOfferedItsReplacement() throws Exception {
        install(OTHER, "com.android.vending");
        install(CHAT, null);
        String index = String.valueOf(installed().indexOf(CHAT));
        start("block_untrusted_apps=1&packages_data=" + codes() + "&replace_apps=5,Safe Game,com.example.safe"
                + "&replace_index=" + index + ",5", "tt_control=" + table('0', 0, '0'));
        startDetector();
        foreground(OTHER);
        passes();
        assertNull(nextService(BlockerPopupService.class, 0));

        foreground(CHAT);
        ServiceController<BlockerPopupService> overlay = overlay(CHAT, "untrusted", 0);
        assertTrue(text(BlockerPopupService.overlayView).contains(string(R.string.block_cause_untrusted)));
        ok(overlay);
        close(overlay);
        Activity popup = popup();
        assertTrue(text(popup.getWindow().getDecorView()).contains(string(R.string.alert_app_replacement_message)));
        find(popup.getWindow().getDecorView(), string(R.string.button_install)).performClick();
        assertEquals("market://details?id=com.example.safe", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    // ---- shared with UsageLimitsTest ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static void install(String pkg, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
        app().getPackageManager().setInstallerPackageName(pkg, installer);
    }

    static List<String> installed() {
        List<String> names = new java.util.ArrayList<>();
        for (ApplicationInfo info : app().getPackageManager().getInstalledApplications(0))
            names.add(info.packageName);
        return names;
    }

    /** packages_data in the order the app sends the installed packages: pairs pkg, code; "11" for the rest. */
    static String codes(String... pairs) {
        String data = "";
        for (String pkg : installed()) {
            String code = "11";
            for (int i = 0; i < pairs.length; i += 2)
                if (pairs[i].equals(pkg))
                    code = pairs[i + 1];
            data += (data.isEmpty() ? "" : ";") + code;
        }
        return data;
    }

    /** A week of 5-minute slots, all fill but slot and the next one value (in case the slot moves on). */
    static String table(char fill, int slot, char value) {
        char[] t = new char[288 * 7];
        java.util.Arrays.fill(t, fill);
        t[slot] = t[(slot + 1) % t.length] = value;
        return new String(t);
    }

    /** A device has an Android id (the overlay shows it); the backend answers with these replies. */
    static void start(String apps, String tt) throws Exception {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be518");
        server = TestBackend.start("apps=" + apps, "tt=" + tt, "trf=pcr=1");
    }

    /** The app's start asked for the detector service; the host starts it. Returns when the first
     *  apps sync of both targets is over (each ends by letting the detector block again at once). */
    static void startDetector() throws Exception {
        detector = Robolectric.buildService(AppsDetector.class, nextService(AppsDetector.class, 5000)).create().startCommand(0, 1);
        waitFor(() -> AppsDetector.selfChecker.lastSyncTime > 0 && AppsDetector.externalChecker.lastSyncTime > 0 && syncsDone());
    }

    /** No apps sync thread (ServerSyncTask) is running. */
    static boolean syncsDone() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("apps sync"));
    }

    static void stopAll() throws Exception {
        if (detector != null) {
            detector.destroy();
            AppsDetector.detectorThread.join(5000);
            detector = null;
        }
        // The app's statics outlive each test's application: start the next as a new process would.
        AppsDetector.popupShown = false;
        AppsDetector.currentState = new AppsDetector.State();
        BlockerPopupService.blockTimes.clear();

        if (server != null)
            server.stop();
    }

    /** pkg comes to the foreground, and the detector reads it. */
    static void foreground(String pkg) throws InterruptedException {
        eventTime += 1000;
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
        waitFor(() -> AppsDetector.currentState.packageName.equals(pkg));
    }

    static Intent nextService(Class<?> type, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null)
                if (intent.getComponent().getClassName().equals(type.getName()))
                    return intent;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the detector run at least two full passes from now on (the clock moves 1 ms for each). */
    static void passes() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            long t = SystemClock.elapsedRealtime();
            waitFor(() -> AppsDetector.now == t);
        }
    }

    /** The detector blocks pkg: the host starts the overlay service it asks for. */
    static ServiceController<BlockerPopupService> overlay(String pkg, String cause, int type) throws InterruptedException {
        Intent intent = nextService(BlockerPopupService.class, 5000);
        assertNotNull(intent);
        assertEquals(pkg, intent.getStringExtra("BlockedPackage"));
        assertEquals(cause, intent.getStringExtra("BlockCause"));
        assertEquals(type, intent.getIntExtra("BlockType", -1));
        return Robolectric.buildService(BlockerPopupService.class, intent).create().startCommand(0, 1);
    }

    /** The overlay asked to stop (OK or the password): the host destroys it. */
    public static void close(ServiceController<BlockerPopupService> overlay) throws InterruptedException {
        Intent stop = null;
        for (int i = 0; i < 250 && (stop = shadowOf(app()).getNextStoppedService()) == null; i++)
            Thread.sleep(20);
        assertEquals(BlockerPopupService.class.getName(), stop.getComponent().getClassName());
        overlay.destroy();
    }

    /** The overlay closed without the password started the BlockerPopup screen. */
    static Activity popup() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(BlockerPopup.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BlockerPopup.class, intent).setup().get();
    }

    /** Closing the overlay again and again brings the password field (4 starts in a minute at most). */
    static ServiceController<BlockerPopupService> passwordPage(ServiceController<BlockerPopupService> overlay) throws Exception {
        for (int i = 0; i < 5 && BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input) == null; i++) {
            ok(overlay);
            close(overlay);
            shadowOf(app()).getNextStartedActivity();
            overlay = overlay(GAME, "content", 0);
        }
        assertNotNull(BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input));
        return overlay;
    }

    /** The OK button's android:onClick="Next" means the service on a device; Robolectric inflates the
     *  overlay with the application as its context, so the test makes that call. */
    static void ok(ServiceController<BlockerPopupService> overlay) {
        View button = BlockerPopupService.overlayView.findViewById(R.id.main_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        overlay.get().Next(button);
    }

    static void click(int id) {
        BlockerPopupService.overlayView.findViewById(id).performClick();
    }

    static void enter(String password) {
        ((EditText) BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input)).setText(password);
        click(R.id.block_page__password_button);
    }

    static String waitForInput(String expected) throws InterruptedException {
        EditText input = BlockerPopupService.overlayView.findViewById(R.id.block_page__password_input);
        for (int i = 0; i < 250 && !input.getText().toString().equals(expected); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return input.getText().toString();
    }

    public static List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    static String text(View view) {
        String s = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                s += text(((ViewGroup) view).getChildAt(i));
        return s;
    }

    static View find(View view, String label) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(label))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        return null;
    }
}
