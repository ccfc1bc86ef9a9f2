// Stand-in for Google Play services' Auth (Google Sign-In). No Google server can be asked here:
// the signed-in account is the one named by the system property "nuhabits.google.account"
// ("email" or "email,Display Name"). When it is unset the sign-in reports cancelled (status 12501);
// no account is ever made up. The account id is "google-" + email (see GoogleSignInAccount); the
// app sends "<id>:CLIENT_TRUST" as token and "<id>" as password, from which the stub server gets
// the e-mail back. The result is read in getSignInResultFromIntent, whatever intent is passed.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API");
    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String p = System.getProperty("nuhabits.google.account", "").trim();
            if (p.isEmpty()) {
                return new GoogleSignInResult(null, new Status(12501, "Sign-in cancelled: nuhabits.google.account is not set"));
            }
            String[] a = p.split(",", 2);
            String email = a[0].trim();
            return new GoogleSignInResult(new GoogleSignInAccount(email, a.length > 1 ? a[1].trim() : email), new Status(0));
        }
    }
}
