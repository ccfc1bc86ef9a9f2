/*
 * Wraps Android runtime-permission checks and the support library's request call. hasPermissions
 * folds hasPermission over each name, and the two should-request helpers combine it with an
 * API-level gate and the rationale check to decide whether a prompt is due.
 * requestForUserPermission starts the system dialog, and verifyPermissions judges a grant-result
 * array such as the one Android delivers afterwards.
 */
package com.nordevia.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public abstract class PermissionUtil {
    private static final String LOG_TAG = "PERUTIL";

    /**
     * An empty result array counts as not granted, and any entry other than PERMISSION_GRANTED
     * fails the whole set.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean requestLocationPermissions(Activity activity) {
        boolean shouldRequest = true;
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            shouldRequest = true;
        }
        return shouldRequest;
    }

    public static boolean shouldRequestForLocationPermission(Activity activity) {
        // Returns false below Android M, where permissions are granted at install, when coarse
        // location is already held, or when the system wants a rationale shown for fine location;
        // it returns true only otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(activity, "android.permission.ACCESS_COARSE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")) {
            return false;
        }
        return true;
    }

    public static boolean shouldRequestExternalStoragePermission(Activity activity) {
        // Same gate as the location check, testing WRITE_EXTERNAL_STORAGE as held and
        // READ_EXTERNAL_STORAGE for the rationale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            return false;
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        // This check also passes when the calling process holds the permission.
        int res = context.checkCallingOrSelfPermission(permission);
        // Logs every check at verbose level, so hasPermissions leaves one line per name.
        Log.v(LOG_TAG, "permission: " + permission + " = \t\t" + (res == PackageManager.PERMISSION_GRANTED ? "GRANTED" : "DENIED"));
        return res == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermissions(Context context, String ... permissions) {
        boolean result = true;
        // Keeps looping after a denial so each name is checked and logged; an empty argument list
        // returns true.
        for (String p : permissions) {
            if (!hasPermission(context, p)) {
                result = false;
            }
        }
        return result;
    }

    public static void requestForUserPermission(Activity activity, String[] permissions, int requestCode) {
        // Returns at once; the outcome arrives later, tagged with requestCode, through the
        // activity's permission-result callback.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
