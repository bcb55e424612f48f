package com.cyvifen.android.vpn;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvifen.android.design.ThemeColors;
import com.tom.vpn.R;

/**
 * Builds screens inside the main_layout container of the brand's main layout. Each show method
 * begins by resetting the content view.
 */
public class ScreenBuilder {
	Activity activity;
    LinearLayout mainLayout = null;
    
    public ScreenBuilder(Activity activity) {
        this.activity = activity;
        setupLayout();
    }
    
    /**
     * Adds the button to the main layout before returning it, so callers must not add it again.
     */
    public Button createButton(Context context,int textResId,LayoutParams params) {
    	Button button = new Button(context);
    	button.setText(textResId);
    	button.setBackgroundResource(BrandConfig.buttonDrawable);
    	button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
    	button.setLayoutParams(params);
    	button.setGravity(Gravity.CENTER_HORIZONTAL);
    	button.setTextColor(Color.parseColor("#ffffff"));
        addContent(button);
        return button;
    }
    
    /**
     * text may be a String or an Integer resource id; any other type leaves the text empty.
     * Padding is a fifth of the font size in pixels, e.g. 25 gives 5 and 20 gives 4.
     */
    public TextView createTextView(Object text,LayoutParams params,int fontSizeDp,String hexColor) {
    	TextView tv = new TextView(CyviFenApplication.instance);
    	if(text.getClass().equals(String.class))
    	  tv.setText((String)text);
    	else if(text.getClass().equals(Integer.class))
    	   	tv.setText((Integer)text);
    	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizeDp);
    	tv.setLayoutParams(params);
    	tv.setTextColor(Color.parseColor(hexColor));
    	int padding = fontSizeDp / 5;
    	tv.setPadding(padding, padding, padding, padding);
    	addContent(tv);
    	return tv;
    }
    
    /**
     * Replaces the whole content view, which drops every view added before and points mainLayout
     * at the new container.
     */
    void setupLayout() {
    	activity.setContentView(BrandConfig.mainLayout);
        mainLayout = activity.findViewById(R.id.main_layout);
        // Gravity follows rtlLayout, which DeviceInfo.getLanguage sets.
        applyRtlDirection();
        if(DeviceInfo.rtlLayout)
        	mainLayout.setGravity(Gravity.RIGHT);
        else
        	mainLayout.setGravity(Gravity.LEFT);
    }
    
    /**
     * Removing and then re-adding the button moves it to the end of the layout, below any texts
     * added before it.
     */
    public void showMainButton(int textResId) {
    	Button mainButton = activity.findViewById(R.id.main_button);
    	removeContent(mainButton);
    	mainButton.setText(textResId);
    	mainButton.setVisibility(View.VISIBLE);
        addContent(mainButton);
    }
    
    public void showMessages(int mainTextResId, int detailTextResId, int buttonTextResId) {
    	setupLayout();
    	// One params object is shared by both text views, so the weight set below applies to the
    	// main text as well.
    	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0 , 1.0f);
    	
        // A resource id of 0 leaves that part out.
        if (mainTextResId != 0) {
        	createTextView(mainTextResId, params, 25, ThemeColors.getTextColor());
        }
        if (detailTextResId != 0) {
        	params.weight = 2.0f;
        	createTextView(detailTextResId, params, 20, "#919191");
        }
        if (buttonTextResId != 0)
        	showMainButton(buttonTextResId);
    }



    
    // adds some content to the main layout
    public void addContent(View v) {
        try {
        	// Exceptions from addView are swallowed, for example when the view already has another
        	// parent.
        	mainLayout.addView(v);
        } catch (Exception e) {
        }  
    }
    
    /**
     * setLayoutDirection exists from API 17 on, so older versions keep the default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	void applyRtlDirection()
    { 
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)  
    		mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Resets the screen, then fills mainLayout with the inflated layout at full width and height.
     */
    public void inflateLayout(int id) {
	    LayoutInflater inf = LayoutInflater.from(activity);
	    
	    setupLayout();
	    
	    // Inflated with no parent, so the params passed to addView set its size.
	    View layout = inf.inflate(id, null);
	    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    mainLayout.addView(layout, params);  
    }
    
    void removeContent(View v) {
        try {
        	mainLayout.removeView(v);
        } catch (Exception e) {
        }
    }
    
    // this is actually same as show messages but with custom text 
    // just to make the code more clear
    public void showPreVpnScreen() {
	showMessages(R.string.sc_install_pre_vpn_text1, 0, 0);
	
	// Shared by the three texts below, so each gets an equal weight of 1.
	LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0 , 1.0f);

	createTextView(R.string.sc_install_pre_vpn_text2, params, 20, "#919191");
	createTextView(R.string.sc_install_pre_vpn_text3, params, 20, "#919191");  
	createTextView(R.string.sc_install_pre_vpn_text4, params, 15, "#919191");

	showMainButton(R.string.button_continue);
    }
    
    public void showPrePassScreen() {
	showMessages(R.string.sc_install_pre_pass_text1, 0, 0);
	// pick radio group resource id
	    boolean isRimon = "com.rimon.vpn".equals(CyviFenApplication.packageName);
	    int radioGroupLayoutId ;
	    if(DeviceInfo.rtlLayout)
	    {
	    	// The Rimon package has its own pair of radio layouts, and rtlLayout picks between the
	    	// rtl and ltr versions.
	    	if(isRimon)
	    		radioGroupLayoutId =R.layout.radio_group_rtl_rimon;
	    	else
	    	    radioGroupLayoutId = R.layout.radio_group_rtl;
	    }
	    else
	    	if(isRimon)
	    		radioGroupLayoutId = R.layout.radio_group_ltr_rimon;
	    	else
	    		radioGroupLayoutId = R.layout.radio_group_ltr;
	// create radio group and set current state
	    RadioGroup group = (RadioGroup) activity.getLayoutInflater().inflate(radioGroupLayoutId, mainLayout ,false);
	    // Preselects the option that matches the current protection state.
	    if (PasswordProtection.isProtectionEnabled())
	        group.check(R.id.agree);
	    else
	        group.check(R.id.dont_agree);
	    
	    // The group was inflated against mainLayout only for its layout params and not attached,
	    // so it is added here.
	    mainLayout.addView(group);
	
	 // Added after the radio group so the button sits below it.
	 showMainButton(R.string.button_continue);
    }

}
