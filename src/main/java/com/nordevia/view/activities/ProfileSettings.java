/*
 * onCreate fills the form from the stored USER_DETAILS JSON and wires the picture picker and the
 * save button. Saving sends the typed fields through EditProfileDataHandler, and the reply comes
 * back to this class as a CallbackListener. Only after a successful reply are the sent fields
 * merged into USER_DETAILS and stored. A picked picture is written to disk at once, but its
 * img_type "custom" is only stored with that merge.
 */
package com.nordevia.view.activities;

import com.nordevia.utils.ConstantClass;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.datahandler.EditProfileDataHandler;
import com.nordevia.view.interfaces.CallbackListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Edits the user profile and sends it with PUT /profile. A picked picture is kept where the drawer
//reads it: files/test.jpg, PROFILE_PIC and img_type "custom".
public class ProfileSettings extends AppCompatActivity implements CallbackListener {

    /**
     * Request code that onActivityResult checks to recognise the image picker's result.
     */
    private static final int RC_PICK_IMAGE = 1;

    Context context;
    ImageView picture;
    EditText name, age, weight, height, waist;
    RadioGroup gender;
    Button btnsave;
    /**
     * profile holds the last body that was sent, so that gotObjectResponse can merge exactly those
     * fields.
     */
    JSONObject userDetails, profile;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        context = this;
        picture = (ImageView) findViewById(R.id.aps_picture);
        name = (EditText) findViewById(R.id.aps_name);
        gender = (RadioGroup) findViewById(R.id.aps_gender);
        age = (EditText) findViewById(R.id.aps_age);
        weight = (EditText) findViewById(R.id.aps_weight);
        height = (EditText) findViewById(R.id.aps_height);
        waist = (EditText) findViewById(R.id.aps_waist);
        btnsave = (Button) findViewById(R.id.aps_save);
        pDialog = new ProgressDialog(context);

        try {
            // Missing or unparsable details leave an empty object, so every field starts blank.
            userDetails = new JSONObject(CommonStorage.getInstance(context).getUserDetails());
        } catch (Exception e) {
            userDetails = new JSONObject();
        }
        name.setText(userDetails.optString("name"));
        // Any gender other than "male", including none at all, checks the female button.
        gender.check(userDetails.optString("gender").equalsIgnoreCase("male") ? R.id.aps_male : R.id.aps_female);
        age.setText(userDetails.optString("age"));
        weight.setText(userDetails.optString("weight"));
        height.setText(userDetails.optString("height"));
        waist.setText(userDetails.optString("waist"));
        // A social account's "default" image is loaded from its URL; a "custom" one is read from
        // the local file only when LocalStorage holds a picture path.
        if (userDetails.optString("img_type").equals("default") && userDetails.has("image")) {
            Picasso.with(context).load(userDetails.optString("image")).placeholder(R.drawable.person_place_holder).into(picture);
        } else if (LocalStorage.getInstance(context).getProfilePicture() != null && userDetails.optString("img_type").equals("custom")) {
            picture.setImageBitmap(BitmapFactory.decodeFile(new File(getFilesDir(), "test.jpg").getAbsolutePath()));
        }

        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), RC_PICK_IMAGE);
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks stop at the first empty field, so only one message is shown per tap.
                if (name.getText().length() == 0) {
                    Toast.makeText(context, "Name cannot be left blank!", Toast.LENGTH_SHORT).show();
                } else if (age.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your age!", Toast.LENGTH_SHORT).show();
                } else if (weight.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your weight!", Toast.LENGTH_SHORT).show();
                } else if (height.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your height!", Toast.LENGTH_SHORT).show();
                } else if (waist.getText().length() == 0) {
                    Toast.makeText(context, "Please enter your waist!", Toast.LENGTH_SHORT).show();
                } else {
                    profile = new JSONObject();
                    try {
                        profile.put("name", name.getText().toString());
                        // The label of the checked radio button is sent as the gender.
                        profile.put("gender", ((RadioButton) findViewById(gender.getCheckedRadioButtonId())).getText().toString());
                        profile.put("age", age.getText().toString());
                        profile.put("weight", weight.getText().toString());
                        profile.put("height", height.getText().toString());
                        profile.put("waist", waist.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The reply arrives in gotObjectResponse or errorResponse; both of them
                    // dismiss the dialog shown below.
                    new EditProfileDataHandler(ProfileSettings.this).request(profile, ConstantClass.baseUrl + "profile",
                            CommonStorage.getInstance(context).getToken());
                    pDialog.setMessage("Updating profile...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, changes nothing.
        if (requestCode == RC_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                File pictureFile = new File(getFilesDir(), "test.jpg");
                FileOutputStream out = new FileOutputStream(pictureFile);
                // Re-encodes the picture as JPEG at quality 90 and overwrites any earlier
                // test.jpg.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                LocalStorage.getInstance(context).setProfilePicture(pictureFile.getAbsolutePath());
                // This changes only the in-memory details; USER_DETAILS keeps its old img_type
                // unless a save succeeds.
                userDetails.put("img_type", "custom");
                picture.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void gotObjectResponse(JSONObject jsonObject) {
        pDialog.dismiss();
        try {
            // Merging only overwrites the sent keys. For example, {name:"A", email:"e"} merged
            // with {name:"B", age:"30"} gives {name:"B", email:"e", age:"30"}.
            JSONArray names = profile.names();
            for (int i = 0; i < names.length(); i++) {
                userDetails.put(names.getString(i), profile.get(names.getString(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonStorage.getInstance(context).setUserDetails(userDetails.toString());
        Toast.makeText(context, "Profile updated!", Toast.LENGTH_SHORT).show();
        // The screen closes only on success; after an error it stays open so the user can try
        // again.
        finish();
    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {

    }

    //The handler passes the error text as it came: the server's JSON {message} or plain text.
    @Override
    public void errorResponse(String eMsg) {
        pDialog.dismiss();
        try {
            // A JSON text without "message" keeps the whole text, and a non-JSON text throws and
            // is kept as it is.
            eMsg = new JSONObject(eMsg).optString("message", eMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(context, eMsg, Toast.LENGTH_SHORT).show();
    }
}
