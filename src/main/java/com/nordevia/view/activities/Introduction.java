/*
 * Shows an intro screen with a grid of life-area items, each an icon and a label, in three
 * categories picked by a radio group, and leads on to Login or SignUp. onCreate builds the three
 * fixed lists, binds the views, marks the stored login status as false, shows the first category
 * and wires the listeners. setAdapter swaps the grid content each time the checked radio button
 * changes. The register button goes straight to SignUp below API 23; otherwise it runs a
 * READ_CONTACTS runtime permission request, and onRequestPermissionsResult either moves on to
 * SignUp or shows a Snackbar.
 */
package com.nordevia.view.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.nordevia.model.LifeAreaObject;
import com.nordevia.nuhabits.R;
import com.nordevia.permissions.PermissionUtil;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.FacebookHashKey;
import com.nordevia.view.adapter.GridItemAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Introduction extends AppCompatActivity {

    /**
     * Used as the log tag for every Log call in this activity.
     */
    public static String TAG = "Introduction ==>";
    /**
     * Set to this at the start of onCreate; startNextActivity and the Snackbar's Toast use it, so
     * neither may run before onCreate.
     */
    Context context;
    GridView gvitems;
    /**
     * Holds a reference to whichever category list the grid shows now; setAdapter points it at the
     * list it was given, without copying it.
     */
    ArrayList<LifeAreaObject> lifeAreaObjectArrayList = new ArrayList<LifeAreaObject>();
    /**
     * These three initial empty lists are replaced by new ones in fillData, so any reference taken
     * before fillData runs goes stale.
     */
    ArrayList<LifeAreaObject> activityLevelArrayList = new ArrayList<LifeAreaObject>();
    ArrayList<LifeAreaObject> healthyHabitsArrayList = new ArrayList<LifeAreaObject>();
    ArrayList<LifeAreaObject> healthVitalArrayList = new ArrayList<LifeAreaObject>();
    GridItemAdapter adapter;
    Button btnmypage,btnregister;
    TextView emptyview;
    LinearLayout entireLayout;
    RadioGroup radiolifeareaselection;
    RadioButton radactivitylevel,radhealthyhabits,radhealthvitals;
    /**
     * Request code that onRequestPermissionsResult matches to tell this activity's contact request
     * apart from others.
     */
    private static final int REQUEST_CONTACTS = 1;
    /**
     * Has a single entry, and requestContactPermissions checks only index 0.
     */
    private static String[] PERMISSIONS_CONTACTS = {Manifest.permission.READ_CONTACTS};

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById looks views up in it.
        setContentView(R.layout.activity_introduction);

        context = this;
        // fillData must run before the setAdapter call below, since it reassigns the list fields
        // that the call and the radio listener read.
        fillData();
        // Binds the views that setAdapter and the listeners dereference; calling setAdapter before
        // this would fail on a null gvitems.
        initView();

        // The SDK is initialised with the application context before activateApp logs the
        // activation event.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Passes null to the stored token each time this screen is created.
        CommonStorage.getInstance(context).setToken(null);
        String resultOfLastLogin = CommonStorage.getInstance(context).getLoginStatus();
        // With no stored login status, this block is skipped and nothing is written.
        if(resultOfLastLogin != null) {
            try {
                JSONObject lastLoginResult = new JSONObject(resultOfLastLogin);
                // Overwrites or adds the "status" key as false and keeps the other keys of the
                // stored JSON as they are.
                lastLoginResult.put("status",false);
                CommonStorage.getInstance(context).setLoginStatus(lastLoginResult.toString());
            } catch (JSONException e) {
                // If the stored string is not valid JSON, the error is only printed and the stored
                // value stays as it was.
                e.printStackTrace();
            }
        }

        // The button is checked before the group listener is attached, so no callback fires for
        // it; the setAdapter call below fills the grid for this first category (10 items).
        radactivitylevel.setChecked(true);
        setAdapter(activityLevelArrayList);

        btnmypage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens Login on top of this activity without finishing it.
                Intent i = new Intent(Introduction.this, Login.class);
                startActivity(i);
            }
        });
        radiolifeareaselection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each case passes one of the lists from fillData: activity level has 10 items,
                // healthy habits 41 and health vitals 6. Any other id leaves the grid unchanged.
                switch (checkedId){
                    case R.id.radactivitylevel:
                        setAdapter(activityLevelArrayList);
                        break;
                    case R.id.radhealthyhabits:
                        setAdapter(healthyHabitsArrayList);
                        break;
                    case R.id.radhealthvitals:
                        setAdapter(healthVitalArrayList);
                        break;
                    default:
                        break;
                }
            }
        });

        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions start at API 23 (M); on older versions the manifest grant is
                // enough, so the user goes straight to SignUp.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// API Level Less than 23
                    Log.d(TAG, Build.VERSION.SDK_INT + " API Level");
                    startNextActivity();
                }
                else { // Api Level 23 and above - use new runtime permission
                    Log.d(TAG, Build.VERSION.SDK_INT + " API Level 23");
                    // The permission answer may arrive later through onRequestPermissionsResult
                    // rather than here.
                    requestContactPermissions();
                }
            }
        });

        FacebookHashKey.printKeyHash(this);
    }

    /**
     * Creates new lists on each call, so calling it again drops earlier items instead of adding
     * duplicates. Each entry pairs a drawable resource id with the label shown in the grid.
     */
    public void fillData(){
        activityLevelArrayList = new ArrayList<LifeAreaObject>();
        healthyHabitsArrayList = new ArrayList<LifeAreaObject>();
        healthVitalArrayList = new ArrayList<LifeAreaObject>();

        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_steps,"WALKING"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_skipping,"JUMPING"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_squats,"SIT UPS"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_pushups,"PUSH UPS"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_toe_touching,"TOE TOUCHING"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_sleep,"SLEEP"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_cycling,"CYCLING"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_swimming,"SWIMMING"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_stairs,"TAKING STAIRS"));
        activityLevelArrayList.add(new LifeAreaObject(R.drawable.ic_yoga,"YOGA"));

        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_meditation,"MEDITATION"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_drinking_water,"DRINK WATER"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_laugh,"LAUGH"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_raw_vegetables,"RAW VEG."));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_fruits,"FRUITS"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_share,"SHARE"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_coconut_oil,"2 SPOONS COCONUT OIL"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_almonds,"ALMONDS"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_creator,"BE A CREATOR"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_brain_game,"BRAIN GAME"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_breathing,"BREATHING EXCERCISE"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_cooking,"COOKING TOGETHER"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_flossing,"FLOSSING"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_certification,"GET NEW CERTIFICATION"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_hug,"GIVE A HUG"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_touch,"GIVE A TOUCH"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_green_tea,"GREEN TEA"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_fun,"HAVING FUN"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_calories,"CALORIES"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_language,"LEARN NEW LANGUAGE"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_recipe,"LEARN NEW RECIPE"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_music,"LISTEN TO MUSIC"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_friends,"MAKE NEW FRIEND"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_mail,"MOTIVATIONAL MAIL"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_networking,"NETWORKING"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_alchohol,"NO ALCHOHOL"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_fried_food,"NO FRIES"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_smoking,"NO SMOKING"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_peppermint_tea,"PEPPERMINT TEA"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_personal_appearence,"PERSONAL APPEARENCE"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_prayer,"PRAYER"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_public_speaking,"PUBLIC SPEAKING"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_reading,"READING"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_i_love_you,"SAY I LOVE YOU"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_serve_others,"SERVE OTHERS"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_honey,"SPOON OF HONEY"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_tongue_cleaning,"TOUNGUE CLEANING"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_wake_early,"WAKE UP EARLY"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_walnuts,"WALNUTS"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_warm_water,"WARM WATER WITH LIME AND HONEY"));
        healthyHabitsArrayList.add(new LifeAreaObject(R.drawable.ic_diary,"WRITE DIARY"));

        healthVitalArrayList.add(new LifeAreaObject(R.drawable.ic_mind,"MIND"));
        healthVitalArrayList.add(new LifeAreaObject(R.drawable.ic_weight,"WEIGHT"));
        healthVitalArrayList.add(new LifeAreaObject(R.drawable.ic_waist,"WAIST"));
        healthVitalArrayList.add(new LifeAreaObject(R.drawable.ic_bp,"BP CHALLENGE"));
        healthVitalArrayList.add(new LifeAreaObject(R.drawable.ic_glucose,"GLUCOSE CHALLENGE"));
        healthVitalArrayList.add(new LifeAreaObject(R.drawable.ic_heart_rate,"HEART RATE"));
    }

    /**
     * Views are cast to the types the layout is expected to hold; a missing id would leave a field
     * null and fail on first use.
     */
    public void initView(){
        emptyview = (TextView) findViewById(R.id.emptyview);
        gvitems = (GridView) findViewById(R.id.gvitems);
        btnmypage = (Button) findViewById(R.id.btnmypage);
        btnregister = (Button) findViewById(R.id.btnregister);
        entireLayout = (LinearLayout) findViewById(R.id.ai_entire_layout);
        radiolifeareaselection = (RadioGroup) findViewById(R.id.radiolifeareaselection);
        radactivitylevel = (RadioButton) findViewById(R.id.radactivitylevel);
        radhealthyhabits = (RadioButton) findViewById(R.id.radhealthyhabits);
        radhealthvitals = (RadioButton) findViewById(R.id.radhealthvitals);
    }

    /**
     * Shows the grid only for a non-empty list. An empty list hides the grid, shows emptyview and
     * keeps the old adapter and lifeAreaObjectArrayList. None of the lists from fillData is empty,
     * so the empty branch runs only for other callers.
     */
    public void setAdapter(ArrayList<LifeAreaObject> lifeAreas){
        if(lifeAreas.size()>0){
            gvitems.setVisibility(GridView.VISIBLE);
            emptyview.setVisibility(TextView.GONE);
            lifeAreaObjectArrayList = lifeAreas;
            // A new adapter is built on every category switch rather than the old one being
            // updated.
            adapter = new GridItemAdapter(this,lifeAreaObjectArrayList,1);
            gvitems.setAdapter(adapter);
        }else{
            gvitems.setVisibility(GridView.GONE);
            emptyview.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Called only from the API 23+ branch, where checkSelfPermission is available. When
     * PermissionUtil.requestLocationPermissions returns true, the contacts permission is checked
     * and SignUp opens at once if it is already granted; otherwise, or when it returns false, the
     * READ_CONTACTS request is sent with code REQUEST_CONTACTS.
     */
    private void requestContactPermissions() {
        boolean isNeedToAccessPermissions = PermissionUtil.requestLocationPermissions(this);
        if (isNeedToAccessPermissions) {
            int permission = checkSelfPermission(PERMISSIONS_CONTACTS[0]);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                // We have permission, do the thing!
                startNextActivity();
            } else {
                // Need to get permissions
                ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACTS,
                        REQUEST_CONTACTS);
            }
        }
        else {
            // Asks for the permission without checking it first; the result comes back through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACTS,
                    REQUEST_CONTACTS);
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only answers carrying REQUEST_CONTACTS are handled here; all other codes go to the
        // superclass.
        if (requestCode == REQUEST_CONTACTS) {
            Log.i(TAG, "Received response for permissions request.");

            // SignUp opens only when PermissionUtil.verifyPermissions accepts the whole
            // grantResults array.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // All required permissions have been granted, continue to sign up.
                startNextActivity();
            }
            else {
                Log.i(TAG, "All permissions were NOT granted.");

                // The Snackbar is anchored to the root layout; its OK action only shows a Toast
                // with the settings path and does not ask for the permission again.
                Snackbar.make(entireLayout, "Contact permissions were not granted. You cannot proceed.",
                        Snackbar.LENGTH_LONG)
                        .setAction("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(context, "To proceed, enable permissions from Settings -> Apps -> Android Support -> Permissions", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();

            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reached from the pre-M branch, from an already granted permission, or from a granted answer.
     * SignUp opens on top of this activity, so Back returns here.
     */
    void startNextActivity() {
        Intent i = new Intent(context, SignUp.class);
        startActivity(i);
    }
}
