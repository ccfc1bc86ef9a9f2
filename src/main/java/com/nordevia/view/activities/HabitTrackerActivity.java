/*
 * Main screen of the app: a drawer, a toolbar of shortcut buttons and a three-page tab pager of
 * fragments. onCreate sets the application context on the data and alarm managers, builds the
 * pager and wires the buttons. It then asks for the habit, coach and skill catalogue on a
 * background thread, and the answer comes back through onHabitCoachSkillListResponse, which moves
 * to the UI thread to show a dialog. onResume schedules the alarms again, refreshes the drawer
 * header and may offer the share prompt. backButtonCount is shared by onBackPressed, onResume and
 * the timer task: fragments on the first two tabs get the back press first, then two presses
 * within five seconds send the user to the home screen.
 */
package com.nordevia.view.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.freshdesk.hotline.Hotline;
import com.freshdesk.hotline.HotlineUser;
import com.nordevia.httpservice.NHConnectionManager;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.permissions.PermissionUtil;
import com.nordevia.utils.AlarmReceiver;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.adapter.NotificationAdapter;
import com.nordevia.view.customui.ContextualTutorialView;
import com.nordevia.view.dialogs.CustomDialogs;
import com.nordevia.view.interfaces.CallbackSecondListener;
import com.nordevia.view.interfaces.OnDialogButtonClickListener;
import com.nordevia.view.interfaces.OnNotificationItemClickListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as listener for drawer items, the feedback radio group, notification list taps and the
 * catalogue fetch result. It also receives the CustomDialogs and CallbackSecondListener callbacks.
 */
public class HabitTrackerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnDialogButtonClickListener, RadioGroup.OnCheckedChangeListener, CallbackSecondListener,OnNotificationItemClickListener, NHConnectionManager.HabitCoachSkillListFetchListener {


    private static final String LOG_TAG = "HBITTRACT";
    /**
     * Passed with the storage permission request in about() and matched in
     * onRequestPermissionsResult, so results for any other code go on to the superclass.
     */
    private static final int PERMISSION_REQ_CODE = 200;

    /**
     * Each index is the page's position in the order setupViewPager adds fragments: 0 is the
     * tracking fragment, 1 is CoachFragment2 (titled "HABITS") and 2 is CoachFragment3 (titled
     * "COACHES").
     */
    public static final int TAB_INDEX_HABIT_TRACKER = 0;
    public static final int TAB_INDEX_COACHES = 1;
    public static final int TAB_INDEX_CHALLENGES = 2;

