package com.cyvifen.android.vpn;

import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.apps.AppsDetector;
import com.cyvifen.android.apps.BlockerPopup;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A blocked app is noted in a notification and listed by ShowBlockNotifications. */
@RunWith(RobolectricTestRunner.class)
public class BlockNotificationsTest {
    BackendStandIn server;
    Application app;

    @Before
    public void setUp() throws Exception {
        // The server gives this app filter flag 1 and the game 0 (content).
        server = TestBackend.start("apps=packages_data=10;00", "trf=pcr=1", "tt=tt_control=");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void blockedAppIsNotifiedListedAndOpened() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(game);
        shadowOf(app.getPackageManager()).setApplicationIcon(game.packageName, new ColorDrawable());
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(game.packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Robolectric.buildService(AppsDetector.class).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(10002) == null; i++)
            Thread.sleep(100);
        View content = shadowOf(nm).getNotification(10002).contentView.apply(app, null);
        assertEquals("'Game' blocked", ((TextView) content.findViewById(R.id.block_notification_header)).getText().toString());

        // The notification's button opens the list.
        shadowOf(app).clearNextStartedActivities();
        content.findViewById(R.id.block_notification_button_more).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        ShowBlockNotifications list = Robolectric.buildActivity(ShowBlockNotifications.class, more).setup().get();
        ListView listView = list.getListView();
        assertEquals(1, listView.getAdapter().getCount());
        ViewGroup row = (ViewGroup) listView.getAdapter().getView(0, null, listView);
        ViewGroup texts = (ViewGroup) row.getChildAt(1);
        assertEquals("Game", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals(app.getString(R.string.block_cause_content), ((TextView) texts.getChildAt(1)).getText().toString());

        shadowOf(list).clearNextStartedActivities();
        listView.performItemClick(row, 0, 0);
        Intent popup = shadowOf(list).getNextStartedActivity();
        assertEquals(BlockerPopup.class.getName(), popup.getComponent().getClassName());
        assertEquals(game.packageName, popup.getStringExtra("BlockedPackage"));

        // Once the server allows the app (push update_all_apps), its entry and the notification go.
        TestBackend.replies("apps=packages_data=10;10", "confirm=ok=1");
        CyviFenApplication.commandHandler.handleCommand("update_all_apps", "1", 0);
        for (int i = 0; i < 100 && shadowOf(nm).getNotification(10002) != null; i++)
            Thread.sleep(100);
        assertNull(shadowOf(nm).getNotification(10002));
        assertTrue(UserNotification.getInstance().getEntries().isEmpty());
    }
}
