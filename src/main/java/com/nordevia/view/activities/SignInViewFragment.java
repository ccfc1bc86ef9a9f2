/*
 * Shows the email and password sign-in page, prefills it from stored user details, and sends the
 * credentials to the login endpoint through LoginDataHandler, which answers through the
 * CallbackListener methods below. onCreateView builds the helpers and wires the email, Facebook
 * and Google buttons; the last two hand off to the hosting LaunchActivity. On a successful
 * response, gotObjectResponse does one of two things. If the email differs from the last one used,
 * it asks LaunchActivity to confirm an account switch. Otherwise it saves the token and user
 * details, marks the user logged in and opens HabitTrackerActivity on a fresh task. The progress
 * dialog is shown after a request is sent and is dismissed by either the success or the error
 * callback.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.Validator;
import com.nordevia.view.datahandler.LoginDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInViewFragment extends Fragment implements CallbackListener {

    private static final String LOG_TAG = "SigninVF";

    //region Instance Variables
    private Validator validator;
    /**
     * Created once per view in onCreateView; shown when a login request starts and dismissed in
     * gotObjectResponse or errorResponse.
     */
    private ProgressDialog pDialog;
    private String url;
    private LoginDataHandler loginDataHandler;
    /**
     * Kept so the click listener and fillInAvailableData can look up fields after onCreateView
     * returns; it is null before the view is created, which fillInAvailableData checks.
     */
    private ViewGroup rootView = null;
    private ViewPager parentViewPager = null;

    //endregion

    //region Fragment Callbacks

    public SignInViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.signin_view_fragment, container, false);

        validator = new Validator();
        // Passes this fragment as the listener, so the result arrives in gotObjectResponse or
        // errorResponse.
        loginDataHandler = new LoginDataHandler(this);
        url = ConstantClass.baseUrl + "login";
        pDialog = new ProgressDialog(getContext());

        // Runs after rootView is assigned, because it looks up the email and password fields
        // inside it.
        fillInAvailableData();

        Button signInButton = (Button) rootView.findViewById(R.id.btn_login);
        if (signInButton != null) {
            signInButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Launch", "Sign In", "Nuhabits Sign In");
                    // Hides the keyboard from whichever view has focus; with nothing focused there
                    // is no window token, so this step is skipped.
                    InputMethodManager inputManager = (InputMethodManager)
                            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    EditText edemail = (EditText)
                            rootView.findViewById(R.id.et_emailaddress);
                    EditText edpassword = (EditText)
                            rootView.findViewById(R.id.et_password);

                    // Checks run in order and stop at the first failure, each showing one toast:
                    // empty email, then an address Validator rejects after lowercasing, then an
                    // empty password.
                    if (edemail.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please enter an email id!", Toast.LENGTH_SHORT).show();
                    } else if (!validator.isValidEmail(edemail.getText().toString().toLowerCase())) {
                        Toast.makeText(getContext(), "Please enter a valid email id!", Toast.LENGTH_SHORT).show();
                    } else if (edpassword.getText().toString().isEmpty()) {
                        Toast.makeText(getContext(), "Please cannot be left blank!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Request body holds the account type "normal" plus the email and
                        // password, both lowercased as entered.
                        JSONObject credentials = new JSONObject();
                        try {
                            credentials.put("acc_type", "normal");
                            credentials.put("email", edemail.getText().toString().toLowerCase());
                            credentials.put("password", edpassword.getText().toString().toLowerCase());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The request is sent before the dialog is shown; the dialog is not
                        // cancelable, so it stays up until one of the callbacks dismisses it.
                        loginDataHandler.request(credentials, url, null);

                        pDialog.setMessage("Logging in...");
                        pDialog.setCancelable(false);
                        pDialog.show();
                    }
                }
            });
        }

        ImageButton fbSignInButton = (ImageButton)
                rootView.findViewById(R.id.btn_facebook_front_view);
        if (fbSignInButton != null) {
            CommonUtils.trackEvent("Launch", "Sign In", "FB Sign In");
            // Facebook and Google sign-in are handled by the hosting activity with the mode
            // "login"; the cast assumes the host is LaunchActivity.
            fbSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LaunchActivity) getActivity()).doFaceBookAuthentication("login");
                }
            });
        }
        ImageButton gPlusSignIn = (ImageButton)
                rootView.findViewById(R.id.btn_gplus_front_view);
        if (gPlusSignIn != null) {
            gPlusSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.trackEvent("Launch", "Sign In", "Google Sign In");
                    ((LaunchActivity) getActivity()).doGoogleAuthentication("login");
                }
            });
        }

        return rootView;
    }

    /**
     * Prefills the form from the user details JSON kept in CommonStorage. The email is filled
     * whenever it is present. The password is filled only when the stored login status equals
     * "true" ignoring case, which matches the "TRUE" written by gotObjectResponse. Any exception,
     * including getString finding no such key, is printed and ends the prefill, leaving whatever
     * was already set.
     */
    private void fillInAvailableData() {
        if (rootView != null) {
            try {
                String userDetailsStr = CommonStorage.getInstance(
                        getContext()).getUserDetails();
                if (userDetailsStr != null) {
                    JSONObject userDetails = new JSONObject(userDetailsStr);
                    if (userDetails != null) {
                        String userEmailId = userDetails.getString("email");
                        if (userEmailId != null) {
                            EditText edemail = (EditText) rootView.findViewById
                                    (R.id.et_emailaddress);
                            edemail.setText(userEmailId);
                        }

                        // For password
                        String isLoggedInStatusStr = CommonStorage.
                                getInstance(getContext()).getLoginStatus();
                        if (isLoggedInStatusStr != null) {
                            if (isLoggedInStatusStr.equalsIgnoreCase("true")) {
                                String savedPassword = userDetails.getString("password");
                                EditText edpassword = (EditText)
                                        rootView.findViewById(R.id.et_password);
                                if (savedPassword != null && edpassword != null) {
                                    edpassword.setText(savedPassword);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    //endregion

    public void setParentViewPager(ViewPager viewPager) {
        this.parentViewPager = viewPager;
    }

    //region Network callback methods
    @Override
    public void gotObjectResponse(JSONObject json) {
        // Dismissed first so the dialog goes away on every path, including the early return for an
        // account switch.
        pDialog.dismiss();
        // Copies a fixed set of profile fields from the response; optString turns any missing
        // field into an empty string, and image is copied only when the response has it.
        JSONObject userDetails = new JSONObject();

        try {
            userDetails.put("name", json.optString("name"));
            userDetails.put("email", json.optString("email"));
            userDetails.put("gender", json.optString("gender"));
            userDetails.put("age", json.optString("age"));
            userDetails.put("weight", json.optString("weight"));
            userDetails.put("height", json.optString("height"));
            userDetails.put("waist", json.optString("waist"));

            userDetails.put("points", json.optString("points"));

            if (json.has("image")) {
                userDetails.put("image", json.optString("image"));
            }
        } catch (JSONException jExp) {
            jExp.printStackTrace();
        }

        // A null last-login email means no earlier account is recorded, so the switch check is
        // skipped and the normal login path runs.
        String lastLoginEmail = CommonStorage.getInstance(getContext()).getLastLoginEmailId();
        try {
            // Any exception in this block, such as the response lacking an email, is printed and
            // falls through to the normal login path.
            String currentLoginEmail = json.getString("email");
            if (lastLoginEmail != null && currentLoginEmail != null) {
                // When a different account signed in last (emails compared ignoring case), the
                // details and access token are parked and LaunchActivity asks the user to confirm
                // the switch. Returning here skips saving the details and the login status.
                if (!lastLoginEmail.equalsIgnoreCase(currentLoginEmail)) {
                    ((LaunchActivity) getActivity()).tempUserDetailsStr = userDetails.toString();
                    ((LaunchActivity) getActivity()).facebookAccessTokenTemp = null;
                    CommonStorage.getInstance(getContext()).setToken(json.optJSONObject("token").optString("access_token"));
                    ((LaunchActivity) getActivity()).showAccountSwitchConfirmationDialog(lastLoginEmail, currentLoginEmail);
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The token is stored only when the response carries one; otherwise setToken is not
        // called.
        if (json.has("token")) {
            CommonStorage.getInstance(getContext()).setToken(
                    json.optJSONObject("token").optString("access_token"));
            Log.d(LOG_TAG, "API Access Token stored");
        }
        CommonStorage.getInstance(getContext()).setUserDetails(userDetails.toString());
        NHDataManager.getInstance().setStorageSuffix(json.optString("email"));

        // Written as "TRUE"; fillInAvailableData compares this value ignoring case.
        CommonStorage.getInstance(getContext()).setLoginStatus("TRUE");
        Intent trackerIntent = new Intent(getContext(),HabitTrackerActivity.class);
        trackerIntent.putExtra("from", "LOGIN");
        // CLEAR_TASK together with NEW_TASK starts the tracker in a new task and removes the
        // launch screens below it, so Back does not return to sign-in.
        trackerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(trackerIntent);

        getActivity().finish();
    }

    @Override
    public void gotArrayResponse(JSONArray json) {

    }

    @Override
    public void errorResponse(String eMsg) {
        // Shows the error message as received; the form keeps its contents so the user can try
        // again.
        pDialog.dismiss();
        Toast.makeText(getContext(), eMsg, Toast.LENGTH_SHORT).show();
    }

    //endregion
}
