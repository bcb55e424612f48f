package com.cyvifen.android.tasks;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.cyvifen.android.design.ThemeColors;
import com.cyvifen.android.vpn.HiddenActivity;
import com.cyvifen.android.vpn.ScreenBuilder;
import com.tom.vpn.R;

/**
 * Full-screen prompt asking the user to upgrade. Its button hands off to the Worker's
 * "update_application" action.
 */
public class UpdateApplicationRequest extends HiddenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenBuilder screenBuilder = new ScreenBuilder(this);
        // Converts 10 dp to pixels for the current screen density. The side and bottom margins use
        // three times this value.
        int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // The label's weight of 2 against the button's 0.1 gives the label almost all of the spare
        // height.
        LinearLayout.LayoutParams labelParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2);
        labelParam.gravity = Gravity.CENTER;
        labelParam.setMargins(margins * 3, margins, margins * 3, margins * 3);
        screenBuilder.createTextView(R.string.screen_request_upgrade, labelParam, 30, ThemeColors.getTextColor());
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
        buttonParam.gravity = Gravity.CENTER;
        buttonParam.setMargins(margins * 3, margins, margins * 3, margins * 3);
        screenBuilder.createButton(this, R.string.menu_upgrade, buttonParam).setOnClickListener(new UpdateClickListener(this));
    }

}
