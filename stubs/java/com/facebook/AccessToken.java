// Stand-in for the Facebook Android SDK's AccessToken. The stub server can't ask Facebook whose a
// token is, so the token string is "fb-" + the account's e-mail (the account named by the system
// property "nuhabits.fb.account", see LoginManager); the server strips "fb-" to find the account.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    final String email, name;

    public AccessToken(String token, String email, String name) {
        this.token = token;
        this.email = email;
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        for (AccessTokenTracker t : AccessTokenTracker.trackers) t.onCurrentAccessTokenChanged(old, token);
    }

    @Override
    public String toString() {
        return "{AccessToken " + email + "}";
    }
}
