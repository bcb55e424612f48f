/*
 * Opens the in-app web page screen and, when the popup's url is non-empty, passes it as an extra
 * keyed by the WebSite class string plus ".url"; any failure is ignored.
 */
package com.cyvifen.android.apps;

import android.content.Intent;
import android.view.View;

import com.cyvifen.android.vpn.WebSite;

class WebSiteClickListener implements View.OnClickListener {
    final BlockerPopup activity;

    WebSiteClickListener(BlockerPopup who) {
        activity = who;
    }

    public void onClick(View v) {
        try {
            Intent intent = new Intent(BlockerPopup.currentActivity, WebSite.class);
            if ((activity.url != null) && (activity.url.length() > 0))
                intent.putExtra(WebSite.class + ".url", activity.url);
            activity.startActivity(intent);
        } catch (Exception ex) {
        }
    }
}
