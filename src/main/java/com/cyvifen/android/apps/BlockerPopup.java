package com.cyvifen.android.apps;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvifen.android.design.ThemeColors;
import com.cyvifen.android.vpn.HiddenActivity;
import com.cyvifen.android.vpn.CyviFenApplication;
import com.cyvifen.android.vpn.ScreenBuilder;
import com.cyvifen.android.vpn.VpnLoop;
import com.tom.vpn.R;

public class BlockerPopup extends HiddenActivity {
	/** The blocked application package name */
	private String blockedPackage = "";
	/** this type of popup */
	public static int blockType = 0;
	public static int TYPE_NORMAL = 0;
	public static int TYPE_LIST = 1;
	public static int TYPE_TIME = 2;
	public static int TYPE_ADB = 3;
	public static int TYPE_REBOOT = 4;
	/** The blocked app title */
	public static String blockedAppLabel = "";
	/** elapsed time in ms when this popup was last shown */
	public static long lastShownTime = -3610000L;
    // extras from the intent
    Bundle extras;
    /** url that was blocked */
    String url = "";
    private String cause = "";
    public static Activity currentActivity;


    @Override
    public void onBackPressed() {
        // send the user to home screen instead of going back
        CyviFenApplication.instance.startHomeScreen();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			int id = R.string.block_cause_content;
			Drawable icon;
			super.onCreate(savedInstanceState);
			BlockerPopup.currentActivity = this;

			// get the package name
			extras = getIntent().getExtras();
			blockedPackage = "Unknown";
			if(extras!=null) {
			    // is it replacement app?
			    if (extras.getBoolean("IsReplacement")){
                    ScreenBuilder screen = new ScreenBuilder(this);
                    View view;

                    // margins
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());

                    // layout  for top spacer
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);
                    textParams.gravity = Gravity.CENTER;
                    textParams.setMargins(3 * margin, margin, 3 * margin, margin);

                    screen.createTextView(R.string.alert_app_replacement_dear_user, textParams, 30, ThemeColors.getTextColor());

                    // layout for title text
                    textParams.weight  = 1f;
                    screen.createTextView(R.string.alert_app_replacement_message, textParams, 30, "#919191");

                    // layout  for other statements text
                    textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);
                    textParams.gravity = Gravity.CENTER;
                    textParams.setMargins(3 * margin, margin, 3 * margin, 3 *margin);

                    // launch the next button
                    view = screen.createButton(this, R.string.button_install, textParams);
                    view.setOnClickListener(new PackageActionListener(this));

                    return;
                }

			    // get the package name
	            blockedPackage = extras.getString("BlockedPackage");
	            cause = extras.getString("Cause");
	            url = extras.getString("Url");
			}
			// set type of block and its reason text
			if (isKnownCause(cause)) {
				blockType = TYPE_LIST;
			} else if (cause.equals("day_limit") || cause.equals("week_limit")) {
				blockType = TYPE_TIME;
				id = R.string.block_cause_time;
			} else if (cause.equals("default")) {
				// keep the current type and text
			} else if (cause.equals("time_table") || cause.equals("time_table_except_white")) {
				id = R.string.block_cause_timetable;
			} else if (cause.equals("adb")) {
				blockType = TYPE_ADB;
				id = R.string.block_cause_adb;
			} else if (cause.equals("force_reboot")) {
				blockType = TYPE_REBOOT;
				id = R.string.block_cause_force_reboot;
			} else {
				blockType = TYPE_NORMAL;
			}
            	
			ScreenBuilder screen = new ScreenBuilder(this);
			View view;

		    // add icon image from app
			try{
	        	PackageManager packageManager = getPackageManager();
	
	            // get image
	            icon = packageManager.getApplicationIcon(blockedPackage);
	            
	            // get application neme
	            ApplicationInfo info = packageManager.getApplicationInfo(blockedPackage, 0);
	            
				blockedAppLabel = getPackageManager().getApplicationLabel(info).toString();
	            
	            // draw the image
	            ImageView iconView = new ImageView(this);
	            iconView.setImageDrawable(icon);
	            
	            // draw it
	            screen.addContent(iconView);

			// could not find the application
	        } catch (PackageManager.NameNotFoundException ignored) { } 

            // layout  for title text
		    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 3f);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
            screen.createTextView(R.string.app_block_text, textParams, 30, ThemeColors.getTextColor());
            
            if(blockType!=TYPE_ADB) {
	            // layout for pre text
	            textParams.weight = 1f;
	            screen.createTextView(R.string.app_block_pre_text, textParams, 20, "#919191");
            }
            
            // layout for reason text
            textParams.weight = 1f;
            screen.createTextView(id, textParams, 25, ThemeColors.getTextColor());

            // layout  for other statements text
            textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.1f);
            textParams.gravity = Gravity.CENTER_HORIZONTAL;
        	int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
            textParams.setMargins(margin, margin, margin, margin);

            if(blockType==TYPE_NORMAL || blockType==TYPE_LIST || blockType == TYPE_TIME){
		        // layout for list button
		        view = screen.createButton(this, R.string.button_edit, textParams);
		        view.setOnClickListener(new WebSiteClickListener(this));
            } else if(blockType==TYPE_ADB){
		        // layout for list button
		        view = screen.createButton(this, R.string.button_continue, textParams);
		        view.setOnClickListener(new DeveloperSettingsClickListener(this));
            } else if(blockType==TYPE_REBOOT){
                // layout for list button
                view = screen.createButton(this, R.string.button_ok, textParams);
                view.setOnClickListener(new PopupCloseClickListener(this));
		    }
            
			// layout for package text
            screen.createTextView(blockedPackage, textParams, 12, "#919191");

			// log it
			VpnLoop.logDebug("block_app(" + cause + "): " + url);
			
			lastShownTime = SystemClock.elapsedRealtime();
			
		} catch (Exception ignored) { }
		
	}

    private boolean isKnownCause(String cause){
        return cause.equals("content") || cause.equals("list") || cause.equals("provocative_level") ||
                cause.equals("vulgarity_level") || cause.equals("violence_level") || cause.equals("illegal_level") ||
                cause.equals("default") || cause.equals("user_list") || cause.equals("group_list");
    }

	public void Next(View v)  {
		// send the user to home screen
		CyviFenApplication.instance.startHomeScreen();
	}
	
}
