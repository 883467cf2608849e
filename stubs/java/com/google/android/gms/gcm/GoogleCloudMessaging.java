package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Stand-in for Google Cloud Messaging's client (not served by any registry here): register hands
 * back a token made from the sender ids and the device, and getMessageType reads the type of an
 * incoming message intent.
 */
public class GoogleCloudMessaging {
    private static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    /**
     * The caller keeps the instance; each call binds a new one to the application context.
     */
    public static GoogleCloudMessaging getInstance(Context context) {
        // Real GCM hands back one shared instance; this stub builds a new one on every call.
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IOException("No sender id to register with");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = Build.SERIAL;
        }
        return TextUtils.join(",", senderIds) + ":" + device;
    }

    /**
     * The intent's "message_type" extra; a plain message carries none and is MESSAGE_TYPE_MESSAGE.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
