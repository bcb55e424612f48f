package com.cyvifen.android.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final Thread.State timedWaitingState = Thread.State.TIMED_WAITING;
    private static final Thread.State waitingState = Thread.State.WAITING;
    private Thread.State netThreadState = null;

    /**
     * Static so the last state carries over between broadcasts, which each get a new receiver
     * instance.
     */
    private static boolean lastConnected = false;
    private static boolean connected = false;

    private static String lastNetworkKey = "";
    private static String networkKey = "";

    private static long lastChangeTime = 0L;
    /**
     * From elapsedRealtime, so changes to the wall clock don't affect the 10-second window.
     */
    private static long currentTime = 0L;  

    /**
     * @param networkInfo
     * @return network info fields joined by "/", or "" on failure
     */
    public static synchronized String describeNetworkInfo(NetworkInfo networkInfo) {
        try {
            return networkInfo.getTypeName() + "/" + networkInfo.getSubtypeName() + "/"
                    + networkInfo.getDetailedState() + "/" + networkInfo.getState() + "/"
                    + networkInfo.getExtraInfo();
        }
        catch (Exception ex) {
            return "";
        }
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        try {
            if (!CyviFenApplication.isSystemUser) {
                return;
            }

            currentTime = SystemClock.elapsedRealtime();

            NetworkInfo networkInfo = NetUtils.activeNetworkInfo();
            if (networkInfo == null) {
                connected = false;
                networkKey = "";
                VpnLoop.logDebug("got connectivity change: no active network");
            } else {
                VpnLoop.logDebug("got connectivity change: " + describeNetworkInfo(networkInfo));
                connected = networkInfo.isConnected();
                networkKey = NetUtils.describeNetwork(networkInfo);
                
                // if connected/network did not change within 10 seconds of the last change, skip this.
                if (connected == lastConnected && networkKey.equals(lastNetworkKey)
                        && lastChangeTime + 10000L > currentTime) {
                    VpnLoop.logDebug("got connectivity change: but no need to do anything");
                }
                else {
                    netThreadState = VpnLoop.loopThread.getState();
                    // Only a waiting loop thread is interrupted, so it wakes to handle the change;
                    // a running one is left alone.
                    if (netThreadState == timedWaitingState || netThreadState == waitingState) {
                        VpnLoop.loopThread.interrupt();
                        VpnLoop.logDebug("interrupting net thread : is " + netThreadState + " state");
                    }
                }
            }
        }
        catch (Exception e) {
        }
        finally {
            lastConnected = connected;
            lastNetworkKey = networkKey;
            lastChangeTime = currentTime;
        }
    }
}
