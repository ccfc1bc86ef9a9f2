package com.nordevia.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.api.GoogleApiClient;
import com.nordevia.view.dialogs.CustomDialogs;
import com.nordevia.view.interfaces.GoogleAPIManagerCallback;

import org.json.JSONArray;

public class GoogleAPIManager {
    private static final String TAG = "SDP";
    private static GoogleAPIManager manager;
    public static GoogleApiClient mClient = null;
    private GoogleAPIManagerCallback managerCallback;
    private Activity baseActivity = null;
    private CustomDialogs customDialogs;
    private Context context;
    private Handler mHandler = new Handler();
    private ProgressDialog pDialog;
    private int mSteps;
    private JSONArray walkArr;
    private JSONArray histArray;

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
