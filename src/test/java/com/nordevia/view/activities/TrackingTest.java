/*
 * Exercises the tracking tab of HabitTrackerActivity, reached as a user reaches it:
 * SplashActivity, then LaunchActivity, then the tracker, with a login kept in storage. Its static
 * helpers are shared with TrackingRulesTest and work as a pipeline. A login is stored first, then
 * start follows the chain of started intents and keeps the tracker's controller. Habits are then
 * picked in the recommended dialog, their rows found and expanded, and stored records read back
 * for a day counted from now. The tests cover the welcome view, recommended habits, recording and
 * default targets, deletion with its reminder, Google Fit steps and install prompts, tutorials and
 * the toolbar.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.freshdesk.hotline.Hotline;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.nordevia.model.AlarmRecord;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHAlarmManager;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.customui.CircledPicker;
import com.nordevia.view.customui.UpdateActivityGlimpseRow;
import com.tyczj.extendedcalendarview.Day;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The TRACKING tab of HabitTrackerActivity, reached from the launcher with a kept login. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Set by every login call with a nanoTime-based address, so each test signs in as a new user;
     * the toolbar test reads it back.
     */
    static String email;

    @Before
    public void setUp() {
        login(true);
    }

    /** Keeps a login as SignInViewFragment does; a returning user has seen the tutorial. */
    static void login(boolean tutorialSeen) {
        TestServer.get();
        email = "track" + System.nanoTime() + "@test.example";
        // The JSON is built by concatenation; the generated address contains nothing that needs
        // escaping.
        CommonStorage.getInstance(RuntimeEnvironment.getApplication()).setUserDetails("{\"name\":\"Tess\",\"email\":\"" + email + "\"}");
        CommonStorage.getInstance(RuntimeEnvironment.getApplication()).setLoginStatus("TRUE");
        if (tutorialSeen) {
            // Only when the flag is left unset does the tutorials test see the tutorial open on
            // its own.
            LocalStorage.getInstance(RuntimeEnvironment.getApplication()).setTutorialShown("TRUE");
        }
    }

    /**
     * myHabitsForADay drives the tracker's lifecycle to destroy through it.
     */
    static ActivityController<HabitTrackerActivity> started; // the last tracker that start() opened

    static HabitTrackerActivity start() {
        // setup() lets the splash start LaunchActivity, whose intent is read from the shadow.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // LaunchActivity finishes in onCreate when a login is kept, so Android takes it no further.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, shadowOf(splash).getNextStartedActivity()).create().get();
        // Built from LaunchActivity's started intent, so any extras it set reach the tracker.
        started = Robolectric.buildActivity(HabitTrackerActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        HabitTrackerActivity a = started.get();
        idle();
        return a;
    }

    static void idle() {
        // Advances the paused main looper's clock by 100 ms and runs the tasks that fall due;
        // tests call it after clicks whose effects are posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks the habit in the floating menu's recommended-habit picker. */
    static void add(Activity a, String name) {
        // Each call opens the dialog again; the newest shown dialog is the picker.
        a.findViewById(R.id.fab_nuhabit_recommended).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.habit_selection_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches by display name and clicks the first match. If nothing matches, nothing is
            // clicked and the test fails later when the row is missing.
            if (((HabitObject) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        idle();
    }

    static UpdateActivityGlimpseRow row(Activity a, String name) {
        // Only UpdateActivityGlimpseRow children of the scroll layout count. Null is returned when
        // the habit has no row, which the deletion tests rely on.
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.habits_grid).findViewById(R.id.update_activity_container_scroll_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof UpdateActivityGlimpseRow && name.equals(((UpdateActivityGlimpseRow) v).getHabitObject().getName())) {
                return (UpdateActivityGlimpseRow) v;
            }
        }
        return null;
    }

    static UpdateActivityGlimpseRow expand(Activity a, String name) {
        UpdateActivityGlimpseRow row = row(a, name);
        // Clicking the wrapper opens the row's entry area. A habit without a row throws
        // NullPointerException here.
        row.findViewById(R.id.uat_glimpse_wrapper_layout).performClick();
        idle();
        return row;
    }

    static void enter(View row, String target, String done) {
        ((EditText) row.findViewById(R.id.uat_basic_colum1_target_value)).setText(target);
        // The target is set first so it is in place when the DONE action on the done field submits
        // the pair.
        EditText field = (EditText) row.findViewById(R.id.uat_basic_colum2_achieve_value);
        field.setText(done);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static int meter(View row) {
        // Runs the looper a full second, longer than idle(), so posted meter updates finish before
        // the number is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((CircledPicker) row.findViewById(R.id.circle_picker_achieve_meter)).getNumber();
    }

    static Date daysBack(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls months and years, so one day back from the first of a month is the
        // previous month's last day; the time of day is kept.
        c.add(Calendar.DATE, -days);
        return c.getTime();
    }

    /** Taps the day in the calendar above the list of my habits. */
    static void pickDay(Activity a, int daysBack) {
        Calendar day = Calendar.getInstance();
        day.setTime(daysBack(daysBack));
        ViewGroup calendar = (ViewGroup) a.findViewById(R.id.habits_grid).findViewById(R.id.update_activity_calendar);
        // Child 1 of the calendar is the day grid and child 0 the header, whose first child is the
        // previous-month button.
        GridView grid = (GridView) calendar.getChildAt(1);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object cell = grid.getAdapter().getItem(i);
            // A cell matches on day of month and month. If the shown month has none, the previous
            // month is shown and the search runs again.
            if (cell instanceof Day && ((Day) cell).getDay() == day.get(Calendar.DAY_OF_MONTH) && ((Day) cell).getMonth() == day.get(Calendar.MONTH)) {
                grid.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick(); // "Prev" month
        pickDay(a, daysBack);
    }

    static List<HabitDataRecord> records(String habitId, int daysBack) {
        // Reads the records stored for the date daysBack days before now.
        return NHDataManager.getInstance().getHabitDataForDate(habitId, daysBack(daysBack));
    }

    static Intent next(Activity a, Class<?> expected) {
        // Each call takes the next intent off the shadow's queue, so calls must follow the order
        // the activities were started.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void installFit() {
        // Registering a package under the Fit package name makes the package manager report Fit as
        // installed.
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
    }

    /** Records steps in Google Fit (the stand-in) and gives today's total. */
    static int walk(int steps) {
        // One step-count delta point covering the last second is inserted. The daily aggregate is
        // then read back, and that total is returned rather than the count given.
        DataSet set = DataSet.create(new DataSource.Builder().setDataType(DataType.TYPE_STEP_COUNT_DELTA).build());
        long now = System.currentTimeMillis();
        DataPoint point = set.createDataPoint().setTimeInterval(now - 1000, now, TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_STEPS).setInt(steps);
        set.add(point);
        Fitness.HistoryApi.insertData(null, set);
        return Fitness.HistoryApi.readDailyTotal(null, DataType.AGGREGATE_STEP_COUNT_DELTA).await(1, TimeUnit.SECONDS)
                .getTotal().getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
    }

    /** The "Install Google Fit" prompts shown so far. */
    static List<AlertDialog> fitPrompts() {
        List<AlertDialog> prompts = new ArrayList<>();
        // Every dialog shown so far is checked, and those whose message equals fit_install_msg are
        // kept. Shown dialogs accumulate, so callers compare counts before and after an action.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) d.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(d.getContext().getString(R.string.fit_install_msg))) {
                prompts.add((AlertDialog) d);
            }
        }
        return prompts;
    }

    static AlertDialog lastFitPrompt() {
        List<AlertDialog> prompts = fitPrompts();
        // Throws IndexOutOfBoundsException if no prompt has been shown.
        return prompts.get(prompts.size() - 1);
    }

    @Test
    public void myHabitsForADay() throws Exception {
        HabitTrackerActivity a = start();
        // With an empty list the welcome view shows and habits_grid is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.wv_welcomeView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.habits_grid).getVisibility());
        a.findViewById(R.id.btn_tutorial).performClick();
        next(a, TutorialActivity.class);
        a.findViewById(R.id.btn_video_tutorial).performClick();
        assertNotNull(next(a, YoutubePlayerActivity.class).getStringExtra("yturl"));

        add(a, "Push-ups");
        assertEquals(View.GONE, a.findViewById(R.id.wv_welcomeView).getVisibility());
        HabitObject pushups = NHDataManager.getInstance().getHabitWithID("HBIT_PUSHUPS");
        // Yesterday gets 15 of 20 at 75; the row shows 0 for today and 75 only once yesterday is
        // picked, with the entered value restored.
        NHDataManager.getInstance().saveHabitDataRecord(new HabitDataRecord(daysBack(1), pushups,
                new JSONObject("{\"target\":\"20\",\"completion\":\"15\",\"percentage\":75}")));
        assertEquals(0, row(a, "Push-ups").getPercentage());
        pickDay(a, 1);
        assertEquals(75, row(a, "Push-ups").getPercentage());
        assertEquals("15", ((TextView) expand(a, "Push-ups").findViewById(R.id.uat_basic_colum2_achieve_value)).getText().toString());
        pickDay(a, 0);
        assertEquals(0, row(a, "Push-ups").getPercentage());

        // the rows' expand and collapse broadcasts reach the tracker only while its view lives
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(a);
        // sendBroadcast returns true only when some receiver matches, so true then false shows the
        // receiver goes away when the tracker is destroyed.
        assertTrue(broadcasts.sendBroadcast(new Intent("glimpseRowActions")));
        started.pause().stop().destroy();
        assertFalse(broadcasts.sendBroadcast(new Intent("glimpseRowActions")));
    }

    @Test
    public void addsARecommendedHabit() {
        HabitTrackerActivity a = start();
        a.findViewById(R.id.fab_nuhabit_recommended).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.habit_selection_list);
        // Nine habits are offered at first, and an added habit is no longer offered, leaving
        // eight.
        assertEquals(9, list.getAdapter().getCount()); // the public habits of the catalogue
        add(a, "Push-ups");
        assertEquals("HBIT_PUSHUPS", LocalStorage.getInstance(a).getMyHabitList());
        assertNotNull(row(a, "Push-ups"));
        a.findViewById(R.id.fab_nuhabit_recommended).performClick();
        list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.habit_selection_list);
        assertEquals(8, list.getAdapter().getCount());
        // The first item is added eight more times, reopening the picker each time. With none
        // left, a toast points to coaches, and my list holds all nine.
        for (int left = 8; left > 0; left--) {
            list.performItemClick(null, 0, 0);
            idle();
            a.findViewById(R.id.fab_nuhabit_recommended).performClick();
            list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.habit_selection_list);
        }
        idle();
        assertEquals("Please subscribe to our coaches under Coaches tab to get more habits.", ShadowToast.getTextOfLatestToast());
        assertEquals(9, NHDataManager.getInstance().getMyHabitList().size());
    }

    @Test
    public void recordsADay() {
        HabitTrackerActivity a = start();
        add(a, "Push-ups");
        UpdateActivityGlimpseRow row = expand(a, "Push-ups");
        enter(row, "20", "10");
        // The second entry replaces the first: one record, completion 15, and 15 * 100 / 20 = 75.
        enter(row, "20", "15");
        List<HabitDataRecord> today = records("HBIT_PUSHUPS", 0);
        assertEquals(1, today.size());
        assertEquals("15", today.get(0).getFieldAsString("completion"));
        assertEquals(75, today.get(0).getPercentage());
        assertEquals(75, meter(row));

        // Redrawing today restores the stored 15 in the expanded row.
        pickDay(a, 0); // shown again when the day is shown
        row = expand(a, "Push-ups");
        assertEquals("15", ((TextView) row.findViewById(R.id.uat_basic_colum2_achieve_value)).getText().toString());
        ((TextView) row.findViewById(R.id.uat_basic_colum1_target_value)).setText("30");
        // Setting 30 as default is confirmed by toast and stored, and today's record is recomputed
        // as 15 of 30 = 50.
        row.findViewById(R.id.utv_set_as_default).performClick();
        assertEquals("30 is set as your daily target.", ShadowToast.getTextOfLatestToast());
        assertEquals(30, NHDataManager.getInstance().getHabitWithID("HBIT_PUSHUPS").getDefaultTargetAsInt(a));
        assertEquals(50, records("HBIT_PUSHUPS", 0).get(0).getPercentage());
    }

    @Test
    public void deletesAHabitAndItsReminder() {
        HabitTrackerActivity a = start();
        add(a, "Push-ups");
        // A reminder is added so the test can show that deletion removes it too.
        NHAlarmManager.getInstance().addAlarmRecord(new AlarmRecord("HBIT_PUSHUPS", System.currentTimeMillis() + 3600000,
                AlarmRecord.TIME_TYPE_ABSOLUTE, true, "Push-ups", "Time for push-ups", "Every 1 hours", null, null));
        expand(a, "Push-ups").findViewById(R.id.ib_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog names the habit. After confirming, the row is gone, my list is stored
        // as "none", the reminder is removed and the welcome view returns.
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("delete Push-ups?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(row(a, "Push-ups"));
        assertEquals("none", LocalStorage.getInstance(a).getMyHabitList());
        assertNull(NHAlarmManager.getInstance().getAlarmRecordWithId("HBIT_PUSHUPS"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wv_welcomeView).getVisibility());
    }

    @Test
    public void fitStepsFillTheWalkHabit() throws Exception {
        // Fit is present and steps are recorded before launch; adding Walking fetches them
        // asynchronously, so the test waits for the record.
        installFit();
        final int steps = walk(2600);
        HabitTrackerActivity a = start();
        add(a, "Walking");
        assertTrue(TestServer.await(() -> records("HBIT_WALK", 0).size() == 1));
        assertEquals("" + steps, records("HBIT_WALK", 0).get(0).getFieldAsString("completion"));
        // The percentage is steps * 100 / 5000, e.g. 2600 steps give 52; no install prompt appears
        // since Fit is present.
        assertEquals(steps * 100 / 5000, row(a, "Walking").getPercentage());
        assertTrue(fitPrompts().isEmpty());
    }

    @Test
    public void meditationMinutesRefreshTheMeditationRow() throws Exception {
        HabitTrackerActivity a = start();
        add(a, "Meditation");
        // What the meditation player keeps and sends after a session.
        NHDataManager.getInstance().saveHabitDataRecord(new HabitDataRecord(new Date(), NHDataManager.getInstance().getHabitWithID("HBIT_MEDITATION"),
                new JSONObject("{\"target\":\"20\",\"completion\":\"10\",\"percentage\":50}")));
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("dataproviderupdate").putExtra("provider", "meditation").putExtra("data", "10"));
        idle();
        assertEquals(50, row(a, "Meditation").getPercentage());
    }

    @Test
    public void withoutFitThePromptTakesThreeAnswers() {
        HabitTrackerActivity a = start();
        CommonStorage storage = CommonStorage.getInstance(a);
        add(a, "Walking");
        assertFalse(fitPrompts().isEmpty());
        // Adding Walking without Fit shows a prompt; its positive button opens Fit's market page
        // and stores NONE.
        lastFitPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.google.android.apps.fitness", shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals("NONE", storage.getFitInstallUserChoice());

        int shown = fitPrompts().size();
        pickDay(a, 0);
        // Neutral stores REMIND, and picking today again within a day shows no new prompt.
        lastFitPrompt().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("REMIND", storage.getFitInstallUserChoice());
        pickDay(a, 0);
        assertEquals(shown + 1, fitPrompts().size()); // not again within a day

        // Moving the last display time two days back (2 * 86400000 ms) lets the prompt show again.
        // Negative stores NO_THANKS, and the next pick adds no prompt.
        storage.setFitInstallPopupDisplayTime(System.currentTimeMillis() - 2 * 86400000L);
        pickDay(a, 0);
        lastFitPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("NO_THANKS", storage.getFitInstallUserChoice());
        pickDay(a, 0);
        assertEquals(shown + 2, fitPrompts().size());
    }

    @Test
    public void tutorials() {
        // With the tutorial unseen, the first start opens TutorialActivity after three seconds of
        // idling. That tutorial is set up before the second start, which opens nothing by itself,
        // while the navigation menu item still opens it.
        login(false);
        HabitTrackerActivity a = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Robolectric.buildActivity(TutorialActivity.class, next(a, TutorialActivity.class)).setup();
        HabitTrackerActivity again = start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(again).getNextStartedActivity()); // only after the first start
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tutorial, 0);
        next(again, TutorialActivity.class);

        // Adding the first habit shows an overlay with the context tutorial image. "Got it"
        // dismisses it, and the next add shows no such overlay.
        add(again, "Push-ups");
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertNotNull(overlay.findViewById(R.id.iv_context_tutorial_img));
        overlay.findViewById(R.id.btn_tutorial_got_it).performClick();
        assertFalse(overlay.isShowing());
        add(again, "Yoga");
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.iv_context_tutorial_img)); // once only
    }

    @Test
    public void toolbar() {
        HabitTrackerActivity a = start();
        a.findViewById(R.id.dash_button_chanapacha_el).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // With no notifications the popup shows nd_no_notif and hides nd_list.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.nd_no_notif).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.nd_list).getVisibility());
        a.findViewById(R.id.dash_button_chanapach_el).performClick();
        // SettingsActivity is started with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((next(a, SettingsActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        a.findViewById(R.id.dash_button_dashboard).performClick();
        next(a, DashboardActivity.class);
        a.findViewById(R.id.dash_button_brown_el).performClick();
        // The Hotline user is expected to print as name and email taken from the stored user
        // details.
        assertEquals("Tess <" + email + ">", Hotline.getInstance(a).getUser().toString());
    }
}
