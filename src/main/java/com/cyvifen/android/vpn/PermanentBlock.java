package com.cyvifen.android.vpn;

import com.cyvifen.android.apps.BlockerPopupService;
import com.cyvifen.android.security.OverlayPermission;

/**
 * The block that covers every app (AppStatus, BlockerPopupService) once someone tries to disable the
 * device admin (SetAdmin.MyAdmin). The password, a reset from the server, profile 1 or the countdown
 * on the block screen lifts it. It is kept in the preferences as "PermanentBlock.IsActive", so a
 * restart does not lift it: a block read back at start is a reboot block, shown without the countdown.
 */
public class PermanentBlock {

    private static boolean active = false;
    // True when the active block was read back at start rather than set in this run.
    private static boolean rebootBlock = false;

    public static boolean isActive() {
        return active;
    }

    public static boolean isRebootBlockActive() {
        return active && rebootBlock;
    }

    /**
     * The block needs active protection at profile 2 or higher on a finished installation, and, from
     * Marshmallow on, the right to draw over other apps, since the block screen is an overlay.
     */
    public static boolean isBlockAvailable() {
        return ProfileSettings.profile >= 2 && ProfileSettings.activeProtection && SettingsLoader.installationFinished
                && (!CyviFenApplication.isMarshmallow || OverlayPermission.canDrawOverlays());
    }

    /**
     * isNew is true for a block set now and false for one read back from the preferences at start
     * (ProfileSettings.loadSettings). Every call stores the state.
     */
    public static void setPermanentBlock(boolean isActive, boolean isNew) {
        try {
            boolean changed = active != isActive;
            active = isActive;
            rebootBlock = isActive && !isNew;
            CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putBoolean("PermanentBlock.IsActive", isActive));
            if (changed)
                VpnLoop.logMessage(true, "permanent block " + (isActive ? (isNew ? "set" : "restored after restart") : "released"));
            // Released: the block screen that shows it has no button of its own, so it is closed here.
            if (changed && !isActive) {
                BlockerPopupService.passAccepted = true;
                BlockerPopupService.stopService();
            }
        } catch (Exception e) {
            VpnLoop.logException("setting permanent block", e);
        }
    }
}
