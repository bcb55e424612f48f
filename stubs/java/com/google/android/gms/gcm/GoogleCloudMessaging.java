// Stand-in for Google Play services: Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging).
// GcmRegistrar/GcmRegisterThread get the instance and register; GcmIntentService reads the type of a
// delivered message. Registration is made here on the device: a random id, kept in this stand-in's
// own preferences per sender id, so the same id comes back until the app data is cleared. No
// network is used; a push message is an intent delivered to GcmBroadcastReceiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /** Its state is in the preferences, so a new object for the given context serves. */
    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns the registration id of this app for senderId, made on the first call from a random
     * UUID and stored.
     */
    public String register(String senderId) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.gcm",
                Context.MODE_PRIVATE);
        String key = "regid." + senderId;
        String id = prefs.getString(key, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    /**
     * The "message_type" extra of a delivered intent ("send_error", "deleted_messages"); a plain
     * message carries none and is "gcm".
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }
}
