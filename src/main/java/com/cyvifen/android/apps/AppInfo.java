/*
 * Holds the record kept for one installed package: usage, flags, exempt and rank values, and the
 * trusted and monitored markers. A record is built either from the package manager through
 * fromPackage or from a split saved line. toString writes the same seven fields in the same order,
 * comma-separated, so a saved line can be read back. addUsage adds usage to the current checker's
 * day and week totals only while that checker is monitored and the app is not exempt.
 */
package com.cyvifen.android.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.VpnLoop;

//Stored state of an installed package
public class AppInfo {
    public String packageName;
    private int flags;
    public long usage;
    public boolean exempt;
    public int  rank;
    public long lastSeen;
    //Indicates that this package has an installer or is this application itself
    public boolean trusted;
    
    public boolean monitored;
    
    AppInfo(String packageName, int flags, String installer) {
        rank = -1;
        lastSeen = 0;
        trusted = true;
        monitored = true;
        this.packageName = packageName;
        usage = 0;

        // Whatever flags were passed in, the stored flags become 0 in the native variant and 1
        // otherwise; the passed flags are used only for the system check below.
        setFlags(CyviFenApplication.isNativeVariant ? 0 : 1);
        exempt = true;
        
        //Update market flag
        trusted = isNonEmpty(installer) || CyviFenApplication.packageName.equals(packageName);
        //Only system apps are monitored by default
        monitored = hasSystemFlag(flags);
    }
    
    /**
     * Rebuilds a record from the fields of a toString line in order: name, usage, flags, exempt,
     * rank, trusted, monitored. Missing trailing fields keep their defaults; for example, a
     * three-field line leaves rank at -1, exempt false and both markers true.
     */
    AppInfo(String[] args) {
        rank = -1;
        lastSeen = 0;
        trusted = true;
        monitored = true;
        if (args.length > 0)
            packageName = args[0];
        if (args.length > 1)
            usage = Long.valueOf(args[1]);
        if (args.length > 2)
            setFlags(Integer.valueOf(args[2]));
        if (args.length > 3)
            exempt = args[3].equals("1");
        if (args.length > 4)
            rank = Integer.valueOf(args[4]);
        if (args.length > 5)
            trusted = args[5].equals("1");
        if (args.length > 6)
            monitored = args[6].equals("1");
    }
    
    public static AppInfo fromPackage(String packageName, boolean isInstant) {
        // Converts new package to internal object
        int flags = 0;
        // If the package lookup throws before the installer is read, the installer stays "-",
        // which is non-empty, so the package is still marked trusted.
        String installer = "-";

        try {
            PackageManager p =  AppsDetector.instance.getPackageManager();
            ApplicationInfo info = p.getApplicationInfo(packageName, 0);
            flags = info.flags;
            installer = p.getInstallerPackageName(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (isInstant&&(installer != null) && (installer.length() > 0)) {
            // Sometimes installer package could be null
            VpnLoop.logMessage(true, "new package "+ packageName +
                    " installed by installer "+ installer);
        }
        return new AppInfo(packageName, flags, installer);
    }
    
    public static boolean hasSystemFlag(final int flags) {
        // System application or updated system application
        return ((flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                || ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }
    
    private boolean isNonEmpty(String s) {
        try {
            return (s != null && s.length() > 0);
        } catch (Exception ex) {
        }
        return false;
    }
    
    public int getFlags() {
        return flags;
    }
    
    public void update(int n, String p) {
        setFlags(n);
        exempt = p.equals("1");
    }
    
    public void addUsage(long newUsage) {
        // Negative amounts are dropped, so usage and the totals never decrease here.
        if (AppsDetector.currentChecker.counters.monitored
                && (!exempt) && (newUsage >= 0)) {
            usage += newUsage;
            // Add to totals as well
            AppsDetector.currentChecker.counters.day += newUsage;
            AppsDetector.currentChecker.counters.week += newUsage;
        }
    }
    
    public void setFlags(int newFlags) {
        flags = newFlags;
    }

    public void setRank(int n) {
        rank = n;
    }
    
    public String toString() {
        String s = "";
        s += packageName + ",";
        s += String.valueOf(usage) + ",";
        s += String.valueOf(flags) + ",";
        s += (exempt ? "1" : "0") + ",";
        s += String.valueOf(rank) + ",";
        s += (trusted ? "1" : "0") + ",";
        s += (monitored ? "1" : "0");
        return s;
    }
}
