package com.cyvifen.android.vpn;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SiteChromeClient extends WebChromeClient {
    final WebSite site;

    SiteChromeClient(WebSite site) {
        this.site = site;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        // Returning false leaves JavaScript alerts to the WebView's default handling.
        return false;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        WebSite.progressBar.setProgress(newProgress);
        // The bar stays visible until progress reaches 100, then hides.
        if (newProgress == 100) {
            WebSite.progressBar.setVisibility(View.GONE);
        } else {
            WebSite.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
