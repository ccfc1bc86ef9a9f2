// Stand-in for Google Play services' GoogleApiClient: connect() succeeds; onConnected is posted to
// the main looper (as the real client reports asynchronously). An auto-managed client connects when
// it is built. A client with Plus.API needs the app's default account: until the account picker has
// kept one (preferences "gms.plus", see ConnectionResult; Plus.AccountApi.clearDefaultAccount forgets
// it), and while the system property "nuhabits.google.account" names none, its connection fails with
// SIGN_IN_REQUIRED (4), resolved by the account picker.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final boolean plus;
    private boolean connecting, connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners, boolean plus) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListeners = failedListeners;
        this.plus = plus;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connecting || connected) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                boolean picked = context.getSharedPreferences("gms.plus", Context.MODE_PRIVATE).getBoolean("picked", false);
                if (plus && (!picked || System.getProperty("nuhabits.google.account", "").trim().isEmpty())) {
                    ConnectionResult result = new ConnectionResult(4, new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"));
                    for (OnConnectionFailedListener l : failedListeners) l.onConnectionFailed(result);
                    return;
                }
                connected = true;
                for (ConnectionCallbacks c : callbacks) c.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Does nothing here, whereas Google Play services' stopAutoManage disconnects the client and
     * ends the activity's management of it.
     */
    public void stopAutoManage(Activity activity) {
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private boolean autoManage, plus;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            plus |= api.toString().equals("Plus.API");
            return this;
        }

        /**
         * The options are ignored; only the API's name is read.
         */
        public Builder addApi(Api api, Object options) {
            return addApi(api);
        }

        /**
         * Scopes are dropped here, whereas the real builder requests them at sign-in.
         */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener l) {
            return enableAutoManage(activity, 0, l);
        }

        /**
         * The activity and client id are ignored, and nothing ties the connection to the
         * activity's onStart and onStop as Google Play services does.
         */
        public Builder enableAutoManage(Activity activity, int clientId, OnConnectionFailedListener l) {
            autoManage = true;
            return addOnConnectionFailedListener(l);
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, callbacks, failedListeners, plus);
            if (autoManage) client.connect();
            return client;
        }
    }
}
