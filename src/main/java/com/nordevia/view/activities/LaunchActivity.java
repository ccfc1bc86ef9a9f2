/*
 * Forwards a user whose stored login status passes the check in onCreate straight to
 * HabitTrackerActivity, and otherwise hosts a three-page pager where the user signs up or logs in
 * with Google or Facebook. Social sign-in runs in two asynchronous stages: the provider's profile
 * becomes a JSON posted to ConstantClass.baseUrl + "signup", and a login request to baseUrl +
 * "login" follows on signup success or on the "already used" error. tempUserDetailsStr and
 * facebookAccessTokenTemp carry the profile and Facebook token between these callbacks and are
 * written to CommonStorage only after login succeeds. A login whose email differs from the last
 * stored one is routed through showAccountSwitchConfirmationDialog instead of opening the tracker
 * directly.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineConfig;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.services.AnalyticsManager;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.FacebookHashKey;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.datahandler.LoginDataHandler;
import com.nordevia.view.datahandler.SignUpDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Launch Activity of the application
//Handles user authentication, user signup and login.
//For other screens in Authentication, check the other classes of this package.
public class LaunchActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Hosts the three launch pages supplied by LaunchViewsPagerAdapter; fragments get this pager
     * so they can move between pages.
     */
    ViewPager mPager = null;
    LaunchViewsPagerAdapter mPagerAdapter = null;
    private static final String LOG_TAG = "LAUNCHA";
    /**
     * Set by doFaceBookAuthentication through setCallbackManager; while null, onActivityResult
     * drops non-Google results instead of forwarding them.
     */
    private CallbackManager callbackManager;
    /**
     * Both trackers only log changes; onDestroy stops them if a Facebook flow created them.
     */
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private LoginButton fbLoginButton;

    /**
     * onActivityResult parses a GoogleSignInResult only for this code, so the sign-in intent must
     * be started with it.
     */
    private static final int RC_SIGN_IN = 0;
    // Play services' error dialog and connection resolutions answer under their own code, not as a sign-in.
    private static final int RC_RESOLUTION = 1;
    /**
     * Built only in onCreate's not-logged-in branch; in the other branch finish() is called inside
     * onCreate, which sends the activity to onDestroy without running onStart.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a connection resolution intent is running, so onConnectionFailed does not
     * overwrite mConnectionResult mid-resolution.
     */
    boolean mIntentInProgress;
    /**
     * onConnectionFailed starts resolving a stored failure only while this is true; onConnected
     * resets it to false.
     */
    boolean signedInUser;
    /**
     * Last resolvable connection failure, stored by onConnectionFailed and read by
     * resolveSignInError.
     */
    private ConnectionResult mConnectionResult;

    boolean shouldLogin = false;
    /**
     * Profile JSON built from provider data before signup; login callbacks read its "email" for
     * the account-switch check and save it as user details only once login succeeds.
     */
    public String tempUserDetailsStr = null;
    /**
     * Facebook token copied before the SDK is logged out; signInUsingFBAccount sends it to the
     * backend and refuses to log in while it is null.
     */
    public  String facebookAccessTokenTemp = null;
    /**
     * One dialog reused by showProgressDialog, so consecutive stages only retitle it.
     */
    private ProgressDialog pDialog = null;

    private static final int REQUEST_CODE_TOKEN_AUTH = 123;

    /**
     * Runs launch tasks, sets up Facebook, analytics and Hotline, then either forwards a logged-in
     * user to the tracker or builds the Google client for the sign-in pages.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(LOG_TAG, "Launch Activity on create ");
        // The data manager gets this activity as its context before its launch tasks run.
        NHDataManager.getInstance().setContext(this);
        NHDataManager.getInstance().doLaunchTasks();
        NHDataManager.getInstance().setContext(this);
        // The Facebook SDK is initialized before setContentView, ahead of the layout that
        // doFaceBookAuthentication later searches for the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Computes the app's key hash through FacebookHashKey and only logs it.
        String hash = FacebookHashKey.printKeyHash(LaunchActivity.this);
        Log.v(LOG_TAG, "Hash Is :" + hash);
        setContentView(R.layout.activity_launch);
        // Analytics setup failures are caught and printed so they cannot stop the launch screen
        // from opening.
        try {
            AnalyticsManager.initialize(LaunchActivity.this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mPager = (ViewPager) findViewById(R.id.pager);
        mPagerAdapter = new LaunchViewsPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        //Hotline integration
        HotlineConfig hlConfig = new HotlineConfig("YOUR_HOTLINE_APP_ID", "YOUR_HOTLINE_APP_KEY");
        // Hotline is configured with picture messaging enabled and initialized with the
        // application context, not the activity.
        hlConfig.setPictureMessagingEnabled(true);
        Hotline.getInstance(getApplicationContext()).init(hlConfig);
        //If already  Login Status is available (not the classic flow's logged-out JSON), pre load the Main Activity
        String loginStatus = CommonStorage.getInstance(LaunchActivity.this).getLoginStatus();
        // For example, a stored "TRUE" passes this check, while a stored
        // {"status":false,"type":"google"} fails it and keeps the user on the sign-in pages.
        if(loginStatus != null && !loginStatus.contains("\"status\":false")){
            Intent trackerIntent = new Intent(LaunchActivity.this,HabitTrackerActivity.class);
            // The storage suffix is pointed at the last email so the data manager reads that
            // account's data; with no stored email the suffix is left as it was.
            String email = CommonStorage.getInstance(LaunchActivity.this).getLastLoginEmailId();
            if(email != null){
                NHDataManager.getInstance().setStorageSuffix(email);
            }
            trackerIntent.putExtra("from", "LOGIN");
            // Normalizes the stored status to "TRUE" so later launches take this branch.
            CommonStorage.getInstance(LaunchActivity.this).setLoginStatus("TRUE");
            startActivity(trackerIntent);
            trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        } else {
            // Email is requested because both the signup JSON and the login request built in
            // handleSignInResult carry it.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();
            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // reports failures to onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    //Set callback manager for Facebook authentication
    public void setCallbackManager(CallbackManager cbManager){
        callbackManager = cbManager;
    }

    /**
     * Google sign-in results go to handleSignInResult; every other request code, including
     * RC_RESOLUTION and Facebook's login code, is handed to the Facebook callback manager when one
     * is set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
            default:
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    //Handles Result business logic of Google authentication
    private void handleSignInResult(GoogleSignInResult result) {
        // On success, builds a signup JSON from the Google account, posts it, then logs in through
        // the signup callbacks; on failure only shows a toast.
        Log.d(LOG_TAG, "handleSignInResult:" + result.isSuccess());
        com.google.android.gms.common.api.Status status = result.getStatus();
        String statusMsg = status.getStatusMessage();
        Log.d(LOG_TAG, "Status message from Google sign in " + statusMsg + ": " + status);
        if (result.isSuccess()) {
            // Signed in successfully, register the user with the backend.
            GoogleSignInAccount acct = result.getSignInAccount();
            // Name, email, photo, account id and token presence are read here; accId later serves
            // as the login password and as the base of the login token.
            String displayName = acct.getDisplayName();
            String email = acct.getEmail();
            Uri profileURL = acct.getPhotoUrl();
            String idToken = acct.getIdToken();
            String accId = acct.getId();
            String serverAuthCode = acct.getServerAuthCode();
            Log.v(LOG_TAG, "displayName :" + displayName);
            Log.v(LOG_TAG, "email :" + email);
            Log.v(LOG_TAG, "email :" + email);
            // Only the presence of the ID token and server auth code is logged, not their values.
            Log.v(LOG_TAG, "idToken present :" + (idToken != null));
            Log.v(LOG_TAG, "accId :" + accId);
            if (profileURL != null)
                Log.v(LOG_TAG, "profile_image" + profileURL.toString());
            Log.v(LOG_TAG, "serverAuthCode present" + (serverAuthCode != null));

            // Created before the signup handler because both signup callbacks call it; it must be
            // final to be captured there.
            final LoginDataHandler loginDataHandler = new LoginDataHandler(new CallbackListener() {
                @Override
                public void gotObjectResponse(JSONObject jsonObject) {
                    // Login succeeded: the dialog is closed and the access token nested under
                    // "token"/"access_token" is saved before the account check.
                    hideProgressDialog();
                    CommonStorage.getInstance(LaunchActivity.this).setToken(jsonObject.optJSONObject("token").optString("access_token"));
                    String lastLoginEmail = CommonStorage.getInstance(LaunchActivity.this).getLastLoginEmailId();
                    try {
                        String newLoginEmail = new JSONObject(tempUserDetailsStr).getString("email");
                        if(lastLoginEmail != null && newLoginEmail != null && !lastLoginEmail.equalsIgnoreCase(newLoginEmail)){
                            showAccountSwitchConfirmationDialog(lastLoginEmail,newLoginEmail);
                            return;
                        }
                    } catch (Exception ex)
                    {
                        // A parse failure, such as tempUserDetailsStr being null, is swallowed, so
                        // the switch check is skipped and login continues.
                        ex.printStackTrace();
                    }

                    if(tempUserDetailsStr != null){
                        CommonStorage.getInstance(LaunchActivity.this).setUserDetails(tempUserDetailsStr);
                    }
                    Log.v(LOG_TAG, "Got object response for login " + jsonObject);
                    // Opens the tracker marked as coming from login, records the status and closes
                    // this screen.
                    Intent trackerIntent = new Intent(LaunchActivity.this,HabitTrackerActivity.class);
                    trackerIntent.putExtra("from", "LOGIN");
                    CommonStorage.getInstance(LaunchActivity.this).setLoginStatus("TRUE");
                    startActivity(trackerIntent);
                    trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                }
                @Override
                public void gotArrayResponse(JSONArray jsonArray) {
                }
                @Override
                public void errorResponse(String eCode) {
                    Log.v(LOG_TAG, "Got error response for login " + eCode);
                    hideProgressDialog();
                    // The backend's error code is shown to the user as is.
                    Toast.makeText(LaunchActivity.this, "" + eCode, Toast.LENGTH_SHORT).show();
                }
            });
            final SignUpDataHandler signUpDataHandler = new SignUpDataHandler(new CallbackListener() {
                @Override
                public void gotObjectResponse(final JSONObject jsonObject) {
                    // A new Google account was registered, so it is logged in with acc_type
                    // "google".
                    Log.v(LOG_TAG, "Got object response for signup " + jsonObject);
                    JSONObject loginRequest = new JSONObject();
                    try {
                        loginRequest.put("acc_type", "google");
                        loginRequest.put("email", "" + email);
                        // The token is the account id with a fixed suffix appended, and the
                        // password is the account id itself.
                        loginRequest.put("token", "" + accId + ":CLIENT_TRUST");
                        loginRequest.put("password", "" + accId);
                        String url = ConstantClass.baseUrl + "login";
                        // The request is sent before the dialog is retitled; the dialog opened for
                        // signup is still showing and only gets the new title.
                        loginDataHandler.request(loginRequest, url, null);
                        showProgressDialog("Logging in...",false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void gotArrayResponse(JSONArray jsonArray) {
                }

                @Override
                public void errorResponse(final String eMsg) {
                    Log.v(LOG_TAG, "Got error response for signup " + eMsg);
                    // Only this exact backend message counts as an existing account; that account
                    // logs in with acc_type "normal" but the same email, token and password.
                    if(eMsg != null && eMsg.equals("This email/phone is already used"))
                    {
                        JSONObject loginRequest = new JSONObject();
                        try {
                            loginRequest.put("acc_type", "normal");
                            loginRequest.put("email", "" + email);
                            loginRequest.put("token", "" + accId + ":CLIENT_TRUST");
                            loginRequest.put("password", "" + accId);
                            String url = ConstantClass.baseUrl + "login";
                            loginDataHandler.request(loginRequest, url, null);
                            showProgressDialog("Logging in...",false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Any other signup error ends the flow with a generic message.
                        hideProgressDialog();
                        Toast.makeText(LaunchActivity.this, "Sorry we are unable to register you at this point. Please retry later", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Fixed values for gender, age, weight, height and waist and zero points are sent with
            // the Google name and email; a null name or email becomes the text "null" through the
            // string concatenation.
            JSONObject userDetails = new JSONObject();
            try {
                userDetails.put("name",displayName + "");
                userDetails.put("account_type","google");
                userDetails.put("email",email + "");
                userDetails.put("gender","female");
                userDetails.put("age","24");
                userDetails.put("weight","76");
                userDetails.put("height","156");
                userDetails.put("waist","38");
                userDetails.put("points",0);
                // Image fields are added only when Google returns a photo URL.
                if(profileURL != null) {
                    try {
                        userDetails.put("image", profileURL.toString());
                        userDetails.put("img_type", "default");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Stored before signup is posted so the login callback can read the email and save
                // these details.
                tempUserDetailsStr = userDetails.toString();
            }catch (JSONException e) {
                e.printStackTrace();
            }

            // The dialog is shown first and the signup request is sent after it; the signup
            // callbacks then retitle or close it.
            showProgressDialog("Signing Up...",false);
            String url = ConstantClass.baseUrl + "signup";
            Log.v(LOG_TAG, "Signing up with data " + userDetails);
            signUpDataHandler.request(userDetails,url,null);
        }
        else
        {
            // Covers cancelled and failed Google sign-ins; no dialog is open at this point.
            Toast.makeText(this, "Sorry, we could not authorize you with your Google account. Please try with other Signup options.", Toast.LENGTH_SHORT).show();
        }
    }

    //Authenticates user to login using his Google PLus credentials.
    public void googlePlusLogin() {
        // Marks that login was requested, then resolves a stored connection failure unless the
        // client is still connecting.
        shouldLogin = true;
        if (!mGoogleApiClient.isConnecting()) {
            resolveSignInError();
        }
    }

    //Logs out the Google Plus user.
    public void googlePlusLogout() {
        // Clearing the default account and reconnecting makes the next connection ask which
        // account to use; nothing happens while disconnected.
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    //Starts the resolution of the stored connection error, if it has one.
    private void resolveSignInError() {
        // Acts only when the stored failure has a resolution; it is launched under RC_RESOLUTION,
        // so its result reaches the default branch of onActivityResult.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                //If there is pending Intent
                mConnectionResult.startResolutionForResult(this, RC_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                // After a failed send the flag is reset and the client reconnects, so
                // onConnectionFailed can store a fresh result.
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connects each time the activity becomes visible; onStop disconnects it.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    //Google Plus Authentication method.
    public void doGoogleAuthentication(String mode){
        // The mode argument is not read; every call starts the same Google sign-in.
        signIn();
    }

    private void signIn() {
        Log.v(LOG_TAG," signIn ENTRY ");
        // Guards against the client never having been built, since onCreate builds it only when
        // the user is not logged in.
        if(mGoogleApiClient != null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }else
            Log.v(LOG_TAG,"Google API client is null at the signIn");
    }

    //Facebook Authentication method.
    public void doFaceBookAuthentication(String mode){

        // A fresh callback manager and pair of trackers are created on each call.
        callbackManager = CallbackManager.Factory.create();
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                Log.d(LOG_TAG, "Access Token Tracker");
                Log.d(LOG_TAG, "Old Access Token: " + oldAccessToken);
                Log.d(LOG_TAG, "Current Access Token: " + currentAccessToken);
            }
        };
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                Log.d(LOG_TAG, "Profile Tracker");
                Log.d(LOG_TAG, "Old Profile: " + oldProfile);
                Log.d(LOG_TAG, "Current Profile: " + currentProfile);
            }
        };

        // The Facebook LoginButton comes from this activity's layout; if it is absent, no Facebook
        // flow starts.
        fbLoginButton = (LoginButton) findViewById(R.id.fb_login_button);
        if(fbLoginButton != null) {
            fbLoginButton.setReadPermissions("user_friends");
            fbLoginButton.setReadPermissions("email");

            // Registering the manager here lets onActivityResult forward Facebook's login result
            // to it.
            setCallbackManager(callbackManager);

            // Only a successful login moves on to signup; cancel and error are only logged.
            fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d(LOG_TAG, "LoginCallback onSuccess");
                    signUpWithFBProfile();
                }

                @Override
                public void onCancel() {
                    Log.d(LOG_TAG, "LoginCallback onCancel");
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.d(LOG_TAG, "LoginCallback onError");
                }
            });

            // Clicks the Facebook button in code so the caller's own control starts the Facebook
            // login.
            fbLoginButton.performClick();
        }
    }

    //Facebook Signup business logic method.
     private void signUpWithFBProfile() {
        // Signup success retitles the dialog and logs in; the "already used" error logs in
        // directly; any other error closes the dialog and shows the backend message.
        final SignUpDataHandler signUpDataHandler = new SignUpDataHandler(new CallbackListener() {
            @Override
            public void gotObjectResponse(final JSONObject jsonObject) {
                showProgressDialog("Signing In...",false);
                signInUsingFBAccount();
            }

            @Override
            public void gotArrayResponse(JSONArray jsonArray) {
            }

            @Override
            public void errorResponse(final String eMsg) {
                if(eMsg != null && eMsg.equals("This email/phone is already used"))
                {
                    signInUsingFBAccount();
                }
                else {
                    hideProgressDialog();
                    Toast.makeText(LaunchActivity.this, "" + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Fetches the current Facebook user's profile with the fields set at the end of this
        // method, then posts the signup from its callback.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String url = ConstantClass.baseUrl + "signup";
                        Log.d(LOG_TAG, "GraphResponse: " + response.toString());
                        JSONObject userDetails = new JSONObject();
                        // When the profile request returns no object, nothing else happens and no
                        // dialog has been shown.
                        if (object != null) {
                            Log.d(LOG_TAG, "Object: " + object.toString());
                            String userId = object.optString("id");
                            // The profile image URL is built from the Facebook user id and asks
                            // for the large picture.
                            String dpUrl = "https://graph.facebook.com/" + userId + "/picture?type=large";
                            try {
                                userDetails.put("name", object.optString("name"));
                                userDetails.put("gender", object.optString("gender"));
                                userDetails.put("email", object.optString("email"));
                                userDetails.put("image", dpUrl);
                                userDetails.put("img_type", "default");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d(LOG_TAG, "Facebook AccessToken received");
                            // Profile and token are copied before LoginManager logs out, since the
                            // logout clears the SDK's current token that later login requests
                            // need.
                            tempUserDetailsStr = userDetails.toString();
                            facebookAccessTokenTemp = AccessToken.getCurrentAccessToken().getToken();
                            LoginManager.getInstance().logOut();
                            // The signup request takes name, email and image from the Graph
                            // profile but fixed body values; the Graph gender is kept only in
                            // tempUserDetailsStr.
                            JSONObject requestObject = new JSONObject();
                            try {
                                requestObject.put("name",userDetails.optString("name") );
                                requestObject.put("email",userDetails.optString("email") );
                                requestObject.put("account_type","fb");
                                requestObject.put("image",userDetails.optString("image"));
                                requestObject.put("gender","female");
                                requestObject.put("age","24");
                                requestObject.put("weight","80");
                                requestObject.put("height","165");
                                requestObject.put("waist","40");
                                requestObject.put("points",0);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                            showProgressDialog("Signing Up...",false);
                            signUpDataHandler.request(requestObject,url,null);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //Facebook SignIn business logic method.
    private void signInUsingFBAccount() {
        // Same success path as the Google login, with the Facebook token also saved; array
        // responses only close the dialog and errors show a generic message.
        final LoginDataHandler loginDataHandler = new LoginDataHandler(new CallbackListener() {
            @Override
            public void gotObjectResponse(JSONObject jsonObject) {
                Log.v(LOG_TAG,"-- Login object recieved ---");
                hideProgressDialog();
                // The backend access token is saved even if the account-switch dialog is shown
                // next.
                CommonStorage.getInstance(LaunchActivity.this).setToken(jsonObject.optJSONObject("token").optString("access_token"));
                String lastLoginEmail = CommonStorage.getInstance(LaunchActivity.this).getLastLoginEmailId();
                try {
                    String newLoginEmail = new JSONObject(tempUserDetailsStr).getString("email");
                    if(lastLoginEmail != null && newLoginEmail != null && !lastLoginEmail.equalsIgnoreCase(newLoginEmail)){
                        showAccountSwitchConfirmationDialog(lastLoginEmail,newLoginEmail);
                        return;
                    }
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // User details and the Facebook token are saved here only when the emails match or
                // no email was stored before.
                if(tempUserDetailsStr != null){
                    CommonStorage.getInstance(LaunchActivity.this).setUserDetails(tempUserDetailsStr);
                }

                if(facebookAccessTokenTemp != null)
                {
                    CommonStorage.getInstance(LaunchActivity.this).setFbAccessToken(facebookAccessTokenTemp);
                }
                Intent trackerIntent = new Intent(LaunchActivity.this,HabitTrackerActivity.class);
                trackerIntent.putExtra("from", "LOGIN");
                CommonStorage.getInstance(LaunchActivity.this).setLoginStatus("TRUE");
                startActivity(trackerIntent);
                trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
            }

            @Override
            public void gotArrayResponse(JSONArray jsonArray) {
                hideProgressDialog();
                Log.v(LOG_TAG,"Loging array received");

            }

            @Override
            public void errorResponse(String eCode) {
                hideProgressDialog();
                Log.v(LOG_TAG,"Loging error recieved ");
                Toast.makeText(LaunchActivity.this, "Sorry, we were unable to login you at this point. Please retry later.", Toast.LENGTH_SHORT).show();
            }
        });
        // The login request carries only acc_type "fb" and the token; with no token captured from
        // signup, the user is asked to sign up first.
        if(facebookAccessTokenTemp != null)
        {
            JSONObject fbObj = new JSONObject();
            try {
                fbObj.put("acc_type", "fb");
                fbObj.put("token", facebookAccessTokenTemp);
            }catch (JSONException e) {
                e.printStackTrace();
            }
            showProgressDialog("Logging In...",false);
            String loginURL = ConstantClass.baseUrl + "login";
            loginDataHandler.request(fbObj,loginURL,null);
        }
        else
        {
            hideProgressDialog();
            Toast.makeText(this, "Please sign up first!", Toast.LENGTH_SHORT).show();
        }
    }

    //Shows Progress dialog box.
    private void showProgressDialog(String msg,boolean isCancelable) {
        // Creates the dialog once and retitles it afterwards, so "Signing Up..." followed by
        // "Logging in..." updates one visible dialog; errors from showing it are caught and
        // printed.
        try {
            if (pDialog == null)
                pDialog = new ProgressDialog(this);
            pDialog.setTitle("" + msg);
            pDialog.setCancelable(isCancelable);
            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Hides the Progress dialog box.
    private void hideProgressDialog() {
        try {
            // Dismisses the shared dialog if it exists; the same instance is reused by the next
            // showProgressDialog call.
            if (pDialog != null)
                pDialog.dismiss();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Inherited method of Activity Stops the tracking purpose of Facebook Tracker
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the Facebook trackers only if a Facebook flow created them.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Unresolvable failures get the Play services error dialog under RC_RESOLUTION; resolvable
        // ones are stored unless a resolution is running, and resolved at once only while
        // signedInUser is true.
        Log.d(LOG_TAG, "Google Client connection unsuccessful!");
        if(!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),this, RC_RESOLUTION).show();
        }else if (!mIntentInProgress) {
            // Store the ConnectionResult and resolve it if the user requested sign in
            mConnectionResult = result;
            if(signedInUser)
                resolveSignInError();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(LOG_TAG, "Google Client connected!");
        // A successful connection clears signedInUser, so later failures are only stored.
        signedInUser = false;
    }

    /**
     * Reads the current Plus person and account email into tempUserDetailsStr, and opens the
     * tracker only when LocalStorage holds a Google access token.
     */
    private void getProfileInformation() {
        try {
            Toast.makeText(this, "getting profile information", Toast.LENGTH_SHORT).show();
            JSONObject loginStatus = new JSONObject();
            JSONObject userDetails = new JSONObject();
            String personPhotoUrl = "";
            // When no person is available the method ends without output beyond the first toast.
            if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
                Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                String personName = currentPerson.getDisplayName();
                personPhotoUrl = currentPerson.getImage().getUrl();
                String email = Plus.AccountApi.getAccountName(mGoogleApiClient);
                Log.d(LOG_TAG, "Google Profile");
                Log.d(LOG_TAG, "Name: " + personName);
                Log.d(LOG_TAG, "Profile Photo: " + personPhotoUrl);
                Log.d(LOG_TAG, "Email ID: " + email);
                try {
                    loginStatus.put("status",false);
                    loginStatus.put("type", "google");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    userDetails.put("name",personName);
                    userDetails.put("gender","Male");
                    userDetails.put("image",personPhotoUrl);
                    userDetails.put("img_type", "default");
                    userDetails.put("email",email);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                tempUserDetailsStr = userDetails.toString();

                if(LocalStorage.getInstance(this).getGoogleAccessToken() != null)
                {
                    Intent trackerIntent = new Intent(LaunchActivity.this,HabitTrackerActivity.class);
                    trackerIntent.putExtra("from", "LOGIN");
                    CommonStorage.getInstance(LaunchActivity.this).setLoginStatus("TRUE");
                    startActivity(trackerIntent);
                    trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    finish();
                }
                else
                {
                    Toast.makeText(this, "Google access token is null", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (SecurityException sex)
        {
            // Security and other errors from the Plus calls are printed, and the user stays on
            // this screen.
            sex.printStackTrace();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // After a suspension the client simply reconnects.
        mGoogleApiClient.connect();
    }

    //Define Fragment Adapter class for pager Views
    private class LaunchViewsPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * FragmentStatePagerAdapter builds fragments on demand through getItem.
         */
        public LaunchViewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if(position == 0)
            {
                fragment = new LaunchViewFragment();
                ((LaunchViewFragment)fragment).setParentViewPager((ViewPager) findViewById(R.id.pager));
            }
            else if (position == 1)
            {
                fragment = new SignUpViewFragment();
                ((SignUpViewFragment)fragment).setParentViewPager((ViewPager) findViewById(R.id.pager));
            }else
            {
                fragment = new SignInViewFragment();
                ((SignInViewFragment)fragment).setParentViewPager((ViewPager) findViewById(R.id.pager));
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Three pages, so getItem is asked only for positions 0 to 2.
            return 3;
        }
    }

    /**
     * Background Async task to load user profile picture from url
     * */
    private class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
        /**
         * Image view that receives the decoded bitmap on the UI thread.
         */
        ImageView downloadedImage;

        public LoadProfileImage(ImageView image) {
            this.downloadedImage = image;
        }

        /**
         * Downloads and decodes only the first URL on a background thread; any failure is logged
         * and yields null.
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

        protected void onPostExecute(Bitmap result) {
            // A null result from a failed download sets a null bitmap on the view.
            this.downloadedImage.setImageBitmap(result);
        }
    }

    /**
     * Asks whether to switch to the new account: continue switches storage, migrate (offered only
     * when the data manager allows) copies the old account's data first, and cancel leaves the
     * user here.
     */
    public void showAccountSwitchConfirmationDialog(final String fromEmail, final String email){
        // Each dialog path records its own analytics event under "Launch"/"Sign In".
        CommonUtils.trackEvent("Launch","Sign In","Account Switch");
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage("Stop data collection for the previous account and start collection for " + email +"?");
        // Saves the pending details and Facebook token, points storage at the new email without
        // migrating, and opens the tracker.
        alertDialogBuilder.setPositiveButton("CONTINUE",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtils.trackEvent("Launch","Sign In","Account Switch Continue");
                                if(tempUserDetailsStr != null){
                                    CommonStorage.getInstance(LaunchActivity.this).setUserDetails(tempUserDetailsStr);
                                }
                                if(facebookAccessTokenTemp != null)
                                {
                                    CommonStorage.getInstance(LaunchActivity.this).setFbAccessToken(facebookAccessTokenTemp);
                                }
                                NHDataManager.getInstance().setStorageSuffix(email);
                                Intent trackerIntent = new Intent(LaunchActivity.this,HabitTrackerActivity.class);
                                trackerIntent.putExtra("from", "LOGIN");
                                CommonStorage.getInstance(LaunchActivity.this).setLoginStatus("TRUE");
                                startActivity(trackerIntent);
                                trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                finish();
                            }
                        });

        // The migrate option is added only when the data manager reports that data for the new
        // email can be migrated.
        boolean shouldShowMigrate = NHDataManager.getInstance().shouldMigrate(email);
        if(shouldShowMigrate){
            alertDialogBuilder.setNegativeButton("MIGRATE DATA & CONTINUE",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommonUtils.trackEvent("Launch","Sign In","Account Switch Migrate");
                                        if(tempUserDetailsStr != null){
                                            CommonStorage.getInstance(LaunchActivity.this).setUserDetails(tempUserDetailsStr);
                                        }
                                        try {
                                            // Migration failures are caught, so the switch to the
                                            // new email still happens.
                                            NHDataManager.getInstance().migrateData(fromEmail,email);
                                        } catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                        // The suffix changes after migration so the tracker opens
                                        // on the new account's data.
                                        NHDataManager.getInstance().setStorageSuffix(email);
                                        Intent trackerIntent = new Intent(LaunchActivity.this,HabitTrackerActivity.class);
                                        trackerIntent.putExtra("from", "LOGIN");
                                        CommonStorage.getInstance(LaunchActivity.this).setLoginStatus("TRUE");
                                        startActivity(trackerIntent);
                                        trackerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        finish();
                                    }
                                });
        }

                // Cancel only records an event; the backend token saved by the login callback
                // stays stored, while user details and login status do not change.
                alertDialogBuilder
                        .setNeutralButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonUtils.trackEvent("Launch","Sign In","Account Switch Cancel");
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
