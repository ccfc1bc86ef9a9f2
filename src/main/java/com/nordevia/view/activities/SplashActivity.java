/*
 * Logs the launchMode extra of the starting intent, if there is one, then starts LaunchActivity
 * and finishes itself so Back does not return here.
 */
package com.nordevia.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class SplashActivity extends AppCompatActivity {

    private static final String LOG_TAG = "SPLA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Log.v(LOG_TAG, "Splash activity on Create");
        Intent launchIntent = getIntent();
        if(launchIntent != null){
            String launchMode = launchIntent.getStringExtra("launchMode");
            Log.v(LOG_TAG, "Launch Mode is :" + launchMode);
        }
        // Nothing from the incoming intent is passed on to LaunchActivity.
        Intent intent = new Intent(this, LaunchActivity.class);// New activity
        startActivity(intent);
        finish();


    }
}
