// Stand-in for the Facebook Android SDK's LoginManager. No Facebook server can be asked here: a
// log-in signs in the account named by the system property "nuhabits.fb.account" ("email" or
// "email,Display Name"), with access token "fb-" + email (the stub server strips "fb-" to find the
// account), and reports onSuccess to the last registered callback at once. When the property is
// unset it reports onCancel; no account is ever made up.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String p = System.getProperty("nuhabits.fb.account", "").trim();
        if (p.isEmpty()) {
            if (callback != null) callback.onCancel();
            return;
        }
        String[] a = p.split(",", 2);
        String email = a[0].trim(), name = a.length > 1 ? a[1].trim() : email;
        AccessToken token = new AccessToken("fb-" + email, email, name);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(token.getToken(), name));
        if (callback != null) callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
