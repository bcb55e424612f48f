package com.cyvifen.android.vpn;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * WebSite's download listener: a link the WebView cannot show is handed to the system as a view
 * intent for its url, so a browser or download handler fetches it.
 */
class SiteDownloadListener implements DownloadListener {
    final WebSite site;

    SiteDownloadListener(WebSite site) {
        this.site = site;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        try {
            VpnLoop.logMessage(true, "site: download of " + url);
            site.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ex) {
            VpnLoop.logException("site: on download", ex);
        }
    }
}
