/*
 * Exercises CalendarActivity's day colours, points and value entry, then reminder rescheduling and
 * two Dashboard drawer items, all under Robolectric. Shared state and most helpers (start, habit,
 * points, day, popup, dayView, entry, entryOf) come from ClassicDashboardTest's statics. The
 * calendar, tap, enter and ofMonth helpers here drive the month grid as a user would. Habits are
 * addressed by slot number through the POSITION extra. Any storage edit made through habit(...)
 * has to come before calendar(...) builds the activity, because the activity reads the habit as it
 * is created.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.ClassicDashboardTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** CalendarActivity's colour and points rules, and the classic flow's mended faults. */
@RunWith(RobolectricTestRunner.class)
public class ClassicPointsTest {

    @Before
    public void setUp() throws Exception {
        // Each test begins after ClassicDashboardTest's start(), so every habit slot and points
        // value the tests read comes from that preparation.
        start();
    }

    /** CalendarActivity as a Dashboard tile opens it. */
    static CalendarActivity calendar(String title, int slot) {
        // setup() runs create, start and resume, so the grid and the points label can be found and
        // clicked as soon as this returns. UNIT is passed empty, and the slot number picks which
        // stored habit the screen shows.
        return Robolectric.buildActivity(CalendarActivity.class, new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("TITLE", title).putExtra("UNIT", "").putExtra("POSITION", slot)).setup().get();
    }

    /** Taps the day's cell, turning the month once if the day is not shown. */
    static void tap(CalendarActivity c, Calendar d) {
        ViewGroup cal = (ViewGroup) c.findViewById(R.id.calendar_view);
        if (dayView(cal, d) == null) {
            ((ViewGroup) cal.getChildAt(0)).getChildAt(d.before(Calendar.getInstance()) ? 0 : 2).performClick();
        }
        dayView(cal, d).performClick();
    }

    /**
     * popup() is looked up again for the submit button because it returns the newest popup, which
     * is the one the tap just opened.
     */
    static void enter(CalendarActivity c, Calendar d, String value) {
        tap(c, d);
        type(popup(), R.id.ud_value, value);
        popup().findViewById(R.id.ud_submit).performClick();
    }

    static Calendar ofMonth(int day) {
        // The day of the current month, with the time of day left at now. Calendar's default
        // lenient mode rolls an absent day, such as 31 in a 30-day month, into the next month.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        return c;
    }

    @Test
    public void monthCellsAreGreenFrom90PercentYellowFrom60RedBelowAndPlainAtZero() throws Exception {
        // Days 1 to 5 of this month get 9, 8, 6, 5 and 0. Against the FRUITS target of 10 these
        // are 90%, 80%, 60%, 50% and 0%, which should give green, yellow, yellow, red and no
        // colour.
        String[] counts = {"9", "8", "6", "5", "0"};
        JSONArray history = new JSONArray();
        for (int i = 0; i < counts.length; i++) {
            history.put(entry(ofMonth(i + 1), counts[i], true));
        }
        habit(3, habit(3).put("history", history));
        CalendarActivity c = calendar("FRUITS", 3);
        int[] colours = {R.color.calendar_green, R.color.calendar_yellow, R.color.calendar_yellow, R.color.calendar_red};
        for (int i = 0; i < counts.length; i++) {
            int colour = ((ColorDrawable) dayView(c.findViewById(R.id.calendar_view), ofMonth(i + 1)).getBackground()).getColor();
            assertEquals("count " + counts[i], i < 4 ? c.getResources().getColor(colours[i]) : Color.TRANSPARENT, colour);
        }
    }

