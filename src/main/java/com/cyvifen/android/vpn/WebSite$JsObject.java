package com.cyvifen.android.vpn;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.cyvifen.android.tasks.Worker;

class WebSite$JsObject {
    final WebSite site;

    WebSite$JsObject(final WebSite webSite) {
        this.site = webSite;
    }

    @JavascriptInterface
    public void openWebPageInBrowser(final String url) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW").setData(Uri.parse(url));
            this.site.startActivity(intent);
        }
        catch (Throwable t) {}
    }

    @JavascriptInterface
    public void openCyvifenMobileInGooglePlayMarket() {
        try {
            Worker.openMarketPage(CyviFenApplication.packageName);
        }
        catch (Throwable t) {}
    }

    @JavascriptInterface
    public boolean removeApplicationNow(final String hardwareId, final String sig) {
        try {
            String passToCompare = hardwareId + "REMOVE_APP_SALT_PLACEHOLDER";
            if (sig.equals(NetUtils.md5Hex(passToCompare))) {
                CyviFenApplication.instance.startActivity(new Intent(CyviFenApplication.instance, Remove.class).addFlags(268435456).setAction("ACTION_NO_PASSWORD_NEEDED"));
                return true;
            }
        }
        catch (Throwable t) {}
        return false;
    }
}
