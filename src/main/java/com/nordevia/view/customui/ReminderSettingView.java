/*
 * Lets the user pick a reminder schedule, notification text and notification sound for one habit,
 * and turns that choice into an alarm record. Each radio option either clears the reminder text or
 * opens a number or time picker, and the picker writes a fixed phrase such as "Every 5 hours" or
 * "Everyday at 3:30 pm" into the reminder field. userEntryCache keeps the last phrase for each
 * radio option, so switching options restores it. The play button previews the selected sound
 * after taking audio focus, and losing focus pauses it. setHabitObject must be called before
 * populateReminderValues reloads a saved record or setupReminderWithUserInput replaces it through
 * NHAlarmManager.
 */
package com.nordevia.view.customui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nordevia.model.AlarmRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.nuhabits.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Registers itself as the audio focus listener, so focus loss reaches onAudioFocusChange on this
 * instance.
 */
public class ReminderSettingView extends RelativeLayout implements AudioManager.OnAudioFocusChangeListener
{
    private static final String LOG_TAG = "RSV";

    /**
     * Static, so it is shared by every instance: the static showToast always uses the context of
     * the most recently constructed view.
     */
    private static Context context = null;
    private AudioManager mAudioManager;
    /**
     * At most one preview player is held at a time; it is stopped and released before a new one is
     * created and whenever stopPlayer runs.
     */
    MediaPlayer mediaPlayer = null;
    private long    playStartTime = 0;
    private View baseView = null;
    private HabitObject habitObject;

    /**
     * Maps a radio button id, written as a decimal string, to the reminder text last produced by
     * that option's picker.
     */
    private Hashtable<String, String> userEntryCache = new Hashtable<String, String>();

    /**
     * Inflates the layout into this view, then wires the play button, the four radio options and
     * the sound spinner. Each lookup is null-checked, so a layout without one of these views just
     * skips that wiring.
     */
    public ReminderSettingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns the root, so baseView refers to this same
        // layout.
        baseView = inflater.inflate(R.layout.reminder_settings_layout, this, true);

