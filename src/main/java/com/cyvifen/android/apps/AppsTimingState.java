/*
 * Mutable timing record tied to an AppKeys owner, starting with every flag false, both timestamps
 * at zero and both intervals equal.
 */
package com.cyvifen.android.apps;

public class AppsTimingState {

    public boolean paused;
    public boolean finished;

    public boolean active;

    public long lastSwitchTime;
    public long lastReportTime;
    public long minInterval;
    public long maxInterval;

    final AppKeys owner;

    public AppsTimingState(AppKeys owner)
    {
        this.owner = owner;
        this.lastSwitchTime = 0;
        this.lastReportTime = 0;
        // 1000 * 1000 * 1000 still fits in an int, so it is computed without overflow before
        // widening to long.
        this.minInterval = 1000 * 1000 * 1000;
        this.maxInterval = 1000 * 1000 * 1000;
        this.active = false;
        this.paused = false;
        this.finished = false;
    }


}
