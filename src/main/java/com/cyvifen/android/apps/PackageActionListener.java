/*
 * On click, opens the store page for the package named in the popup's "Pkg" extra.
 */
package com.cyvifen.android.apps;

import android.view.View;

import com.cyvifen.android.tasks.Worker;

class PackageActionListener implements View.OnClickListener {
    final BlockerPopup activity;

    PackageActionListener(BlockerPopup who) {
        activity = who;
    }

    public void onClick(View v) {
        Worker.openMarketPage(activity.extras.getString("Pkg"));
    }
}