    @Test
    public void laterUpdatesOfTheDayEarnValueTimesTenOverTargetCappedAtTargetAndPastDaysEarnNothing() throws Exception {
        // Sets the stored points before the screen opens, so the later asserts can show that the
        // total 40 and point_one 3 stay untouched.
        points(40, day(0), 3, 2);
        CalendarActivity c = calendar("SIT UPS", 4); // target 20
        enter(c, day(0), "8");
        // 8 against a target of 20 gives 8 × 10 / 20 = 4 for point_two.
        assertEquals(4, points().getInt("point_two"));
        // The points label shows the sum 40 + 3 + 4 = 47.
        assertEquals("47", ((TextView) c.findViewById(R.id.at_points)).getText().toString());
        enter(c, day(0), "50");
        // 50 × 10 / 20 = 25, which is held down to the target of 20.
        assertEquals(20, points().getInt("point_two"));
        // A value for yesterday is stored as entered, but the three points values below stay as
        // they were.
        enter(c, day(-1), "12");
        assertEquals("12", entryOf(habit(4), day(-1)).getString("count"));
        JSONObject pts = points();
        assertEquals(40, pts.getInt("points"));
        assertEquals(3, pts.getInt("point_one"));
        assertEquals(20, pts.getInt("point_two"));
    }

    @Test
    public void aValueIsKeptAsEnteredAndEarnsWhatCanBeRead() throws Exception {
        CalendarActivity c = calendar("FRUITS", 3); // target 10
        // The text "1.5" is stored unchanged, and point_one is asserted to be 1.
        enter(c, day(0), "1.5");
        assertEquals("1.5", entryOf(habit(3), day(0)).getString("count"));
        assertEquals(1, points().getInt("point_one"));
        // An empty value takes point_one back to 0.
        enter(c, day(0), "");
        assertEquals(0, points().getInt("point_one"));
        // a target below 1 earns no points, and the value is kept
        habit(3, habit(3).put("target", "0.5"));
        // A new CalendarActivity is built so that it reads the target of "0.5" stored just above.
        enter(calendar("FRUITS", 3), day(0), "1");
        assertEquals("1", entryOf(habit(3), day(0)).getString("count"));
        assertEquals(0, points().getInt("point_one"));
    }

    @Test
    public void futureDaysAndTheTrackedHabitsAskForNoValue() {
        // A future day on FRUITS and today on WALKING. The assert checks that neither tap opened a
        // popup window at all.
        tap(calendar("FRUITS", 3), day(1));
        tap(calendar("WALKING", 1), day(0));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void reminderChangedInCalendarIsRescheduled() throws Exception {
        CalendarActivity c = calendar("FRUITS", 3);
        // The reminder section opens a popup with a TimePicker, and the test sets 06:45 on it
        // through the older hour and minute setters.
        c.findViewById(R.id.at_remind_sec).performClick();
        TimePicker picker = popup().findViewById(R.id.dr_timePicker);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        popup().findViewById(R.id.dr_submit).performClick();
        // The stored reminder time is JSON, and only its hour field is checked here.
        assertEquals(6, new JSONObject(CommonStorage.getInstance(c).getReminderTime()).getInt("hour"));
        // The alarm's trigger time is in milliseconds, so it is divided by 1000 to compare whole
        // seconds.
        assertEquals(at(6, 45), reminderAlarm(c).triggerAtTime / 1000);
    }

    @Test
    public void checkUpdatesDownloadsWithoutLoggingOutAndFeedbackIsSentAsChosen() throws Exception {
        Dashboard d = dashboard();
        // The catalogue is published before drawer item 5 is opened, so the update check finds
        // something new.
        TestServer.get().publishCatalogue(true);
        drawer(d, 5);
        assertTrue(TestServer.await(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().startsWith("New updates")));
        drawer(d, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.df_submit).performClick(); // no option chosen: nothing is sent
        drawer(d, 3);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.df_radio_feedback).performClick();
        type(dialog, R.id.df_feedback, "Lovely calendar");
        JSONObject sent = submit(dialog.findViewById(R.id.df_submit), "Feedback submitted!", "feedback");
        assertEquals("feedback", sent.getString("type"));
        assertEquals("Lovely calendar", sent.getString("message"));
        // Idles the main looper 50 times with 20 ms sleeps, about one second, so that a logout
        // started by either action would have started an activity by the check below.
        for (int i = 0; i < 50; i++) { // a logout would be over by now
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(shadowOf(d).getNextStartedActivity());
        assertEquals(1, TestServer.get().kept("feedback").length());
        // The stored login status still says logged in, so neither the update check nor the
        // feedback cleared it.
        assertTrue(new JSONObject(CommonStorage.getInstance(d).getLoginStatus()).getBoolean("status"));
    }
}