        ImageButton playPauseButton = (ImageButton) baseView.findViewById(R.id.ib_play_pause_icon);
        if (playPauseButton != null)
        {
            playPauseButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Passing false always starts a fresh player from the beginning rather
                        // than resuming a paused one.
                        requestAudioFocusAndStartPlayer(false);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            });
        }

        final RadioGroup reminderRadio = (RadioGroup) findViewById(R.id.rg_reminder_options);
        if (reminderRadio != null)
        {
            final EditText etReminder = (EditText) findViewById(R.id.et_reminder);

            RadioButton btnNone = (RadioButton) reminderRadio.findViewById(R.id.radio_no_reminders);
            if (btnNone != null)
            {
                // Clearing the field means "no reminder": setupReminderWithUserInput then removes
                // any saved alarm. The cache is left unchanged, so choosing an interval option
                // again restores its earlier text.
                btnNone.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        etReminder.setText("");
                    }
                });
            }

            RadioButton btnXHrs = (RadioButton) reminderRadio.findViewById(R.id.radio_every_x_hours);
            if (btnXHrs != null)
            {
                btnXHrs.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Restores this option's previous text, or empties the field, before the
                        // picker opens, so getNumberToDefault seeds the picker from this option's
                        // own earlier value.
                        updateReminderTextFromCache(R.id.radio_every_x_hours);
                        showNumberPicker(NumberPickerDialog.NUMBER_PICKER_MODE_HOUR);
                    }
                });
            }

            RadioButton btnXmins = (RadioButton) reminderRadio.findViewById(R.id.radio_every_x_minutes);
            if (btnXmins != null)
            {
                btnXmins.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        updateReminderTextFromCache(R.id.radio_every_x_minutes);
                        showNumberPicker(NumberPickerDialog.NUMBER_PICKER_MODE_MINUTE);
                    }
                });
            }

            RadioButton btnEveryDay = (RadioButton) reminderRadio.findViewById(R.id.radio_every_day_at_am_pm);
            if (btnEveryDay != null)
            {
                btnEveryDay.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        updateReminderTextFromCache(R.id.radio_every_day_at_am_pm);
                        showTimePicker();
                    }
                });
            }
        }

        Spinner spinner = (Spinner) findViewById(R.id.spinner_notif_sound);
        // These names also serve as raw resource names; getSelectedSoundResId resolves the selected
        // one with getIdentifier.
        ArrayList<String> options = NHAlarmManager.getInstance().getNotificationSounds();

        // Uses a custom layout for the closed spinner and, through setDropDownViewResource below,
        // the platform dropdown row for the open list.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this.getContext(), R.layout.spinner_item, android.R.id.text1, options) {
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View v = super.getDropDownView(position, convertView, parent);
                // Deferred with post so single-line mode is turned off after the row is returned,
                // letting long sound names wrap onto several lines.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView dropdownItem = (TextView)v.findViewById(android.R.id.text1);
                        dropdownItem .setSingleLine(false);
                    }
                });
                return v;
            }
        };

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    public ReminderSettingView(Context context)
    {
        this(context, null);
    }

    /**
     * Must be set before populateReminderValues or setupReminderWithUserInput, which both read the
     * habit id from it.
     */
    public void setHabitObject(HabitObject habitObject)
    {
        this.habitObject = habitObject;
    }

    /**
     * Opens a number picker seeded from the number in the current reminder text (10 if none). On
     * selection, it writes the matching "Every N ..." phrase and caches it under the radio option
     * for the chosen mode.
     */
    public void showNumberPicker(int mode)
    {
        final NumberPickerDialog numberPickerDialog = new NumberPickerDialog(getContext());

        int number = getNumberToDefault();
        // Hours are capped at 23 and minutes at 59.
        if (mode == NumberPickerDialog.NUMBER_PICKER_MODE_HOUR)
            numberPickerDialog.setMaxValue(23);
        else
            numberPickerDialog.setMaxValue(59);

        numberPickerDialog.setNumber(number);
        numberPickerDialog.setMode(mode);

        numberPickerDialog.setNumberPickerDialogListener(new NumberPickerDialog.NumberPickerDialogListener() {
            @Override
            public void OnNumberSelected(int selectedNumber)
            {
                int number = selectedNumber;
                // A pick of 0 is raised to 1, so the stored interval is never zero; for example, 0
                // in minute mode becomes "Every 1 minutes".
                if (number == 0)
                    number = 1;

                if (numberPickerDialog.getMode() == NumberPickerDialog.NUMBER_PICKER_MODE_HOUR)
                {
                    // The exact words "Every N hours" and "Every N minutes" matter.
                    // getNumberToDefault and setRadioSelectionBasedOnReminderText parse them, and
                    // validateUserInput accepts only text that NHAlarmManager.getAlarmAttributes
                    // recognises.
                    setReminderText("Every " + number + " hours");
                    setReminderUserEntryCache(R.id.radio_every_x_hours);
                } else {
                    setReminderText("Every " + number + " minutes");
                    setReminderUserEntryCache(R.id.radio_every_x_minutes);
                }
            }
        });

        numberPickerDialog.showNumberPicker();
    }

    /**
     * Removes the words Every, minutes and hours in either capitalisation and parses what remains.
     * For example, "Every 5 hours" becomes "5", which returns 5.
     */
    private int getNumberToDefault()
    {
        int value = 10;
        String reminderText = getReminderText();
        if (reminderText != null && reminderText.length() > 0)
            reminderText = reminderText.replace("Every", "").replace("every", "").replace("Minutes", "").replace("minutes", "").replace("Hours", "").replace("hours", "").trim();

        // Any text that does not reduce to a bare integer keeps the default of 10. This includes
        // empty text and "Everyday at 3:05 pm", which reduces to "day at 3:05 pm".
        try {
            value = Integer.parseInt(reminderText);
        } catch(Exception e) {
        }

        return value;
    }

    /**
     * Opens the system time picker in 12-hour display mode, starting at the current time.
     */
    public void showTimePicker()
    {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // The listener gets the hour of day as 0 to 23 whatever the display mode, so it is
                // passed with is24hr set to true.
                updateTimeOnReminderTextField(selectedHour, selectedMinute, true);
                setReminderUserEntryCache(R.id.radio_every_day_at_am_pm);
            }
        }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Formats the chosen time as "Everyday at h:mm am|pm" on today's calendar. With is24hr false,
     * hr is treated as a 12-hour clock value in the current AM/PM half.
     */
    private void updateTimeOnReminderTextField(int hr, int min, boolean is24hr)
    {
        Calendar reminderTime = Calendar.getInstance();
        if (is24hr)
            reminderTime.set(Calendar.HOUR_OF_DAY, hr);
        else
            reminderTime.set(Calendar.HOUR, hr);

        reminderTime.set(Calendar.MINUTE, min);
        // Hour 0 of the 12-hour field is shown as 12 and minutes are zero-padded. For example,
        // 0:05 becomes "Everyday at 12:05 am" and 15:30 becomes "Everyday at 3:30 pm".
        setReminderText("Everyday at " + (reminderTime.get(Calendar.HOUR) == 0 ? 12 : reminderTime.get(Calendar.HOUR)) + ":" + ((reminderTime.get(Calendar.MINUTE) < 10)?("0" + reminderTime.get(Calendar.MINUTE)):reminderTime.get(Calendar.MINUTE)) + " " + ((reminderTime.get(Calendar.AM_PM) == Calendar.AM)?"am":"pm"));
    }

    /**
     * Requests music-stream focus before playing. If focus is refused, any current playback is
     * stopped instead of started.
     */
    private void requestAudioFocusAndStartPlayer(boolean isResume)
    {
        // Drops any focus still held from an earlier request before asking again, so repeated
        // presses do not stack requests.
        abandonAudioFocus();
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager != null)
        {
            int result = mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // A refused request calls stopPlayer, which releases the player and updates the button
            // state.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            {
                // could not get audio focus.
                Log.i(LOG_TAG, "Audio Focus request not granted result:" + result);
                stopPlayer();
            }
            else
            {
                if (isResume)
                    resumePlayer();
                else
                    startPlayer();
            }
        }
    }

    /**
     * Replaces any existing player with a new one for the spinner's current sound. Errors are
     * reported as a toast rather than thrown.
     */
    private void startPlayer()
    {
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
            // Sets the device's music stream to its maximum volume before the preview plays; the
            // flags value 0 shows no volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            updatePlayPauseButtonState(1);

            // MediaPlayer.create returns null if the player cannot be created, and that case is
            // reported as a toast.
            mediaPlayer = MediaPlayer.create(this.getContext(),getSelectedSoundResId());
            if (mediaPlayer != null)
                mediaPlayer.start();
            else
                showToast("Start Err: Player could not be created");

        }catch(Exception ex)
        {
            showToast("Start Ex: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Returns a raw resource id. The selected item's text is looked up under "raw" in
     * this package. getIdentifier gives 0 when no resource has that name; -1 means the spinner was
     * not found.
     */
    public int getSelectedSoundResId()
    {
        int resourceID = -1;
        Spinner spinner = (Spinner) this.findViewById(R.id.spinner_notif_sound);
        if (spinner != null)
        {
            String resourceName = spinner.getSelectedItem().toString();
            resourceID = this.getContext().getResources().getIdentifier(resourceName, "raw", this.getContext().getPackageName());
        }

        return resourceID;
    }

    /**
     * Gives up audio focus and releases the player. cleanUp and failed focus requests use this
     * path.
     */
    public void stopPlayer()
    {
        try
        {
            abandonAudioFocus();
            updatePlayPauseButtonState(0);

            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch(Exception ex)
        {
            showToast("Stop Err: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Restarts the existing player from where it paused. Nothing plays if no player exists.
     */
    private void resumePlayer() {
        updatePlayPauseButtonState(1);
        try
        {
            if (mediaPlayer != null)
                mediaPlayer.start();
        }catch(Exception ex)
        {
            showToast("Start Ex: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Pauses without releasing the player and gives up focus, so a later resume needs a new focus
     * request.
     */
    private void pausePlayer()
    {
        abandonAudioFocus();
        updatePlayPauseButtonState(0);
        try
        {
            if (mediaPlayer != null)
            {
                mediaPlayer.pause();
            }
        }catch(Exception ex)
        {
            showToast("Pause Err: " + ex.getMessage());
            ex.printStackTrace();
            // If pausing throws, the player is stopped and released completely.
            stopPlayer();
        }
    }

    /**
     * Posts to the main looper so it can be called from any thread. It uses the shared static
     * context.
     */
    public static void showToast(String msg)
    {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updatePlayPauseButtonState(int state)
    {
    }

    /**
     * Clears mAudioManager after abandoning, so a second call does nothing until
     * requestAudioFocusAndStartPlayer fetches the manager again.
     */
    private void abandonAudioFocus()
    {
        if (mAudioManager != null)
        {
            try
            {
                mAudioManager.abandonAudioFocus(this);
                mAudioManager = null;
            } catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    // Audio focus change listener.
    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // Every kind of focus loss, including a duckable one, pauses playback. Focus gain is not
        // handled here, so playback stays paused until the button is pressed again, and that
        // starts the sound from the beginning.
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS) ||
                (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) ||
                (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK))
        {
            // Someone needs audio focus. Temporarily pause playing.
            pausePlayer();
        }
    }

    /**
     * Stops playback and releases both the player and audio focus.
     */
    public void cleanUp()
    {
        stopPlayer();
    }


    /**
     * Empty reminder text is valid and means no reminder. Non-empty text is valid only if
     * NHAlarmManager can parse it into alarm attributes.
     */
    public boolean validateUserInput()
    {
        // Check if there is a reminder text and that is valid text.
        ReminderSettingView reminderSettingView = (ReminderSettingView) findViewById(R.id.rsv_reminder_settings);
        String reminderText = reminderSettingView.getReminderText();

        if (reminderText != null && reminderText.length() > 0)
        {
            // A reminder text that is not a recognized alarm pattern is invalid.
            Hashtable alarmAttributes = NHAlarmManager.getInstance().getAlarmAttributes(reminderText);
            if (alarmAttributes == null)
                return false;
        }
        return true;
    }


    /**
     * Writes into the reminder field when it exists in the layout; otherwise the call does
     * nothing.
     */
    public void setReminderText(String reminderText)
    {
        CEdittext etReminderText = (CEdittext) findViewById(R.id.et_reminder);
        if (etReminderText != null)
            etReminderText.setText(reminderText);
    }


    /**
     * Loads the saved alarm record for the current habit and fills the reminder text, the
     * notification text, the sound spinner and the radio selection. When there is no record, all
     * fields keep their current values.
     */
    public void populateReminderValues()
    {
        AlarmRecord alarmRecord = NHAlarmManager.getInstance().getAlarmRecordWithId(habitObject.getHabitID());
        if (alarmRecord != null)
        {
            String reminderExpression = alarmRecord.getAlarmExpression();
            setReminderText(reminderExpression);
            String message = alarmRecord.getAlarmMessage();
            CEdittext etNotificationText = (CEdittext) findViewById(R.id.et_notification_text);
            if (etNotificationText != null)
            {
                etNotificationText.setText(message);
            }

            String soundName = alarmRecord.getAlarmSoundName();
            if (soundName != null)
            {
                // Find the saved sound in the list of notification sounds.
                ArrayList<String> soundNames = NHAlarmManager.getInstance().getNotificationSounds();
                int idx = -1;
                if (soundNames != null)
                {
                    String name;
                    for (int i = 0; i < soundNames.size(); i++)
                    {
                        name = soundNames.get(i);
                        // Sound names are matched without regard to case, and the first match
                        // wins.
                        if (name != null && name.equalsIgnoreCase(soundName))
                        {
                            idx = i;
                            break;
                        }
                    }
                    Spinner spinner = (Spinner) this.findViewById(R.id.spinner_notif_sound);
                    spinner.setSelection(idx);
                }
            }

            // The radio is set from the saved expression last, after the text field already shows
            // that expression.
            setRadioSelectionBasedOnReminderText(reminderExpression);
        }

    }


    public void setRadioSelectionBasedOnReminderText(String reminderText)
    {
        // The branches are tested in order: "Everyday" before "minute", and "minute" before
        // "hour". The matches are case-sensitive substring checks, and text that matches none
        // leaves the current radio unchanged.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_reminder_options);

        if (radioGroup != null)
        {
            if (reminderText == null || reminderText.length() == 0)
            {
                // No reminder set.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio_no_reminders);
                radioButton.setChecked(true);
            }
            else if (reminderText.indexOf("Everyday") != -1)
            {
                // Everyday at 10:30 pm
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio_every_day_at_am_pm);
                radioButton.setChecked(true);
            }
            else if (reminderText.indexOf("minute") != -1)
            {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio_every_x_minutes);
                radioButton.setChecked(true);
            }
            else if (reminderText.indexOf("hour") != -1)
            {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio_every_x_hours);
                radioButton.setChecked(true);
            }
        }
    }


    /**
     * Returns an empty string, not null, when the reminder field is missing.
     */
    public String getReminderText()
    {
        String reminderText = "";
        CEdittext etReminderText = (CEdittext) findViewById(R.id.et_reminder);
        if (etReminderText != null)
            reminderText = etReminderText.getText().toString();
        return reminderText;
    }


    /**
     * Saves the current form as the habit's alarm. Empty reminder text removes any existing
     * record, and parseable text replaces the record and reschedules. Failures while building the
     * record show a toast, and any other exception is only printed.
     */
    public void setupReminderWithUserInput()
    {
        try
        {
            String habitId = habitObject.getHabitID();

            String title = habitObject.getName();
            String notificationText;

            CEdittext etNotificationText = (CEdittext) findViewById(R.id.et_notification_text);
            // If the notification text is empty, the habit's data-capture description is used
            // instead.
            if (etNotificationText != null && etNotificationText.getText().toString().length() != 0)
                notificationText = etNotificationText.getText().toString();
            else
                notificationText = habitObject.dataCaptureDescription();

            ReminderSettingView reminderSettingView = (ReminderSettingView) findViewById(R.id.rsv_reminder_settings);
            String reminderText = reminderSettingView.getReminderText();

            // Read the sound selection.
            Spinner spinner = (Spinner) this.findViewById(R.id.spinner_notif_sound);
            String sound = spinner.getSelectedItem().toString();

            // Any non-empty text is parsed again here, even if validateUserInput was not called
            // first.
            if (reminderText.length() > 0)
            {
                // Re-set alarm.
                Hashtable alarmAttributes = NHAlarmManager.getInstance().getAlarmAttributes(reminderText);
                if (alarmAttributes == null)
                {
                    Toast.makeText(this.getContext(), "Alarm pattern not recognized.", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    String alarmTypeStr = (String)alarmAttributes.get("type"),
                            fireTime= (String)alarmAttributes.get("fireTime");
                    // The record changes only when the parsed attributes contain both "type" and
                    // "fireTime"; otherwise it returns with no message and no change.
                    if (alarmTypeStr != null && fireTime != null)
                    {
                        // Both alarm type and fire time are present.
                        try
                        {
                            // Any existing record for this habit is removed before the new one is
                            // added, so each habit keeps at most one record from this path.
                            AlarmRecord alarmRecord = NHAlarmManager.getInstance().getAlarmRecordWithId(habitId);
                            if (alarmRecord != null)
                                NHAlarmManager.getInstance().removeAlarmRecord(habitId);

                            // fireTime and type are parsed as integers here; a non-numeric value
                            // throws and leads to the toast below without adding a record.
                            AlarmRecord newAlarmRecord = new AlarmRecord(habitId, Integer.parseInt(fireTime), Integer.parseInt(alarmTypeStr), true, title, notificationText, reminderText, sound, null);
                            NHAlarmManager.getInstance().addAlarmRecord(newAlarmRecord);

                            // Scheduling runs after the record list is updated, so the new record
                            // is included.
                            NHAlarmManager.getInstance().scheduleAlarm(this.getContext());
                        } catch (Exception e) {
                            Toast.makeText(this.getContext(), "Sorry, we are unable to create the habit you requested at this point. Please retry later.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
            } else {
                // Remove from the list if it was already in the list.
                AlarmRecord alarmRecord = NHAlarmManager.getInstance().getAlarmRecordWithId(habitId);
                // Nothing happens when no record exists for the habit.
                if (alarmRecord != null)
                    NHAlarmManager.getInstance().removeAlarmRecord(habitId);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the cached text for the given radio id, or clears the field when nothing is cached, so
     * a stale phrase from another option never carries over.
     */
    public void updateReminderTextFromCache(int id) {
        if (userEntryCache != null) {
            String cacheValue = userEntryCache.get("" + id);
            if (cacheValue != null)
                setReminderText(cacheValue);
            else
                setReminderText("");
        }
    }

    /**
     * Stores the field's current text under the radio id, replacing any earlier entry for that
     * option.
     */
    public void setReminderUserEntryCache(int id) {
        if (userEntryCache == null)
            userEntryCache = new Hashtable<String, String>();

        userEntryCache.put("" + id, getReminderText());
    }
}
