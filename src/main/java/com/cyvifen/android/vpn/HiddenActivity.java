package com.cyvifen.android.vpn;

import android.app.Activity;
import android.os.Bundle;

import java.util.Vector;

/**
 * Keeps track of created hidden activities so they can all be finished at once.
 */
public class HiddenActivity extends Activity {

    /**
     * Oldest activities are dropped beyond this count, so finishAll won't reach them.
     */
    private final static int MAX_ACTIVITIES = 50;
    private static Vector<Activity> activities = new Vector<Activity>(MAX_ACTIVITIES);

    public static void finishAll() {
        try {
            // Home is started before the activities are finished.
            CyviFenApplication.instance.startHomeScreen();
            for (Activity a : activities) {
                a.finish();
            }
            activities.clear();
        }
        catch (Exception e) {
        }
    }

    public static void registerActivity(Activity a) {
        try {
            activities.add(a);
            // Removes from the front, so the oldest are dropped first.
            while (activities.size() > MAX_ACTIVITIES) {
                activities.remove(activities.firstElement());
            }
        }
        catch (Exception e) {
        }
    }
    
    public static int getActivityCount() {
   	 return activities.size();
   }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            registerActivity(this);
        }
        catch (Exception e) {
        }
    }
}
