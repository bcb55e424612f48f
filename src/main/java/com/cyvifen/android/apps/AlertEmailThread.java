package com.cyvifen.android.apps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.cyvifen.android.http.HttpFetcher;
import com.cyvifen.android.http.RequestParams;

//Sends an alert about an uninstall attempt and queries the reply text
//After data will be received it should be showed
class AlertEmailThread extends Thread {
    final BlockerPopupService service;
    final Context targetContext;
    final LinearLayout targetLayout;
    String alertText;
    AlertEmailThread(BlockerPopupService who, Context context,LinearLayout layout){
        service = who ; 
         alertText = "";
        targetContext = context;
        targetLayout = layout;
    }
    
    /**
     * Blocking HTTP call, so it must run off the UI thread, as run does.
     */
    public String fetchAlertText(){
        return new String(new HttpFetcher().fetch(new RequestParams(1, "send_alert_about_attempt_to_uninstall_the_admin", "")));
    }
    public void run() {
       try {
            alertText = fetchAlertText();
            // An empty reply shows nothing. Any exception, including one from a null reply, is
            // swallowed.
            if (alertText.length()>0){
                //Just showing data in UI
                new Handler(Looper.getMainLooper()).post(new AlertViewRunnable(this));
            }
        } catch (Exception ex) {
        }
     }
}
