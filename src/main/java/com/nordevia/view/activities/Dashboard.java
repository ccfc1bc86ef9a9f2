package com.nordevia.view.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.plus.Plus;
import com.nordevia.model.LifeAreaObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.services.DataUpdateService;
import com.nordevia.utils.CommonStorage;
import com.nordevia.httpservice.NHConnectionManager;
import com.nordevia.utils.ConstantClass;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.NHLogger;
import com.nordevia.utils.PollReceiver;
import com.nordevia.view.adapter.DashboardAdapter;
import com.nordevia.view.adapter.DrawerAdapter;
import com.nordevia.view.adapter.NotificationAdapter;
import com.nordevia.view.datahandler.BecomeCoachDataHandler;
import com.nordevia.view.datahandler.FeedbackDataHandler;
import com.nordevia.view.datahandler.GetDataDataHandler;
import com.nordevia.view.datahandler.LogoutUpdateDataHandler;
import com.nordevia.view.datahandler.UpdatePointsDataHandler;
import com.nordevia.view.dialogs.CustomDialogs;
import com.nordevia.view.interfaces.CallbackFifthListener;
import com.nordevia.view.interfaces.CallbackFourthListener;
import com.nordevia.view.interfaces.CallbackListener;
import com.nordevia.view.interfaces.CallbackSecondListener;
import com.nordevia.view.interfaces.CallbackThirdListener;
import com.nordevia.view.interfaces.DashboardHabitListener;
import com.nordevia.view.interfaces.OnDialogButtonClickListener;
import com.nordevia.view.interfaces.OnDrawerItemClickListener;
import com.nordevia.view.interfaces.OnNotificationItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard extends AppCompatActivity implements OnDialogButtonClickListener, OnDrawerItemClickListener, DashboardHabitListener,
        OnNotificationItemClickListener, RadioGroup.OnCheckedChangeListener, CallbackListener, CallbackSecondListener, CallbackThirdListener, CallbackFourthListener, CallbackFifthListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NHConnectionManager.HabitCoachSkillListFetchListener {

    /**
     * Log tag for this screen; insertFitnessData also builds the Fitness data source's stream name
     * from it.
     */
    public static String TAG = "Dashboard ==>";
    /* RequestCode for Sign in */
    public static final int RC_SIGN_IN = 0;
    /**
     * Fitness History client shared by every instance in the process because it is static.
     * buildFitnessClient disconnects and replaces it, and InsertAndVerifyDataTask and onHabitClick
     * read it.
     */
    public static GoogleApiClient mClient = null;
    /**
     * Walk history under construction. printData resets it when the read result holds buckets, and
     * dumpDataSet appends one object per data point with count, day, month and year.
     */
    static JSONArray histArray = null;
    /**
     * Restored from the saved instance state under AUTH_PENDING in onCreate.
     */
    static boolean authInProgress = false;
    public static final String AUTH_PENDING = "auth_state_pending";
    /**
     * Today's step total from readDailyTotal, or -1 when that total set is empty. dumpDataSet puts
     * it in place of the bucket count for today's date, so it has to be set before printData runs.
     */
    static int mSteps;
    /**
     * Finished four-week walk history handed from printData to onPostExecute, which stores it as
     * the walk habit's history. It stays null until a bucketed read has completed.
     */
    static JSONArray walkArr;
    /**
     * Raw JSON strings read from storage by initializeLocalData and parsed into the objects below.
     */
    String userStr, walkStr, remindStr, calStr, fitStr, pointDetailsStr, loginStr;
    /**
     * Parsed copies of the stored data. logout and setHistoryData change the habit objects in
     * memory. Only setHistoryData, onPostExecute and getCalorieData write habits back to storage.
     */
    JSONObject userDetails, habitWalk, reminder, habitMeditation, habitTwo, habitOne, habitThree, habitCalories, fitObject, pointDetails, loginStatus;
    Context context;
    ProgressDialog pDialog;
    /**
     * Counts onResume calls over this activity's lifetime.
     */
    int resumeCount;
    CustomDialogs customDialogs;
    RecyclerView dRecyclerView;
    DrawerLayout drawer;
    GridView gvitems;
    /**
     * End date worked out by logout, two days after today. gotFourthArrayResponse saves it as the
     * last update.
     */
    int lDay, lMonth, lYear;
    EditText feedback, suggestion;
    Toolbar toolbar;
    RoundedImageView profilePic;
    String token;
    ConnectionResult mConnectionResult;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Only when this is true does onConnectionFailed go on to resolveSignInError.
     */
    boolean signedInUser;
    /**
     * Set while a sign-in resolution intent is running, so onConnectionFailed leaves the stored
     * ConnectionResult alone. It is cleared again if the intent could not be sent.
     */
    boolean mIntentInProgress;
    /**
     * Created while the activity is constructed on the main thread. Runnables posted to it from
     * the Fitness task and the connection-failure listeners therefore run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Points to whichever of the three lists the grid shows. setAdapter swaps the reference
     * without copying the list.
     */
    ArrayList<LifeAreaObject> lifeAreaObjectArrayList = new ArrayList<>();
    ArrayList<LifeAreaObject> trackingArrayList = new ArrayList<>();
    ArrayList<LifeAreaObject> challengesArrayList = new ArrayList<>();
    ArrayList<LifeAreaObject> servicesArrayList = new ArrayList<>();

    /**
     * Return a {@link DataReadRequest} for daily step count totals over the past four weeks.
     */
    public static DataReadRequest queryFitnessData() {

        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);

        long endTime = cal.getTimeInMillis();

        // Going back four weeks spans 28 days. With one-day buckets counted from startTime, the
        // read yields 28 consecutive 24-hour totals of aggregated steps, the last ending now.
        cal.add(Calendar.WEEK_OF_YEAR, -4);
        long startTime = cal.getTimeInMillis();

        DataReadRequest readRequest = new DataReadRequest.Builder()
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .build();

        return readRequest;
    }

    /**
     * Fills histArray from a read result. A bucketed (aggregated) result resets histArray, dumps
     * every data set of every bucket and then publishes the array as walkArr. A plain data-set
     * result appends to the existing histArray without resetting it or publishing walkArr. A
     * result with neither buckets nor data sets changes nothing.
     */
    public static void printData(DataReadResult dataReadResult) {

        // If the DataReadRequest object specified aggregated data, dataReadResult will be returned
        // as buckets containing DataSets, instead of just DataSets.
        if (dataReadResult.getBuckets().size() > 0) {
            histArray = new JSONArray();
            for (Bucket bucket : dataReadResult.getBuckets()) {
                List<DataSet> dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets) {
                    dumpDataSet(dataSet);
                }
            }
            walkArr = histArray;
        } else if (dataReadResult.getDataSets().size() > 0) {
            for (DataSet dataSet : dataReadResult.getDataSets()) {
                dumpDataSet(dataSet);
            }
        }
    }

    /**
     * Turns each data point into a JSON history entry appended to histArray, so histArray must
     * already exist when this is called. Day, month and year come from the point's timestamp read
     * in the device's local time zone.
     */
    public static void dumpDataSet(DataSet dataSet) {
        DateFormat dtFormat = DateFormat.getDateInstance();
        Log.i(TAG, "dtFormat Instance :" + dtFormat);
        NHLogger.logInfo("dtFormat Instance :" + dtFormat);
        for (DataPoint dp : dataSet.getDataPoints()) {

            JSONObject histItem = new JSONObject();

            for (Field field : dp.getDataType().getFields()) {
                try {
                    // The value's text is parsed as a float and truncated, so a reading of 1234 or
                    // 1234.7 stores the integer 1234. A later field of the same data type would
                    // overwrite count.
                    int x = (int) Float.parseFloat(dp.getValue(field).toString());
                    histItem.put("count", x);
                    NHLogger.logInfo("Total Count:" + x);
                    Log.i(TAG, "timestamp is :" + dp.getTimestamp(TimeUnit.MILLISECONDS));
                    String oDate = dtFormat.format(dp.getTimestamp(TimeUnit.MILLISECONDS));
                    NHLogger.logInfo("oDate :" + oDate);
                    SimpleDateFormat sdf;
                    if (oDate.substring(2, 3).equals("-")) {
                        NHLogger.logInfo("oDate.substring(2, 3) Yes");
                        sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    } else {
                        sdf = new SimpleDateFormat("dd MMM yyyy");
                    }
                    Date tDate = new Date();
                    try {
                        Date mDate = new Date(dp.getTimestamp(TimeUnit.MILLISECONDS));
                        NHLogger.logInfo("Parsed mDate :" + mDate);
                        NHLogger.logInfo("Parsed Day :" + mDate.getDate());
                        NHLogger.logInfo("Parsed Month :" + mDate.getMonth());
                        NHLogger.logInfo("Parsed Year :" + mDate.getYear());
                        // Date's getMonth is zero-based and getYear counts from 1900, hence the +1
                        // and +1900. A getMonth of 0 becomes month 1, and a getYear of 100 becomes
                        // 2000.
                        histItem.put("day", mDate.getDate());
                        histItem.put("month", mDate.getMonth() + 1);
                        histItem.put("year", mDate.getYear() + 1900);
                        // An entry whose day-of-month and month match the current date takes
                        // mSteps, today's daily total, in place of the bucket sum. The year is not
                        // compared.
                        if (tDate.getDate() == mDate.getDate() && tDate.getMonth() == mDate.getMonth()) {
                            histItem.put("count", mSteps);
                        }
                    } catch (Exception ex) {
                        NHLogger.logInfo("Parse Exception :" + ex.getMessage());
                        ex.printStackTrace();
                    }
                } catch (JSONException ex) {
                    NHLogger.logInfo("JSON Exception :" + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            // The entry is appended even when a step above failed, so it may lack some keys.
            histArray.put(histItem);
        }
    }

    /**
     * Setup order matters. initView must run before setToolbar and setUpNavDrawer, which use the
     * found views. initializeLocalData must run before setUpNavDrawer, fillData, setProfilePicture
     * and showPoints, which read the parsed JSON fields. The Fit prompt, the Plus client and the
     * first-login alarms come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "On Create of Dashboard");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());

        context = this;

        pDialog = new ProgressDialog(context);

        // Read once here; every data-handler request below sends this token, and logoutUser clears
        // the stored copy.
        token = CommonStorage.getInstance(context).getToken();
        customDialogs = new CustomDialogs(context, this);
        initView();
        setToolbar();
        initializeLocalData();
        setUpNavDrawer();
        fillData();
        setProfilePicture();
        showPoints();
        startDataUpdateService();


        // The stored flag is false after a fresh login or a logout. gotThirdArrayResponse sets it
        // true once server history has been merged, so a successful fetch is not repeated until
        // logoutUser resets the flag.
        boolean isUserStale = LocalStorage.getInstance(context).getDataStatus();
        if (!isUserStale) {
            getDataFromServer();
        }


        // Fit details are stored only after an InsertAndVerifyDataTask has finished, so a device
        // that has synced before skips the account prompt. Otherwise getGoogleFitAccount either
        // asks to connect or starts a sync.
        if (fitStr != null) {
            long lastTime = fitObject.optLong("time");
            long currTime = System.currentTimeMillis();

            long l = currTime - lastTime;

            if (savedInstanceState != null) {
                authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
            }
        } else {
            Log.d(TAG, "Fit String: " + fitStr);
            if (savedInstanceState != null) {
                authInProgress = savedInstanceState.getBoolean(AUTH_PENDING);
            }
            getGoogleFitAccount();
        }


        // A second client, for Plus sign-in, separate from the static Fitness client. Its
        // callbacks are this activity's onConnected, onConnectionSuspended and onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();

        // The flag is stored before scheduling, so the alarms are set up once per login.
        // logoutUser resets it to false so the next login schedules them again.
        boolean isNotFirstLogin = LocalStorage.getInstance(context).isNotFirstLogin();
        if (!isNotFirstLogin) {
            LocalStorage.getInstance(context).setIsNotFirstLogin(true);
            setAlarm();
        }


    }

    /**
     * The Plus client connects whenever the screen becomes visible, and onStop disconnects it
     * again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Re-reads storage and refreshes the points label each time the screen returns, so values
     * changed on other screens show up. The grid and drawer are not rebuilt here.
     */
    @Override
    public void onResume() {
        super.onResume();
        initializeLocalData();
        showPoints();
        resumeCount++;
        if (resumeCount > 2) {
        }
    }

    public void initView() {
        gvitems = (GridView) findViewById(R.id.gvitems);
        profilePic = (RoundedImageView) findViewById(R.id.imageView);
        dRecyclerView = (RecyclerView) findViewById(R.id.drawer_rv);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * The edit-target and reminder sections open dialogs from customDialogs, and the notifications
     * section opens the popup. customDialogs must exist before any of them is tapped.
     */
    public void setToolbar() {
        setSupportActionBar(toolbar);

        LinearLayout edit = (LinearLayout) toolbar.findViewById(R.id.at_edit_sec);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogs.editTarget();
            }
        });

        LinearLayout reminder = (LinearLayout) toolbar.findViewById(R.id.at_remind_sec);
        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogs.reminderDialog();
            }
        });
        LinearLayout notifications = (LinearLayout) toolbar.findViewById(R.id.at_notif_sec);
        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNotificationDialog();
            }
        });
    }

    /**
     * Shows the sum of the four stored point fields; missing fields count as 0 through optInt.
     * With points 10, point_one 2 and the other two absent, the label shows 12. updatePoints sends
     * the same sum to the server.
     */
    public void showPoints() {
        TextView points = (TextView) toolbar.findViewById(R.id.at_points);

        int totalPoints = pointDetails.optInt("points");
        int pointOne = pointDetails.optInt("point_one");
        int pointTwo = pointDetails.optInt("point_two");
        int pointThree = pointDetails.optInt("point_three");


        int pointDisplay = totalPoints + pointOne + pointTwo + pointThree;

        points.setText("" + pointDisplay);
    }

    /**
     * Shows the notification list in a focusable popup 512 pixels wide at the top-right corner,
     * offset 10 from the right edge and 172 from the top.
     */
    public void createNotificationDialog() {
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.notification_dialog, null);

        PopupWindow popupWindow = new PopupWindow(dialogView, 512, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // On older platform versions a background drawable is needed for setOutsideTouchable to
        // dismiss the popup on a touch outside.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(dialogView, Gravity.TOP | Gravity.RIGHT, 10, 172);

        TextView noNotifText = (TextView) dialogView.findViewById(R.id.nd_no_notif);
        RecyclerView mRecyclerView = (RecyclerView) dialogView.findViewById(R.id.nd_list);

        // With no notifications stored, the empty-state text shows instead of the list.
        if (LocalStorage.getInstance(context).getNotifications() == null) {
            noNotifText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            noNotifText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);


            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            RecyclerView.Adapter mAdapter = new NotificationAdapter(context);
            mRecyclerView.setAdapter(mAdapter);


            // The adapter reports item clicks through this static field, so they reach
            // onNotificationClick.
            NotificationAdapter.click = this;
        }
    }

    /**
     * Loads every stored JSON string and parses it into the matching field. A JSONException stops
     * parsing at that step, leaving the later fields with whatever they held before. fitObject is
     * only replaced when fit details are stored.
     */
    public void initializeLocalData() {
        userStr = CommonStorage.getInstance(context).getUserDetails();
        walkStr = LocalStorage.getInstance(context).getHabitWalk();
        calStr = LocalStorage.getInstance(context).getHabitCalories();
        fitStr = LocalStorage.getInstance(context).getFitDetails();
        pointDetailsStr = LocalStorage.getInstance(context).getPointsDetails();
        remindStr = CommonStorage.getInstance(context).getReminderTime();
        loginStr = CommonStorage.getInstance(context).getLoginStatus();


        try {
            userDetails = new JSONObject(userStr);
            habitMeditation = new JSONObject(LocalStorage.getInstance(context).getHabitMeditation());
            habitWalk = new JSONObject(walkStr);
            habitCalories = new JSONObject(calStr);
            habitOne = new JSONObject(LocalStorage.getInstance(context).getHabitOne());
            habitTwo = new JSONObject(LocalStorage.getInstance(context).getHabitTwo());
            habitThree = new JSONObject(LocalStorage.getInstance(context).getHabitThree());
            pointDetails = new JSONObject(pointDetailsStr);
            reminder = new JSONObject(remindStr);
            loginStatus = new JSONObject(loginStr);
            if (fitStr != null) {
                fitObject = new JSONObject(fitStr);

                Log.d(TAG, "Fit Details: " + fitObject.toString());
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "User Details: " + userDetails.toString());
        Log.d(TAG, "Habit Meditation: " + habitMeditation.toString());
        Log.d(TAG, "Habit Walk: " + habitWalk.toString());
        Log.d(TAG, "Habit Calories: " + habitCalories.toString());
        Log.d(TAG, "Habit One: " + habitOne.toString());
        Log.d(TAG, "Habit Two: " + habitTwo.toString());
        Log.d(TAG, "Habit Three: " + habitThree.toString());
        Log.d(TAG, "Points Details: " + pointDetails.toString());
        Log.d(TAG, "Reminder: " + reminder.toString());
        Log.d(TAG, "Login Status: " + loginStatus.toString());

    }

    /**
     * Builds the drawer list from the user's image, name and image type. This activity becomes the
     * adapter's static click listener so taps reach onDrawerItemClick, and the drawer is linked to
     * the toolbar toggle.
     */
    public void setUpNavDrawer() {
        dRecyclerView.setHasFixedSize(true);
        RecyclerView.Adapter dAdapter = new DrawerAdapter(this, ConstantClass.DRAWER, userDetails.optString("image"), userDetails.optString("name"), userDetails.optString("img_type"));
        dRecyclerView.setAdapter(dAdapter);
        DrawerAdapter.click = this;
        // vertical list layout for the drawer items
        LinearLayoutManager dLayoutManager = new LinearLayoutManager(this);
        dRecyclerView.setLayoutManager(dLayoutManager);


        ActionBarDrawerToggle dDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawer.setDrawerListener(dDrawerToggle); //Drawer Listener set to the Drawer toggle
        // syncState makes the toggle icon match the drawer's current open or closed state.
        dDrawerToggle.syncState(); //Finally we set the drawer toggle sync State
    }

    /**
     * Fills the three grid lists. Tracking gets three fixed habits plus the three stored custom
     * habits by icon and name, and challenges and services get one entry each. The lists are
     * appended to, so each call adds the entries again; onCreate calls it once.
     */
    public void fillData() {

        trackingArrayList.add(new LifeAreaObject(R.drawable.ic_meditation, "MEDITATION"));
        trackingArrayList.add(new LifeAreaObject(R.drawable.ic_steps, "WALKING"));
        trackingArrayList.add(new LifeAreaObject(R.drawable.ic_calories, "CALORIES"));
        trackingArrayList.add(new LifeAreaObject(habitOne.optInt("icon"), habitOne.optString("name")));
        trackingArrayList.add(new LifeAreaObject(habitTwo.optInt("icon"), habitTwo.optString("name")));
        trackingArrayList.add(new LifeAreaObject(habitThree.optInt("icon"), habitThree.optString("name")));
        challengesArrayList.add(new LifeAreaObject(R.drawable.ic_weight, "100 DAYS WIGHT LOSS CHALLENGE"));
        servicesArrayList.add(new LifeAreaObject(R.drawable.ic_raw_vegetables, "NUTRITION AND DIET COUNSELLING"));
        // Grid taps arrive in onHabitClick through this static listener.
        DashboardAdapter.habitClickListener = this;

        // The tracking tab shows first, as type 1 (three columns) and group 0.
        setAdapter(trackingArrayList, 1, 0);

        RadioGroup radiolifeareaselection = (RadioGroup) findViewById(R.id.radiolifeareaselection);

        radiolifeareaselection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab passes its list, a layout type and a group number to setAdapter.
                // onHabitClick only acts on group 0, the tracking tab.
                switch (checkedId) {
                    case R.id.radtracking: {
                        setAdapter(trackingArrayList, 1, 0);
                    }
                    break;
                    case R.id.radchallenges: {
                        setAdapter(challengesArrayList, 2, 1);
                    }
                    break;
                    case R.id.radservices: {
                        setAdapter(servicesArrayList, 2, 2);
                    }
                    break;
                }
            }
        });
    }

    /**
     * Type 2 lists get one column and any other type gets three. An empty list hides the grid and
     * leaves the previously shown list and adapter in place.
     */
    public void setAdapter(ArrayList<LifeAreaObject> tempArray, int type, int group) {

        if (tempArray.size() > 0) {
            gvitems.setVisibility(View.VISIBLE);
            lifeAreaObjectArrayList = tempArray;
            if (type == 2) {
                gvitems.setNumColumns(1);
            } else {
                gvitems.setNumColumns(3);
            }
            DashboardAdapter adapter = new DashboardAdapter(this, lifeAreaObjectArrayList, type, group);
            gvitems.setAdapter(adapter);
        } else {
            gvitems.setVisibility(View.GONE);
        }
    }

    /**
     * An img_type of "default" with an image key loads that image URL through Picasso, showing the
     * placeholder while loading and on error. Otherwise, when storage holds a profile picture and
     * img_type is "custom", the image is decoded from a file in the app's private files directory.
     * Any other case leaves the view unchanged.
     */
    public void setProfilePicture() {
        if (userDetails.optString("img_type").equals("default") && userDetails.has("image")) {
            Picasso.with(context)
                    .load(userDetails.optString("image"))
                    .placeholder(R.drawable.person_place_holder)
                    .error(R.drawable.person_place_holder)
                    .resizeDimen(R.dimen.profile_pic_size, R.dimen.profile_pic_size)
                    .centerCrop()
                    .into(profilePic);
        } else if (LocalStorage.getInstance(context).getProfilePicture() != null) {
            if (userDetails.optString("img_type").equals("custom")) {
                File croppedImageFile = new File(getFilesDir(), "test.jpg");
                profilePic.setImageBitmap(BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()));
            }
        }
    }

    /**
     * Schedules DataUpdateService every day at 03:01:01 local time with a wake-up alarm. Every
     * call builds a PendingIntent with the same request code and intent, so AlarmManager replaces
     * the earlier alarm instead of adding another. If that time has already passed today, the
     * start lies in the past and the alarm fires at once, then daily.
     */
    public void startDataUpdateService() {
        Intent mServiceIntent = new Intent(context, DataUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 1, mServiceIntent, 0);

        Calendar calAlarm = Calendar.getInstance();
        calAlarm.set(Calendar.HOUR_OF_DAY, 3);
        calAlarm.set(Calendar.MINUTE, 1);
        calAlarm.set(Calendar.SECOND, 1);
        calAlarm.set(Calendar.MILLISECOND, 1);

        long frequency = AlarmManager.INTERVAL_DAY;

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calAlarm.getTimeInMillis(), frequency, pendingIntent);
    }

    /**
     * Delegates to PollReceiver.scheduleAlarms; it is called on first login and from onOkayClick.
     */
    public void setAlarm() {
        PollReceiver.scheduleAlarms(this);
    }

    /**
     * 86400 seconds times 1000 gives 86,400,000 milliseconds, one day, which fits in an int.
     */
    public int getInterval() {
        int milliseconds = 1000;
        int repeatMS = 86400 * milliseconds;
        return repeatMS;
    }

    /**
     * Requests activity history from one month ago to today under the token and shows the fetching
     * dialog.
     */
    public void getDataFromServer() {

        Calendar tDate = Calendar.getInstance();

        // Dates are unpadded M/D/YYYY with the zero-based month raised by one. Month index 2 and
        // day 5 give "3/5/" followed by the year.
        String eDate = (tDate.get(Calendar.MONTH) + 1) + "/" + tDate.get(Calendar.DAY_OF_MONTH) + "/" + tDate.get(Calendar.YEAR);
        // Calendar.add clamps the day, so the 31st going back into a 30-day month becomes the
        // 30th.
        tDate.add(Calendar.MONTH, -1);
        String sDate = (tDate.get(Calendar.MONTH) + 1) + "/" + tDate.get(Calendar.DAY_OF_MONTH) + "/" + tDate.get(Calendar.YEAR);

        JSONObject object = new JSONObject();
        try {
            object.put("startDate", sDate);
            object.put("endDate", eDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String getDataUrl = ConstantClass.baseUrl + "getactivityHistory";
        GetDataDataHandler getDataDataHandler = new GetDataDataHandler(this);
        getDataDataHandler.request(object, getDataUrl, token);
        showProgressDialog("Fetching data...");
    }

    /**
     * Opens the system chooser with a plain-text invitation to install the app.
     */
    public void shareApp() {

        String shareBody = "Hey, build good habits with this app! It is simple to use, useful and powerful. Download the app from - https://play.google.com/store/apps/details?id=com.nordevia.nuhabits";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Builds the feedback dialog with both text fields hidden. This activity's onCheckedChanged
     * shows the field for the chosen radio, which is why the two EditTexts are kept in fields.
     * Submit sends type and message for the chosen option; with no option chosen it only closes
     * the dialog.
     */
    public void feedbackDialog() {
        final View layout = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Set layout view to dialog
        alertDialogBuilder.setView(layout);

        alertDialogBuilder.setCancelable(true);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        final RadioGroup options = (RadioGroup) layout.findViewById(R.id.df_options);
        Button submit = (Button) layout.findViewById(R.id.df_submit);
        suggestion = (EditText) layout.findViewById(R.id.df_suggestion);
        feedback = (EditText) layout.findViewById(R.id.df_feedback);

        suggestion.setVisibility(View.GONE);
        feedback.setVisibility(View.GONE);

        options.setOnCheckedChangeListener(this);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                int id = options.getCheckedRadioButtonId();

                JSONObject fObject = new JSONObject();

                if (id == R.id.df_radio_suggest) {
                    try {
                        fObject.put("type", "suggestion");
                        fObject.put("message", suggestion.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                } else if (id == R.id.df_radio_feedback) {
                    try {
                        fObject.put("type", "feedback");
                        fObject.put("message", feedback.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    alertDialog.dismiss();
                } else {
                    alertDialog.dismiss();
                    return;
                }

                url = ConstantClass.baseUrl + "feedback";
                FeedbackDataHandler feedbackDataHandler = new FeedbackDataHandler(Dashboard.this);
                feedbackDataHandler.request(fObject, url, token);
                showProgressDialog("Sending Feedback...");
            }
        });

        alertDialog.show();
    }

    /**
     * Starts the logout chain by uploading every habit history entry still marked unsent, after
     * re-reading storage so the latest histories are used. The payload is an array of activityId
     * and history, one element per habit, in the order habit one, two, three, meditation. Each
     * history holds date and measure items, and sendLogoutRequest posts the array.
     */
    void logout() {

        initializeLocalData();


        JSONArray lArray = new JSONArray();

        // Index i in itemsToSend and habitsToSend refers to the same habit. A habit without a
        // history array gets null here.
        JSONArray[] itemsToSend = new JSONArray[4];
        itemsToSend[0] = habitOne.optJSONArray("history");
        itemsToSend[1] = habitTwo.optJSONArray("history");
        itemsToSend[2] = habitThree.optJSONArray("history");
        itemsToSend[3] = habitMeditation.optJSONArray("history");

        // habit each history in itemsToSend belongs to
        JSONObject[] habitsToSend = {habitOne, habitTwo, habitThree, habitMeditation};

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar sCal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so dateDiff starts between 0 and 6. Wednesday (4)
        // moves back 3 days to Sunday, while Sunday itself moves back 8 days.
        int curDay = sCal.get(Calendar.DAY_OF_WEEK);
        int dateDiff = curDay - 1;

        if (dateDiff < 0) {
            dateDiff = -7;
        } else if (dateDiff == 0) {
            dateDiff = -8;
        } else {
            dateDiff *= -1;
        }

        sCal.add(Calendar.DATE, dateDiff);

        int sDay, sMonth, sYear;
        sDay = sCal.get(Calendar.DAY_OF_MONTH);
        sMonth = sCal.get(Calendar.MONTH) + 1;
        sYear = sCal.get(Calendar.YEAR);

        // A stored last-update date, saved after an earlier successful upload, replaces this start
        // date.
        if (LocalStorage.getInstance(context).getLastUpdate() != null) {
            try {
                JSONObject object = new JSONObject(LocalStorage.getInstance(context).getLastUpdate());
                sDay = object.optInt("day");
                sMonth = object.optInt("month");
                sYear = object.optInt("year");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String fModifiedDate = sYear + "-" + sMonth + "-" + sDay;
        Date fD = null;
        try {
            fD = sdf.parse(fModifiedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The end date is two days after today. It is copied into lDay, lMonth and lYear so
        // gotFourthArrayResponse can store it later.
        Calendar eCal = Calendar.getInstance();
        eCal.add(Calendar.DATE, 2);


        int eDay, eMonth, eYear;

        eDay = eCal.get(Calendar.DAY_OF_MONTH);
        eMonth = eCal.get(Calendar.MONTH) + 1;
        eYear = eCal.get(Calendar.YEAR);

        lDay = eDay;
        lMonth = eMonth;
        lYear = eYear;


        String lModifiedDate = eYear + "-" + eMonth + "-" + eDay;
        Date lD = null;
        try {
            lD = sdf.parse(lModifiedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        for (int i = 0; i < itemsToSend.length; i++) {

            JSONArray historyArr = itemsToSend[i];

            JSONObject obj1 = new JSONObject();

            try {
                obj1.put("activityId", habitsToSend[i].optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONArray history = new JSONArray();

            // The null check lets a habit without history still produce an entry with an empty
            // list.
            for (int j = 0; historyArr != null && j < historyArr.length(); j++) {
                JSONObject historyItem = historyArr.optJSONObject(j);

                int mDay = historyItem.optInt("day");
                int mMonth = historyItem.optInt("month");
                int mYear = historyItem.optInt("year");

                // Only items carrying sent set to false are uploaded; items with no sent key are
                // skipped.
                if (historyItem.has("sent")) {
                    boolean sentVal = historyItem.optBoolean("sent");
                    if (!sentVal) {

                        JSONObject hItem = new JSONObject();

                        try {
                            // Dates go out as unpadded M/D/YYYY and the count as text, so day 5 of
                            // month 3 becomes "3/5/" followed by the year.
                            hItem.put("date", mMonth + "/" + mDay + "/" + mYear);
                            hItem.put("measure", historyItem.optString("count"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        history.put(hItem);
                    }
                }

                // Every item is then marked sent, whether uploaded or not, before the request's
                // outcome is known. This change lives only in the in-memory habit objects; nothing
                // in this method writes them to storage.
                try {
                    historyArr.optJSONObject(j).put("sent", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            try {
                obj1.put("history", history);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            lArray.put(obj1);

            try {
                habitsToSend[i].put("history", historyArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        sendLogoutRequest(lArray);

    }

    /**
     * Posts the logout history array under the token and shows the logout progress dialog.
     */
    public void sendLogoutRequest(JSONArray array) {
        String lUrl = ConstantClass.baseUrl + "activityHistory";
        LogoutUpdateDataHandler logoutUpdateDataHandler = new LogoutUpdateDataHandler(Dashboard.this);
        logoutUpdateDataHandler.request(array, lUrl, token);
        showProgressDialog("Logging out...");

    }

    /**
     * Sends the same four-part sum that showPoints displays, as a single points value, to the
     * profile endpoint. It runs as a step of the logout chain, hence the logout message.
     */
    public void updatePoints() {
        int totalPoints = pointDetails.optInt("points");
        int pointOne = pointDetails.optInt("point_one");
        int pointTwo = pointDetails.optInt("point_two");
        int pointThree = pointDetails.optInt("point_three");

        int pointDisplay = totalPoints + pointOne + pointTwo + pointThree;


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("points", pointDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String updateUrl = ConstantClass.baseUrl + "profile";
        UpdatePointsDataHandler updatePointsDataHandler = new UpdatePointsDataHandler(Dashboard.this);
        updatePointsDataHandler.request(jsonObject, updateUrl, token);
        showProgressDialog("Logging Out...");
    }

    /**
     * Ends the session. It signs out of Facebook or the Plus client according to the stored login
     * type and stores the login status with status false. It then clears the custom, walk and
     * calorie habits, user details, Fit account and sync details, points, data flag and token, and
     * resets the first-login flag. Finally it opens the introduction screen and finishes this one.
     */
    void logoutUser() {
        if (loginStatus.optString("type").equals("fb")) {
            LoginManager.getInstance().logOut();
        } else if (loginStatus.optString("type").equals("google")) {
            googlePlusLogout();
        }

        try {
            loginStatus.put("status", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        CommonStorage.getInstance(context).setLoginStatus(loginStatus.toString());
        LocalStorage.getInstance(context).setHabitOne(null);
        LocalStorage.getInstance(context).setHabitTwo(null);
        LocalStorage.getInstance(context).setHabitThree(null);
        LocalStorage.getInstance(context).setHabitWalk(null);
        LocalStorage.getInstance(context).setHabitCalories(null);
        CommonStorage.getInstance(context).setUserDetails(null);
        LocalStorage.getInstance(context).setFitAccountDetails(null);
        LocalStorage.getInstance(context).setIsNotFirstLogin(false);
        LocalStorage.getInstance(context).setFitDetails(null);
        LocalStorage.getInstance(context).setPointsDetails(null);
        LocalStorage.getInstance(context).setDataStatus(false);
        CommonStorage.getInstance(context).setToken(null);

        Intent i = new Intent(context, Introduction.class);
        startActivity(i);
        finish();
    }

    /**
     * Does nothing unless the Plus client is connected. Clearing the default account before
     * reconnecting means the next connection no longer reuses that account.
     */
    public void googlePlusLogout() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
    }

    /**
     * Stored account details with status true start a sync at once through
     * buildFitnessClient(null), so no calendar opens afterwards and the client connects without
     * auto-manage. Missing details or status false show the Fit confirmation dialog, and details
     * that fail to parse do nothing.
     */
    public void getGoogleFitAccount() {
        Log.d(TAG, "Get google fit account");
        String fitAccDetails = LocalStorage.getInstance(context).getFitAccountDetails();

        Log.i(TAG, "Fit account details :" + fitAccDetails);
        if (fitAccDetails != null) {

            Log.d(TAG, "Fit account is not null");


            try {
                JSONObject fitAccDetObj = new JSONObject(fitAccDetails);
                boolean fitAccStatus = fitAccDetObj.optBoolean("status");

                if (!fitAccStatus) {
                    customDialogs.fitConfirmation();
                } else {
                    // This uses the dialog created in onCreate directly; dismissProgressDialog in
                    // the task or a failure path closes it.
                    pDialog.setMessage("Updating data from Google Fit...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    buildFitnessClient(null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            customDialogs.fitConfirmation();
        }
    }

    @Override
    public void onAcceptClick(String value, int day, int month, int year) {

    }

    @Override
    public void onEditTarget() {

    }

    /**
     * Passes the chosen mood on to the mood message dialog.
     */
    @Override
    public void onMoodSelect(String moodResult, int moodIcon) {
        customDialogs.moodMessage(moodResult, moodIcon);
    }

    /**
     * The dialog's okay button reschedules the alarms through setAlarm.
     */
    @Override
    public void onOkayClick() {
        setAlarm();
    }

    @Override
    public void onTimePicked(TimePicker timePicker) {

    }

    /**
     * Sends the coach sign-up form as name, phone, city, country and message to the signupCouch
     * endpoint, with the progress dialog shown until a callback dismisses it.
     */
    @Override
    public void onCoachSubmit(String name, String phone, String city, String country, String message) {
        BecomeCoachDataHandler becomeCoachDataHandler = new BecomeCoachDataHandler(this);
        JSONObject object = new JSONObject();

        String coachUrl = ConstantClass.baseUrl + "signupCouch";

        try {
            object.put("name", name);
            object.put("phone", phone);
            object.put("city", city);
            object.put("country", country);
            object.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        becomeCoachDataHandler.request(object, coachUrl, token);
        showProgressDialog("Sending Request...");

    }

    /**
     * "NO" opens the store listing named in the market URI and ignores any failure to open it. Any
     * other answer stores the Fit account as enabled and builds the Fitness client with
     * enableAutoManage, so Play services connects it with this activity. No calendar opens
     * afterwards because the table has no nextScreen.
     */
    @Override
    public void onFitSelect(String option) {
        if (option.equals("NO")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.google.android.apps.fitness")));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            JSONObject fitAccUpdated = new JSONObject();
            try {
                fitAccUpdated.put("status", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With status true stored, getGoogleFitAccount starts syncing directly next time
            // instead of asking again.
            LocalStorage.getInstance(context).setFitAccountDetails(fitAccUpdated.toString());

            Hashtable nextActionInfo = new Hashtable();
            nextActionInfo.put("enableAutoManage", "true");
            showProgressDialog("Updating data from Google Fit...");
            buildFitnessClient(nextActionInfo);
        }
    }

    /**
     * Drawer rows by position: 0 profile settings, 1 coach dialog, 2 share, 3 feedback, 4 this
     * app's store page, 5 habit-catalogue update check, 6 logout. Any other position only closes
     * the drawer. Positions 0, 4 and 6 leave the drawer open.
     */
    @Override
    public void onDrawerItemClick(int position) {

        switch (position) {
            case 0: {
                startActivity(new Intent(context, ProfileSettings.class));
            }
            break;
            case 1: {
                customDialogs.coachDialog();
                drawer.closeDrawers();
            }
            break;
            case 2: {
                shareApp();
                drawer.closeDrawers();
            }
            break;
            case 3: {
                feedbackDialog();
                drawer.closeDrawers();

            }
            break;
            case 4: {
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
            break;
            case 5: {
                // The catalogue update is downloaded off the main thread and answered on this
                // screen; the next launch applies it.
                NHDataManager.getInstance().setContext(getApplicationContext());
                // The listener is registered before the thread starts, so the response cannot
                // arrive before a listener is set.
                NHConnectionManager.getInstance().setHabitCoachSkillListResponseListener(this);
                // The request runs on a new thread so the download does not block the UI.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NHConnectionManager.getInstance().sendHabitCoachSkillRequest();
                    }
                }).start();
                drawer.closeDrawers();
            }
            break;
            case 6: {
                // This only starts the chain; the session ends in logoutUser after the upload and
                // points requests have been answered.
                logout();
            }
            break;
            default: {
                drawer.closeDrawers();
            }
        }
    }

    /**
     * A failed download is not answered.
     */
    @Override
    public void onHabitCoachSkillListResponse(final String listDirPath) {
        // The callback may run on the download thread started in onDrawerItemClick, so the dialog
        // is built on the UI thread. Its text depends on whether isHavingHabitUpdates finds
        // updates in the given directory.
        if (listDirPath != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setMessage(NHDataManager.getInstance().isHavingHabitUpdates(listDirPath)
                            ? "New updates have been downloaded. You will have to relaunch application to apply the changes."
                            : "There are no new updates.");
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.create().show();
                }
            });
        }
    }

    /**
     * Acts only on tracking-tab taps (group 0). The unit is chosen by habit name and stays empty
     * for unlisted names, including WALKING and CALORIES. Those two get fresh Fit data before the
     * calendar opens. Every other habit opens the calendar at once, except MIND in position 0,
     * which opens the mood dialog.
     */
    @Override
    public void onHabitClick(final String name, int group, int pos) {

        if (group == 0) {
            String unit = "";
            if (name.equals("MEDITATION")) {
                unit = "minutes";
            } else if (name.equals("JUMPING") || name.equals("SIT UPS") || name.equals("GIVE A HUG")) {
                unit = "numbers";
            } else if (name.equals("DRINK WATER")) {
                unit = "litres";
            } else if (name.equals("FRUITS")) {
                unit = "no. of bowls";
            } else if (name.equals("RAW VEG.")) {
                unit = "no. of bowls";
            }

            if (name.equals("WALKING") || name.equals("CALORIES")) {

                // Everything the calendar needs is carried as strings, including the position,
                // which proceedToNextScreen parses back: position 1 travels as "1". Without an
                // enableAutoManage entry, buildFitnessClient connects the client itself.
                final Hashtable nextScreenInfo = new Hashtable();
                nextScreenInfo.put("nextScreen", "calendar");
                nextScreenInfo.put("unit", unit);
                nextScreenInfo.put("position", "" + pos);
                nextScreenInfo.put("name", name);

                // A client that is already connected is reused, so the task runs at once.
                // Otherwise the task starts from the new client's onConnected.
                if (mClient != null && mClient.isConnected()) {
                    Log.i(TAG, "Client already exist which is connected, Attempting to fetch without building fitness client");
                    showProgressDialog("Updating data from Google Fit...");
                    new InsertAndVerifyDataTask(nextScreenInfo).execute();
                } else {
                    Log.i(TAG, "Client Does not exist, build a fitness client");
                    showProgressDialog("Updating data from Google Fit...");
                    buildFitnessClient(nextScreenInfo);
                }
            } else {
                if (pos == 0 && name.equals("MIND") && group == 0) {
                    customDialogs.moodDialog();
                } else {
                    Log.i(TAG, "CAL LAUNCH :Pos button ");
                    Intent calAct = new Intent(this, CalendarActivity.class);
                    calAct.putExtra("TITLE", name);
                    calAct.putExtra("UNIT", unit);
                    calAct.putExtra("POSITION", pos);
                    startActivity(calAct);
                }
            }
        }
    }

    /**
     * Needs mConnectionResult stored by onConnectionFailed; a result without a resolution is
     * ignored. The in-progress flag keeps onConnectionFailed from replacing the result while the
     * resolution intent is running.
     */
    public void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Create a {@link DataSet} with a single zero-step data point covering the last hour,
     * to be inserted into the History API.
     */
    public DataSet insertFitnessData() {
        // Set a start and end time for our data, using a start time of 1 hour before this moment.
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        long endTime = cal.getTimeInMillis();
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();

        // Create a data source
        DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                .setStreamName(TAG + " - step count")
                .setType(DataSource.TYPE_RAW)
                .build();

        // A delta of zero leaves the step totals read afterwards unchanged.
        int stepCountDelta = 0;

        // Create a data set
        DataSet dataSet = DataSet.create(dataSource);
        // For each data point, specify a start time, end time, and the data value -- in this case,
        // the number of new steps.
        DataPoint dataPoint = dataSet.createDataPoint()
                .setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
        dataPoint.getValue(Field.FIELD_STEPS).setInt(stepCountDelta);
        dataSet.add(dataPoint);

        return dataSet;
    }

    /**
     * Merges one server history record into the custom habit whose name equals title, checking
     * habit one, two and three in that order; a title matching none of them is dropped. The entry
     * is marked sent so logout does not upload it again. It is appended without checking for an
     * existing entry on that date, and the habit is then written back to storage.
     */
    public void setHistoryData(String title, String count, String date) {

        String habOneTitle = habitOne.optString("name");
        String habTwoTitle = habitTwo.optString("name");
        String habThreeTitle = habitThree.optString("name");

        // The date must begin with a YYYY-MM-DD pattern. Characters 0-3 are the year, 5-6 the
        // month and 8-9 the day, so a string containing "-03-05" there yields month 3 and day 5. A
        // string shorter than ten characters throws StringIndexOutOfBoundsException.
        int hDay = Integer.parseInt(date.substring(8, 10));
        int hMonth = Integer.parseInt(date.substring(5, 7));
        int hYear = Integer.parseInt(date.substring(0, 4));

        if (title.equals(habOneTitle)) {
            JSONArray histOne = habitOne.optJSONArray("history");
            JSONObject hOneObj = new JSONObject();
            try {
                hOneObj.put("day", hDay);
                hOneObj.put("month", hMonth);
                hOneObj.put("year", hYear);
                hOneObj.put("count", count);
                hOneObj.put("sent", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            histOne.put(hOneObj);
            try {
                habitOne.put("history", histOne);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalStorage.getInstance(context).setHabitOne(habitOne.toString());

        } else if (title.equals(habTwoTitle)) {
            JSONArray histTwo = habitTwo.optJSONArray("history");
            JSONObject hTwoObj = new JSONObject();
            try {
                hTwoObj.put("day", hDay);
                hTwoObj.put("month", hMonth);
                hTwoObj.put("year", hYear);
                hTwoObj.put("count", count);
                hTwoObj.put("sent", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            histTwo.put(hTwoObj);
            try {
                habitTwo.put("history", histTwo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalStorage.getInstance(context).setHabitTwo(habitTwo.toString());
        } else if (title.equals(habThreeTitle)) {
            JSONArray histThree = habitThree.optJSONArray("history");
            JSONObject hThreeObj = new JSONObject();
            try {
                hThreeObj.put("day", hDay);
                hThreeObj.put("month", hMonth);
                hThreeObj.put("year", hYear);
                hThreeObj.put("count", count);
                hThreeObj.put("sent", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            histThree.put(hThreeObj);
            try {
                habitThree.put("history", histThree);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalStorage.getInstance(context).setHabitThree(habitThree.toString());
        }

    }

    /**
     * Replaces the static Fitness client with a new one for the History API with activity write
     * scope. On connection it runs InsertAndVerifyDataTask with nextScreenInfo, and on a
     * suspension it only dismisses the progress dialog. On failure it shows a toast and still
     * calls proceedToNextScreen, so the calendar opens without fresh Fit data.
     */
    public void buildFitnessClient(final Hashtable nextScreenInfo) {

        Log.i(TAG, "Build Fitness client");

        NHLogger.logInfo("buildFitnessClient ENTRY");

        // The old client is disconnected before the field is replaced.
        if (mClient != null) {
            mClient.disconnect();
        }

        // Create the Google API Client
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);

        builder.addApi(Fitness.HISTORY_API);
        builder.addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"));
        builder.addConnectionCallbacks(
                new GoogleApiClient.ConnectionCallbacks() {

                    // The sync task starts as soon as this client's connection to the History API
                    // is established.
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.i(TAG, "Connected!!!");
                        NHLogger.logInfo("buildFitnessClient onConnected");
                        // insert step count through the History API and wait for the result.

                        new InsertAndVerifyDataTask(nextScreenInfo).execute();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // If your connection to the sensor gets lost at some point,
                        // you'll be able to determine the reason and react to it here.
                        NHLogger.logInfo("buildFitnessClient onConnectionSuspended " + i);
                        Log.i(TAG, "==onConnectionSuspended==");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });

                        if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
                            Log.i(TAG, "Connection lost.  Cause: Network Lost.");
                        } else if (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
                            Log.i(TAG, "Connection lost.  Reason: Service Disconnected");
                        }

                    }
                }
        );

        // Auto-manage is used only when the table holds the string "true" under enableAutoManage,
        // which onFitSelect sets. A null table means no auto-manage.
        boolean enableAutoManage = false;
        if (nextScreenInfo != null) {
            String autoManageStr = (String) nextScreenInfo.get("enableAutoManage");
            NHLogger.logInfo("buildFitnessClient autoManageStr " + autoManageStr);
            if (autoManageStr != null && autoManageStr.equals("true")) {
                enableAutoManage = true;
            }
        }

        // An auto-managed client is connected and disconnected with this activity's lifecycle, and
        // Play services handles its resolution prompts. Only one client per id can be auto-managed
        // on an activity at a time; the task releases id 0 with stopAutoManage after a successful
        // read.
        if (enableAutoManage) {
            builder.
                    enableAutoManage(
                            this,
                            0,
                            new GoogleApiClient.OnConnectionFailedListener() {
                                @Override
                                public void onConnectionFailed(ConnectionResult result) {

                                    NHLogger.logInfo("buildFitnessClient enableAutoManage onConnectionFailed " + result);
                                    Log.i(TAG, "Google Play services connection failed. Cause: " +
                                            result.toString());
                                    // The failure is handed to mHandler so the toast and
                                    // navigation start from the UI thread.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, "Connection failed to Google API.", Toast.LENGTH_SHORT).show();
                                            proceedToNextScreen(nextScreenInfo);
                                        }
                                    });
                                }
                            });
        } else {
            builder.addOnConnectionFailedListener(
                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult result) {
                            Log.i(TAG, "== onConnectionFailed ==");

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "Connection failed to Google API.", Toast.LENGTH_SHORT).show();
                                    proceedToNextScreen(nextScreenInfo);
                                }
                            });
                        }
                    }
            );
        }

        mClient = builder.build();

        // An auto-managed client connects on its own, so only the other kind is connected here.
        if (!enableAutoManage) {
            mClient.connect();
        }
    }

    /**
     * Always dismisses the progress dialog, then opens CalendarActivity only when the table names
     * the calendar screen. A null table only dismisses the dialog. It may be called from the
     * task's background thread, hence runOnUiThread.
     */
    private void proceedToNextScreen(final Hashtable nextScreenInfo) {
        runOnUiThread(new Runnable() {
            public void run() {

                dismissProgressDialog();
                if (nextScreenInfo != null) {
                    String name = (String) nextScreenInfo.get("name");
                    String unit = (String) nextScreenInfo.get("unit");
                    String position = (String) nextScreenInfo.get("position");
                    String nextScreen = (String) nextScreenInfo.get("nextScreen");

                    if (nextScreen != null && nextScreen.equals("calendar")) {
                        Log.i(TAG, "CAL LAUNCH :From Google client Conn fail ");
                        Intent calAct = new Intent(Dashboard.this, CalendarActivity.class);
                        calAct.putExtra("TITLE", name);
                        calAct.putExtra("UNIT", unit);
                        // The position was stored as a string and must parse as an int.
                        calAct.putExtra("POSITION", Integer.parseInt(position));
                        startActivity(calAct);
                    }
                }
            }
        });
    }

    @Override
    public void onNotificationClick(View view) {

    }

    /**
     * Shows the feedback dialog's text field for the chosen radio and hides the other; other ids
     * are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.df_radio_suggest: {
                suggestion.setVisibility(View.VISIBLE);
                feedback.setVisibility(View.GONE);
            }
            break;
            case R.id.df_radio_feedback: {
                feedback.setVisibility(View.VISIBLE);
                suggestion.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Ends the session once this object reply arrives. The matching error callback only dismisses
     * the dialog, leaving the user logged in.
     */
    @Override
    public void gotFifthObjectResponse(JSONObject jsonObject) {
        dismissProgressDialog();
        logoutUser();
    }

    @Override
    public void gotFifthArrayResponse(JSONArray jsonArray) {

    }

    @Override
    public void errorFifthResponse(String eMsg, int statusCode) {
        dismissProgressDialog();
    }

    @Override
    public void gotFourthObjectResponse(JSONObject jsonObject) {

    }

    /**
     * Saves lDay, lMonth and lYear, set by logout, as the last update, which the next logout reads
     * as its start date, then continues with updatePoints.
     */
    @Override
    public void gotFourthArrayResponse(JSONArray jsonArray) {
        dismissProgressDialog();
        JSONObject lastDateObj = new JSONObject();
        try {
            lastDateObj.put("day", lDay);
            lastDateObj.put("month", lMonth);
            lastDateObj.put("year", lYear);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalStorage.getInstance(context).setLastUpdate(lastDateObj.toString());
        updatePoints();
    }

    /**
     * A status of "400" still moves on to updatePoints; any other error stops the chain with the
     * user still logged in.
     */
    @Override
    public void errorFourthResponse(String eMsg, String statusCode) {
        dismissProgressDialog();
        if (statusCode.equals("400")) {
            updatePoints();
        }
    }

    @Override
    public void gotObjectResponse(JSONObject jsonObject) {
        dismissProgressDialog();
        Toast.makeText(context, "Request submitted!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotArrayResponse(JSONArray jsonArray) {

    }

    @Override
    public void errorResponse(String eCode) {
        dismissProgressDialog();
    }

    @Override
    public void gotSecondObjectResponse(JSONObject jsonObject) {
        dismissProgressDialog();
        Toast.makeText(context, "Feedback submitted!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotSecondArrayResponse(JSONArray jsonArray) {

    }

    @Override
    public void errorSecondResponse(String eMsg) {
        dismissProgressDialog();
    }

    @Override
    public void gotThirdObjectResponse(JSONObject jsonObject) {

    }

    /**
     * Merges the server history. The data flag is set first so onCreate does not fetch again, then
     * each record's activity title, date and measure go to setHistoryData.
     */
    @Override
    public void gotThirdArrayResponse(JSONArray jsonArray) {
        dismissProgressDialog();
        LocalStorage.getInstance(context).setDataStatus(true);
        Log.d(TAG, "Data from Server: " + jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.optJSONObject(i);
            String nHabit = item.optJSONObject("activity").optString("title");
            String nDate = item.optString("date");
            String nCount = item.optString("measure");

            setHistoryData(nHabit, nCount, nDate);
        }

    }

    @Override
    public void errorThirdResponse(String eMsg) {
        dismissProgressDialog();
    }

    /**
     * Callbacks of the Plus client built in onCreate; the Fitness client has its own listeners,
     * set in buildFitnessClient.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "== OnConnected ===");
    }

    /**
     * A suspended Plus connection is reconnected at once.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "== onConnectionSuspended ===");
        mGoogleApiClient.connect();
    }

    /**
     * Without a resolution, Play services' error dialog is shown and nothing else happens. With
     * one, the result is kept for resolveSignInError unless a resolution is already running.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i(TAG, "== onConnectionFailed ===");

        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }

        if (!mIntentInProgress) {
            mConnectionResult = result;

            if (signedInUser) {
                resolveSignInError();
            }
        }
    }

    /**
     * Rebuilds the calorie history from the stored walk history. Each day's steps are multiplied
     * by 5 and divided by 100 in integer arithmetic, so 1234 steps give 6170 / 100 = 61 calories.
     * The whole calorie history is replaced and written to storage on each call, and with no walk
     * history it becomes an empty array.
     */
    public void getCalorieData() {

        String stepDataStr = LocalStorage.getInstance(context).getHabitWalk();
        JSONArray stepHistory = null, calHistory = new JSONArray();
        try {
            stepHistory = new JSONObject(stepDataStr).optJSONArray("history");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (stepHistory != null) {
            for (int i = 0; i < stepHistory.length(); i++) {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("day", stepHistory.optJSONObject(i).optInt("day"));
                    jsonObject.put("month", stepHistory.optJSONObject(i).optInt("month"));
                    jsonObject.put("year", stepHistory.optJSONObject(i).optInt("year"));
                    String stepC = stepHistory.optJSONObject(i).optString("count");
                    // The stored count must be an integer string. Otherwise Integer.parseInt
                    // throws NumberFormatException, which this method does not catch.
                    int stepCInt = Integer.parseInt(stepC);
                    int calC = stepCInt * 5;
                    calC = calC / 100;
                    jsonObject.put("count", calC);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                calHistory.put(jsonObject);
            }
        }

        try {
            habitCalories.put("history", calHistory);
            LocalStorage.getInstance(context).setHabitCalories(habitCalories.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most one progress dialog: the current one is dismissed before a new non-cancelable
     * one replaces the field.
     */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Exceptions are swallowed, for example when the dialog's window has already gone away.
     */
    public void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Background Fitness sync for one request. It inserts a zero-step point, reads today's total
     * and the four-week history, then navigates and stores the results. It uses the static
     * mClient, which must be connected before execute is called.
     */
    public class InsertAndVerifyDataTask extends AsyncTask<Void, Void, Void> {
        private Hashtable modeInfo = null;

        /**
         * The table is cloned so later changes by the caller do not affect this task; a null table
         * stays null.
         */
        public InsertAndVerifyDataTask(Hashtable modeInfo) {
            if (modeInfo != null) {
                this.modeInfo = (Hashtable) modeInfo.clone();
            }
        }

        /**
         * An insert failure skips both reads and goes straight to proceedToNextScreen. Otherwise
         * the daily total is read before the history, so mSteps is set by the time dumpDataSet
         * substitutes today's count.
         */
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "InsertAndVerifyDataTAsk entry");
            NHLogger.logInfo("InsertAndVerifyDataTAsk doInBackground");
            // First, create a new dataset and insertion request.
            DataSet dataSet = insertFitnessData();

            // Then, invoke the History API to insert the data and await the result, which is
            // possible here because of the {@link AsyncTask}. Always include a timeout when
            // calling await() to prevent hanging that can occur from the service being shutdown
            // because of low memory or other conditions.
            final com.google.android.gms.common.api.Status insertStatus =
                    Fitness.HistoryApi.insertData(mClient, dataSet).await(1, TimeUnit.MINUTES);

            // Before querying the data, check to see if the insertion succeeded.
            if (!insertStatus.isSuccess()) {
                NHLogger.logInfo("There was a problem inserting the dataset.");
                Log.i(TAG, "There was a problem inserting the dataset.");
                proceedToNextScreen(modeInfo);
            } else {
                PendingResult<DailyTotalResult> result = Fitness.HistoryApi.readDailyTotal(mClient, DataType.AGGREGATE_STEP_COUNT_DELTA);
                final DailyTotalResult totalResult = result.await(30, TimeUnit.SECONDS);
                NHLogger.logInfo("result :" + result);
                if (totalResult.getStatus().isSuccess()) {
                    DataSet totalSet = totalResult.getTotal();
                    // An empty total set stores -1, which then becomes today's count in the walk
                    // history.
                    mSteps = totalSet.isEmpty()
                            ? -1
                            : totalSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt(); // Sum of steps taken in current time period
                    Log.d(TAG, "STEPS: " + mSteps);
                    NHLogger.logInfo("totalSet STEPS :" + mSteps);

                } else {
                    NHLogger.logInfo("Total result in error :" + totalResult.getStatus());
                }

                // At this point, the data has been inserted and can be read.
                final DataReadRequest readRequest = queryFitnessData();
                final DataReadResult dataReadResult =
                        Fitness.HistoryApi.readData(mClient, readRequest).await(1, TimeUnit.MINUTES);

                // Convert the daily step buckets into the walk history.
                Dashboard.printData(dataReadResult);
                // Navigation is posted to the UI thread through mHandler. There, runOnUiThread
                // runs the runnable directly because the handler already runs on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        Log.i(TAG, "Handler Post ");
                        runOnUiThread(new Runnable() {
                            public void run() {

                                Log.i(TAG, "Run on UI THRead run ");
                                proceedToNextScreen(modeInfo);
                            }
                        });

                    }
                });
                // Exceptions here are ignored; clients built without enableAutoManage also reach
                // this call.
                try {
                    mClient.stopAutoManage(Dashboard.this);
                } catch (Exception ex) {
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, whether or not the insert succeeded. It
         * stores walkArr as the walk history when a read has produced one and records fit details
         * with the sync time, whose presence onCreate checks. It then saves the walk habit and
         * rebuilds the calorie history from it. After a failed insert, walkArr still holds the
         * previous read's value, if any.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgressDialog();

            try {
                if (walkArr != null) {
                    habitWalk.put("history", walkArr);
                }
                NHLogger.logInfo("post execute walkArr :" + walkArr);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            try {
                JSONObject fitDetails = new JSONObject();
                fitDetails.put("time", System.currentTimeMillis());
                Log.d(TAG, "Fit details updated");
                LocalStorage.getInstance(context).setFitDetails(fitDetails.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LocalStorage.getInstance(context).setHabitWalk(habitWalk.toString());
            Log.d(TAG, "Updated Habit Walk: " + LocalStorage.getInstance(context).getHabitWalk());
            // getCalorieData reads the walk habit from storage, so it must run after setHabitWalk
            // above.
            getCalorieData();
        }
    }
}
