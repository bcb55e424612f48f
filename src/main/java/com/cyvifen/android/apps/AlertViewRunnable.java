/*
 * Builds a green, centred text view holding the fetched alert text and appends it to the thread's
 * target layout; it runs on the main looper, where the fetching thread posts it, because views may
 * only be changed on that thread.
 */
package com.cyvifen.android.apps;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.tom.vpn.R;

//Used for drawing message on screen - this safely posted to UI thread
class AlertViewRunnable implements Runnable {
    final AlertEmailThread thread;
    AlertViewRunnable(AlertEmailThread who){
        thread = who; 
      }
    
    public void run() {
        try {
            TextView tv = new TextView(thread.targetContext);
            // The reply text fills the format placeholder in the block screen email string
            // resource.
            tv.setText(String.format(thread.service.getResources().getString(R.string.block_screen_email_text), thread.alertText));
            tv.setTextColor(Color.GREEN);
            tv.setTextSize(15);
            tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            thread.targetLayout.addView(tv);
        } catch (Exception ex) {
        }
      }
    }
