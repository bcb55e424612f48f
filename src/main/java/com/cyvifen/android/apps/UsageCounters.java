package com.cyvifen.android.apps;

import android.os.SystemClock;

import com.cyvifen.android.vpn.CyviFenApplication;

import java.util.Calendar;

//Tracks day and week changes and resets the usage counters
public class UsageCounters {
    final AppsDetector d;
    int day;
    int week;
    public long lastUpdate;
    Calendar c;
    
    UsageCounters(AppsDetector who){
        d = who;
        day = -1;
        week = -1;
        lastUpdate =0;
        refresh();
    }
    //Resets counters when a new day or week starts
    void refresh(){
        boolean doSave = false;
        lastUpdate = SystemClock.elapsedRealtime();
        
        //Reload saved counters at first call
        if (c == null){
            // Saved values replace the -1 placeholders only while c is still null, so a restart
            // within the same day and week triggers no reset.
            day = AppsDetector.prefs.getInt("Today", -1);
            week = AppsDetector.prefs.getInt("ThisWeek", -1);
        }
        
        c = TimeSync.getCalendar();
        int nToday = c.get(Calendar.DAY_OF_WEEK);
        int nWeek = c.get(Calendar.WEEK_OF_YEAR);
        // Day and week are checked independently. A new week usually also changes the day, in
        // which case both resets run in this call.
        if (day != nToday){
            //New day 
            AppsDetector.selfChecker.refresh();
            AppsDetector.externalChecker.refresh();
            day = nToday;
            doSave = true; 
        }
        if (week != nWeek){
            //New week
            AppsDetector.selfChecker.resetWeek();
            AppsDetector.externalChecker.resetWeek();
            week = nWeek;
            doSave = true; 
        }
        // Preferences are written only when the day or the week changed.
        if (doSave)
            CyviFenApplication.applyEdits(AppsDetector.prefsEditor
                    .putInt("Today", day)
                    .putInt("ThisWeek", week));
    }
}
