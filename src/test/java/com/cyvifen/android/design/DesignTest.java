package com.cyvifen.android.design;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.apps.TimeSync;
import com.cyvifen.android.prefs.SettingsLoader;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper and the floating icon follow the server's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class DesignTest {
    BackendStandIn server;
    Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start("update_settings=data={\"SetOurWallPaper\":\"1\",\"IsWallpaperImageForDownload\":\"1\","
                + "\"SetTranparentIconOnDeskTop\":\"1\",\"IsIconImageForDownload\":\"1\"}", "trf=pcr=1", "apps=active=0",
                "tt=tt_control=" + new String(new char[2016]).replace('\0', '1'));
        app = RuntimeEnvironment.getApplication();
        WallpaperShadow.bitmap = null;
        WallpaperShadow.resource = 0;
        TimeSync.setBaseOffset(System.currentTimeMillis() - SystemClock.elapsedRealtime());
        SettingsLoader.startSettingsUpdate();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getClass().getSimpleName().equals("SettingsUpdateThread"))
                t.join(5000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void wallpaperChanged() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wallpaperChangedSetsOursWhenEnabled() {
        // Profile 1 leaves the wallpaper alone.
        ProfileSettings.setProfile(1);
        wallpaperChanged();
        assertEquals(0, WallpaperShadow.resource);

        // Without a downloaded image the brand drawable is set.
        ProfileSettings.setProfile(2);
        wallpaperChanged();
        assertEquals(R.drawable.small_icon, WallpaperShadow.resource);

        // The downloaded image is set, but not twice within 30 seconds.
        WallpaperUpdater.saveWallpaperFile(TestBackend.PNG);
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertNull(WallpaperShadow.bitmap);
        wallpaperChanged();
        assertEquals(3, WallpaperShadow.bitmap.getHeight());
    }

    @Test
    public void floatIconShowsWhenControlTableFlagsIt() throws Exception {
        ProfileSettings.setProfile(2);
        FloatIcon.saveIconFile(TestBackend.PNG);
        // The host starts the services that the application asked for.
        List<Intent> started = new ArrayList<>(shadowOf(app).getAllStartedServices());
        shadowOf(app).clearStartedServices();
        for (Intent i : started)
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i)
                    .create().startCommand(0, 1);
        Intent icon = null;
        for (int i = 0; i < 100 && icon == null; i++) {
            Thread.sleep(100);
            if (i % 20 == 19)  // the next minute brings the fetched control table's slot into force
                ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
            for (Intent s : shadowOf(app).getAllStartedServices())
                if (FloatIcon.class.getName().equals(s.getComponent().getClassName()))
                    icon = s;
        }
        assertNotNull(icon);
        Robolectric.buildService(FloatIcon.class, icon).create();
        TextView view = (TextView) ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().get(0);
        assertEquals(3, view.getBackground().getMinimumHeight());
        assertTrue(view.getText().toString().matches("\\d\\d:\\d\\d"));
    }
}
