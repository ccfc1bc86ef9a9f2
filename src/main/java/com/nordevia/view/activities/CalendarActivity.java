/*
 * Shows one habit's record as a month calendar with summary figures and lets the user log a value
 * for today or a past day. onCreate reads the title, unit and position extras, binds the views,
 * then setValues loads the habit's JSON from LocalStorage by position and fills in the target,
 * today's value and two averages, each coloured against 60% and 90% of the target. setUpCalendar
 * installs a date listener and ColorDecorator, which tints each day cell by the same thresholds.
 * Values entered in dialogs come back through onAcceptClick, which rewrites the habit's history
 * for that date, saves it, redraws, and passes the value to updatePoints. updatePoints keeps a
 * daily points record that showPoints displays in the toolbar. habitObj is the shared state,
 * reloaded by setValues and updatePoints.
 */
package com.nordevia.view.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.imanoweb.calendarview.CalendarListener;
import com.imanoweb.calendarview.CustomCalendarView;
import com.imanoweb.calendarview.DayDecorator;
import com.imanoweb.calendarview.DayView;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.AlarmReceiver;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.PollReceiver;
import com.nordevia.view.adapter.NotificationAdapter;
import com.nordevia.view.customui.CTextview;
import com.nordevia.view.dialogs.CustomDialogs;
import com.nordevia.view.dialogs.NHCustomAudioPlayer;
import com.nordevia.view.interfaces.OnDialogButtonClickListener;
import com.nordevia.view.interfaces.OnNotificationItemClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two listener interfaces let CustomDialogs and NotificationAdapter call back into this
 * activity. Several of the callbacks below have empty bodies.
 */
public class CalendarActivity extends AppCompatActivity implements OnDialogButtonClickListener, OnNotificationItemClickListener {

    // Variables
    public static String TAG = "Calender ==>";
    Toolbar toolbar;
    CustomCalendarView calendarView;
    /**
     * Position from the "POSITION" extra. It picks the LocalStorage slot that getHabitStr reads
     * and onAcceptClick writes: 0 meditation, 1 walk, 2 calories, 3 to 5 habit one to three. A
     * value outside 0 to 5 matches no case in either switch.
     */
    int hPos;
    TextView target, today, points, fitLine, past7daysTV, habitPickupDaysTV;
    LinearLayout edit, reminder, notifications;
    /**
     * Parsed habit JSON with a "target" and a "history" array of entries holding day, month
     * (1-based), year, count and sent. setValues and updatePoints replace it from storage.
     */
    JSONObject habitObj;
    String mTitle, mUnit, userStr, habitStr;
    JSONObject userDetails;
    CustomDialogs customDialogs;
    CTextview title;
    ImageButton audioButton;
    Context context;
    /**
     * Day span of the second average, which is shown in habitPickupDaysTV beside the 7-day one.
     */
    public static final int HABIT_PICKUP_DURATION = 41;

    // Life Cycle methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        context = this;

        // getting Intent variables
        mTitle = getIntent().getStringExtra("TITLE");
        mUnit = getIntent().getStringExtra("UNIT");
        // Falls back to position 3, the first custom habit slot, when the extra is missing.
        hPos = getIntent().getIntExtra("POSITION", 3);

        // initialize view
        initView();

        // set tool bar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The activity is passed as the listener, so results from these dialogs arrive in the
        // OnDialogButtonClickListener methods below, such as onAcceptClick and onEditTarget.
        customDialogs = new CustomDialogs(context, this);

