/*
 * Keeps one shared instance holding a callback, an activity and a context set through its setters,
 * next to a static Google API client field that starts as null.
 */
package com.nordevia.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nordevia.view.interfaces.GoogleAPIManagerCallback;

public class GoogleAPIManager {
    private static GoogleAPIManager manager;
    public static GoogleApiClient mClient = null;
    private GoogleAPIManagerCallback managerCallback;
    private Activity baseActivity = null;
    private Context context;
    /**
     * A Handler built without a looper argument binds to the looper of the thread that creates the
     * manager.
     */
    private Handler mHandler = new Handler();

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static GoogleAPIManager getInstance() {
        if(manager == null) {
            manager = new GoogleAPIManager();
        }

        return manager;
    }

    public void setManagerCallback(GoogleAPIManagerCallback managerCallback) {
        this.managerCallback = managerCallback;
    }

    public void setBaseActivity(Activity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setContext(Context context){
        this.context = context;
    }

    public void initialize() {

    }
}
