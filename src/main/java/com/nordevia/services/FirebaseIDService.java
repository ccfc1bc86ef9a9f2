/*
 * Receives Firebase instance ID token refreshes and logs only whether a new token is present,
 * never the token's value.
 */
package com.nordevia.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.nordevia.utils.NHLogger;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String LOG_TAG = "FCMIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Both log lines record a boolean, which keeps the token string itself out of the logs.
        Log.d(LOG_TAG , "refresh Token received:" + (refreshedToken != null));
        NHLogger.logInfo("FCM Token received :" + (refreshedToken != null));
    }

}