        // set title
        title.setText(mTitle);

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogs.editTarget();
            }
        });

        reminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogs.reminderDialog();
            }
        });

        notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationDialog();
            }
        });

        // set values
        setValues();

        // Only for Meditation
        if(audioButton != null && audioButton.getVisibility() == View.VISIBLE){
            // initView makes the button visible only when the title equals MEDITATION ignoring
            // case, so this listener is attached only for that habit.
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NHCustomAudioPlayer audioPlayer = new NHCustomAudioPlayer(CalendarActivity.this);
                    audioPlayer.audioPlayerListener = new NHCustomAudioPlayer.NHCustomAudioPlayerListener() {
                        @Override
                        public void onPointsAccumulated(int point) {
                            // Builds today's date with a 1-based month, the form used by history
                            // entries.
                            Calendar mCal = Calendar.getInstance();
                            int hDay = mCal.get(Calendar.DAY_OF_MONTH);
                            int hMonth = mCal.get(Calendar.MONTH) + 1;
                            int hYear = mCal.get(Calendar.YEAR);

                            // The player's points are added to the value already logged for today.
                            // If today's value does not parse as an integer, only the player's
                            // points are used. For example, 5 points on top of a logged 10 stores
                            // "15" for today.
                            int totalPointsEarned = point;
                            int pointsFromTargetUpdation = 0;
                            try {
                                String todayValue = CommonUtils.getTodayValue(habitObj);
                                pointsFromTargetUpdation += Integer.parseInt(todayValue);
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                            totalPointsEarned = totalPointsEarned + pointsFromTargetUpdation;
                            onAcceptClick(""+totalPointsEarned, hDay, hMonth, hYear);
                        }

                        @Override
                        public void onAudioPlayerDialogDismiss() {
                            // After the player closes, habitObj is reloaded and the calendar
                            // rebuilt so the new entry's colour shows.
                            setValues();

                            try {
                                setUpCalendar();
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };
                    audioPlayer.showAudioPlayer(false);
                }
            });
        }

        // Runs after setValues so habitObj is loaded before ColorDecorator's date checks read it.
        // Any exception is only printed.
        try {
            setUpCalendar();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If the stored user details are not valid JSON, userDetails stays null.
        userStr = CommonStorage.getInstance(context).getUserDetails();
        try {
            userDetails = new JSONObject(userStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Shows the stored points total in the toolbar on open.
        showPoints();
    }

    // End of Life Cycle methods
    void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        target = (TextView) findViewById(R.id.cc_value_target);
        today = (TextView) findViewById(R.id.cc_value_today);
        past7daysTV = (TextView) findViewById(R.id.cc_value_yesterday);
        habitPickupDaysTV = (TextView) findViewById(R.id.cc_value_last_week);
        calendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
        // The edit, reminder and notification sections and the points text are looked up inside
        // the toolbar's layout, not the activity's.
        edit = (LinearLayout) toolbar.findViewById(R.id.at_edit_sec);
        reminder = (LinearLayout) toolbar.findViewById(R.id.at_remind_sec);
        notifications = (LinearLayout) toolbar.findViewById(R.id.at_notif_sec);
        points = (TextView) toolbar.findViewById(R.id.at_points);
        fitLine = (TextView) findViewById(R.id.cc_fit_line);
        title = (CTextview) findViewById(R.id.cc_title);
        audioButton = (ImageButton)findViewById(R.id.cc_nh_audio_play_icon);

        // Depends on mTitle having been read from the intent before initView is called in
        // onCreate.
        if (audioButton != null && mTitle != null && mTitle.equalsIgnoreCase("MEDITATION")){
            audioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records value as the count for the given date, saves the habit under its position, refreshes
     * the calendar and figures, then updates points. month is 1-based here, as the callers pass
     * it.
     */
    @Override
    public void onAcceptClick(String value, int day, int month, int year) {
        Log.d(TAG, "Target Date: " + day + "-" + month + "-" + year);
        // If the habit has no "history" array, this is null and the put below throws a
        // NullPointerException, which the JSONException handler does not catch.
        JSONArray history = habitObj.optJSONArray("history");
        JSONObject historyItem = new JSONObject();
        try {
            historyItem.put("day", day);
            historyItem.put("month", month);
            historyItem.put("year", year);
            historyItem.put("count", value);
            historyItem.put("sent", false);
            // The item is first appended to the live array. Then the array filtered for this date
            // gets the item appended again, and that result becomes "history", so the new entry
            // always ends up last whatever the helper removes.
            history.put(historyItem);

            JSONArray filteredArr = CommonUtils.getHistoryWithRecordsRemovedForDate(history, day, month, year);
            filteredArr.put(historyItem);

            habitObj.put("history", filteredArr);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Writes to the same slot getHabitStr reads for this position. Positions outside 0 to 5
        // are not saved.
        switch (hPos) {
            case 0:
                LocalStorage.getInstance(context).setHabitMeditation(habitObj.toString());
                break;
            case 1:
                LocalStorage.getInstance(context).setHabitWalk(habitObj.toString());
                break;
            case 2:
                LocalStorage.getInstance(context).setHabitCalories(habitObj.toString());
                break;
            case 3:
                LocalStorage.getInstance(context).setHabitOne(habitObj.toString());
                break;
            case 4:
                LocalStorage.getInstance(context).setHabitTwo(habitObj.toString());
                break;
            case 5:
                LocalStorage.getInstance(context).setHabitThree(habitObj.toString());
                break;
        }

        // The refresh re-runs the decorators against the updated habitObj. setValues then reloads
        // habitObj from the slot just written.
        Calendar currCalendar = Calendar.getInstance(Locale.getDefault());
        calendarView.refreshCalendar(currCalendar);
        setValues();

        // updatePoints changes the stored points only when this date is today; otherwise it just
        // redraws the total.
        updatePoints(value, day, month, year);
    }

    @Override
    public void onTimePicked(TimePicker timePicker) {

    }

    @Override
    public void onEditTarget() {
        setValues();
    }

    @Override
    public void onMoodSelect(String moodResult, int icon) {

    }

    @Override
    public void onFitSelect(String option) {

    }

    @Override
    public void onOkayClick() {
        PollReceiver.scheduleAlarms(this);
    }

    @Override
    public void onCoachSubmit(String name, String phone, String city, String country, String message) {

    }

    /**
     * Scans the whole history and keeps the count of the last entry dated today, so a later
     * duplicate wins over an earlier one. Returns "0" when none matches. The result is always an
     * integer string, because it is built from optInt, which setValues relies on when it parses
     * it.
     */
    public String getTodayValue(JSONObject hObject) {
        String finalValue = "0";
        Calendar mCal = Calendar.getInstance();
        int hDay = mCal.get(Calendar.DAY_OF_MONTH);
        int hMonth = mCal.get(Calendar.MONTH) + 1;
        int hYear = mCal.get(Calendar.YEAR);
        JSONArray hHistory = hObject.optJSONArray("history");
        for (int i = 0; i < hHistory.length(); i++) {
            JSONObject histObj = hHistory.optJSONObject(i);
            int dt = histObj.optInt("day");
            int mnt = histObj.optInt("month");
            int yr = histObj.optInt("year");

            if (dt == hDay && mnt == hMonth && yr == hYear) {
                finalValue = "" + histObj.optInt("count");
            }
        }
        return finalValue;
    }

    /**
     * Returns the integer average of counts logged after a cutoff set duration days back. Only
     * entries dated strictly after the cutoff day are summed. The divisor is the whole history
     * length, capped at duration. For example, with duration 7 and entries of 4, 6 and 8 in the
     * last week and nothing older, the sum is 18, the divisor 3 and the result "6". With five
     * entries of which two fall in the window, the divisor is 5.
     */
    public String getAverageForDuration(int duration, JSONObject hObject) {
        int sum = 0, avg = 0;
        Calendar mCal = Calendar.getInstance();
        // Moves back duration calendar days from now. Calendar handles month and year boundaries.
        mCal.add(Calendar.DATE, -duration);
        int hDay = mCal.get(Calendar.DAY_OF_MONTH);
        int hMonth = mCal.get(Calendar.MONTH) + 1;
        int hYear = mCal.get(Calendar.YEAR);

        String xday, xmonth;

        // Zero-pads day and month for the "yyyy-MM-dd" pattern. The unpadded history dates below
        // still parse, because a numeric field here accepts fewer digits.
        if (hDay < 10) {
            xday = "0" + hDay;
        } else {
            xday = "" + hDay;
        }

        if (hMonth < 10) {
            xmonth = "0" + hMonth;
        } else {
            xmonth = "" + hMonth;
        }
        // Stays at the current time if the cutoff string fails to parse.
        Date mDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            mDate = sdf.parse(hYear+"-"+xmonth+"-"+xday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        JSONArray hHistory = hObject.optJSONArray("history");
        for (int i = 0; i < hHistory.length(); i++) {
            JSONObject histObj = hHistory.optJSONObject(i);
            int dt = histObj.optInt("day");
            int mnt = histObj.optInt("month");
            int yr = histObj.optInt("year");
            Date tDate = null;
            try {
                tDate = sdf.parse(yr+"-"+mnt+"-"+dt);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The cutoff parses to midnight, so an entry on the cutoff day itself is not after it.
            // With duration 7, the days counted run from six days ago through today, and
            // later-dated entries count too.
            if (tDate.after(mDate)) {
                sum = sum + histObj.optInt("count");
            }
        }
        // An empty history returns "0" instead of dividing by zero. A duration of 0 with a
        // non-empty history would still divide by zero; the callers here pass 7 and 41.
        if (hHistory.length() > 0) {
            avg = sum / (hHistory.length() <= duration ? hHistory.length() : duration);
        }

        return avg+"";
    }

    /**
     * Configures the calendar to start weeks on Monday and hide days of adjacent months. It then
     * installs the tap listener and ColorDecorator and redraws so the cells get their colours.
     */
    void setUpCalendar() {
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.setShowOverflowDate(false);
        calendarView.refreshCalendar(currentCalendar);

        calendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                // The deprecated Date getters give the day of month, a 0-based month and years
                // since 1900. The month is shifted to 1-based to match history entries.
                int day = date.getDate();
                int month = date.getMonth() + 1;
                int year = date.getYear() + 1900;

                Calendar mCal = Calendar.getInstance();
                int hDay = mCal.get(Calendar.DAY_OF_MONTH);
                int hMonth = mCal.get(Calendar.MONTH) + 1;
                int hYear = mCal.get(Calendar.YEAR);

                // Taps on any day after today are ignored.
                if (year > hYear || (year == hYear && month > hMonth) || (year == hYear && month == hMonth && day > hDay)) {
                    // do nothing
                } else {
                    // The match is case-sensitive. These three titles never open the update
                    // dialog; every other title gets updateDialog for the tapped date.
                    if (mTitle.equals("MEDITATION") || mTitle.equals("WALKING") || mTitle.equals("CALORIES")) {
                        // do nothing
                        calendarView.refreshCalendar(currentCalendar);
                    } else {
                        customDialogs.updateDialog(mTitle, mUnit, day, month, year);
                    }

                }
                // The calendar is redrawn after every tap, whichever branch ran.
                calendarView.refreshCalendar(currentCalendar);
            }

            @Override
            public void onMonthChanged(Date date) {
                // Changing month only shows a toast of the new month as "MM-yyyy".
                SimpleDateFormat df = new SimpleDateFormat("MM-yyyy");
                Toast.makeText(context, df.format(date), Toast.LENGTH_SHORT).show();
            }
        });

        // The decorators must be set before the refresh below, or the cells are drawn without
        // colours.
        List<DayDecorator> decorators = new ArrayList<>();
        decorators.add(new ColorDecorator());
        calendarView.setDecorators(decorators);
        calendarView.refreshCalendar(currentCalendar);
    }

    /**
     * True when any history entry for this date has a count above zero but below 60% of the
     * target. A zero count gets no red.
     */
    boolean isRedDate(Date date) {
        int rDate = date.getDate();
        int rMonth = date.getMonth() + 1;
        int rYear = date.getYear() + 1900;

        JSONArray historyArray = habitObj.optJSONArray("history");
        // A missing or unparsable target falls back to 10. A fractional target is truncated before
        // the percentages are taken.
        float floatTarget = 10;
        try {
            floatTarget = Float.parseFloat(habitObj.optString("target"));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // The thresholds use integer division. For target 25, 60% is 1500/100 = 15 and 90% is
        // 2250/100 = 22. For target 10 they are 6 and 9.
        int cTarget = (int) floatTarget;
        int sixTarget = (cTarget * 60);
        sixTarget = sixTarget / 100;
        for (int i = 0; i < historyArray.length(); i++) {
            JSONObject historyObj = historyArray.optJSONObject(i);
            if ((rDate == historyObj.optInt("day")) && (rMonth == historyObj.optInt("month")) && (rYear == historyObj.optInt("year"))) {
                if (historyObj.optInt("count") > 0 && historyObj.optInt("count") < sixTarget) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when any entry for this date has a count from 60% of the target up to, but not
     * including, 90%. The target parsing and fallback are the same as in isRedDate.
     */
    boolean isYellowDate(Date date) {
        int rDate = date.getDate();
        int rMonth = date.getMonth() + 1;
        int rYear = date.getYear() + 1900;

        JSONArray historyArray = habitObj.optJSONArray("history");
        float floatTarget = 10;
        try {
            floatTarget = Float.parseFloat(habitObj.optString("target"));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        int cTarget = (int) floatTarget;
        int sixTarget = (cTarget * 60);
        sixTarget = sixTarget / 100;

        int nineTarget = (cTarget * 90);
        nineTarget = nineTarget / 100;

        for (int i = 0; i < historyArray.length(); i++) {
            JSONObject historyObj = historyArray.optJSONObject(i);
            if ((rDate == historyObj.optInt("day")) && (rMonth == historyObj.optInt("month")) && (rYear == historyObj.optInt("year"))) {
                if (historyObj.optInt("count") >= sixTarget && historyObj.optInt("count") < nineTarget) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when any entry for this date reaches 90% of the target. With a target of 0 both
     * thresholds are 0, so even a zero count is green.
     */
    boolean isGreenDate(Date date) {
        int rDate = date.getDate();
        int rMonth = date.getMonth() + 1;
        int rYear = date.getYear() + 1900;

        JSONArray historyArray = habitObj.optJSONArray("history");
        float floatTarget = 10;
        try {
            floatTarget = Float.parseFloat(habitObj.optString("target"));
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        int cTarget = (int) floatTarget;
        int sixTarget = (cTarget * 60);
        sixTarget = sixTarget / 100;

        int nineTarget = (cTarget * 90);
        nineTarget = nineTarget / 100;

        for (int i = 0; i < historyArray.length(); i++) {
            JSONObject historyObj = historyArray.optJSONObject(i);
            if ((rDate == historyObj.optInt("day")) && (rMonth == historyObj.optInt("month")) && (rYear == historyObj.optInt("year"))) {
                if (historyObj.optInt("count") >= nineTarget) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reloads habitObj from storage for the current position, then fills in the four figures. If
     * the stored string fails to parse, habitObj keeps its previous value, and on first use that
     * is null, which skips everything.
     */
    void setValues() {
        getHabitStr();
        try {
            habitObj = new JSONObject(habitStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (habitObj != null) {
            String targetStr = habitObj.optString("target");
            // An empty target shows "10", the same default the thresholds use.
            if (targetStr == null || targetStr.length() == 0) {
                target.setText("10");
            } else {
                target.setText(targetStr);
            }
            target.setBackground(getResources().getDrawable(R.drawable.bg_circular_green));

            float floatTarget = 10;
            try {
                floatTarget = Float.parseFloat(habitObj.optString("target"));
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            int cTarget = (int) floatTarget;
            int nineTarget = (cTarget * 90);
            nineTarget = nineTarget / 100;

            int sixTarget = (cTarget * 60);
            sixTarget = sixTarget / 100;

            // parseInt cannot fail here, since getTodayValue returns only integer strings.
            String vToday = getTodayValue(habitObj);
            int cToday = Integer.parseInt(vToday);
            today.setText(vToday);
            // Today's colour uses the same thresholds as the calendar, except that zero is shown
            // red. For target 10, 9 is green, 6 is yellow and 5 is red.
            if (cToday >= nineTarget) {
                today.setBackground(getResources().getDrawable(R.drawable.bg_circular_green));
            } else {
                if (cToday >= sixTarget) {
                    today.setBackground(getResources().getDrawable(R.drawable.bg_circular_yellow));
                } else {
                    today.setBackground(getResources().getDrawable(R.drawable.bg_circular_red));
                }
            }


            // Average over the last seven days, coloured by the same thresholds.
            String past7daysStr = getAverageForDuration(7, habitObj);
            int past7daysStrVal = Integer.parseInt(past7daysStr);
            past7daysTV.setText(past7daysStr);

            if (past7daysStrVal >= nineTarget) {
                past7daysTV.setBackground(getResources().getDrawable(R.drawable.bg_circular_green));
            } else {
                if (past7daysStrVal >= sixTarget) {
                    past7daysTV.setBackground(getResources().getDrawable(R.drawable.bg_circular_yellow));
                } else {
                    past7daysTV.setBackground(getResources().getDrawable(R.drawable.bg_circular_red));
                }
            }

            // Same as above over the longer span, which is 41 days.
            String habitPickupDurationStr = getAverageForDuration(HABIT_PICKUP_DURATION, habitObj);
            int habitPickupDurationVal = Integer.parseInt(habitPickupDurationStr);
            habitPickupDaysTV.setText(habitPickupDurationStr);

            if (habitPickupDurationVal >= nineTarget) {
                habitPickupDaysTV.setBackground(getResources().getDrawable(R.drawable.bg_circular_green));
            } else {
                if (habitPickupDurationVal >= sixTarget) {
                    habitPickupDaysTV.setBackground(getResources().getDrawable(R.drawable.bg_circular_yellow));
                } else {
                    habitPickupDaysTV.setBackground(getResources().getDrawable(R.drawable.bg_circular_red));
                }
            }
        }
    }

    /**
     * Loads habitStr for hPos and shows fitLine for the walk habit. A position outside 0 to 5
     * leaves habitStr unchanged.
     */
    void getHabitStr() {
        switch (hPos) {
            case 0:
                habitStr = LocalStorage.getInstance(context).getHabitMeditation();
                break;
            case 1:
                habitStr = LocalStorage.getInstance(context).getHabitWalk();
                fitLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                habitStr = LocalStorage.getInstance(context).getHabitCalories();
                break;
            case 3:
                habitStr = LocalStorage.getInstance(context).getHabitOne();
                break;
            case 4:
                habitStr = LocalStorage.getInstance(context).getHabitTwo();
                break;
            case 5:
                habitStr = LocalStorage.getInstance(context).getHabitThree();
                break;
        }
    }

    public void setAlarm() {
        String remindStr = CommonStorage.getInstance(context).getReminderTime();
        // 2:36 is used only when the reminder string is not valid JSON. A JSON object without the
        // keys gives 0 for each.
        int hour = 2, min = 36;
        try {
            JSONObject reminder = new JSONObject(remindStr);
            hour = reminder.optInt("hour");
            min = reminder.optInt("min");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Starts the alarm at today's reminder hour and minute with seconds cleared. If that time
        // has already passed, AlarmManager fires the repeating alarm at once.
        Calendar alarmStartTime = Calendar.getInstance();
        alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmStartTime.set(Calendar.MINUTE, min);
        alarmStartTime.set(Calendar.SECOND, 0);
        int interval = getInterval();

        Log.d(TAG, "Set Alarm: " + hour + ":" + min + ":  " + alarmStartTime.toString());
        Log.d(TAG, "Alarm interval: " + interval);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("alarmMode", "daily");
        // The intent and request code (1; the habit alarms use 0) are always the same. Each call
        // therefore updates one PendingIntent, and AlarmManager replaces the alarm already set
        // with it rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Repeats every getInterval() milliseconds, one day.
        am.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), getInterval(), pendingIntent);

    }

    private int getInterval() {
        // 60 × 1000 × 60 × 24 = 86,400,000 ms, which fits in an int.
        int seconds = 60, milliseconds = 1000, minutes = 60, hours = 24;
        int repeatMS = (seconds * milliseconds) * minutes * hours;
        return repeatMS;
    }

    @Override
    public void onNotificationClick(View view) {

    }

    // Dialogs
    public void notificationDialog() {
        // Opens a focusable popup 512 px wide at the top right of the window, offset 10 and 172
        // px. It shows the list when LocalStorage has notifications and a "no notifications" text
        // when it returns null.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.notification_dialog, null);

        PopupWindow pw = new PopupWindow(layout, 512, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        pw.setOutsideTouchable(true);
        pw.showAtLocation(layout, Gravity.TOP | Gravity.RIGHT, 10, 172);

        TextView noNotifText = (TextView) layout.findViewById(R.id.nd_no_notif);

        RecyclerView mRecyclerView = (RecyclerView) layout.findViewById(R.id.nd_list);

        if (LocalStorage.getInstance(context).getNotifications() == null) {
            noNotifText.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            noNotifText.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
            mRecyclerView.setLayoutManager(mLayoutManager);
            RecyclerView.Adapter mAdapter = new NotificationAdapter(context);
            mRecyclerView.setAdapter(mAdapter);

            // The adapter's click target is a static field set to this activity, so item taps
            // reach onNotificationClick, whose body is empty.
            NotificationAdapter.click = CalendarActivity.this;
        }
    }


    // End of Dialogs

    // Class for Calender Decorator
    private class ColorDecorator implements DayDecorator {
        /**
         * Called by the calendar for each day cell. Each check re-parses the target and scans the
         * whole history. When one date has several entries in different bands, yellow takes
         * precedence over green, and green over red.
         */
        @Override
        public void decorate(DayView cell) {
            if (isYellowDate(cell.getDate())) {
                cell.setBackgroundColor(getResources().getColor(R.color.calendar_yellow));
            } else {
                if (isGreenDate(cell.getDate())) {
                    cell.setBackgroundColor(getResources().getColor(R.color.calendar_green));
                } else {
                    if (isRedDate(cell.getDate())) {
                        cell.setBackgroundColor(getResources().getColor(R.color.calendar_red));
                    }
                }
            }
        }
    }
    // End of class for Calender Decorator

    public void updatePoints(String value, int day, int month, int year) {
        // Compares the entry date with today by formatting both as "dd-MM-yyyy". The first entry
        // of a new day folds the stored per-habit points plus a 20-point bonus into the total and
        // clears the slots. Each entry for today then sets its habit's slot. For example, a total
        // of 100 with slots 7, 5 and 0 becomes 132; a value of 8 against target 10 at position 3
        // sets point_one to 8; showPoints then shows 140.
        Log.d(TAG, "Update Points");
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = sdf.format(new Date());
        String updateDate = null;
        try {
            Date updateDateFull = sdf.parse(day+"-"+month+"-"+year);
            updateDate = sdf.format(updateDateFull);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Update Date: " + updateDate);
        Log.d(TAG, "Current Date: " + currentDate);
        if (updateDate.equals(currentDate)) {
            Log.d(TAG, "Update Date == Current Date");
            // If the stored points are not valid JSON, the JSONException is caught, nothing is
            // saved, and only showPoints runs.
            String pointDetailsStr = LocalStorage.getInstance(context).getPointsDetails();
            try {
                JSONObject pointDetails = new JSONObject(pointDetailsStr);
                int totalPoints = pointDetails.optInt("points");
                String lastUpdated = pointDetails.optString("date_updated");


                // The value is kept as entered: its whole part earns points, one that does not
                // parse earns none.
                int valueInt = 0;
                try {
                    valueInt = (int) Float.parseFloat(value);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }

                // A different last-updated date, including a missing one, counts as the first
                // update of the day.
                if (!updateDate.equals(lastUpdated)) {
                    Log.d(TAG, "Update 20 Points");
                    totalPoints = totalPoints + 20 + pointDetails.optInt("point_one") + pointDetails.optInt("point_two") +  pointDetails.optInt("point_three");
                    pointDetails.put("points", totalPoints);
                    pointDetails.put("date_updated", currentDate);
                    pointDetails.put("point_one", 0);
                    pointDetails.put("point_two", 0);
                    pointDetails.put("point_three", 0);
                }


                // Reloads the habit so the target comes from storage, which onAcceptClick has just
                // written.
                getHabitStr();


                habitObj = new JSONObject(habitStr);

                float floatTarget = 10;
                try {
                    floatTarget = Float.parseFloat(habitObj.optString("target"));
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                int targetInt = (int) floatTarget;

                // Per-habit points are value*10/target, capped at the target. For target 10, value
                // 8 gives 8 and value 30 gives 30, capped to 10. A target below 1 earns none.
                int targetPoints = targetInt > 0 ? (valueInt * 10) / targetInt : 0;
                if(targetPoints > targetInt){
                    targetPoints = targetInt;
                }
                // Only positions 3 to 5 have a per-habit slot. Meditation, walk and calories earn
                // only the daily bonus.
                if (hPos == 3) {
                    pointDetails.put("point_one", targetPoints);
                } else if (hPos == 4) {
                    pointDetails.put("point_two", targetPoints);
                } else if(hPos == 5){
                    pointDetails.put("point_three", targetPoints);
                }


                LocalStorage.getInstance(context).setPointsDetails(pointDetails.toString());
                Log.d(TAG, "Points: " + LocalStorage.getInstance(context).getPointsDetails());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        showPoints();
    }

    /**
     * The displayed number is the folded total plus the three per-habit slots, so today's habit
     * points show before they are folded in on the next day. If the stored string fails to parse,
     * the text is left unchanged.
     */
    public void showPoints() {
        String pointDetailsStr = LocalStorage.getInstance(context).getPointsDetails();
        try {
            JSONObject pointDetails = new JSONObject(pointDetailsStr);
            int totalPoints = pointDetails.optInt("points");
            int pointOne = pointDetails.optInt("point_one");
            int pointTwo = pointDetails.optInt("point_two");
            int pointThree = pointDetails.optInt("point_three");
            int pointDisplay = totalPoints + pointOne + pointTwo + pointThree;

            points.setText("" + pointDisplay);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // End of Functions

}
