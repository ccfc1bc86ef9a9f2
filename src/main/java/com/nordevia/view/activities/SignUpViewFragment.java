/*
 * Shows the sign-up form, checks the entries in the click handler and posts the new account to the
 * signup endpoint through SignUpDataHandler, which answers through the CallbackListener methods. A
 * successful object response moves the parent ViewPager to page index 2, if one was set with
 * setParentViewPager. Facebook and Google sign-up are handed to the hosting LaunchActivity with
 * the mode "signup". The progress dialog is shown before the request goes out and is hidden by
 * each callback through the two helper methods at the end.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.widget.LoginButton;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.Validator;
import com.nordevia.view.datahandler.SignUpDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpViewFragment extends Fragment implements CallbackListener {

    private static final String LOG_TAG = "SUPVF";

    // region Instance Variables
    private Validator validator;
    private ProgressDialog pDialog;
    private String url;
    private SignUpDataHandler signUpDataHandler;
    private CallbackManager callbackManager;
    private LoginButton fbLoginButton = null;

    /**
     * Created in onCreateView; these two trackers only log token and profile changes.
     */
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    /**
     * Reused across clicks: each submit overwrites the same keys, and its string form is also
     * handed to LaunchActivity.
     */
    private JSONObject userDetails;
    private JSONObject loginStatus;
    // endregion

    private ViewPager parentViewPager = null;

    public SignUpViewFragment() {
    }

    // region Fragment CallBack Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listener can read the form fields from it later.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.signup_view_fragment, container, false);
        validator = new Validator();
        userDetails = new JSONObject();
        loginStatus = new JSONObject();
        signUpDataHandler = new SignUpDataHandler(this);
        url = ConstantClass.baseUrl + "signup";
        // Created here, so the null check in showProgressDialog matters only if that method runs
        // before onCreateView.
        pDialog = new ProgressDialog(getContext());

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


        Button signup = (Button) rootView.findViewById(R.id.btn_signup);
        if (signup != null) {
            signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Launch", "Sign Up", "Nuhabits Sign Up");
                    InputMethodManager inputManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    EditText edname = (EditText) rootView.findViewById(R.id.et_name);
                    EditText edemail = (EditText) rootView.findViewById(R.id.et_emailaddress);
                    EditText edpassword = (EditText) rootView.findViewById(R.id.et_password);
                    EditText edconfirmpass = (EditText) rootView.findViewById(R.id.et_confirmpassword);

                    // Checks run in order and stop at the first failure: blank name, blank email,
                    // an email Validator rejects (checked as typed, not lowercased), a password
                    // shorter than 6 characters, then a confirmation that differs in any way, case
                    // included. For example, "abc12" fails the length check, and "Secret1" against
                    // "secret1" fails the match.
                    if (edname.getText().toString().length() == 0) {
                        Toast.makeText(getContext(), "Name cannot be left blank!", Toast.LENGTH_SHORT).show();
                    } else if (edemail.getText().toString().length() == 0) {
                        Toast.makeText(getContext(), "Email cannot be left blank!", Toast.LENGTH_SHORT).show();
                    } else if (!validator.isValidEmail(edemail.getText().toString())) {
                        Toast.makeText(getContext(), "Please enter a valid email!", Toast.LENGTH_SHORT).show();
                    } else if (edpassword.getText().toString().length() < 6) {
                        Toast.makeText(getContext(), "Password should be at least 6 characters long!", Toast.LENGTH_SHORT).show();
                    } else if (!edconfirmpass.getText().toString().equals(edpassword.getText().toString())) {
                        Toast.makeText(getContext(), "Passwords do not match!", Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            // Name is sent as typed, while email and password are lowercased.
                            // Gender, age, weight, height and waist get fixed default values, and
                            // points starts at the number 0.
                            userDetails.put("name", edname.getText().toString());
                            userDetails.put("email", edemail.getText().toString().toLowerCase());
                            userDetails.put("password", edpassword.getText().toString().toLowerCase());
                            userDetails.put("gender", "female");
                            userDetails.put("age", "24");
                            userDetails.put("weight", "76");
                            userDetails.put("height", "156");
                            userDetails.put("waist", "38");

                            userDetails.put("points", 0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog is shown before the request is sent, so it is already up even
                        // if the callback arrives right away.
                        showProgressDialog("Signing Up...", false);
                        signUpDataHandler.request(userDetails, url, null);

                        // Update the userdetails temporarily in the launcher activity.
                        ((LaunchActivity) getActivity()).tempUserDetailsStr = userDetails.toString();
                    }
                }
            });
        }

        ImageButton fbLoginViewButton = (ImageButton) rootView.findViewById(R.id.btn_facebook_front_view);
        if (fbLoginViewButton != null) {
            // Facebook and Google sign-up are handed to the hosting activity; the cast assumes the
            // host is LaunchActivity.
            fbLoginViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Launch", "Sign Up", "FB Sign Up");
                    ((LaunchActivity) getActivity()).doFaceBookAuthentication("signup");

                }
            });
        }

        ImageButton gPlusLoginViewButton = (ImageButton) rootView.findViewById(R.id.btn_gplus_front_view);
        if (gPlusLoginViewButton != null) {
            gPlusLoginViewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Launch", "Sign Up", "Google Sign Up");
                    ((LaunchActivity) getActivity()).doGoogleAuthentication("signup");
                }
            });
        }

        return rootView;
    }

    //endregion

    public void setParentViewPager(ViewPager parentViewPager) {
        // Must be set before a successful response for gotObjectResponse to change pages; while it
        // is null, success leaves the pager where it is.
        this.parentViewPager = parentViewPager;
    }

    // region Network callback methods
    @Override
    public void gotObjectResponse(JSONObject json) {
        // On success the pager moves to page index 2; nothing from the response body is read.
        hideProgressDialog();

        if (parentViewPager != null) {
            parentViewPager.setCurrentItem(2);
        }
    }

    @Override
    public void gotArrayResponse(JSONArray json) {
        // An array response only hides the dialog.
        hideProgressDialog();
    }

    @Override
    public void errorResponse(String eMsg) {
        hideProgressDialog();
        // Prefixing an empty string turns a null message into the text "null" rather than passing
        // null to the toast.
        Toast.makeText(getContext(), "" + eMsg, Toast.LENGTH_SHORT).show();
    }
    // endregion

    private void showProgressDialog(String data, boolean cancelable) {
        // Recreates the dialog from the activity if it is missing and sets the text as the title,
        // where a null text becomes "null". The dialog is shown only when it is not already up, so
        // repeated calls do not stack. Exceptions are printed and ignored.
        try {
            if (pDialog == null)
                pDialog = new ProgressDialog(getActivity());

            pDialog.setTitle("" + data);
            pDialog.setCancelable(cancelable);

            if (!pDialog.isShowing())
                pDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when the dialog is null; any exception from dismiss is printed and ignored.
     */
    private void hideProgressDialog() {
        try {
            if (pDialog != null)
                pDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
