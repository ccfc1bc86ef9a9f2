/*
 * Signs the user in by one of three paths: email and password, a stored Facebook token, or a
 * stored Google token. Each path builds a JSON body with an "acc_type" key and sends it to
 * ConstantClass.baseUrl + "login" through LoginDataHandler, behind a progress dialog the user
 * cannot cancel. The handler reports back through the CallbackListener methods. A success response
 * is merged into userDetails and loginStatus, persisted to CommonStorage and LocalStorage, and the
 * app then moves to AddHabit. The Google sign-in button runs a GoogleApiClient resolution flow
 * through onActivityResult and onConnected, which ends by clicking the Google login button.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.Validator;
import com.nordevia.view.datahandler.LoginDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallbackListener so that LoginDataHandler(this) can deliver results here, and the two
 * GoogleApiClient interfaces so the client built in onCreate can report connection events to this
 * activity.
 */
public class Login extends AppCompatActivity implements CallbackListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    EditText edemail, edpassword;
    Button btnlogin;
    boolean shouldLogin = false;

    LoginButton loginButton;
    CallbackManager callbackManager;
    AccessToken accessToken;

    static public String TAG = "Login ==>";

    Context context;
    LinearLayout btnloginfb, btnlogingplus;
    /**
     * Set true by googlePlusLogin and cleared when the resolution activity returns a result other
     * than RESULT_OK; onConnected fetches the Google profile only while it is true.
     */
    boolean signedInUser;

    String url;

    /**
     * Most recent failure passed to onConnectionFailed; resolveSignInError uses it to launch the
     * resolution activity.
     */
    ConnectionResult mConnectionResult;
    /**
     * True while a resolution activity is running; reset when its result arrives or when its
     * intent cannot be sent.
     */
    boolean mIntentInProgress;
    /**
     * Request code for the Google resolution activity, matched in onActivityResult.
     */
    private static final int RC_SIGN_IN = 0;
    GoogleApiClient mGoogleApiClient;

    /**
     * Token string from the most recent successful LoginManager login.
     */
    String fbAccToken;

    SignInButton signinButton;
    AccessTokenTracker accessTokenTracker;
    ProfileTracker profileTracker;

    ProgressDialog pDialog;
    Validator validator;

    LoginDataHandler loginDataHandler;
    /**
     * Both objects live for the whole activity and are filled in place by getProfileInformation
     * and gotObjectResponse, then stored as JSON strings in CommonStorage.
     */
    JSONObject userDetails, loginStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the Facebook LoginButton in the layout is inflated after
        // the SDK is initialized.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_login);
        context = this;
        // Must run before the listener registrations below, which dereference the views it looks
        // up.
        init();
        userDetails = new JSONObject();
        loginStatus = new JSONObject();

        validator = new Validator();
        loginDataHandler = new LoginDataHandler(this);

        // A single endpoint is shared by all three login paths; the server tells them apart by
        // "acc_type".
        url = ConstantClass.baseUrl + "login";
        pDialog = new ProgressDialog(context);

        // One manager serves both the LoginManager and LoginButton callbacks; onActivityResult
        // feeds it the Facebook activity results.
        callbackManager = CallbackManager.Factory.create();

        // Logs token changes only; a null current token means the Facebook session ended.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d(TAG, "Access Token Tracker");
                Log.d(TAG, "Old Access Token: " + oldAccessToken);
                Log.d(TAG, "Current Access Token: " + currentAccessToken);

                if (currentAccessToken == null) {
                    Log.d(TAG, "Current Access Token is null");
                }

            }
        };

        accessToken = AccessToken.getCurrentAccessToken();


        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d(TAG, "Profile Tracker");
                Log.d(TAG, "Old Profile: " + oldProfile);
                Log.d(TAG, "Current Profile: " + currentProfile);

            }
        };

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "Login onSuccess");

                fbAccToken = loginResult.getAccessToken().getToken();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Login onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "Login onError");
            }
        });

        // Asks Facebook for the user_friends read permission when the button is used.
        loginButton.setReadPermissions("user_friends");

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "LoginCallback onSuccess");
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "LoginCallback onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d(TAG, "LoginCallback onError");
            }
        });

        btnloginfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the token saved in CommonStorage, not fbAccToken; a null saved token means
                // the user has no Facebook sign-up on this device, so only a toast is shown.
                if (CommonStorage.getInstance(context).getFbAccessToken() != null) {
                    JSONObject fbObj = new JSONObject();

                    try {
                        fbObj.put("acc_type", "fb");
                        fbObj.put("token", CommonStorage.getInstance(context).getFbAccessToken());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // No third argument is passed; the reply arrives through gotObjectResponse or
                    // errorResponse, and only those dismiss the dialog shown next.
                    loginDataHandler.request(fbObj, url, null);
                    pDialog.setMessage("Logging in...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    Toast.makeText(Login.this, "Please sign up first!", Toast.LENGTH_SHORT).show();
                }


            }
        });

        btnlogingplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same flow as the Facebook button, using the Google token saved in CommonStorage.
                if (CommonStorage.getInstance(context).getGoogleAccessToken() != null) {
                    shouldLogin = true;
                    JSONObject googleObj = new JSONObject();

                    try {
                        googleObj.put("acc_type", "google");
                        googleObj.put("token", CommonStorage.getInstance(context).getGoogleAccessToken());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loginDataHandler.request(googleObj, url, null);
                    pDialog.setMessage("Logging in...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                } else {
                    Toast.makeText(Login.this, "Please Sign up first!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edemail.getText().toString().isEmpty()) {

                    Toast.makeText(context, "Please enter an email id!", Toast.LENGTH_SHORT).show();

                } else if (!validator.isValidEmail(edemail.getText().toString().toLowerCase())) {

                    Toast.makeText(context, "Please enter a valid email id!", Toast.LENGTH_SHORT).show();

                } else if (edpassword.getText().toString().isEmpty()) {

                    Toast.makeText(context, "Please cannot be left blank!", Toast.LENGTH_SHORT).show();

                } else {

                    JSONObject loginRequest = new JSONObject();
                    try {
                        loginRequest.put("acc_type", "normal");
                        loginRequest.put("email", edemail.getText().toString().toLowerCase());
                        // The password is lowercased as well, so "Secret" and "secret" produce
                        // identical requests.
                        loginRequest.put("password", edpassword.getText().toString().toLowerCase());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    loginDataHandler.request(loginRequest, url, null);
                    pDialog.setMessage("Logging in...");
                    pDialog.setCancelable(false);
                    pDialog.show();

                }

            }
        });


        // enableAutoManage ties connect and disconnect to this activity's lifecycle and routes
        // failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(Plus.API)
                .build();
        signinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the Google resolution flow; the server login follows later, from
                // getProfileInformation.
                shouldLogin = true;
                googlePlusLogin();

            }
        });

    }


    /**
     * Looks up every view the listeners in onCreate use; the view IDs come from activity_login.
     */
    public void init() {

        btnloginfb = (LinearLayout) findViewById(R.id.btnloginfb);
        btnlogingplus = (LinearLayout) findViewById(R.id.btnlogingplus);

        edemail = (EditText) findViewById(R.id.al_email);
        edpassword = (EditText) findViewById(R.id.al_password);
        btnlogin = (Button) findViewById(R.id.al_login);

        loginButton = (LoginButton) findViewById(R.id.login_button);

        // Google Plus
        signinButton = (SignInButton) findViewById(R.id.signin);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the Facebook CallbackManager first; only RC_SIGN_IN is then handled
        // for Google.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_SIGN_IN:
                // A cancelled or failed resolution clears signedInUser, so the reconnect below
                // does not trigger a profile fetch.
                if (resultCode != RESULT_OK) {
                    signedInUser = false;
                }

                mIntentInProgress = false;

                // Reconnects after the resolution so onConnected can run with the newly chosen
                // account, unless a connection is already under way.
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
                break;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Fetches the profile only after an explicit sign-in, not on the automatic connection made
        // by enableAutoManage.
        if (signedInUser) {
            getProfileInformation();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Retries the connection as soon as it is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mConnectionResult = result;
    }

    private void resolveSignInError() {
        // Failures without a resolution are ignored, so the sign-in button then has no visible
        // effect.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    private void updateProfile(boolean isSignedIn) {

    }

    /**
     * Fetching user's information name, email, profile pic
     */

    private void getProfileInformation() {

        try {
            // Reads the current Google person; when none is available, nothing is stored and no
            // server login is attempted.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi
                        .getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                String personPhotoUrl = currentPerson.getImage().getUrl();
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

                Log.d(TAG, "Google Profile");
                Log.d(TAG, "Name: " + personName);
                Log.d(TAG, "Profile Photo: " + personPhotoUrl);
                Log.d(TAG, "Email ID: " + email);


                try {
                    userDetails.put("name", personName);
                    // Gender is fixed to "Male" and img_type to "default". gotObjectResponse later
                    // overwrites both with the server's values.
                    userDetails.put("gender", "Male");
                    userDetails.put("image", personPhotoUrl);
                    userDetails.put("img_type", "default");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Saves the Google details before the server login. The click below then sends the
                // stored Google token, or shows the sign-up toast when none is stored.
                CommonStorage.getInstance(context).setUserDetails(userDetails.toString());

                // signs in against the server as the other Google button does
                btnlogingplus.performClick();

                updateProfile(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Sign-in into google
     */
    public void signIn(View v) {
        googlePlusLogin();
    }

    /**
     * Sign-out from google
     */
    public void logout(View v) {
        googlePlusLogout();
    }

    /**
     * Method to resolve any signin errors
     */

    private void googlePlusLogin() {
        // Ignored while the client is connecting; otherwise it marks an explicit sign-in and tries
        // to resolve the last connection failure.
        if (!mGoogleApiClient.isConnecting()) {
            signedInUser = true;
            resolveSignInError();
        }
    }


    private void googlePlusLogout() {
        // Clears the default account, then disconnects and reconnects so the client is live again
        // without that account; it does nothing while not connected.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
            updateProfile(false);
        }
    }




    @Override
    public void gotObjectResponse(JSONObject jsonObject) {

        Log.d(TAG, "Response received");
        pDialog.dismiss();


        try {
            Log.d(TAG, "Login status = TRUE");
            loginStatus.put("status", true);

            // Maps "account_type" to the stored login type and image kind, e.g. "fb" gives type
            // "fb" and img_type "default". An unknown or missing type leaves "type" unset and
            // img_type unchanged.
            if (jsonObject.optString("account_type").equals("normal")) {
                loginStatus.put("type", "normal");
                userDetails.put("img_type", "custom");

            } else if (jsonObject.optString("account_type").equals("fb")) {
                loginStatus.put("type", "fb");
                userDetails.put("img_type", "default");

            } else if (jsonObject.optString("account_type").equals("google")) {
                loginStatus.put("type", "google");
                userDetails.put("img_type", "default");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            // optString returns "" for absent keys, so missing profile fields are stored as empty
            // strings. "image" is replaced only when present, which keeps a Google photo URL
            // stored earlier.
            userDetails.put("name", jsonObject.optString("name"));
            userDetails.put("email", jsonObject.optString("email"));
            userDetails.put("gender", jsonObject.optString("gender"));

            userDetails.put("age", jsonObject.optString("age"));

            userDetails.put("weight", jsonObject.optString("weight"));
            userDetails.put("height", jsonObject.optString("height"));
            userDetails.put("waist", jsonObject.optString("waist"));
            userDetails.put("points", jsonObject.optString("points"));

            if (jsonObject.has("image")) {
                userDetails.put("image", jsonObject.optString("image"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // optInt returns 0 when "points" is absent or not numeric. The points record takes that
        // total, stamps today's date in dd-MM-yyyy form and resets the three counters to 0.
        int points = jsonObject.optInt("points");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String currentDate = sdf.format(new Date());

            JSONObject pointObj = new JSONObject();
            pointObj.put("points", points);
            pointObj.put("date_updated", currentDate);
            pointObj.put("point_one", 0);
            pointObj.put("point_two", 0);
            pointObj.put("point_three", 0);

            LocalStorage.getInstance(context).setPointsDetails(pointObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The API access token is read from the nested "token" object's "access_token" field.
        if (jsonObject.has("token")) {
            CommonStorage.getInstance(context).setToken(jsonObject.optJSONObject("token").optString("access_token"));
            Log.d(TAG, "API Access Token stored");
        }
        // Written only after every change above, so the stored strings hold the merged state.
        CommonStorage.getInstance(context).setUserDetails(userDetails.toString());
        CommonStorage.getInstance(context).setLoginStatus(loginStatus.toString());


        Intent addHabitIntent = new Intent(context, AddHabit.class);
        addHabitIntent.putExtra("from", "LOGIN");
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from AddHabit cannot return to
        // this screen; finish also ends this instance.
        addHabitIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(addHabitIntent);
        finish();


    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {

    }

    @Override
    public void errorResponse(String eMsg) {

        pDialog.dismiss();
        Toast.makeText(context, eMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Background Async task to load user profile picture from url
     */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        ImageView downloadedImage;

        public LoadProfileImage(ImageView image) {
            this.downloadedImage = image;
        }

        /**
         * Only the first URL is downloaded. Any exception is logged and null is returned.
         */
        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap icon = null;
            try {
                InputStream in = new URL(url).openStream();
                icon = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return icon;
        }

        /**
         * Runs on the UI thread; a null result clears the target ImageView.
         */
        protected void onPostExecute(Bitmap result) {
            downloadedImage.setImageBitmap(result);
        }
    }

}
