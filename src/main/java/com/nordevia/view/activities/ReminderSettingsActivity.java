/*
 * Looks up the habit in NHDataManager, hands it to the ReminderSettingView, and asks the view to
 * fill in its values. On save the view first validates the input and then sets up the reminder.
 * The view is cleaned up when the activity is destroyed, whether or not anything was saved.
 */
package com.nordevia.view.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.view.customui.CButton;
import com.nordevia.view.customui.ReminderSettingView;

//The reminder of the habit in extra "habitId", edited and scheduled by ReminderSettingView.
public class ReminderSettingsActivity extends AppCompatActivity {

    private ReminderSettingView reminderSettingView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_settings);
        // A habit id unknown to NHDataManager would leave habitObject null, and the next calls
        // need a habit.
        HabitObject habitObject = NHDataManager.getInstance().getHabitWithID(getIntent().getStringExtra("habitId"));
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbar_reminder_settings);
        titleBarView.setTitle(habitObject.getName());
        titleBarView.hideRightSideButtons();

        reminderSettingView = (ReminderSettingView) findViewById(R.id.rsv_reminder_settings);
        // The habit is handed over before populateReminderValues is called.
        reminderSettingView.setHabitObject(habitObject);
        reminderSettingView.populateReminderValues();

        CButton btnSave = (CButton) findViewById(R.id.btn_save_reminder);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On invalid input the screen stays open with a message and nothing is scheduled.
                if (!reminderSettingView.validateUserInput()) {
                    Toast.makeText(ReminderSettingsActivity.this, "Alarm pattern not recognized.", Toast.LENGTH_SHORT).show();
                    return;
                }
                reminderSettingView.setupReminderWithUserInput();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including a back press without saving.
        reminderSettingView.cleanUp();
        super.onDestroy();
    }
}
