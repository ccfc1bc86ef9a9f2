package com.nordevia.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * The key hash that Facebook asks for: Base64 of the SHA-1 of the app's signing certificate.
 */
public class FacebookHashKey {

    /**
     * Logs and returns the hash, or null when it cannot be read.
     */
    public static String printKeyHash(Activity context) {
        String keyHash = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                Log.d("Key Hash", keyHash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyHash;
    }
}
