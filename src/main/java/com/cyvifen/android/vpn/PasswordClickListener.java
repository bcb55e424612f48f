package com.cyvifen.android.vpn;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tom.vpn.R;

/**
 * The Remove screen's button: the app is removed only when the typed password equals the profile
 * password; otherwise the field is cleared and a wrong-password message is shown.
 */
class PasswordClickListener implements View.OnClickListener {
    final Remove owner;

    PasswordClickListener(Remove owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            EditText input = owner.findViewById(R.id.remove_password);
            String typed = input.getText().toString();
            if (ProfileSettings.password.equals(typed)) {
                VpnLoop.logMessage(true, "pass: right password typed for removal");
                ProfileSettings.setRemovalPasswordWasUsed(true);
                owner.removeApplication();
            } else {
                VpnLoop.logMessage(true, "pass: wrong password typed for removal");
                PrimaryServerClient.sendLog("pass: wrong password typed for removal");
                input.setText("");
                Toast.makeText(owner, R.string.block_page_pass_wrong, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            VpnLoop.logException("pass: on remove button", ex);
        }
    }
}
