// Stand-in for Google Play services' ConnectionResult: an error code and, when the user can resolve
// the error (the account picker of a sign-in), the intent of the screen that does it. Starting the
// account picker picks, for the app, the account that the system property "nuhabits.google.account"
// names, if any (see GoogleApiClient).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

public final class ConnectionResult {
    private final int errorCode;
    private final Intent resolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (!System.getProperty("nuhabits.google.account", "").trim().isEmpty()) {
            activity.getSharedPreferences("gms.plus", Context.MODE_PRIVATE).edit().putBoolean("picked", true).apply();
        }
        activity.startActivityForResult(resolution, requestCode);
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
