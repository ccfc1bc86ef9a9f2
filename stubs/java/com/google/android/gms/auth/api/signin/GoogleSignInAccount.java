// Stand-in for Google Play services' GoogleSignInAccount, filled from the system property
// "nuhabits.google.account" (see Auth). Its id is "google-" + email, the form the stub server
// reads back. No photo, id token or server auth code.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return "google-" + email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getIdToken() {
        return null;
    }

    public String getServerAuthCode() {
        return null;
    }
}
