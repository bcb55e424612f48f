package com.cyvifen.android.vpn;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class SiteWebViewClient extends WebViewClient {
    final WebSite site;

    SiteWebViewClient(WebSite site) {
        this.site = site;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The splash always hides when a page finishes.
        WebSite.splashView.setVisibility(View.GONE);
        // The web view is shown only if site.loading is false.
        if (!site.loading) {
            WebSite.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // The error description is shown as a short toast; a failure to show it is ignored.
        try {
            Toast.makeText(CyviFenApplication.instance, description, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }
}
