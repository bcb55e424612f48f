package com.cyvifen.android.vpn;

import android.view.MotionEvent;
import android.view.View;

// touch listener that gives focus to the touched view
class RadioTouchListener implements View.OnTouchListener {
	final InstallationFlow flow;
	
	RadioTouchListener(InstallationFlow flow) {
		this.flow = flow;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Requests focus on both press and release. Returning false lets the view still handle the
        // touch, so the click still happens.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if(!v.hasFocus()){
                    v.requestFocus();
                }
                break;
            }
        return false;
    }
}
