/*
 * Checks the statistics screen, DashboardActivity, in three parts: the achievement meters for my
 * habit and coaches over three filter windows, the share, rate and tutorial-video buttons, and the
 * averaging in getPercentageSummary. openStatistics signs in through DrawerProfileTest and stores
 * one habit and one coach in local storage. It saves dated records with track, then clicks the
 * tracker's dashboard button and builds the dashboard from the started intent. All records are
 * saved before the tracker is launched, so the dashboard reads them on its first load.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.customui.CircledPicker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    /** Keeps a day's record as the habit's tracking template does (a drop-down keeps its choice). */
    private static void track(String habitId, int daysAgo, String selectionId, int percentage) throws Exception {
        // daysAgo counts back from now, so 0 is today. JSONObject.put with a null value stores no
        // key, so a null selectionId leaves only the percentage.
        HabitObject habit = NHDataManager.getInstance().getHabitWithID(habitId);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        NHDataManager.getInstance().saveHabitDataRecord(new HabitDataRecord(day.getTime(), habit, new JSONObject().put("selectionId", selectionId).put("percentage", percentage)));
    }

    /** Signs in with one habit and one coach, opens the home screen and its statistics. */
    private static DashboardActivity openStatistics(String email) throws Exception {
        DrawerProfileTest.signIn(email);
        // Only HBIT_WATER is in my list and only COACH_ARLEN is subscribed; HBIT_WALK is tracked
        // without being in my list, and the first test shows it counted under Arlen.
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).setMyHabitList("HBIT_WATER");
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).setCoachList("COACH_ARLEN");
        // Seven days at 100, then one day 20 back at 60 and one 100 back at 0; the wider windows
        // differ by taking in these last two.
        for (int day = 0; day < 7; day++) {
            track("HBIT_WATER", day, "water_2plus", 100);
        }
        track("HBIT_WATER", 20, "water_1to2", 60);
        track("HBIT_WATER", 100, "water_lt1", 0);
        track("HBIT_WALK", 0, null, 50);
        HabitTrackerActivity home = DrawerProfileTest.launch().get();
        home.findViewById(R.id.dash_button_dashboard).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static int meter(DashboardActivity dashboard, int id) {
        // Reads the number the CircledPicker shows.
        return ((CircledPicker) dashboard.findViewById(id)).getNumber();
    }

    private static String meters(DashboardActivity dashboard, int tab) {
        dashboard.findViewById(tab).performClick();
        // The tab click's work is posted, so the main looper is run one second before the meters
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Joins the three single meters, the overall meter and the status text with spaces, so one
        // assertion checks a whole window.
        return meter(dashboard, R.id.circle_picker_achieve_meter_single_1) + " " + meter(dashboard, R.id.circle_picker_achieve_meter_single_2)
                + " " + meter(dashboard, R.id.circle_picker_achieve_meter_single_3) + " " + meter(dashboard, R.id.circle_picker_achieve_meter)
                + " " + ((TextView) dashboard.findViewById(R.id.dash_total_status_desc)).getText();
    }

    @Test
    public void metersShowMyHabitsAndCoachesPerWindow() throws Exception {
        DashboardActivity dashboard = openStatistics("stats-meters@example.com");
        TextView coach = (TextView) dashboard.findViewById(R.id.dash_skill_name_2);
        // The coach name arrives asynchronously, so the test waits until the second skill name
        // reads Arlen.
        assertTrue(TestServer.await(() -> "Arlen".equals(coach.getText().toString())));
        // 7 days at 100 %; the walk (one of Arlen's two habits) at 50 % once; no second coach
        assertEquals("100 50 0 50 Nice progress.", meters(dashboard, R.id.btn_statistics_filter1));
        // Filter 2 adds the 60 from 20 days back: (700 + 60) / 8 = 95, and (95 + 50 + 0) / 3 =
        // 48.3 shows as 48.
        assertEquals("95 50 0 48 Nice progress.", meters(dashboard, R.id.btn_statistics_filter2));
        // Filter 3 adds the 0 from 100 days back: (700 + 60 + 0) / 9 = 84.4 shows as 84, and (84 +
        // 50 + 0) / 3 = 44.7 shows as 44, so fractions are cut off, not rounded.
        assertEquals("84 50 0 44 Nice progress.", meters(dashboard, R.id.btn_statistics_filter3));

        View add = dashboard.findViewById(R.id.dash_skill_name_add_new3);
        // With one coach, the third coach slot shows its add button; clicking it finishes the
        // dashboard and leaves the tracker's pager on page 1.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertTrue(dashboard.isFinishing());
        assertEquals(1, ((ViewPager) CommonUtils.getHabitTrackerActivity().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void shareRateAndTutorialVideo() throws Exception {
        DashboardActivity dashboard = openStatistics("stats-share@example.com");
        dashboard.findViewById(R.id.ib_share_app).performClick();
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        dashboard.findViewById(R.id.ib_rate_app).performClick();
        // With nothing checked, the first rate click starts the market URI.
        assertEquals("market://details?id=com.nordevia.nuhabits", shadowOf(dashboard).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starts with no matching activity throw. Only the web URL is
        // registered, so the market start fails and the second click starts the web store page
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.nordevia.nuhabits"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        dashboard.findViewById(R.id.ib_rate_app).performClick();
        assertEquals(web.getDataString(), shadowOf(dashboard).getNextStartedActivity().getDataString());

        dashboard.findViewById(R.id.ib_info).performClick();
        Intent video = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(CommonUtils.getTutorialVideoID(), video.getStringExtra("yturl"));
    }

    /**
     * Turns pairs of percent and record count into entries keyed H0, H2 and so on, since i steps
     * by two; this is the shape getPercentageSummary reads.
     */
    private static Hashtable<String, Hashtable<String, String>> habits(String... percentAndCount) {
        Hashtable<String, Hashtable<String, String>> map = new Hashtable<>();
        for (int i = 0; i < percentAndCount.length; i += 2) {
            Hashtable<String, String> values = new Hashtable<>();
            values.put("percent", percentAndCount[i]);
            values.put("recCount", percentAndCount[i + 1]);
            map.put("H" + i, values);
        }
        return map;
    }

    @Test
    public void meterAveragesEachHabitsDaysThenTheHabits() {
        // Only constructed, not created: getPercentageSummary needs no layout.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).get();
        // Each habit's percent sum is divided by its count: 700 / 7 = 100 and 350 / 7 = 50. 250 /
        // 2 = 125 is held at 100. With 150 / 3 = 50 and a count of 0 giving 0, the mean of the two
        // habits is 25. An empty table and null both give 0.
        assertEquals(100, dashboard.getPercentageSummary(habits("700", "7")));
        assertEquals(50, dashboard.getPercentageSummary(habits("350", "7")));
        assertEquals(100, dashboard.getPercentageSummary(habits("250", "2")));
        assertEquals(25, dashboard.getPercentageSummary(habits("150", "3", "50", "0")));
        assertEquals(0, dashboard.getPercentageSummary(habits()));
        assertEquals(0, dashboard.getPercentageSummary(null));
    }
}
