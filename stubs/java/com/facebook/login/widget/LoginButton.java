// Stand-in for the Facebook Android SDK's LoginButton: a plain button whose click logs in through
// LoginManager (the account named by the system property "nuhabits.fb.account"; see LoginManager).
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {
    private List<String> permissions = Arrays.asList();

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) setText("Log in with Facebook");
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * Always starts a log-in, even when a token is already current. The SDK's button offers to log
     * out in that case.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        LoginManager.getInstance().logInWithReadPermissions(getContext() instanceof Activity ? (Activity) getContext() : null, permissions);
        return handled;
    }
}
