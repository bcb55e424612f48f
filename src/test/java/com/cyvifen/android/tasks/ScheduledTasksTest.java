package com.cyvifen.android.tasks;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.apps.RemovedApps;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.design.WallpaperShadow;
import com.cyvifen.android.prefs.SettingsLoader;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.cyvifen.android.vpn.ProfileSettings;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Manager alarm starts the due tasks and the Worker does them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class ScheduledTasksTest {
    BackendStandIn server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start("update_settings=data={\"SetOurWallPaper\":\"1\",\"IsIconImageForDownload\":\"1\","
                + "\"IsWallpaperImageForDownload\":\"1\",\"ApplicationMinVersion\":\"99999\"}", "trf=pcr=1");
        new File(TestBackend.dataDir, "images").mkdir();
        Files.write(new File(TestBackend.dataDir, "images/icon").toPath(), TestBackend.PNG);
        Files.write(new File(TestBackend.dataDir, "images/background_image").toPath(), TestBackend.PNG);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Fires the application's task alarm and gives the actions of the Workers it started. */
    private List<String> fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(Manager.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(60000, alarm.interval);
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        List<String> started = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (Worker.class.getName().equals(i.getComponent().getClassName()))
                started.add(i.getAction());
        return started;
    }

    @Test
    public void alarmRunsDueTasksThroughWorker() throws Exception {
        // The settings come from the server; nothing is scheduled before the installation finishes.
        com.cyvifen.android.vpn.SettingsLoader.installationFinished = false;
        SettingsLoader.startSettingsUpdate();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getSimpleName().equals("SettingsUpdateThread"))
                t.join(5000);
        assertTrue(fireAlarm().isEmpty());

        com.cyvifen.android.vpn.SettingsLoader.installationFinished = true;
        ProfileSettings.setProfile(2);
        TimeSync.setBaseOffset(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        RemovedApps.store("0;1", new ArrayList<>(Arrays.asList("com.example.game", "com.example.gone")));
        // The update prompt waits six hours after the start.
        ShadowSystemClock.advanceBy(Duration.ofHours(7));

        List<String> due = fireAlarm();
        assertEquals(new TreeSet<>(Arrays.asList("AskUserToUninstallApps", "DownloadFloatingIconImage",
                "DownloadWallpaperImage", "PopRequestScreenForAppUpdate", "SetWallPaper")), new TreeSet<>(due));
        shadowOf(app).clearNextStartedActivities();
        for (String action : due) {
            Intent i = new Intent(app, Worker.class).setAction(action);
            Robolectric.buildService(Worker.class, i).create().get().onHandleIntent(i);
        }
        assertArrayEquals(TestBackend.PNG, NetUtils.readPrivateFile("FloatIconFileName"));
        assertEquals(2, WallpaperShadow.bitmap.getWidth());
        Intent prompt = null, uninstall = null;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent() == null)
                uninstall = i;
            else
                prompt = i;
        assertEquals(UpdateApplicationRequest.class.getName(), prompt.getComponent().getClassName());
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.game", uninstall.getDataString());
        // A package that is no longer installed leaves the list.
        assertEquals("{\"com.example.game\":true}", CyviFenApplication.prefs.getString("RemoveApps", ""));

        // The prompt's button asks the Worker for the update.
        ViewGroup screen = Robolectric.buildActivity(UpdateApplicationRequest.class, prompt).setup().get().findViewById(R.id.main_layout);
        shadowOf(app).clearStartedServices();
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertEquals("update_application", shadowOf(app).getNextStartedService().getAction());

        // Sixteen minutes on, only the quarter-hour and one-minute tasks are due again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
        assertEquals(Arrays.asList("AskUserToUninstallApps", "SetWallPaper"), new ArrayList<>(new TreeSet<>(fireAlarm())));
    }
}
