/*
 * Robolectric tests that start on the habit tracker and check the habit detail screen: its bar
 * chart, the gift-box video, the reminder and edit buttons, the video and icon templates, and the
 * drawer's tutorial video. Each test calls tracker() with its own e-mail, which becomes the data
 * manager's storage suffix before the habit list is written and reloaded. row() finds a habit's
 * row by its visible name. open() clicks a view, asserts which activity that click started and
 * builds that activity from the captured intent. MapsActivityTest and MeditationTest import these
 * three helpers, and the main looper is idled after each build so posted work runs before any
 * assertion.
 */
package com.nordevia.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.utils.CommonUtils;
import com.nordevia.utils.LocalStorage;
import com.nordevia.view.customui.UpdateActivityGlimpseRow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HabitDetailTest {

    @Before
    public void setUp() {
        TestServer.get();
    }

    /** The tracker of a new user (unique e-mail) whose list holds the given habit ids. */
    static HabitTrackerActivity tracker(String email, String habitIds) {
        // The context and suffix are set first so the list written next and the reload both use
        // this e-mail's storage; the reload comes before the build so the tracker shows exactly
        // these comma-separated ids.
        NHDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NHDataManager.getInstance().setStorageSuffix(email);
        LocalStorage.getInstance(RuntimeEnvironment.getApplication()).setMyHabitList(habitIds);
        NHDataManager.getInstance().reloadMyHabits();
        HabitTrackerActivity tracker = Robolectric.buildActivity(HabitTrackerActivity.class).setup().get();
        // Runs the work the tracker posted during setup, so its rows exist before row() searches
        // for them.
        shadowOf(Looper.getMainLooper()).idle();
        return tracker;
    }

    /** The tracker's row of the habit with this name. */
    static UpdateActivityGlimpseRow row(Activity activity, String name) {
        ArrayList<View> found = new ArrayList<>();
        // This matches by text, and found.get(0) takes the first match; with no match at all it
        // throws IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // Climbs from the matching text view to its enclosing row; the loop assumes the text sits
        // inside an UpdateActivityGlimpseRow.
        while (!(view instanceof UpdateActivityGlimpseRow)) {
            view = (View) view.getParent();
        }
        return (UpdateActivityGlimpseRow) view;
    }

    /** Performs the click and builds the activity it starts. */
    static <T extends Activity> ActivityController<T> open(Activity from, View view, Class<T> type) {
        view.performClick();
        // Takes the intent that the click queued; if the click started nothing it is null, and the
        // next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building from the captured intent hands its extras, such as the habit id, to the new
        // activity.
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void saveDays(String habitId, int days, int percentage) throws Exception {
        // Records start today and go back one day per iteration, so days = 24 covers today and the
        // 23 days before it, each with the same percentage.
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < days; i++, day.add(Calendar.DATE, -1)) {
            NHDataManager.getInstance().saveHabitDataRecord(new HabitDataRecord(day.getTime(),
                    NHDataManager.getInstance().getHabitWithID(habitId), new JSONObject().put("percentage", percentage)));
        }
    }

    private static VideoView giftAfterTwoSeconds(HabitDetailActivity detail) {
        VideoView video = (VideoView) detail.findViewById(R.id.vv_git_box);
        // The shadow never prepares the video itself, so the prepared callback is fired by hand; a
        // null MediaPlayer is passed because only the callback's side effects matter here.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Moves the position past two seconds and then runs 200 ms of looper time, so the
        // callbacks the detail screen has posted observe that position before the state is read.
        video.seekTo(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return video;
    }

    @Test
    public void graphOfRowOpensDetailWithChartGiftBoxAndReminderButton() throws Exception {
        HabitTrackerActivity tracker = tracker("detail1@test.org", "HBIT_PUSHUPS");
        // Only today is recorded, at 150 percent, which is enough to check the clamping of the
        // last bar.
        saveDays("HBIT_PUSHUPS", 1, 150);
        HabitDetailActivity detail = open(tracker, row(tracker, "Push-ups").findViewById(R.id.iv_avg_graph_icon), HabitDetailActivity.class).get();

        BarData data = ((BarChart) detail.findViewById(R.id.chart_mnh_player_activity)).getData();
        IBarDataSet bars = data.getDataSetByIndex(0);
        // 41 bars, one per day, and the last bar at index 40 is today. Its x is 41, so x values
        // start at 1. Its height is 100, not the saved 150, so bars are capped at 100. Yesterday
        // has no record and shows 0.
        assertEquals(41, bars.getEntryCount());
        assertEquals(100f, bars.getEntryForIndex(40).getY(), 0f);
        assertEquals(41f, bars.getEntryForIndex(40).getX(), 0f);
        assertEquals(0f, bars.getEntryForIndex(39).getY(), 0f);
        assertEquals("A set of push-ups every day.", ((TextView) detail.findViewById(R.id.habit_detail_habit_desc)).getText().toString());
        // A single day of records does not unlock the gift, so the video is still stopped after
        // two seconds.
        assertEquals(ShadowVideoView.STOP, shadowOf(giftAfterTwoSeconds(detail)).getCurrentVideoState());

        View reminder = detail.findViewById(R.id.ib_edit_habit_reminder);
        assertEquals(View.VISIBLE, reminder.getVisibility());
        reminder.performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReminderSettingsActivity.class.getName(), next.getComponent().getClassName());
        // The reminder editor receives the habit under the extra key "habitId".
        assertEquals("HBIT_PUSHUPS", next.getStringExtra("habitId"));
    }

    @Test
    public void giftVideoPlaysOnOnlyOnceThe41DayAverageReaches80() throws Exception {
        HabitTrackerActivity tracker = tracker("detail2@test.org", "HBIT_YOGA");
        // 24 full days plus a record of 99 for today: the gift stays locked.
        saveDays("HBIT_YOGA", 24, 100);
        saveDays("HBIT_YOGA", 1, 99);
        HabitDetailActivity locked = open(tracker, row(tracker, "Yoga").findViewById(R.id.uat_glimpse_icon_image), HabitDetailActivity.class).get();
        assertEquals(ShadowVideoView.STOP, shadowOf(giftAfterTwoSeconds(locked)).getCurrentVideoState());

        // The only change between the two opens is a further record of 100 for today, and that
        // alone turns the video from stopped to started.
        saveDays("HBIT_YOGA", 1, 100);
        ActivityController<HabitDetailActivity> open = open(tracker, row(tracker, "Yoga").findViewById(R.id.uat_glimpse_icon_image), HabitDetailActivity.class);
        VideoView video = giftAfterTwoSeconds(open.get());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // The played URI ends in a numeric resource id, which is resolved back to its entry name.
        String played = Uri.parse(shadowOf(video).getVideoURIString()).getLastPathSegment();
        assertEquals("gift_box", open.get().getResources().getResourceEntryName(Integer.parseInt(played)));
        // leaving the screen while the video plays ends its polling
        Handler handler = ReflectionHelpers.getField(open.get(), "mHandler");
        Runnable poll = ReflectionHelpers.getField(open.get(), "UpdateMediaTime");
        assertTrue(handler.hasCallbacks(poll));
        open.pause().stop().destroy();
        // Destroying the screen must remove the pending poll, or the handler would keep running it
        // after the activity is gone.
        assertFalse(handler.hasCallbacks(poll));
    }

    @Test
    public void ownHabitsEditButtonOpensEditorAndSavedEditReopensTracker() throws Exception {
        NHDataManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        NHDataManager.getInstance().setStorageSuffix("detail4@test.org");
        // A user-made habit is added to the global list, which every storage suffix shares; the
        // finally block removes it so later tests don't see it.
        NHDataManager.getInstance().addHabitToGlobalList(new HabitObject(new JSONObject(
                "{\"ID\":\"HBIT_USER_7\",\"name\":\"Own habit\",\"icon\":\"ic_yoga\",\"detail_template\":\"tpl_gift_box\",\"data_capture_template\":\"tpl_single_numeric\"}")));
        try {
            HabitTrackerActivity tracker = tracker("detail4@test.org", "HBIT_USER_7");
            HabitDetailActivity detail = open(tracker, row(tracker, "Own habit").findViewById(R.id.iv_avg_graph_icon), HabitDetailActivity.class).get();
            detail.findViewById(R.id.ib_edit_habit).performClick();
            // The editor is started for a result, with request code 101 and the habit's id.
            ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
            assertEquals(CreateHabitActivity.class.getName(), edit.intent.getComponent().getClassName());
            assertEquals(101, edit.requestCode);
            assertEquals("HBIT_USER_7", edit.intent.getStringExtra("habitId"));

            // Returning result code 102 makes the detail screen restart the tracker in a cleared
            // task and finish itself.
            shadowOf(detail).receiveResult(edit.intent, 102, null);
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertEquals(HabitTrackerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
            assertTrue(detail.isFinishing());
        } finally {
            NHDataManager.getInstance().removeHabitFromGlobalList("HBIT_USER_7");
        }
    }

    @Test
    public void videoTemplateCuesTheHabitsVideoAndIconTemplateLinksToTheGallery() {
        HabitTrackerActivity tracker = tracker("detail3@test.org", "HBIT_WALK,HBIT_MEDITATION");
        HabitDetailActivity video = open(tracker, row(tracker, "Walking").findViewById(R.id.uat_glimpse_icon_image), HabitDetailActivity.class).get();
        // In these tests the YouTube view renders the cued video as text, which is how the habit's
        // video id is checked.
        assertEquals("Video walk0000001", ((TextView) video.findViewById(R.id.youtube_view)).getText().toString());

        HabitDetailActivity icon = open(tracker, row(tracker, "Meditation").findViewById(R.id.uat_glimpse_icon_image), HabitDetailActivity.class).get();
        TextView link = (TextView) icon.findViewById(R.id.utv_habit_detail_activity_start);
        assertEquals("Open the meditation gallery", link.getText().toString());
        AVGalleryActivity gallery = open(icon, link, AVGalleryActivity.class).get();
        // The gallery reads the habit under "habitID", spelled differently from the "habitId"
        // extra used by the reminder and editor screens.
        assertEquals("HBIT_MEDITATION", gallery.getIntent().getStringExtra("habitID"));
    }

    @Test
    public void tutorialVideoFromTheDrawerPlaysInThePlayer() {
        // "none" gives a tracker with no habit rows, leaving only the drawer to test.
        HabitTrackerActivity tracker = tracker("video1@test.org", "none");
        NavigationView nav = (NavigationView) tracker.findViewById(R.id.nav_view);
        // Fires the drawer item directly through the menu, without opening the drawer first.
        nav.getMenu().performIdentifierAction(R.id.nav_tutorial_video, 0);
        Intent next = shadowOf(tracker).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), next.getComponent().getClassName());
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Video " + CommonUtils.getTutorialVideoID() + " playing", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
    }
}
