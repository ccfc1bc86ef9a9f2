/*
 * Checks the classic flow from Dashboard against the test server: points and merged history, the
 * Google Fit offer, the habit calendar, the meditation player, targets, the reminder alarm,
 * notifications, drawer items, outages and logout. Each test begins with start(), which clears the
 * static singletons of NHDataManager, LocalStorage and CommonStorage. It then creates a user with
 * three server habits and writes the storage a classic login would leave. Tests change single
 * slots or points with habit() and points(), build Dashboard with dashboard() and reach screens
 * through tile, drawer and popup. Results are read back from LocalStorage, the server's kept
 * bodies and Robolectric's shadows.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.imanoweb.calendarview.DayView;
import com.nordevia.model.LifeAreaObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonStorage;
import com.nordevia.utils.LocalStorage;
import com.nordevia.utils.ScheduledService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The classic flow's jobs from Dashboard, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ClassicDashboardTest {
    /**
     * Set afresh by classicUser for every test and read by the static helpers, for example when
     * submit compares the kept e-mail.
     */
    static String email, token;
    static JSONArray habits; // the server's three habits

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** Fresh app storage (its holders are static) and a classic user. */
    static void start() throws Exception {
        TestServer.get();
        // The holders are static, so without this reset a test would reuse the storage objects of
        // the one before; reflection nulls the holder field (sharedInstance on NHDataManager,
        // instance on the others), leaving getInstance no earlier object to hand back.
        for (Class<?> c : new Class<?>[]{NHDataManager.class, LocalStorage.class, CommonStorage.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == NHDataManager.class ? "sharedInstance" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Dashboard keeps its client in a static field too, so it is cleared for the same reason.
        Dashboard.mClient = null;
        classicUser();
    }

    /** A signed-in classic user, kept as Login (user, login status, token, points) and AddHabit (the six habits, reminder) keep it. */
    static void classicUser() throws Exception {
        email = "classic" + System.nanoTime() + "@test.example";
        // The account is created and logged in through the server directly, skipping the screens,
        // and the access token from the login answer authorises the later calls.
        TestServer.call("POST", "signup", "{\"name\":\"Cleo\",\"email\":\"" + email + "\",\"password\":\"pw1234\"}", null);
        token = new JSONObject(TestServer.call("POST", "login", "{\"email\":\"" + email + "\",\"password\":\"pw1234\"}", null))
                .getJSONObject("token").getString("access_token");
        // The server answers with the created habits and their ids; slots 3 to 5 keep those ids,
        // which is how server history for habit 0 lands in slot 3.
        habits = new JSONArray(TestServer.call("POST", "activities", "[{\"title\":\"FRUITS\",\"target\":\"10\",\"unit_of_measure\":\"no. of bowls\"},"
                + "{\"title\":\"SIT UPS\",\"target\":\"20\",\"unit_of_measure\":\"numbers\"},{\"title\":\"GIVE A HUG\",\"target\":\"5\",\"unit_of_measure\":\"numbers\"}]", token));
        Context c = RuntimeEnvironment.getApplication();
        CommonStorage cs = CommonStorage.getInstance(c);
        cs.setUserDetails(new JSONObject().put("name", "Cleo").put("email", email).put("img_type", "custom").toString());
        // The classic flow keeps login status as a JSON object rather than the "TRUE" string of
        // the current flow.
        cs.setLoginStatus("{\"status\":true,\"type\":\"normal\"}");
        cs.setToken(token);
        cs.setReminderTime("{\"hour\":22,\"min\":30}");
        LocalStorage ls = LocalStorage.getInstance(c);
        int[] icons = {R.drawable.ic_fruits, R.drawable.ic_squats, R.drawable.ic_hug};
        // Server habit i goes to slot i + 3 with an empty history, its title as name and a
        // drawable from icons; GIVE A HUG, for example, is index 2, so it goes to slot 5.
        for (int i = 0; i < 3; i++) {
            JSONObject h = habits.getJSONObject(i);
            habit(i + 3, new JSONObject().put("name", h.get("title")).put("icon", icons[i]).put("history", new JSONArray())
                    .put("target", h.get("target")).put("unit", h.get("unit_of_measure")).put("id", h.get("id")));
        }
        // Slots 0 to 2 hold the built-in habits, which carry no server id.
        habit(0, new JSONObject("{\"name\":\"MEDITATION\",\"target\":\"10\",\"history\":[]}").put("icon", R.drawable.ic_meditation));
        habit(1, new JSONObject("{\"name\":\"WALKING\",\"target\":\"10000\",\"history\":[]}").put("icon", R.drawable.ic_steps));
        habit(2, new JSONObject("{\"name\":\"CALORIES\",\"target\":\"800\",\"history\":[]}").put("icon", R.drawable.ic_calories));
        // Points dated today with 3 and 2 in the first two daily counters, which Dashboard shows
        // as 45, that is 40 + 3 + 2.
        points(40, day(0), 3, 2);
        // A non-null fit record keeps Dashboard from offering Google Fit; the fit test clears it
        // to get that dialog.
        ls.setFitDetails("{\"time\":1}");
        // Marks a returning user; the reminder test sets it false to see the first-start alarm.
        ls.setIsNotFirstLogin(true);
    }

    /** Writes the habit of a CalendarActivity slot (0 meditation, 1 walking, 2 calories, 3-5 the three habits). */
    static void habit(int slot, JSONObject habit) {
        LocalStorage ls = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        String s = habit.toString();
        // Slot numbers follow the Dashboard tile order, and any value other than 0 to 4, including
        // a negative one, writes habit three.
        switch (slot) {
            case 0: ls.setHabitMeditation(s); break;
            case 1: ls.setHabitWalk(s); break;
            case 2: ls.setHabitCalories(s); break;
            case 3: ls.setHabitOne(s); break;
            case 4: ls.setHabitTwo(s); break;
            default: ls.setHabitThree(s);
        }
    }

    static JSONObject habit(int slot) throws Exception {
        LocalStorage ls = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        // Indexing the six values in writer order maps slots the same way; a slot outside 0..5
        // throws, and so does the JSONObject constructor for a slot never written.
        String[] s = {ls.getHabitMeditation(), ls.getHabitWalk(), ls.getHabitCalories(), ls.getHabitOne(), ls.getHabitTwo(), ls.getHabitThree()};
        return new JSONObject(s[slot]);
    }

    static void points(int points, Calendar updated, int one, int two) throws Exception {
        // date_updated is day-month-year with day and month padded to two digits, and +1 turns
        // Calendar's 0-based month into 1-based; point_three is always written as 0.
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).setPointsDetails(new JSONObject().put("points", points)
                .put("date_updated", String.format("%02d-%02d-%d", updated.get(Calendar.DAY_OF_MONTH), updated.get(Calendar.MONTH) + 1, updated.get(Calendar.YEAR)))
                .put("point_one", one).put("point_two", two).put("point_three", 0).toString());
    }

    static JSONObject points() throws Exception {
        return new JSONObject(LocalStorage.getInstance(RuntimeEnvironment.getApplication()).getPointsDetails());
    }

    /** Today moved by offset days. */
    static Calendar day(int offset) {
        // Keeps the current time of day, so the tests compare only its date fields.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return c;
    }

    static JSONObject entry(Calendar d, String count, boolean sent) throws Exception {
        // Month is stored 1-based and count as a string; sent marks an entry the server already
        // has, which logout does not send again.
        return new JSONObject().put("day", d.get(Calendar.DAY_OF_MONTH)).put("month", d.get(Calendar.MONTH) + 1)
                .put("year", d.get(Calendar.YEAR)).put("count", count).put("sent", sent);
    }

    /** The history entry of that day, or null. */
    static JSONObject entryOf(JSONObject habit, Calendar d) throws Exception {
        JSONObject found = null;
        // getJSONArray throws when the habit has no history key.
        JSONArray h = habit.getJSONArray("history");
        // The loop does not stop at a match, so with duplicate days the last entry wins.
        for (int i = 0; i < h.length(); i++) {
            JSONObject e = h.getJSONObject(i);
            if (e.optInt("day") == d.get(Calendar.DAY_OF_MONTH) && e.optInt("month") == d.get(Calendar.MONTH) + 1 && e.optInt("year") == d.get(Calendar.YEAR)) {
                found = e;
            }
        }
        return found;
    }

    static Dashboard dashboard() throws Exception {
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        LocalStorage ls = LocalStorage.getInstance(d);
        // The setup waits until LocalStorage reports its data status as done, which follows the
        // history request.
        assertTrue(TestServer.await(ls::getDataStatus));
        return d;
    }

    /** Taps a Dashboard tile and opens the CalendarActivity it starts. */
    static CalendarActivity tile(Dashboard d, int pos) {
        ((GridView) d.findViewById(R.id.gvitems)).getChildAt(pos).performClick();
        // The tap starts CalendarActivity, and its intent, with the extras the tile set, is used
        // to build the activity.
        Intent next = shadowOf(d).getNextStartedActivity();
        return Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
    }

    static void drawer(Dashboard d, int item) {
        RecyclerView rv = (RecyclerView) d.findViewById(R.id.drawer_rv);
        // Adapter position item + 1 is used, so position 0 is a row the helper never taps;
        // scrolling and idling the main looper bind the row first, since
        // findViewHolderForAdapterPosition returns null for an unbound one.
        rv.scrollToPosition(item + 1);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(item + 1).itemView.performClick();
    }

    static View popup() {
        // The content of the newest popup window the app showed.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static DayView dayView(View v, Calendar d) {
        // Depth-first search for the DayView whose date has the same day of year and year as d; a
        // DayView without a date is searched like any other view and finds nothing.
        if (v instanceof DayView && ((DayView) v).getDate() != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(((DayView) v).getDate());
            return c.get(Calendar.DAY_OF_YEAR) == d.get(Calendar.DAY_OF_YEAR) && c.get(Calendar.YEAR) == d.get(Calendar.YEAR) ? (DayView) v : null;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            DayView found = dayView(((ViewGroup) v).getChildAt(i), d);
            if (found != null) return found;
        }
        return null;
    }

    static int background(View v) {
        // The resource id the background drawable was created from, so tests compare against
        // R.drawable ids.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    static ShadowAlarmManager.ScheduledAlarm reminderAlarm(Context c) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms set without a PendingIntent have a null operation and are skipped, and the
            // first one aimed at ScheduledService is returned.
            if (a.operation != null && ScheduledService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }

    /** Clicks a dialog's submit button: once the dialog's toast shows, the body the server kept for the user. */
    static JSONObject submit(View button, String toast, String endpoint) throws Exception {
        button.performClick();
        // The toast shows the submit finished; the server's last kept body for the endpoint is
        // then taken and must carry the signed-in user's e-mail.
        assertTrue(TestServer.await(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
        JSONArray all = TestServer.get().kept(endpoint);
        assertEquals(email, all.getJSONObject(all.length() - 1).getString("email"));
        return all.getJSONObject(all.length() - 1);
    }

    static long at(int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        // Epoch seconds of today at hour:min; milliseconds carried over from now are dropped by
        // the division, and callers divide triggerAtTime the same way.
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void dashboardShowsPointsMergesTheServerHistoryAndOpensTheTiles() throws Exception {
        Calendar past = day(-20);
        // One history entry 20 days back is posted for the first server habit, dated
        // month/day/year without padding.
        TestServer.call("POST", "activityHistory", "[{\"activityId\":\"" + habits.getJSONObject(0).get("id") + "\",\"history\":[{\"date\":\""
                + (past.get(Calendar.MONTH) + 1) + "/" + past.get(Calendar.DAY_OF_MONTH) + "/" + past.get(Calendar.YEAR) + "\",\"measure\":\"7\"}]}]", token);
        Dashboard d = dashboard();
        // The 40 points plus the daily counters 3 and 2 set in classicUser.
        assertEquals("45", ((TextView) d.findViewById(R.id.at_points)).getText().toString());
        JSONObject merged = entryOf(habit(3), past);
        // The server entry lands in slot 3, the habit with that id, and is marked sent because it
        // came from the server.
        assertEquals("7", merged.getString("count"));
        assertTrue(merged.getBoolean("sent"));

        CalendarActivity med = tile(d, 0);
        // The meditation tile passes "minutes" as its unit and its tile position.
        assertEquals("minutes", med.getIntent().getStringExtra("UNIT"));
        assertEquals(0, med.getIntent().getIntExtra("POSITION", -1));
        CalendarActivity fruits = tile(d, 3);
        assertEquals("FRUITS", ((TextView) fruits.findViewById(R.id.cc_title)).getText().toString());
        assertEquals(3, fruits.getIntent().getIntExtra("POSITION", -1));

        GridView grid = (GridView) d.findViewById(R.id.gvitems);
        // The radio buttons swap the grid's contents between habits, challenges and services, and
        // the services list holds a single item.
        d.findViewById(R.id.radchallenges).performClick();
        assertEquals("100 DAYS WIGHT LOSS CHALLENGE", ((LifeAreaObject) grid.getAdapter().getItem(0)).title);
        d.findViewById(R.id.radservices).performClick();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("NUTRITION AND DIET COUNSELLING", ((LifeAreaObject) grid.getAdapter().getItem(0)).title);
    }

    @Test
    public void fitNoOffersTheStoreAndYesFillsWalkingAndCaloriesFromTheSteps() throws Exception {
        LocalStorage ls = LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        ls.setFitDetails(null);
        Calendar past = day(-5);
        // A raw step-count source belonging to this app.
        DataSet steps = DataSet.create(new DataSource.Builder().setAppPackageName(RuntimeEnvironment.getApplication())
                .setDataType(DataType.TYPE_STEP_COUNT_DELTA).setStreamName("walk").setType(DataSource.TYPE_RAW).build());
        // One data point of 4321 steps over the minute ending at this time of day, five days ago.
        DataPoint p = steps.createDataPoint().setTimeInterval(past.getTimeInMillis() - 60_000, past.getTimeInMillis(), TimeUnit.MILLISECONDS);
        p.getValue(Field.FIELD_STEPS).setInt(4321);
        steps.add(p);
        // Inserted into Fitness history with a null client, so Dashboard finds these steps when it
        // reads after Yes.
        Fitness.HistoryApi.insertData(null, steps);

        Dashboard d = dashboard();
        // With no fit record the Fit dialog shows, and No sends the user to the store page of the
        // Fit app.
        ShadowDialog.getLatestDialog().findViewById(R.id.facd_no).performClick();
        assertEquals("market://details?id=com.google.android.apps.fitness", shadowOf(d).getNextStartedActivity().getDataString());

        // A second Dashboard asks again, since No kept no fit record.
        dashboard();
        ShadowDialog.getLatestDialog().findViewById(R.id.facd_yes).performClick();
        // The wait ends once Yes has stored a fit record.
        assertTrue(TestServer.await(() -> ls.getFitDetails() != null));
        assertTrue(new JSONObject(ls.getFitAccountDetails()).getBoolean("status"));
        // Walking gets the raw step count for that day, and calories gets a count Dashboard
        // derives from it, 216 here.
        assertEquals(4321, entryOf(habit(1), past).getInt("count"));
        assertEquals(216, entryOf(habit(2), past).getInt("count"));
    }

    @Test
    public void calendarShowsTheCirclesAndTakesTodaysValueIntoHistoryAndPoints() throws Exception {
        // Yesterday has 8, already sent, and points are dated yesterday, so today's first entry
        // opens a new day.
        habit(3, habit(3).put("history", new JSONArray().put(entry(day(-1), "8", true))));
        points(40, day(-1), 3, 2);
        Dashboard d = dashboard();
        CalendarActivity c = tile(d, 3);
        // Circle colours are compared as resource ids: target green, today red with no entry yet,
        // and yesterday and last week yellow.
        assertEquals(R.drawable.bg_circular_green, background(c.findViewById(R.id.cc_value_target)));
        assertEquals(R.drawable.bg_circular_red, background(c.findViewById(R.id.cc_value_today)));
        assertEquals("8", ((TextView) c.findViewById(R.id.cc_value_yesterday)).getText().toString());
        assertEquals(R.drawable.bg_circular_yellow, background(c.findViewById(R.id.cc_value_yesterday)));
        assertEquals(R.drawable.bg_circular_yellow, background(c.findViewById(R.id.cc_value_last_week)));

        // Tapping today's cell opens the value popup, and the entry it makes is kept unsent.
        dayView(c.findViewById(R.id.calendar_view), day(0)).performClick();
        type(popup(), R.id.ud_value, "9");
        popup().findViewById(R.id.ud_submit).performClick();
        JSONObject today = entryOf(habit(3), day(0));
        assertEquals("9", today.getString("count"));
        assertEquals(false, today.getBoolean("sent"));
        assertEquals(R.drawable.bg_circular_green, background(c.findViewById(R.id.cc_value_today)));
        JSONObject pts = points();
        assertEquals(65, pts.getInt("points")); // 40 + the daily 20 + yesterday's 3 and 2
        // point_one now holds today's value 9, and the header shows points plus that counter: 65 +
        // 9 = 74.
        assertEquals(9, pts.getInt("point_one"));
        assertEquals("74", ((TextView) c.findViewById(R.id.at_points)).getText().toString());
        // Dashboard rereads the points on resume and must show the same 74.
        d.onResume(); // back on Dashboard
        assertEquals("74", ((TextView) d.findViewById(R.id.at_points)).getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "com.nordevia.view.dialogs.NHCustomAudioPlayer") // its clock is the test's
    public void meditationPlayerAddsItsMinutesToToday() throws Exception {
        // Today starts at 5 minutes, unsent.
        habit(0, habit(0).put("history", new JSONArray().put(entry(day(0), "5", false))));
        CalendarActivity c = tile(dashboard(), 0);
        // Registers the first track's resource URI with a length of 600000 ms, so the media player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource("android.resource://" + c.getPackageName() + "/"
                + R.raw.meditation_life_happens), new ShadowMediaPlayer.MediaInfo(600000, 0)); // the first track, ten minutes long
        c.findViewById(R.id.cc_nh_audio_play_icon).performClick();
        Dialog player = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first track starts
        // Three minutes of looper time pass while it plays, and dismissing the player adds them: 5
        // + 3 = 8.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        player.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAudioManager audio = shadowOf((AudioManager) c.getSystemService(Context.AUDIO_SERVICE));
        // Dismissing must abandon audio focus with the same listener that requested it.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener()); // focus given back
        assertEquals("8", entryOf(habit(0), day(0)).getString("count"));
        assertEquals("8", ((TextView) c.findViewById(R.id.cc_value_today)).getText().toString());

        c.findViewById(R.id.cc_nh_audio_play_icon).performClick();
        player = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((Spinner) player.findViewById(R.id.cc_nh_song_music_selection_spinner)).setSelection(1); // a track without a player here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        player.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8", entryOf(habit(0), day(0)).getString("count")); // nothing played
    }

    @Test
    public void editTargetsKeepsTheSixTargetsAndTheIconsOpenSelectHabit() throws Exception {
        Dashboard d = dashboard();
        d.findViewById(R.id.at_edit_sec).performClick();
        View p = popup();
        int[] ids = {R.id.det_zero, R.id.det_one, R.id.det_two, R.id.det_three, R.id.det_four, R.id.det_five};
        // Field i gets i + 11, so meditation's target becomes "11" and habit three's becomes "16".
        for (int i = 0; i < 6; i++) {
            type(p, ids[i], "" + (i + 11));
        }
        p.findViewById(R.id.det_save).performClick();
        for (int i = 0; i < 6; i++) {
            assertEquals("" + (i + 11), habit(i).getString("target"));
        }
        d.findViewById(R.id.at_edit_sec).performClick();
        // The second habit's icon opens SelectHabit for position 1 in edit mode.
        popup().findViewById(R.id.det_habit_two).performClick();
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(SelectHabit.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("POS", -1));
        assertTrue(next.getBooleanExtra("EDIT", false));
    }

    @Test
    public void reminderKeepsTheTimeAndItsDailyAlarmPostsANotificationThatOpensDashboard() throws Exception {
        // A first login makes Dashboard schedule the reminder at the stored 22:30.
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).setIsNotFirstLogin(false);
        Dashboard d = dashboard();
        assertEquals(at(22, 30), reminderAlarm(d).triggerAtTime / 1000); // first start

        d.findViewById(R.id.at_remind_sec).performClick();
        TimePicker picker = popup().findViewById(R.id.dr_timePicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(15);
        // Submitting keeps the picked time and replaces the alarm with a daily repeating one at
        // 7:15.
        popup().findViewById(R.id.dr_submit).performClick();
        JSONObject kept = new JSONObject(CommonStorage.getInstance(d).getReminderTime());
        assertEquals(7, kept.getInt("hour"));
        assertEquals(15, kept.getInt("min"));
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(d);
        assertEquals(at(7, 15), alarm.triggerAtTime / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // The service is run with the alarm's saved intent, as the alarm would run it; the
        // notification may come later, so the test waits for it.
        Robolectric.buildService(ScheduledService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) d.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(TestServer.await(() -> shadowOf(nm).getNotification(ScheduledService.NOTIFICATION_ID) != null));
        Notification n = shadowOf(nm).getNotification(ScheduledService.NOTIFICATION_ID);
        assertEquals("Please update your activity.", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The notification's tap target is Dashboard.
        assertEquals(Dashboard.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationsPopupSaysThereAreNone() throws Exception {
        dashboard().findViewById(R.id.at_notif_sec).performClick();
        // With no notifications stored, the empty notice shows and the list is hidden.
        assertEquals(View.VISIBLE, popup().findViewById(R.id.nd_no_notif).getVisibility());
        assertEquals(View.GONE, popup().findViewById(R.id.nd_list).getVisibility());
    }

    @Test
    public void drawerOpensProfileSendsACoachRequestSharesAndRates() throws Exception {
        Dashboard d = dashboard();
        // Drawer items by index: 0 profile, 1 coach request, 2 share, 3 feedback, 4 rate, 6
        // logout.
        drawer(d, 0);
        assertEquals(ProfileSettings.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        drawer(d, 1);
        Dialog coach = ShadowDialog.getLatestDialog();
        type(coach.getWindow().getDecorView(), R.id.dc_phone, "555-0100");
        type(coach.getWindow().getDecorView(), R.id.dc_city, "Oslo");
        type(coach.getWindow().getDecorView(), R.id.dc_country, "Norway");
        type(coach.getWindow().getDecorView(), R.id.dc_msg, "I coach runners");
        // The coach request is checked as the server kept it under signupCouch, with the user's
        // stored name added.
        JSONObject request = submit(coach.findViewById(R.id.dc_submit), "Request submitted!", "signupCouch");
        assertEquals("Cleo", request.getString("name"));
        assertEquals("Oslo", request.getString("city"));

        drawer(d, 2);
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser whose text carries the app's package name.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("com.nordevia.nuhabits"));

        drawer(d, 4);
        assertEquals("market://details?id=com.nordevia.nuhabits", shadowOf(d).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachRequestEndsItsWaitWhenTheGatewayAnswersWithAnErrorPage() throws Exception {
        // In outage the server answers each request with a gateway error page instead of JSON.
        TestServer.get().outage(true);
        Dashboard d = Robolectric.buildActivity(Dashboard.class).setup().get();
        // Each step waits for the progress dialog to hide, which shows the request ended despite
        // the error page.
        assertTrue(TestServer.await(() -> !d.pDialog.isShowing())); // the history fetch
        drawer(d, 1);
        View coach = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Every coach field is filled so the dialog sends its request.
        for (int id : new int[]{R.id.dc_phone, R.id.dc_city, R.id.dc_country, R.id.dc_msg}) {
            type(coach, id, "Oslo");
        }
        coach.findViewById(R.id.dc_submit).performClick();
        assertTrue(TestServer.await(() -> !d.pDialog.isShowing()));
        drawer(d, 3);
        View feedback = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The feedback type is picked before the text is typed, so the form is complete.
        feedback.findViewById(R.id.df_radio_feedback).performClick();
        type(feedback, R.id.df_feedback, "Lovely calendar");
        feedback.findViewById(R.id.df_submit).performClick();
        assertTrue(TestServer.await(() -> !d.pDialog.isShowing()));
        // the logout fails, and the user stays signed in
        drawer(d, 6);
        assertTrue(TestServer.await(() -> !d.pDialog.isShowing()));
        assertTrue(new JSONObject(CommonStorage.getInstance(d).getLoginStatus()).getBoolean("status"));
    }

    @Test
    public void googleLogoutForgetsTheAccountPickedAtLogin() throws Exception {
        // Login's Google sign-in takes this account; this class has no @After, so the finally
        // block clears it.
        System.setProperty("nuhabits.google.account", email);
        try {
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            login.findViewById(R.id.signin).performClick();
            // The account picker is answered with RESULT_OK and no data.
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, null);
            // The status is set as a Google login, so Dashboard's logout takes the Google path.
            CommonStorage.getInstance(login).setLoginStatus("{\"status\":true,\"type\":\"google\"}");
            Dashboard d = dashboard();
            drawer(d, 6);
            // Waits until logout starts its next screen.
            assertTrue(TestServer.await(() -> shadowOf(d).peekNextStartedActivity() != null));
            // the next Google sign-in asks for the account again
            Login again = Robolectric.buildActivity(Login.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            again.findViewById(R.id.signin).performClick();
            // The account chooser action shows that no account was remembered.
            assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", shadowOf(again).getNextStartedActivity().getAction());
        } finally {
            System.clearProperty("nuhabits.google.account");
        }
    }

    @Test
    public void logoutSendsTheUnsentHistoryThenThePointsAndOpensIntroduction() throws Exception {
        // Day -2 was already sent and day -1 was not, so only the unsent entry may reach the
        // server.
        habit(3, habit(3).put("history", new JSONArray().put(entry(day(-2), "4", true)).put(entry(day(-1), "6", false))));
        JSONObject noHistory = habit(4);
        noHistory.remove("history"); // as kept when a habit is edited from one without history
        // Logout must cope with a habit that has no history key.
        habit(4, noHistory);
        Dashboard d = dashboard();
        drawer(d, 6);
        // Logout sends history and points first, then starts Introduction.
        assertTrue(TestServer.await(() -> shadowOf(d).peekNextStartedActivity() != null));
        assertEquals(Introduction.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        JSONObject account = TestServer.get().account(email);
        JSONArray sent = account.getJSONArray("activities").getJSONObject(0).getJSONArray("history");
        assertEquals(1, sent.length());
        Calendar y = day(-1);
        // Sent dates use month/day/year without padding.
        assertEquals((y.get(Calendar.MONTH) + 1) + "/" + y.get(Calendar.DAY_OF_MONTH) + "/" + y.get(Calendar.YEAR), sent.getJSONObject(0).getString("date"));
        assertEquals("6", sent.getJSONObject(0).getString("measure"));
        // The points sent are the 45 shown at start.
        assertEquals(45, account.getInt("points"));
        // Logout sets the status to false, drops the token and removes habit one from local
        // storage.
        assertEquals(false, new JSONObject(CommonStorage.getInstance(d).getLoginStatus()).getBoolean("status"));
        assertEquals(null, CommonStorage.getInstance(d).getToken());
        assertEquals(null, LocalStorage.getInstance(d).getHabitOne());
    }
}
