// Stand-in for the Facebook Android SDK's FacebookSdk: nothing to initialise (see LoginManager for sign-in).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
