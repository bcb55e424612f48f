package com.cyvifen.android.vpn;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.tom.vpn.R;

/**
 * Sets a new device (lock screen) password typed by the user. WebSite's "change device password"
 * menu item opens it with the extra ScreenType 2; any other screen type closes it.
 */
public class NewDevicePassword extends HiddenActivity implements View.OnClickListener {
    EditText passwordInput = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            int screenType = getIntent().getIntExtra("ScreenType", 0);
            if (screenType == 2) {
                showNewPasswordScreen();
            } else {
                finish();
            }
        } catch (Exception ex) {
            VpnLoop.logException("pass: new device password screen", ex);
        }
    }

    void showNewPasswordScreen() {
        ScreenBuilder builder = new ScreenBuilder(this);
        builder.showMessages(R.string.change_pass_header, R.string.change_pass_body, 0);
        passwordInput = new EditText(this);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        builder.addContent(passwordInput);
        builder.showMainButton(R.string.change_pass_button);
        Button button = findViewById(R.id.main_button);
        button.setOnClickListener(this);
    }

    /**
     * Changes the device password through the device admin; changePasswordForced without force
     * refuses while the device is locked by the app. The typed password is kept as the user's own
     * (makeSafe).
     */
    @Override
    public void onClick(View v) {
        try {
            String password = passwordInput.getText().toString();
            if (SetAdmin.MyAdmin.changePasswordForced(password, true, false)) {
                VpnLoop.logMessage(true, "pass: user set a new device password");
                finish();
            } else {
                VpnLoop.logMessage(true, "pass: user could not set a new device password");
                NetUtils.showToast(R.string.change_pass_failed, this);
            }
        } catch (Exception ex) {
            VpnLoop.logException("pass: on new device password", ex);
        }
    }
}
