package com.cyvifen.android.vpn;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.tom.vpn.R;

/**
 * Shows a dialog asking to change password.
 */
public class ChangePasswordAfterLock extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // With no extras, the dialog has only a title and the button, with no message or edit
            // field.
            Bundle b = this.getIntent().getExtras();

            AlertDialog.Builder db = new AlertDialog.Builder(this);
            db.setTitle(R.string.change_pass_header);

            if (b != null) {
                // The "Password" extra fills the edit field; if it is missing the field starts
                // empty.
                CharSequence password = b.getCharSequence("Password");
                if (password == null) {
                    password = "";
                }

                db.setMessage(R.string.change_pass_body);
                EditText et = new EditText(this);
                et.setText(password);
                db.setView(et);
            }

            db.setPositiveButton(R.string.change_pass_button, new SetPasswordClickListener(this));

            db.show();
        }
        catch (Exception e) {
        }
    }

}
