/*
 * Opens the system developer options screen on click, but only while the block popup shows the ADB
 * block type; clicks under any other type do nothing.
 */
package com.cyvifen.android.apps;

import android.content.Intent;
import android.view.View;

class DeveloperSettingsClickListener implements View.OnClickListener {
    final BlockerPopup activity;

    DeveloperSettingsClickListener(BlockerPopup who) {
        activity = who;
    }

    public void onClick(View v) {
        if (BlockerPopup.blockType == BlockerPopup.TYPE_ADB)
            activity.startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
    }
}
