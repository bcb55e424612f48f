package com.cyvifen.android.apps;

import android.os.SystemClock;

//Handles delay between retries for critical operations 
public class RetryLimiter {
    final AppsDetector d;
    int level;
    long lastTime;
    private long delay;
    
    /**
     * Starts at level 8, which gives a 300 ms delay.
     */
    RetryLimiter(AppsDetector who){
        d = who;
        delay =200;
        setLevel(8);
    }

    void decrementLevel(){
        setLevel(level-1);
    }

    //Set new operator level 
    public void setLevel(int newLevel){
        // lastTime still holds the previous call's time here, because it is updated only at the
        // end of this method.
        level = newLevel;
        //No popup shown for more than an hour - it is time to reduce
        if (BlockerPopup.lastShownTime+(60*60*1000)<lastTime)
            level = level- 4;
        // Level never drops below 0. The settings check runs after this clamp, so in settings the
        // level is always 10 (100 ms).
        if (level<0)
            level=0;
        //Don't let experience a freeze in settings
        if (AppsDetector.currentState.packageName.equals("com.android.settings"))
            level = 10;
        lastTime = SystemClock.elapsedRealtime(); 
    }

    //Sleeps for a level dependent delay; auto decrement of level if long time passed 
    boolean pause(){
        // Levels above 10 keep whatever delay was set last.
        if (level==0)
            delay = 1000;
        else{
            if (level<=2)
                delay =700;
            else{
                if (level<=4)
                    delay=600;
                else{
                    if (level<=6)
                        delay=500;
                    else{
                        if (level<=8)
                            delay= 300;
                        else
                        if (level<=10)
                            delay = 100;
                    }
                }
            }
        }
        // Returns false, skipping the decay, when sleepSafely reports failure. After 15 seconds
        // without a level change, each call lowers the level by one, and that restarts the 15
        // second window.
        if (!d.sleepSafely(delay))
            return false;
        //Decrease level slowly
        if (lastTime +(10*1500)<SystemClock.elapsedRealtime())
            decrementLevel();
        return true;
    }
}
