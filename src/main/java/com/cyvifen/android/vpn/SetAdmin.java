package com.cyvifen.android.vpn;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Bundle;

import com.tom.vpn.R;

public class SetAdmin extends HiddenActivity {
    public static Intent adminIntent = null;
    int adminRequestCode = 10;

    public static void resetPassword() {
        try {
            if (PermanentBlock.isActive()) {
                VpnLoop.logMessage(true, "releasing permanent block screen because was told to do so");
                PermanentBlock.setPermanentBlock(false, false);
            } else if (SetAdmin$MyAdmin.changePasswordForced("1234", false, true)) {
                VpnLoop.logMessage(true, "reseting password to default one");
                ProfileSettings.markUnlocked();
            } else
                VpnLoop.logMessage(true, "Tried To Reset Password And Failed");
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == adminRequestCode) {
            if (resultCode != RESULT_CANCELED || !SetAdmin$MyAdmin.adminInactive) {
                finish();
            } else {

                startActivityForResult(adminIntent, adminRequestCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetAdmin$MyAdmin.ensureInitialized();
        SetAdmin$MyAdmin.updateAdminState();

        adminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        adminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, SetAdmin$MyAdmin.adminComponent);
        adminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(
                R.string.admin_explain));

        startActivityForResult(adminIntent, adminRequestCode);
    }
}
