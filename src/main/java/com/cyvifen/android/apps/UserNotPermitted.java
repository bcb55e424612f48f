/*
 * Shows a full-screen notice asking the user to return to the main user, or a two-part message
 * when the intent says they came back from the guest user. Back is ignored, and showCount limits
 * how often the notice appears; each call that gets past the limit check increments it and saves
 * it under "ShowsCounter".
 */
package com.cyvifen.android.apps;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.cyvifen.android.design.ThemeColors;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.ScreenBuilder;
import com.tom.vpn.R;

public class UserNotPermitted extends Activity {
	/**
	 * Static, so the count lasts as long as the process and is raised only in the finally block
	 * below.
	 */
	public static int showCount = 0;
	
    /**
     * Empty override, so Back cannot dismiss the notice.
     */
    @Override
    public void onBackPressed ()
    {}



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Calls with showCount from 0 to 3 build the screen and raise the count, so it shows at
		// most four times; at 4 it closes without counting.
		if (showCount > 3){
			finish();
			return;
		}

		try{
			boolean returnFromGuest = false;
			// did the user come back from the guest user?
			Bundle extras = getIntent().getExtras();
			// Without extras the flag stays false and the main-user message is shown.
			if(extras!=null) {
				returnFromGuest = extras.getBoolean("return_from_guest");
			}

            // build the screen
			ScreenBuilder builder = new ScreenBuilder(this);
	        
	        // margins
	        int margin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
	        
	        // layout  for other statements text
	        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT,  0.1f);
	        // With the 10 dp margin, e.g. 20 px at density 2, the sides and bottom get 60 px and
	        // the top 20 px.
	        textParams.gravity = Gravity.CENTER;
	        textParams.setMargins(3*margin,margin,3*margin,3*margin);
	         
	        // layout for text (title)
	        if(returnFromGuest){
				// Both guest lines share the same layout params and differ only in text size.
				builder.createTextView(R.string.please_dont_go_to_guest1, textParams, 30, ThemeColors.getTextColor());
                builder.createTextView(R.string.please_dont_go_to_guest2, textParams, 25, ThemeColors.getTextColor());
	        } else {
	            builder.createTextView(R.string.please_return_to_main_user, textParams, 30, ThemeColors.getTextColor());
	        }


		} catch (Exception ignored) {
		} finally {
	        // save the edits
	        CyviFenApplication.applyEdits(CyviFenApplication.prefsEditor.putInt("ShowsCounter", ++showCount));
		}
	}
}
