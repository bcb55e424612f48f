package com.cyvifen.android.vpn;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {
    final WebSite site;

    TouchFocusListener(WebSite site) {
        this.site = site;
    }

    /**
     * Gives the view focus on touch down or up. Returning false leaves the event to the view's own
     * handling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }
}