    /**
     * Requested when the version text in the about dialog is tapped, before the log viewer may
     * open.
     */
    private static String[] REQUIRED_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
    };




    // static reference to the running instance
    private static HabitTrackerActivity selfRef = null;

    ArrayList<HabitObject> habits = null;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Built in onCreate with this activity as both context and listener, so its button callbacks
     * land on the OnDialogButtonClickListener methods here.
     */
    CustomDialogs customDialogs;
    /**
     * Only one progress dialog is kept: showProgressDialog closes the previous one before
     * replacing this reference.
     */
    private ProgressDialog pDialog;

    private EditText feedback;
    private EditText suggestion;
    /**
     * Kept as fields so onBackPressed and the tab-focus methods can reach the fragments after
     * setupViewPager builds them.
     */
    ActivityTrackingFragment activityTrackingFragment;
    CoachFragment2 coachFragment2;
    CoachFragment3 coachFragment3;

    /** Used for Back button press handling */
    private Timer backTimer;
    private TimerTask backTimerTask;
    /**
     * Holds 0 or 1 in practice: the first back press sets it to 1, and the timer task and onResume
     * set it back to 0.
     */
    private int backButtonCount = 0;


    /**
     * Setup order matters here: the managers get their context before registerDataProviders and
     * before the catalogue loads at the end, and the pager gets its adapter before the tab layout
     * is bound to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // static reference to the running instance
        selfRef = this;


        Log.v(LOG_TAG, "Habit Tracker Activity on Create");
        setContentView(R.layout.habit_tracker_drawer_layout);

        CommonUtils.setHabitTrackerActivity(this);

        // The application context, not the activity, is handed to the singletons, so they hold no
        // reference to this screen's views.
        NHDataManager.getInstance().setContext(getApplicationContext());
        NHAlarmManager.getInstance().setContext(getApplicationContext());
        NHDataManager.getInstance().registerDataProviders();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from ViewPagerAdapter.getPageTitle, so the adapter must already be set
        // by setupViewPager.
        tabLayout.setupWithViewPager(viewPager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Each toolbar button is looked up and null-checked on its own, so a layout without one of
        // them still sets up the rest.
        if(toolbar != null){
            ImageButton notificationButton = (ImageButton)toolbar.findViewById(R.id.dash_button_chanapacha_el);
            if(notificationButton != null){
                notificationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showNotificationDialog();
                    }
                });
            }

            ImageButton notificationReminderButton = (ImageButton)toolbar.findViewById(R.id.dash_button_chanapach_el);
            if(notificationReminderButton != null){
                notificationReminderButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showReminderDialog();
                    }
                });
            }

            ImageButton analyticsButton = (ImageButton)toolbar.findViewById(R.id.dash_button_dashboard);
            if(analyticsButton != null){
                analyticsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(HabitTrackerActivity.this, DashboardActivity.class);
                        startActivity(intent);
                    }
                });
            }

            ImageButton hotlineButton = (ImageButton)toolbar.findViewById(R.id.dash_button_brown_el);
            if(hotlineButton != null){
                hotlineButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the stored user's "name" and "email" from the user details JSON
                        // into the Hotline user before opening conversations. If parsing fails or
                        // a key is missing, getString throws, the exception is caught and printed,
                        // and conversations still open with the user left as it was.
                        HotlineUser hlUser = Hotline.getInstance(getApplicationContext()).getUser();
                        try{
                            String userInfo = CommonStorage.getInstance(HabitTrackerActivity.this).getUserDetails();
                            if(userInfo != null){
                                JSONObject infoObj = new JSONObject(userInfo);
                                String name = infoObj.getString("name");
                                String email = infoObj.getString("email");
                                if(name != null){
                                    hlUser.setName(name);
                                }
                                if(email != null){
                                    hlUser.setEmail(email);
                                }
                                Hotline.getInstance(getApplicationContext()).updateUser(hlUser);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        Hotline.showConversations(getApplicationContext());
                    }
                });
            }
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        updateNavigationViewContents();

        customDialogs = new CustomDialogs(this, this);

        // On first use the tutorial opens 3000 ms after create. The Handler is made on the main
        // thread, so the delayed Runnable runs there too.
        if(!(LocalStorage.getInstance(this).isTutorialShown())){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(HabitTrackerActivity.this, TutorialActivity.class);
                    startActivity(i);
                }
            }, 3000);
        }

        // The catalogue update is downloaded off the main thread, and one of the update dialogs
        // answers it. The lists in use are loaded first: their versions are what it is compared with.
        NHDataManager.getInstance().getAllHabits();
        NHDataManager.getInstance().getPublicCoaches();
        NHDataManager.getInstance().getCoachingSkills();
        // The listener is registered before the thread starts, so the response always has a
        // receiver.
        NHConnectionManager.getInstance().setHabitCoachSkillListResponseListener(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network request runs on a plain worker thread, which keeps the main thread
                // free while it downloads.
                NHConnectionManager.getInstance().sendHabitCoachSkillRequest();
            }
        }).start();
    }

    /**
     * A failed download is not answered.
     */
    @Override
    public void onHabitCoachSkillListResponse(final String listDirPath) {
        // The callback may arrive off the main thread, and dialogs must be shown from the UI
        // thread, hence runOnUiThread. A directory that differs from the loaded lists leads to the
        // restart prompt; otherwise the user is told there is nothing new.
        if (listDirPath != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (NHDataManager.getInstance().isHavingHabitUpdates(listDirPath)) {
                        showUpdateConfirmationDialog();
                    } else {
                        showNoUpdatesDialog();
                    }
                }
            });
        }
    }



    /**
     * Gives other classes the live instance as a plain Activity; it returns null when none is set.
     */
    public static Activity getSelfReference() {
        return selfRef;
    }



    /**
     * Called on every onResume, so the reminder, inactivity and news alarms are asked for again
     * each time the screen comes back.
     */
    public void setAlarmDefaultIfDoesNotExist()
    {
        NHAlarmManager.getInstance().scheduleAlarm(this);
        NHAlarmManager.getInstance().scheduleInactivityAlarm();
        NHAlarmManager.getInstance().scheduleNewsUpdateAlarm();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing SettingsActivity in this task to the front and
     * finishes the activities above it, instead of stacking a second copy.
     */
    public  void showReminderDialog() {

        Intent settingsIntent =  new Intent(this, SettingsActivity.class);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(settingsIntent);
    }

    /**
     * Shows the stored notifications in a popup anchored to the top right. Tapping a row sets the
     * daily reminder through onNotificationClick. The startTimer call schedules a reset of
     * backButtonCount five seconds later.
     */
    public void showNotificationDialog() {

        startTimer();

        final LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View layout  = layoutInflater.inflate(R.layout.notification_dialog, null);

        // The popup is 512 px wide and as tall as its content. The last argument makes it
        // focusable, which together with setOutsideTouchable lets a touch outside close it.
        final PopupWindow popupWindow = new PopupWindow(layout,
                512,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        popupWindow.setOutsideTouchable(true);
        // Gravity TOP|RIGHT measures the 10 and 172 px offsets from the screen's top-right corner.
        popupWindow.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT, 10, 172);

        final TextView noNotifText = (TextView) layout.findViewById(R.id.nd_no_notif);
        final RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.nd_list);

        // A null notification store shows the "no notifications" text in place of the list.
        if(LocalStorage.getInstance(this).getNotifications()  == null ){
            noNotifText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            noNotifText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);

            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            RecyclerView.Adapter mAdapter = new NotificationAdapter(this);
            mRecyclerView.setAdapter(mAdapter);

            // The adapter's click target is a static field, so item taps from any
            // NotificationAdapter reach this instance until it is reassigned.
            NotificationAdapter.click = this;
        }

        CommonUtils.trackEvent("Navigation", "Toolbar", "Show Notifications");
    }

    /**
     * Schedules the daily reminder broadcast at the stored hour and minute, the next time that
     * clock time comes round. Any failure inside is caught and printed, and no alarm is set.
     */
    public void setAlarm() {
        try {

            String remindStr = CommonStorage.getInstance(HabitTrackerActivity.this).getReminderTime();

            // These values are kept only when the stored string fails to parse as JSON. A parsed
            // object with no "hour" or "min" key gives 0 through optInt.
            int hour = 2;
            int min = 36;

            try {
                JSONObject reminder = new JSONObject(remindStr);
                hour = reminder.optInt("hour");
                min = reminder.optInt("min");
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            // Calendar.getInstance uses the device's default time zone, so the hour and minute are
            // local clock time on today's date.
            Calendar alarmStartTime = Calendar.getInstance();
            alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
            alarmStartTime.set(Calendar.MINUTE, min);
            alarmStartTime.set(Calendar.SECOND, 0);


            // The rule is >=, so a time equal to now is also moved to tomorrow. For example, with
            // a stored 21:30: at 22:00 today's 21:30:00 has passed and the alarm starts tomorrow
            // at 21:30; at 20:00 it starts today at 21:30.
            if (System.currentTimeMillis() >= alarmStartTime.getTimeInMillis())
                alarmStartTime.add(Calendar.DATE, 1);


            int interval = getInterval();
            Log.d(LOG_TAG, "Set Alarm: "+hour+":"+min+":  " + alarmStartTime.toString());
            Log.d(LOG_TAG, "Alarm interval: "+interval);

            Intent reminderIntent =  new Intent(this, AlarmReceiver.class);
            // AlarmReceiver reads "alarmMode" to tell this reminder ("daily") from other
            // broadcasts it receives.
            reminderIntent.putExtra("alarmMode", "daily");
            // Request code 1 (the habit alarms use 0) with this same intent always gives the same
            // PendingIntent. setRepeating therefore replaces the earlier reminder alarm instead of
            // adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP counts from wall-clock time and wakes the device. The first broadcast
            // fires at alarmStartTime and then repeats every getInterval() ms.
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), getInterval(), pendingIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /*
    Repeat interval of the reminder alarm: one day in milliseconds
  */
    private int getInterval() {
        // One day, 86,400,000 ms, fits in an int. A span longer than 24 days
        // (24 × 86,400,000 = 2,073,600,000) would pass Integer.MAX_VALUE and wrap negative.
        return (int) AlarmManager.INTERVAL_DAY;
    }


    /**
     * Fills the drawer header with the profile picture, name and email. It runs from both onCreate
     * and onResume, so edits made in other screens show up on return.
     */
    private void updateNavigationViewContents()
    {
        Log.v(LOG_TAG, "updateNavigationViewContents ENTRY");
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        if(navigationView != null)
        {
            Log.v(LOG_TAG, "navigationView present");
            // picture
            com.makeramen.roundedimageview.RoundedImageView profilePic =
                    (com.makeramen.roundedimageview.RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.drawer_header_profile_icon);

            if (profilePic != null) {

                try{
                    String userStr  = CommonStorage.getInstance(HabitTrackerActivity.this).getUserDetails();
                    Log.v(LOG_TAG, "profile data "+userStr);

                    JSONObject userDetails = new JSONObject(userStr);

                    // An "img_type" of "default" loads the "image" URL through Picasso, with the
                    // placeholder shown while loading and on error, resized to profile_pic_size
                    // square and centre-cropped. With no "image" key the placeholder drawable
                    // itself is loaded. A "custom" type with a stored profile picture decodes
                    // test.jpg from the app's files directory. Any other type leaves the view
                    // unchanged.
                    if (userDetails.optString("img_type").equals("default")) {
                        Log.v(LOG_TAG, "image type is default " + userDetails.optString("image"));


                        if(userDetails.has("image")){
                            Log.v(LOG_TAG, "has image to pick and url is  " + userDetails.optString("image"));
                            Picasso.with(this)
                                   .load(userDetails.optString("image"))
                                   .placeholder(R.drawable.person_place_holder)
                                    .error(R.drawable.person_place_holder)
                                    .resizeDimen(R.dimen.profile_pic_size, R.dimen.profile_pic_size)
                                    .centerCrop()
                                    .into(profilePic);
                        } else {
                            Picasso.with(this)
                                    .load(R.drawable.person_place_holder)
                                    .placeholder(R.drawable.person_place_holder)
                                    .error(R.drawable.person_place_holder)
                                    .resizeDimen(R.dimen.profile_pic_size, R.dimen.profile_pic_size)
                                    .centerCrop()
                                    .into(profilePic);
                        }

                    } else if(LocalStorage.getInstance(this).getProfilePicture() != null &&  userDetails.optString("img_type").equals("custom")){
                        File croppedImageFile = new File(this.getFilesDir(), "test.jpg");
                        profilePic.setImageBitmap(BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()));
                    }

                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            TextView userNameView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.drawer_header_profile_name);
            if(userNameView != null)
            {
                // A null name or email is shown as empty text.
                String userName = NHDataManager.getInstance().getUserName();
                if(userName == null){
                    userName = "";
                }

                userNameView.setText(userName);
            }

            TextView emailView = (TextView) navigationView.getHeaderView(0).findViewById(R.id.drawer_header_profile_email);
            if(emailView != null)
            {
                String userEmail = NHDataManager.getInstance().getUserEmail();
                if(userEmail == null){
                    userEmail = "";
                }

                emailView.setText(userEmail);
            }
        }
    }


    /**
     * The back counter is reset first, so a press made before leaving the screen cannot count
     * toward the double-press exit. The whole body is wrapped so a failure in alarms, header or
     * prompt is only logged and resume still completes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {

            backButtonCount = 0;

            NHLogger.logInfo("--On Resume-- habit tracker activity");

            NHAlarmManager.getInstance().setContext(getApplicationContext());
            NHDataManager.getInstance().setContext(getApplicationContext());

            setAlarmDefaultIfDoesNotExist();



            updateNavigationViewContents();

            showSharePopup();



        } catch (Exception ex) {
            NHLogger.logInfo("HBITTRACTException while on resume :" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the static reference so getSelfReference stops handing out this destroyed
        // activity.
        selfRef = null;
    }

    /**
     * Offers a bottom sheet when CommonUtils says the share criteria are met. "Yes" opens the
     * share chooser and "No" opens the feedback email; both close the sheet.
     */
    private void showSharePopup(){

        if(!CommonUtils.isCriteriaMetForAppShare()){
            return;
        }

        // The prompt time is stored as soon as the sheet is shown, before the user answers, so
        // dismissing it also counts as having been prompted.
        CommonStorage.getInstance(HabitTrackerActivity.this).setSharePromptTimeStamp(System.currentTimeMillis());

        final View view = getLayoutInflater().inflate(R.layout.layout_rating_popup, null);
        TextView tvYes = (TextView) view.findViewById(R.id.txt_yes);
        TextView tvNo = (TextView) view.findViewById(R.id.txt_no);
        final Dialog mBottomSheetDialog = new Dialog (HabitTrackerActivity.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView (view);
        mBottomSheetDialog.setCancelable (true);
        // The window is sized and placed only after setContentView, so it spans the full screen
        // width and sits at the bottom.
        mBottomSheetDialog.getWindow ().setLayout (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow ().setGravity (Gravity.BOTTOM);
        mBottomSheetDialog.show ();

        if(tvYes!=null )
        {
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBottomSheetDialog.dismiss();
                    CommonUtils.trackEvent("Rating", "Rating Action", "Yes, liked the app");
                    shareApp();
                }
            });
        }
        if(tvNo!=null)
        {
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.trackEvent("Rating", "Rating Action", "No, I have feedback");
                    mBottomSheetDialog.dismiss();
                    HabitTrackerActivity.this.feedbackDialog();
                }
            });
        }



    }



    private boolean shouldShowSharePopup() {
        long appTime = CommonStorage.getInstance(this).getUsageTime();
        Log.v(LOG_TAG, "app usage time :"+appTime);
        long newAppUsageTime = 90000L;
        return appTime > newAppUsageTime;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The order of addFragment calls fixes each tab's index and must match the TAB_INDEX_*
     * constants. Only the first two fragments are given this activity as parent.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        activityTrackingFragment = new ActivityTrackingFragment();
        activityTrackingFragment.setParentActivity(this);
        adapter.addFragment(activityTrackingFragment, "TRACKING");

        coachFragment2 = new CoachFragment2();
        coachFragment2.setParentActivity(this);
        adapter.addFragment(coachFragment2, "HABITS");


        coachFragment3 = new CoachFragment3();
        adapter.addFragment(coachFragment3, "COACHES");

        viewPager.setAdapter(adapter);

    }

    /**
     * Shows one of the two text fields for the checked radio button and hides the other; other ids
     * are ignored.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.df_radio_suggest:
                suggestion.setVisibility(View.VISIBLE);
                feedback.setVisibility(View.GONE);
                break;
            case R.id.df_radio_feedback:
                feedback.setVisibility(View.VISIBLE);
                suggestion.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onAcceptClick(String value, int day, int month, int year) {

    }

    @Override
    public void onEditTarget() {

    }

    @Override
    public void onMoodSelect(String moodResult, int icon) {

    }

    @Override
    public void onOkayClick() {

    }

    @Override
    public void onCoachSubmit(String name, String phone, String city, String country, String message) {

    }

    @Override
    public void onFitSelect(String option) {

    }

    @Override
    public void onTimePicked(TimePicker timePicker) {

    }

    /**
     * Whether the second-stage request succeeds with an object or an array, or fails, each of the
     * three callbacks only closes the progress dialog.
     */
    @Override
    public void gotSecondObjectResponse(JSONObject jsonObject) {
        dismissProgressDialog();
    }

    @Override
    public void gotSecondArrayResponse(JSONArray jsonArray) {
        dismissProgressDialog();
    }

    @Override
    public void errorSecondResponse(String eMsg) {
        dismissProgressDialog();
    }

    /**
     * A notification tap counts as the "Set Reminder" action and schedules the daily reminder
     * alarm.
     */
    @Override
    public void onNotificationClick(View view) {
        CommonUtils.trackEvent("Navigation", "Toolbar", "Set Reminder");
        setAlarm();
    }

    /**
     * The fragment on tab 0 or 1 may use the press itself, and then nothing else happens; tab 2 is
     * not asked. Otherwise the first press shows a toast, sets the counter to 1 and starts a 5 s
     * reset. A second press before the reset sends the user to the home screen, leaving this
     * activity alive in its task. For example, presses at 0 s and 3 s go home, while presses at 0
     * s and 6 s show the toast twice.
     */
    @Override
    public void onBackPressed() {

        try{

            if(viewPager != null) {

                int index = viewPager.getCurrentItem();
                if (index == TAB_INDEX_HABIT_TRACKER) {
                    if (activityTrackingFragment != null && activityTrackingFragment.needToConsumeBackAction()) {
                        activityTrackingFragment.consumeBackAction();
                        return;
                    }
                }
                else if(index == TAB_INDEX_COACHES)
                {
                    if(coachFragment2 != null && coachFragment2.needToConsumeBackAction())
                    {
                        coachFragment2.consumeBackAction();
                        return;
                    }
                }

            }

            if(backButtonCount >= 1)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                // The home launcher is started in its own task rather than on top of this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                // Stops the pending reset. The counter stays at 1 until onResume clears it, so the
                // next back press after returning is handled as a first press.
                cancelTimerTask();

            }
            else
            {
                Toast.makeText(this, "Press the back button once again to close the application.", Toast.LENGTH_SHORT).show();
                backButtonCount++;

                startTimer();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each call makes a new Timer with its own background thread and does not cancel an earlier
     * one. The task later writes backButtonCount from that thread, not the main thread.
     */
    public void startTimer() {
        //set a new Timer
        backTimer = new Timer();

        //initialize the TimerTask's job
        initializeTimerTask();

        //run the TimerTask once after 5000ms
        backTimer.schedule(backTimerTask, 5000);
    }

    /**
     * Cancelling the Timer stops its thread and discards its scheduled tasks; a null field is
     * skipped.
     */
    public void cancelTimerTask()
    {
        if(backTimer != null)
        {
            backTimer.cancel();
        }

        if(backTimerTask != null)
        {
            backTimerTask.cancel();
        }
    }

    /**
     * A TimerTask can be scheduled only once, so startTimer calls this first to get a fresh task
     * each time.
     */
    public void initializeTimerTask() {

        backTimerTask = new TimerTask() {
            public void run() {

                backButtonCount = 0;

            }
        };
    }

    /**
     * Set the view pager focus to input tab
     * @param tabIndex
     */
    public void setFocusedTab(int tabIndex)
    {
        // viewPager is null until onCreate has run, and the call then does nothing.
        if(viewPager != null) {
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Set the view pager focus to input tab with launch params
     * @param tabIndex
     * @param params
     */
    public void setFocusTabWithParams(int tabIndex, Hashtable params)
    {
        // Any tab index switches the page, but only the tracking tab (0) receives the params; for
        // other tabs they are dropped.
        if(viewPager != null) {
            viewPager.setCurrentItem(tabIndex);
        }

        if(tabIndex == TAB_INDEX_HABIT_TRACKER) {
            activityTrackingFragment.setLaunchParams(params);
        }
    }


    /**
     * Perform an action on a tab with the provided params
     * @param tabIndex
     * @param params
     */
    public void performActionOnTab(int tabIndex, Hashtable params)
    {
        // Passes params to the tracking fragment without changing the visible page; other indices
        // do nothing.
        if(tabIndex == TAB_INDEX_HABIT_TRACKER) {
            activityTrackingFragment.setLaunchParams(params);
        }
    }













    /**
     * Adapter for ViewPager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * The two lists are parallel by position; addFragment appends to both, so getPageTitle(i)
         * always names the fragment returned by getItem(i).
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Every item, handled or not, ends by closing the drawer and returning true, which marks the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {

            case R.id.nav_profile: {
                Intent intent = new Intent(HabitTrackerActivity.this, ProfileSettings.class);
                startActivity(intent);

                break;
            }

            case R.id.nav_become_coach:
                becomeCoach();
                break;

            case R.id.nav_settings:
                {
                    Intent settingsIntent =  new Intent(this, SettingsActivity.class);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.startActivity(settingsIntent);
                }
                break;

            case R.id.nav_share:
                shareApp();
                break;

            case R.id.nav_feedback:
                feedbackDialog();
                break;

            case R.id.nav_rating:
                // The market: URI opens the store app's page for this package. If no app can
                // handle it, the exception is swallowed and the drawer still closes.
                try {
                    String appPackageName = getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));

                } catch (Exception e) {

                }
                break;
            case R.id.nav_tutorial:
                Intent i = new Intent(this, TutorialActivity.class);
                startActivity(i);
                break;

            case R.id.nav_tutorial_video:
                CommonUtils.launchTutorialVideo(this);
                break;

            case R.id.nav_about:
                about();
                break;

            case R.id.nav_logout:
                logout();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Builds an HTML email body with a request template and the app version, device name and OS
     * build appended. Html.fromHtml turns the <br> tags into line breaks. The intent goes straight
     * to startActivity, with no chooser.
     */
    private void becomeCoach(){
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        String privacyNote = "Thank you for showing interest in nuhabits app. Please share your details given below to enroll in as a coach. You will receive email feedback from nuhabits team once your request is processed.<br><br>";
        String coachRequiredInfo = "<br>Name : <br>Email: <br>Contact Number:<br>City:<br>Country:<br>Message:<br><br>";
        String extraInfo = "<br> <br> nuhabits "+CommonUtils.getApplicationVersionName(this)+"<br>"+CommonUtils.getDeviceName()+"<br>"+ CommonUtils.getOSVAndBuildVersion();
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(privacyNote+coachRequiredInfo+" <br><br>"+extraInfo));
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"support@app.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "nuhabits "+CommonUtils.getApplicationVersionName(this)+" I want to become a coach!");
        startActivity(emailIntent);
    }


    /**
     * "Yes" ends the whole process with System.exit(0), so the downloaded lists are applied on the
     * next launch; "No" only closes the dialog.
     */
    private void showUpdateConfirmationDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(
                "New updates have been downloaded and ready to be updated. " +
                        "You will have to relaunch application to apply the changes. Close the App now?");
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // close app
                        System.exit(0);

                    }
                });

        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showNoUpdatesDialog()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(
                "There are no new updates.");
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Wraps the plain-text share intent in a chooser, so the user always picks the target app.
     */
    public void shareApp() {
        String shareBody = "Hey, build good habits with this app! It is simple to use, useful and powerful. " +
                "Download the app from - https://play.google.com/store/apps/details?id=com.nordevia.nuhabits";
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Sends the same kind of HTML email as becomeCoach, with a feedback subject and no template
     * fields.
     */
    public void feedbackDialog() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/html");
        String privacyNote = "Thank you for using nuhabits app. Please share your valuable feedback here.";
        String extraInfo = "<br> <br> nuhabits "+CommonUtils.getApplicationVersionName(this)+"<br>"+CommonUtils.getDeviceName()+"<br>"+ CommonUtils.getOSVAndBuildVersion();
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(privacyNote+" <br><br>"+extraInfo));
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"support@app.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "nuhabits "+CommonUtils.getApplicationVersionName(this)+" Feedback");
        startActivity(emailIntent);
    }


    /**
     * User data is cleared and the login status reset before finish, so pressing back from
     * LaunchActivity cannot return to this screen.
     */
    public void logout() {
        // clean up user data
        NHDataManager.getInstance().doCleanupUponLogout();
        Intent intent = new Intent(HabitTrackerActivity.this, LaunchActivity.class);
        startActivity(intent);
        CommonStorage.getInstance(HabitTrackerActivity.this).setLoginStatus(null);
        finish();
    }

    /**
     * The version text in the about dialog doubles as a hidden entry to the log viewer. If storage
     * permission is still needed, the tap only requests it, and the user must tap again after
     * granting to open NHLoggerActivity with the logger path.
     */
    public void about() {

        View messageView = getLayoutInflater().inflate(R.layout.about_dialog_layout, null, false);
        TextView textView = (TextView) messageView.findViewById(R.id.about_credits);
        textView.setText("Version: " + CommonUtils.getApplicationVersionName(this));
        int defaultColor = textView.getTextColors().getDefaultColor();
        textView.setTextColor(defaultColor);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean shouldRequestPermission = PermissionUtil.shouldRequestExternalStoragePermission(HabitTrackerActivity.this);
                if (shouldRequestPermission)
                { // request for permission
                    PermissionUtil.requestForUserPermission(HabitTrackerActivity.this, REQUIRED_PERMISSIONS, PERMISSION_REQ_CODE);
                }
                else    // launch the NHLogger activity
                {
                    Intent intent = new Intent(HabitTrackerActivity.this, NHLoggerActivity.class);
                    intent.putExtra("loggerPath", NHLogger.getLoggerPath());
                    HabitTrackerActivity.this.startActivity(intent);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(messageView);
        builder.show();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request from about() is handled here, and the outcome is only logged;
        // nothing is launched after a grant.
        if (requestCode == PERMISSION_REQ_CODE) {
            Log.i(LOG_TAG, "Received response for permissions request.");

            // Check if the ALL permissions were granted or not
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // All Permissions Granted
                NHLogger.logInfo("All Permissions were granted");

            } else {
                // Permission Denied
                Log.i(LOG_TAG, "All permissions were NOT granted.");

                NHLogger.logInfo("All Permissions were granted " + grantResults);
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The dialog cannot be cancelled by back or an outside touch; it closes only through
     * dismissProgressDialog, such as from the CallbackSecondListener methods.
     */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(message);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Any exception thrown by dismiss is caught and printed, so callers need no checks of their
     * own.
     */
    public void dismissProgressDialog() {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each tutorial screen id is shown at most once, as decided by
     * ContextualTutorialView.hasShownScreenAlready. A failure while building or showing it is only
     * logged.
     */
    public void showContextualTutorial(int resId)
    {
        try {

            if(!ContextualTutorialView.hasShownScreenAlready(resId))
            {
                ContextualTutorialView tutorialView = new ContextualTutorialView(this, resId);
                if(tutorialView != null)
                {
                    tutorialView.show();
                }
            }
        }catch(Exception e)
        {
            NHLogger.logInfo("Exception while showing the habit tracker tutorial view");
        }
    }


}
