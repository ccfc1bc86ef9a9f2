/*
 * Initializes the Facebook SDK, logs the start and shows the splash layout. It then runs an
 * AsyncTask with an empty background step, so the routing in onPostExecute runs on the main thread
 * after onCreate returns. The routing reads the stored login status. A JSON object string whose
 * "status" is true opens AddHabit with the extra from=SPLASH; no stored status or a status that is
 * not logged in opens Introduction, and either branch then finishes the splash.
 */
package com.nordevia.view.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.NHLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    public static String TAG = "Splash ==>";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        NHLogger.logInfo("--- Application Starting --");
        setContentView(R.layout.activity_splash);

        new HomeActivityAsync().execute();

    }


    class HomeActivityAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            String loginStatus = CommonStorage.getInstance(Splash.this).
                    getLoginStatus();

            if (loginStatus != null) {
                try {
                    // A plain value such as "TRUE" fails the "{" check and counts as logged out
                    // without being parsed. A JSON string counts as logged in only when optBoolean
                    // finds status true: {"status":true} gives true and {} gives false.
                    boolean isLoggedIn = loginStatus.startsWith("{") && new JSONObject(loginStatus).optBoolean("status");
                    Log.d(TAG, "Is logged in: " + isLoggedIn);

                    if (isLoggedIn) {
                        Intent i = new Intent(Splash.this, AddHabit.class);
                        i.putExtra("from","SPLASH");
                        startActivity(i);
                        finish();

                    } else {
                        Intent i = new Intent(Splash.this, Introduction.class);
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Intent homeAct = new Intent(Splash.this, Introduction.class);
                startActivity(homeAct);
                finish();
            }
        }
    }

}
