package com.cyvifen.android.vpn;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.Toast;

import com.cyvifen.android.design.WallpaperUpdater;
import com.tom.vpn.R;

public class Remove extends HiddenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getAction();
        if (SetAdmin.MyAdmin.isDeviceOwner()) {
            try {
                Toast.makeText(this, R.string.owner_cannot_remove, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            finish();
        } else if (ProfileSettings.profile <= 1 || (action != null && action.equals("ACTION_NO_PASSWORD_NEEDED"))) {
            removeApplication();
        } else {
            new ScreenBuilder(this).inflateLayout(BrandConfig.removeLayout);
            Button button = findViewById(R.id.button_remove);
            button.setOnClickListener(new PasswordClickListener(this));
        }
    }

    public void removeApplication() {
        try {
            PrimaryServerClient.sendLog("user wants to remove application");
            if (SetAdmin.MyAdmin.isDeviceOwner()) {
                finish();
            } else {
                SetAdmin.MyAdmin.ensureInitialized();
                PasswordProtection.setProtection(false, true);
                SetAdmin.MyAdmin.devicePolicyManager.removeActiveAdmin(SetAdmin.MyAdmin.adminComponent);
                WallpaperUpdater.clearWallpaper();
                SystemClock.sleep(1000);
                startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + CyviFenApplication.packageName)));
                finish();
            }
        } catch (Exception e) {
        }
    }
}
