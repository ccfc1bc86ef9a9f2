/*
 * Collects gender, age, weight, height and waist during sign-up, merges them into the stored user
 * details and posts a signup request to the server. onCreate parses the user details and login
 * status saved earlier in CommonStorage, writes default habit, reminder and points records to
 * storage, and wires the Next button. The button validates the fields, saves the updated details,
 * builds the request and shows a blocking progress dialog. SignUpDataHandler then reports back
 * through the CallbackListener methods, which dismiss the dialog and either open Login or show the
 * error.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.FacebookHashKey;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.datahandler.SignUpDataHandler;
import com.nordevia.view.interfaces.CallbackListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalDetails extends AppCompatActivity implements CallbackListener{

    public static String TAG = "PhysicalDetails ==>";

    Context context;
    Button btnnext;
    RadioGroup gender;
    RadioButton genderSelected;
    EditText age, weight, height, waist;
    /**
     * Parsed from the stored login status; its "type" decides whether the request carries an image
     * or a password.
     */
    JSONObject loginStatus;
    String loginStatusStr;
    JSONObject userDetails;
    String userStr;
    /**
     * Default records built by createLocalStorage and written to storage as JSON strings.
     */
    JSONObject habitMeditation, habitWalk, reminder, pointDetails, habitCalories;
    SignUpDataHandler signUpDataHandler;
    String url;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_details);
        context = this;

        initView();

        // Both JSON strings come from earlier steps. If either fails to parse, the exception is
        // printed and the matching field stays null.
        userStr = CommonStorage.getInstance(context).getUserDetails();

        try {
            userDetails = new JSONObject(userStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loginStatusStr = CommonStorage.getInstance(context).getLoginStatus();

        try {
            loginStatus = new JSONObject(loginStatusStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Writes the default records each time this screen is created.
        createLocalStorage();
        // This activity is passed in as the listener that receives the signup response.
        signUpDataHandler = new SignUpDataHandler(this);
        url = ConstantClass.baseUrl + "signup";
        pDialog = new ProgressDialog(context);

        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedGenderId = gender.getCheckedRadioButtonId();

                // -1 means no radio button is checked. Fields are checked in this order, and only
                // the first missing one is reported.
                if(selectedGenderId == -1) {
                    Toast.makeText(context, "Please select a gender!", Toast.LENGTH_SHORT).show();
                } else if(age.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your age!", Toast.LENGTH_SHORT).show();
                } else if(weight.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your weight!", Toast.LENGTH_SHORT).show();
                } else if(height.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your height!", Toast.LENGTH_SHORT).show();
                } else if(waist.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your waist!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The checked button's label text becomes the gender value.
                        genderSelected = (RadioButton) findViewById(selectedGenderId);

                        // Values are stored as the typed strings with no number parsing, and
                        // points start at 0.
                        userDetails.put("gender", genderSelected.getText().toString());
                        userDetails.put("age", age.getText().toString());
                        userDetails.put("weight", weight.getText().toString());
                        userDetails.put("height", height.getText().toString());
                        userDetails.put("waist", waist.getText().toString());
                        userDetails.put("points", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // User details may hold the password, so they are not logged
                    Log.d(TAG, "User Details updated");

                    // Saved before the request is sent, so the entered details stay stored even if
                    // signup fails.
                    CommonStorage.getInstance(context).setUserDetails(userDetails.toString());

                    JSONObject signUpRequest = new JSONObject();
                    try {
                        signUpRequest.put("name", userDetails.optString("name"));
                        signUpRequest.put("email", userDetails.optString("email"));
                        // optString returns an empty string for a missing key, so an absent type
                        // falls through to the password branch below.
                        signUpRequest.put("account_type", loginStatus.optString("type"));

                        // Facebook and Google accounts send the profile image; every other account
                        // type sends the stored password.
                        if(loginStatus.optString("type").equals("fb") ||
                                loginStatus.optString("type").equals("google")) {
                            signUpRequest.put("image", userDetails.optString("image"));
                        } else {
                            signUpRequest.put("password", userDetails.optString("password"));
                        }

                        signUpRequest.put("gender", genderSelected.getText().toString());
                        signUpRequest.put("age", age.getText().toString());
                        signUpRequest.put("weight", weight.getText().toString());
                        signUpRequest.put("height", height.getText().toString());
                        signUpRequest.put("waist", waist.getText().toString());
                        signUpRequest.put("points", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The reply arrives through gotObjectResponse or errorResponse, and both
                    // dismiss the dialog shown below.
                    signUpDataHandler.request(signUpRequest, url, null);

                    pDialog.setMessage("Signing up...");
                    // Not cancelable, so the user cannot leave the dialog until one of those
                    // callbacks dismisses it.
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }
        });

        FacebookHashKey.printKeyHash(this);
    }

    void initView() {
        btnnext = (Button) findViewById(R.id.btnnext);

        gender = (RadioGroup) findViewById(R.id.apd_gender_sec);
        age = (EditText) findViewById(R.id.apd_age);
        weight = (EditText) findViewById(R.id.apd_weight);
        height = (EditText) findViewById(R.id.apd_height);
        waist = (EditText) findViewById(R.id.apd_waist);
    }

    void createLocalStorage() {
        habitMeditation = new JSONObject();
        habitWalk = new JSONObject();
        habitCalories = new JSONObject();
        reminder = new JSONObject();
        pointDetails = new JSONObject();

        // Today's date in dd-MM-yyyy form becomes the points record's update date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());

        // The same empty array object goes into all three habits. Each habit is serialized to its
        // own string below, so they are not linked once stored.
        JSONArray history = new JSONArray();
        try {
            habitMeditation.put("name", "MEDITATION");
            habitMeditation.put("icon", R.drawable.ic_meditation);
            habitMeditation.put("history", history);

            habitWalk.put("name", "WALKING");
            habitWalk.put("icon", R.drawable.ic_steps);
            habitWalk.put("target", "10000");
            habitWalk.put("history", history);

            habitCalories.put("name", "CALORIES");
            habitCalories.put("icon", R.drawable.ic_empty);
            habitCalories.put("target", "800");
            habitCalories.put("history", history);

            // The default reminder time is 22:30.
            reminder.put("hour", 22);
            reminder.put("min", 30);

            // New accounts start with 20 points, and the counters point_one to point_three start
            // at 0.
            pointDetails.put("points", 20);
            pointDetails.put("date_updated", currentDate);
            pointDetails.put("point_one", 0);
            pointDetails.put("point_two", 0);
            pointDetails.put("point_three", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        LocalStorage.getInstance(context).setHabitMeditation(habitMeditation.toString());
        LocalStorage.getInstance(context).setHabitWalk(habitWalk.toString());
        LocalStorage.getInstance(context).setHabitCalories(habitCalories.toString());
        CommonStorage.getInstance(context).setReminderTime(reminder.toString());
        LocalStorage.getInstance(context).setPointsDetails(pointDetails.toString());
    }

    @Override
    public void gotObjectResponse(JSONObject jsonObject) {
        // Any object response counts as success and leads to Login; its contents are not read.
        pDialog.dismiss();

        Intent loginIntent = new Intent(this, Login.class);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {

    }

    @Override
    public void errorResponse(String eMsg) {
        pDialog.dismiss();

        // Only this exact server message sends the user to Login, clearing the task so Back does
        // not return to sign-up. Any other message is shown as a toast and the screen stays open.
        if(eMsg.equals("This email/phone is already used")) {
            Intent loginIntent = new Intent(this, Login.class);
            loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(loginIntent);
            finish();
        } else {
            Toast.makeText(context, eMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
