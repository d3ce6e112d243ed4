/*
 * Handles background requests as an IntentService, which runs onHandleIntent on a worker thread,
 * one intent at a time. It registers the device with the server through the App's Services and
 * stores both ids in the "push" preferences.
 */
package com.talvelia.ezshowbl.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.talvelia.ezslidelyshowExp.ui.core.App;

/**
 * Background requests. Request 12 registers the device for push messages from the sender passed
 * in EXT_PROJ_ID and keeps the registration.
 */
public class DownloadService extends IntentService {
    public static final int REQUEST_PUSH_REGISTRATION = 12;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or any other request id (a missing one reads as 0), is ignored.
        if (intent != null && intent.getIntExtra("EXT_REQUEST_ID", 0) == REQUEST_PUSH_REGISTRATION) {
            String senderId = intent.getStringExtra("EXT_PROJ_ID");
            String registrationId = ((App) getApplication()).getServices().getMovieRepository().registerDevice(senderId);
            getSharedPreferences("push", Context.MODE_PRIVATE).edit()
                    .putString("sender", senderId).putString("registration", registrationId).apply();
        }
    }
}
