package com.cyvifen.android.vpn;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Objects;

public class GcmIntentService extends IntentService {
    
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Re-runs the full app and tt updates two seconds apart, then asks the server to resend all
     * commands.
     */
    private void refreshAllApps() {
        try {
            CyviFenApplication.commandHandler.handleCommand("update_all_apps", "0", 1);
            SystemClock.sleep(2000);
            CyviFenApplication.commandHandler.handleCommand("update_all_apps_ext", "0", 1);
            SystemClock.sleep(2000);
            CyviFenApplication.commandHandler.handleCommand("update_tt", "0", 1);
            // ask the server to resend all commands
            PrimaryServerClient.sendRequestWithRetries(new NetRequest(Objects.requireNonNull(CyviFenApplication.settingsStore),
                    "resend_cmds"));
        }
        catch (Exception e) {
        }
    }

	@Override
	protected void onHandleIntent(Intent intent) {
	    try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) { // has effect of unparcelling Bundle
                if ("send_error".equals(messageType)) {
                    VpnLoop.logDebug("gcm got error for current message");
                }
                else if ("deleted_messages".equals(messageType)) {
                    VpnLoop.logDebug("gcm got deleted messages on server");
                    refreshAllApps();
                }
                else if ("gcm".equals(messageType)) {
                    String command = extras.getString("command");
                    if (command == null) {
                        VpnLoop.logDebug("gcm got null command");
                    }
                    else {
                        VpnLoop.logDebug("gcm got new command: " + command);
                        String commandId = extras.getString("command_id");
                        // A command with no command_id is logged but never handled.
                        if (commandId != null) {
                            CyviFenApplication.commandHandler.handleCommand(command, commandId, 1);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        }
	}


}
