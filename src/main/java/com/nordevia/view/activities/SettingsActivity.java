/*
 * Shows reminder settings after the boot-completed permission is granted. Once granted,
 * performActivityInit fills a list of upcoming alarms and binds four switches and a sleep-time
 * editor to flags in CommonStorage. Changes that affect when reminders fire (notifications on/off,
 * silence during sleep, the sleep period) store the flag, call NHAlarmManager.scheduleAlarm and
 * then refreshList to reload the shown alarms. Sound and vibration changes only store their flag.
 * Each switch change is also recorded through CommonUtils.trackEvent.
 */
package com.nordevia.view.activities;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.nordevia.model.AlarmRecord;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.nuhabits.R;
import com.nordevia.permissions.PermissionUtil;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.NHLogger;
import com.nordevia.view.adapter.NotificationListAdapter;
import com.nordevia.view.customui.CButton;
import com.nordevia.view.customui.CEdittext;

import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {


    private static final String LOG_TAG = "SETTA";
    /**
     * Request code passed to the permission request. onRequestPermissionsResult uses it to
     * recognise the answer to this activity's own request.
     */
    private static final int PERMISSION_REQ_CODE = 200;
    private static String[] REQUIRED_PERMISSIONS = {

            Manifest.permission.RECEIVE_BOOT_COMPLETED
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NHLogger.logInfo("Settings Acvitity Create");
        setContentView(R.layout.activity_settings);
        // Without the permission, all view setup waits until onRequestPermissionsResult reports
        // that it was granted. Until then no list or listeners are bound.
        if (!PermissionUtil.hasPermissions(this, SettingsActivity.REQUIRED_PERMISSIONS)) {
            PermissionUtil.requestForUserPermission(this, SettingsActivity.REQUIRED_PERMISSIONS, PERMISSION_REQ_CODE);
        } else {
            performActivityInit();
        }
    }

    /**
     * Every view lookup is null-checked, so a layout missing a control simply skips its setup.
     */
    private void performActivityInit() {
        CommonUtils.trackEvent("Reminder","Settings","Reminder Settings");
        ListView lvNotifications = (ListView) findViewById(R.id.lv_alarms);
        if (lvNotifications != null) {
            Log.v(LOG_TAG, "popuplating notification settings");
            ArrayList<AlarmRecord> alarmRecords = NHAlarmManager.getInstance().getUpcomingAlarms();
            Log.v(LOG_TAG, "Upcoming alarm records :" + (alarmRecords == null ? "null" :""+ alarmRecords.size()));
            // The adapter is created only when both the list view and the alarm list exist.
            // Otherwise notificationListAdapter stays null and refreshList does nothing.
            if (alarmRecords != null) {
                notificationListAdapter = new NotificationListAdapter(alarmRecords, this);
                lvNotifications.setAdapter(notificationListAdapter);
            }
        }

        final Switch swShowNotifications = (Switch) findViewById(R.id.sw_show_notifications);
        if (swShowNotifications != null) {
            swShowNotifications.setChecked(CommonStorage.getInstance(this).isReminderNotificationsEnabled());
            swShowNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Reads the state from the switch itself rather than the listener argument b.
                    // The two carry the same value here.
                    boolean isChecked = swShowNotifications.isChecked();
                    // The flag must be stored before scheduleAlarm runs, so the new schedule
                    // reflects the change. refreshList then shows the resulting upcoming alarms.
                    CommonStorage.getInstance(SettingsActivity.this).setReminderNotificationEnabled(isChecked);
                    NHAlarmManager.getInstance().scheduleAlarm(SettingsActivity.this);
                    refreshList();
                    CommonUtils.trackEvent("Reminder","Notifications","Turned " + (isChecked ?"On " :"Off"));
                }
            });
        }

        final Switch swPlaySound = (Switch) findViewById(R.id.sw_play_sound);
        if (swPlaySound != null) {
            swPlaySound.setChecked(CommonStorage.getInstance(this).isNotificationSoundEnabled());
            swPlaySound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    boolean isChecked = swPlaySound.isChecked();
                    // Sound and vibration are read when a notification is shown, so these switches
                    // only store the flag and do not reschedule.
                    CommonStorage.getInstance(SettingsActivity.this).setPlaySoundEnabled(isChecked);
                    CommonUtils.trackEvent("Reminder","Notifications","Sound " + (isChecked ?"On " :"Off"));
                }
            });
        }

        final Switch swVibrate = (Switch) findViewById(R.id.sw_vibrate);
        if (swVibrate != null) {
            swVibrate.setChecked(CommonStorage.getInstance(this).isNotificationVibrationEnabled());
            swVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    boolean isChecked = swVibrate.isChecked();
                    CommonStorage.getInstance(SettingsActivity.this).setNotificationVibrateEnabled(isChecked);
                    CommonUtils.trackEvent("Reminder","Notifications","Vibrate " + (isChecked ?"On " :"Off"));

                }
            });
        }

        final Switch swSleepTimeOff = (Switch)findViewById(R.id.sw_sleep_time_off);
        if (swSleepTimeOff!=null){
            swSleepTimeOff.setChecked(CommonStorage.getInstance(this).isNotificationOffWhileSleeping());
            swSleepTimeOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Turning sleep-time silence on or off changes which alarms fall in the quiet
                    // period, so it reschedules and refreshes like the notifications switch.
                    boolean isChecked = swSleepTimeOff.isChecked();
                    CommonStorage.getInstance(SettingsActivity.this).setNotificationOfWhileSleeping(isChecked);
                    NHAlarmManager.getInstance().scheduleAlarm(SettingsActivity.this);
                    refreshList();
                    CommonUtils.trackEvent("Reminder","Notifications","Sleep Time " + (isChecked ?"On " :"Off"));
                }
            });
        }

        TextView tvSleepTimeDesc = (TextView)findViewById(R.id.tv_sleep_time_off);
        final TextView tvSleepTimings = (TextView)findViewById(R.id.tv_sleep_time_timings);
        final RelativeLayout rlDNDsettings = (RelativeLayout)findViewById(R.id.rl_sleep_time_settings);
        if (tvSleepTimeDesc!=null){
           // The period is stored as "sleep-wake". When nothing is stored, the string resource
           // dnd_default_timing is shown instead.
           String timings = CommonStorage.getInstance(this).getDNDPeriod();
            if(timings == null){
                timings = getString(R.string.dnd_default_timing);
            }
            tvSleepTimings.setText(timings);
            tvSleepTimeDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RelativeLayout rlTimeSettinglayout = (RelativeLayout)findViewById(R.id.rl_sleep_time_settings);
                    if (rlTimeSettinglayout!=null) {
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                        // Hides the soft keyboard from any focused field before the editor is
                        // shown or hidden.
                        View v = getCurrentFocus();
                        if (v != null) {
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        if (rlTimeSettinglayout.getVisibility()==View.VISIBLE){

                            rlTimeSettinglayout.setVisibility(View.GONE);
                        }else{
                            // The period is re-read each time the editor opens, so the fields show
                            // the latest saved value.
                            String timings = CommonStorage.getInstance(SettingsActivity.this).getDNDPeriod();
                            if(timings == null){
                                timings = getString(R.string.dnd_default_timing);
                            }
                            if (timings != null){
                                // Only a split into exactly two parts fills the fields. For
                                // example, "10:00pm-6:00am" gives "10:00pm" and "6:00am". With no
                                // dash or extra dashes, the fields keep their current text.
                                String[] times = timings.split("-");
                                if (times.length == 2){
                                    CEdittext edtSleepTime =(CEdittext) findViewById(R.id.et_sleep_time);
                                    if (edtSleepTime!=null){
                                        edtSleepTime.setText(times[0]);
                                    }
                                    CEdittext edtWakeTime = (CEdittext)findViewById(R.id.et_wakeup_time);
                                    if (edtWakeTime!=null){
                                        edtWakeTime.setText(times[1]);
                                    }
                                }
                            }
                            rlTimeSettinglayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

        }
        CButton btnSleepTimeSave = (CButton)findViewById(R.id.btn_save_sleep_time);
        if (btnSleepTimeSave!=null){
        btnSleepTimeSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks only that each time contains ':' and a lowercase "am" or "pm". For
                // "1030pm" and "6:00am", the first check sets the format message, and the later
                // checks leave it because both times contain am/pm. For "10:00" and "6:00am", the
                // sleep-time message replaces it.
                String sleepTime = ((CEdittext)findViewById(R.id.et_sleep_time)).getText().toString();
                String wakeupTime = ((CEdittext)findViewById(R.id.et_wakeup_time)).getText().toString();
                String errMessage = null;
                if (sleepTime.indexOf(":")== -1 || wakeupTime.indexOf(":") == -1) {
                    errMessage = "Please enter valid time format";
                }
                if (sleepTime.indexOf("am") == -1 && sleepTime.indexOf("pm") == -1) {
                    errMessage = "Please enter valid sleep time in format hh:mma format";
                } else if (wakeupTime.indexOf("am") == -1 && wakeupTime.indexOf("pm") == -1) {
                    errMessage = "Please enter valid wake time in format hh:mma format";
                }
                if (errMessage == null) {
                    // Saved in the same "sleep-wake" form that the editor splits on "-" when it
                    // opens.
                    CommonStorage.getInstance(SettingsActivity.this).setDNDPeriod(sleepTime + "-" + wakeupTime);
                    TextView tvTimings = (TextView) findViewById(R.id.tv_sleep_time_timings);
                    if (tvTimings != null) {
                        tvTimings.setText(sleepTime + "-" + wakeupTime);
                    }
                    // Closes the editor, then reschedules and refreshes so the new quiet period
                    // takes effect.
                    rlDNDsettings.setVisibility(View.GONE);
                    NHAlarmManager.getInstance().scheduleAlarm(SettingsActivity.this);
                    refreshList();
                } else {
                    TextView tvTimings = (TextView) findViewById(R.id.tv_sleep_time_timings);
                    if (tvTimings != null) {
                        // On invalid input the label shows the default period, trimmed around the
                        // dash, while the stored period is left unchanged. The default string must
                        // contain a '-', or splits[1] would be out of range.
                        String timings = SettingsActivity.this.getApplicationContext().getString(R.string.dnd_default_timing);
                        String[] splits = timings.split("-");
                        tvTimings.setText(splits[0].trim()+"-"+splits[1].trim());
                    }
                    Toast.makeText(getApplicationContext(), errMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });}
    }



    /**
     * Set only in performActivityInit. While it is null, refreshList is a no-op.
     */
    NotificationListAdapter notificationListAdapter = null;
    /**
     * Re-queries upcoming alarms and tells the list to redraw. It runs after every change that
     * reschedules alarms.
     */
    public void refreshList() {
        if (notificationListAdapter != null) {
            notificationListAdapter.setData(NHAlarmManager.getInstance().getUpcomingAlarms());
            notificationListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE) {
            Log.i(LOG_TAG, "Received response for permissions request.");

            // Every requested permission has to be granted.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                NHLogger.logInfo("All Permissions were granted");
                performActivityInit();

            } else {
                // On denial the layout is shown, but without the alarm list and without any switch
                // or button listeners.
                Log.i(LOG_TAG, "All permissions were NOT granted.");
                NHLogger.logInfo("Permissions were granted "+ grantResults);

            }

        } else {
            // Other request codes are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
