package com.cyvifen.android.apps;

import android.app.Activity;
import android.content.Context;

import com.cyvifen.android.TestBackend;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.NetUtils;
import com.tom.vpn.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;

import static com.cyvifen.android.apps.AppBlockerTest.*;
import static org.junit.Assert.*;

/** The server's usage limits and timetable, counted and applied by the detector. */
@RunWith(RobolectricTestRunner.class)
public class UsageLimitsTest {
    static final String EXEMPT = "com.example.maps";

    @After
    public void tearDown() throws Exception {
        stopAll();
    }

    @Test
    public void usagePastTheDayLimitBlocks() throws Exception {
        // Yesterday's usage (10 min) is dropped on the new day; the limit is 1 minute a day.
        Calendar c = TimeSync.getCalendar();
        app().getSharedPreferences("AppsDetector", Context.MODE_PRIVATE).edit()
                .putInt("Today", c.get(Calendar.DAY_OF_WEEK) % 7 + 1).putInt("ThisWeek", c.get(Calendar.WEEK_OF_YEAR))
                .putLong("AppKeys.self.DayUsage", 600000).putLong("AppKeys.self.WeekUsage", 600000).commit();
        install(EXEMPT, "com.android.vending");
        install(GAME, "com.android.vending");
        start("active=1&is_active_protection=1&day_time_limit=1&week_time_limit=0&packages_data="
                + codes(EXEMPT, "10", GAME, "11"), "tt_control=" + table('0', 0, '0'));
        startDetector();
        foreground(EXEMPT);
        // Two minutes in an exempt app count for nothing.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        passes();
        foreground(GAME);
        passes();
        assertNull(nextService(BlockerPopupService.class, 0));
        assertEquals(0, AppsDetector.selfChecker.counters.day / 1000);
        assertEquals(600, AppsDetector.selfChecker.counters.week / 1000);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        ServiceController<BlockerPopupService> overlay = overlay(GAME, "day_limit", 1);
        ok(overlay);
        close(overlay);
        Activity popup = popup();
        assertTrue(text(popup.getWindow().getDecorView()).contains(string(R.string.block_cause_time)));
    }

    @Test
    public void timetableSlotBlocksAllButWhitelistedAppsAndControlTableIsFetched() throws Exception {
        // This 5-minute slot from Sunday 00:00 (and the next) allows only white-listed apps (flag 2);
        // every other slot blocks all.
        Calendar c = TimeSync.getCalendar();
        int slot = (c.get(Calendar.DAY_OF_WEEK) - 1) * 288 + c.get(Calendar.HOUR_OF_DAY) * 12 + c.get(Calendar.MINUTE) / 5;
        install(OTHER, "com.android.vending");
        install(GAME, "com.android.vending");
        String control = table('0', slot, '1');
        start("packages_data=" + codes(OTHER, "21", GAME, "11") + "&tt=" + table('2', slot, '1'), "tt_control=" + control);
        startDetector();
        foreground(OTHER);
        passes();
        assertNull(nextService(BlockerPopupService.class, 0));

        foreground(GAME);
        ServiceController<BlockerPopupService> overlay = overlay(GAME, "time_table_except_white", 1);
        ok(overlay);
        close(overlay);
        Activity popup = popup();
        assertTrue(text(popup.getWindow().getDecorView()).contains(string(R.string.block_cause_timetable)));

        // The flagged control table (tt) came with the first minute and applies from the next.
        assertNotNull(TestBackend.lastRequest("tt"));
        waitFor(() -> control.equals(NetUtils.readFileText(CyviFenApplication.filesPath + "timetable_ControlFlagged")));
        assertFalse(AppsDetector.currentState.isActive(AppKeys.floatIcon));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        passes();
        assertTrue(AppsDetector.currentState.isActive(AppKeys.floatIcon));
    }

    @Test
    public void externalRulesApplyInTheSlotsTheControlUsersTableMarks() throws Exception {
        int slot = Timetable.computeSlot();
        install(GAME, "com.android.vending");
        String elsewhere = table('0', (slot + 100) % 2016, '1');
        start("packages_data=" + codes(GAME, "11"), "tt_control=" + table('0', 0, '0') + "&tt_users=" + elsewhere);
        startDetector();
        waitFor(() -> elsewhere.equals(NetUtils.readFileText(CyviFenApplication.filesPath + "timetable_ControlUsers")));
        // The external target's rules block the game; here and now the own rules apply.
        TestBackend.replies("apps=packages_data=01", "tt=tt_users=" + table('0', slot, '1'));
        CyviFenApplication.commandHandler.handleCommand("update_apps_ext:" + GAME, "0", 0);
        waitFor(AppBlockerTest::syncsDone);
        foreground(GAME);
        passes();
        assertNull(nextService(BlockerPopupService.class, 0));
        assertSame(AppsDetector.selfChecker, AppsDetector.currentChecker);

        // The server's new table marks this slot: the external rules apply.
        CyviFenApplication.commandHandler.handleCommand("update_tt", "0", 0);
        overlay(GAME, "content", 0);
        assertSame(AppsDetector.externalChecker, AppsDetector.currentChecker);
    }
}
