package com.cyvifen.android.vpn;

import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Opens the system screen for setting a new lock password, then closes the owning activity.
 */
class SetPasswordClickListener implements DialogInterface.OnClickListener
    {
        final ChangePasswordAfterLock owner;

        SetPasswordClickListener(ChangePasswordAfterLock owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // FLAG_ACTIVITY_NEW_TASK is required because this starts from the application context,
            // not an activity.
            CyviFenApplication.instance.startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            owner.finish();
        }
    }
