/*
 * The form and both social sign-ins all end in register, which stores the details and a
 * not-yet-logged-in status. A form sign-up goes straight on to PhysicalDetails. A social one first
 * posts its token to the login endpoint, and the answer decides where it goes: a success reply
 * means the account exists and leads to Login, while any error reply leads to PhysicalDetails.
 * Facebook results reach the callback through callbackManager, and Google results come back
 * through onActivityResult.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.Validator;
import com.nordevia.view.datahandler.SocialLoginDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Classic registration, first step: name, email and password, or a Facebook or Google account.
//They are kept in USER_DETAILS and LOGIN_STATUS {status false, type} for PhysicalDetails, which
//signs the user up. A social account the server already knows goes to Login instead.
public class SignUp extends AppCompatActivity implements CallbackListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tag for the log lines of the social sign-in callbacks.
     */
    public static String TAG = "SignUp ==>";
    /**
     * onActivityResult sends every other request code to the Facebook callbackManager.
     */
    private static final int RC_SIGN_IN = 0;

    Context context;
    EditText edname, edemail, edpassword, edconfirmpass;
    Button btnnext, btngoogle;
    LoginButton loginButton;
    CallbackManager callbackManager;
    GoogleApiClient mGoogleApiClient;
    Validator validator;
    SocialLoginDataHandler socialLoginDataHandler;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, which inflates the Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_sign_up);
        context = this;
        initView();
        validator = new Validator();
        socialLoginDataHandler = new SocialLoginDataHandler(this);
        pDialog = new ProgressDialog(context);

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edname.getText().toString().length() == 0) {
                    Toast.makeText(context, "Name cannot be left blank!", Toast.LENGTH_SHORT).show();
                } else if (edemail.getText().toString().length() == 0) {
                    Toast.makeText(context, "Email cannot be left blank!", Toast.LENGTH_SHORT).show();
                } else if (!validator.isValidEmail(edemail.getText().toString())) {
                    Toast.makeText(context, "Please enter a valid email!", Toast.LENGTH_SHORT).show();
                } else if (edpassword.getText().toString().length() < 6) {
                    Toast.makeText(context, "Password should be at least 6 characters long!", Toast.LENGTH_SHORT).show();
                } else if (!edconfirmpass.getText().toString().equals(edpassword.getText().toString())) {
                    Toast.makeText(context, "Passwords do not match!", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject userDetails = new JSONObject();
                    try {
                        userDetails.put("name", edname.getText().toString());
                        // The email is stored in lower case.
                        userDetails.put("email", edemail.getText().toString().toLowerCase());
                        userDetails.put("password", edpassword.getText().toString().toLowerCase());
                        userDetails.put("img_type", "custom");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A null token marks the classic path, which skips the server lookup.
                    register("normal", userDetails, null);
                }
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // Asks for the email permission so that the later Graph request can return the email
        // field.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "Facebook onSuccess");
                // The login result itself is not read; getFacebookProfile uses the SDK's current
                // access token.
                getFacebookProfile();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Facebook onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "Facebook onError");
            }
        });

        // requestEmail makes account.getEmail() available in onActivityResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties connecting and disconnecting the client to this activity's
        // lifecycle and reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        btngoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), RC_SIGN_IN);
            }
        });
    }

    void initView() {
        edname = (EditText) findViewById(R.id.asu_name);
        edemail = (EditText) findViewById(R.id.asu_email);
        edpassword = (EditText) findViewById(R.id.asu_password);
        edconfirmpass = (EditText) findViewById(R.id.asu_confirm_password);
        btnnext = (Button) findViewById(R.id.asu_next);
        btngoogle = (Button) findViewById(R.id.asu_google);
        loginButton = (LoginButton) findViewById(R.id.asu_fb_login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch reads the Google sign-in result; a failure only shows a message and the user
        // stays on the form.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();
                JSONObject userDetails = new JSONObject();
                try {
                    userDetails.put("name", account.getDisplayName());
                    userDetails.put("email", account.getEmail());
                    if (account.getPhotoUrl() != null)
                        userDetails.put("image", account.getPhotoUrl().toString());
                    userDetails.put("img_type", "default");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The token sent for Google is the account id followed by ":CLIENT_TRUST".
                register("google", userDetails, account.getId() + ":CLIENT_TRUST");
            } else {
                Toast.makeText(context, "Sorry, we could not authorize you with your Google account. Please try with other Signup options.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Facebook's login result arrives here and is passed on, so that the FacebookCallback
            // above fires.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    void getFacebookProfile() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null profile, as when the Graph call fails, ends the flow silently; no
                        // dialog has been shown yet.
                        if (object != null) {
                            JSONObject userDetails = new JSONObject();
                            try {
                                userDetails.put("name", object.optString("name"));
                                userDetails.put("email", object.optString("email"));
                                // The picture URL is built from the Facebook user id, asking for
                                // the large size.
                                userDetails.put("image", "https://graph.facebook.com/" + object.optString("id") + "/picture?type=large");
                                userDetails.put("img_type", "default");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            register("fb", userDetails, AccessToken.getCurrentAccessToken().getToken());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only these fields are requested, and they are the ones read in onCompleted.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //Keeps the account for PhysicalDetails. A social account (with its token kept for Login) is
    //first looked up on the server.
    void register(String type, JSONObject userDetails, String token) {
        JSONObject loginStatus = new JSONObject();
        try {
            // status false records that the user is not logged in yet.
            loginStatus.put("status", false);
            loginStatus.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored before branching, so PhysicalDetails finds the details on both paths; any earlier
        // details are overwritten.
        CommonStorage.getInstance(context).setUserDetails(userDetails.toString());
        CommonStorage.getInstance(context).setLoginStatus(loginStatus.toString());
        if (token == null) {
            startActivity(new Intent(context, PhysicalDetails.class));
            return;
        }
        // Only "fb" keeps a Facebook token; every other type, here only "google", is kept as the
        // Google token.
        if (type.equals("fb")) {
            CommonStorage.getInstance(context).setFbAccessToken(token);
        } else {
            CommonStorage.getInstance(context).setGoogleAccessToken(token);
        }
        JSONObject loginRequest = new JSONObject();
        try {
            loginRequest.put("acc_type", type);
            loginRequest.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent with no bearer token; the handler reports back to gotObjectResponse or
        // errorResponse.
        socialLoginDataHandler.request(loginRequest, ConstantClass.baseUrl + "login", null);
        // Non-cancelable, so the user waits until one of the callbacks dismisses it.
        pDialog.setMessage("Checking account...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    //The server already knows the social account: it only needs to log in.
    @Override
    public void gotObjectResponse(JSONObject jsonObject) {
        pDialog.dismiss();
        Toast.makeText(context, "This email/phone is already used", Toast.LENGTH_SHORT).show();
        // finish() keeps back from returning to this form; the stored details and status stay as
        // register left them.
        startActivity(new Intent(context, Login.class));
        finish();
    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {

    }

    //A new social account: PhysicalDetails completes the sign-up.
    @Override
    public void errorResponse(String eMsg) {
        // Every error leads here, whatever its text or status.
        pDialog.dismiss();
        // This form is not finished, so back from PhysicalDetails returns to it.
        startActivity(new Intent(context, PhysicalDetails.class));
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged; the Google button still starts the sign-in intent.
        Log.d(TAG, "Google Client connection unsuccessful!");
    }
}
