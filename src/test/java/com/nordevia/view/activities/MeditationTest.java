/*
 * Robolectric tests of how meditation time is credited to HBIT_MEDITATION, from the AV gallery and
 * from the music player on a habit's detail screen. A receiver registered around each test
 * collects every "dataproviderupdate" broadcast as "provider:data". play(n) advances the looper's
 * clock by n seconds, which the instrumented classes also use as wall time. After each step,
 * today's record is read back as JSON and compared. The target is 20 minutes, so each credited
 * minute adds 5 percent.
 */
package com.nordevia.view.activities;

import static com.nordevia.view.activities.HabitDetailTest.open;
import static com.nordevia.view.activities.HabitDetailTest.row;
import static com.nordevia.view.activities.HabitDetailTest.tracker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.nuhabits.TestServer;
import com.nordevia.view.customui.UpdateActivityGlimpseRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The players' clock (System.currentTimeMillis) follows the looper's: instrumented here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.nordevia.view.customui.MNHMusicPlayerview", "com.nordevia.view.activities.AVGalleryActivity"})
public class MeditationTest {
    // Reset for each test because JUnit creates a new instance per test method.
    private final List<String> updates = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updates.add(intent.getStringExtra("provider") + ":" + intent.getStringExtra("data"));
        }
    };

    @Before
    public void setUp() {
        TestServer.get();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("dataproviderupdate"));
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance's receiver from collecting broadcasts sent during
        // later tests.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
    }

    private static void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String todaysRecord() {
        // Reads only the first record stored for today, which holds the running total.
        return NHDataManager.getInstance().getHabitDataForDate("HBIT_MEDITATION", new Date()).get(0).habitData.toString();
    }

    @Test
    public void galleryFromRowActionPlaysVideoAndMusicAndAddsMinutesToTracker() throws Exception {
        HabitTrackerActivity tracker = tracker("gallery1@test.org", "HBIT_MEDITATION");
        UpdateActivityGlimpseRow row = row(tracker, "Meditation");
        AVGalleryActivity gallery = open(tracker, row.findViewById(R.id.utv_activity_start), AVGalleryActivity.class).get();
        assertEquals("activity://meditation?category=all", gallery.getIntent().getStringExtra("launchScheme"));
        final ListView list = (ListView) gallery.findViewById(R.id.lv_av_list);
        // The gallery fills its list asynchronously, so the test waits until an adapter is set.
        assertTrue(TestServer.await(() -> list.getAdapter() != null));
        assertEquals(4, list.getAdapter().getCount());

        // Item 2 is a video; the list view and id arguments are not needed by the click handler
        // under test.
        list.performItemClick(null, 2, 2);
        play(1);
        assertEquals("Video riveryoga01 playing", ((TextView) gallery.findViewById(R.id.youtube_view)).getText().toString());
        play(95);
        // Switching to item 0 hides the video for the music player and credits the roughly 96
        // seconds of video as 1 minute: 1 of 20 is 5 percent.
        list.performItemClick(null, 0, 0);
        assertEquals(View.GONE, gallery.findViewById(R.id.youtube_view).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.mpv_gallery).getVisibility());
        assertEquals("{\"target\":\"20\",\"completion\":\"1\",\"percentage\":5}", todaysRecord());
        play(125);
        list.performItemClick(null, 2, 2);
        play(1);
        // 126 further seconds of music raise the total to 3 minutes, which is 15 percent; each
        // credit is broadcast as it happens.
        assertEquals("{\"target\":\"20\",\"completion\":\"3\",\"percentage\":15}", todaysRecord());
        assertEquals("[meditation:1, meditation:3]", updates.toString());
        // The tracker's row shows the new percentage without being rebuilt.
        assertEquals(15, row.getPercentage());

        // a gallery list that comes back empty opens the screen without an item
        NHDataManager.getInstance().getMeditationGalleryItems().clear();
        // Opening again after the shared gallery list is cleared must give an empty adapter rather
        // than fail.
        AVGalleryActivity empty = open(tracker, row.findViewById(R.id.utv_activity_start), AVGalleryActivity.class).get();
        final ListView none = (ListView) empty.findViewById(R.id.lv_av_list);
        assertTrue(TestServer.await(() -> none.getAdapter() != null));
        assertEquals(0, none.getAdapter().getCount());
    }

    @Test
    public void detailPlayerCountsStretchesOver30SecondsUntilTheScreenCloses() {
        HabitTrackerActivity tracker = tracker("player1@test.org", "HBIT_WATER");
        // The detail screen is opened from the water habit, yet its player credits
        // HBIT_MEDITATION, which is the habit the assertions read.
        ActivityController<HabitDetailActivity> detail = open(tracker, row(tracker, "Drink water").findViewById(R.id.uat_glimpse_icon_image), HabitDetailActivity.class);
        View playPause = detail.get().findViewById(R.id.cc_nh_audio_play_pause_icon);
        playPause.performClick();
        // A 30-second stretch ended by pausing is not long enough to count, so no record and no
        // broadcast appear.
        play(30);
        playPause.performClick();
        // pausing gives the player's audio focus back
        assertEquals(detail.get().findViewById(R.id.music_player_view_mnh_player_activity),
                shadowOf((AudioManager) detail.get().getSystemService(Context.AUDIO_SERVICE)).getLastAbandonedAudioFocusListener());
        assertTrue(NHDataManager.getInstance().getHabitDataForDate("HBIT_MEDITATION", new Date()).isEmpty());
        assertEquals(0, updates.size());

        playPause.performClick();
        // 119 seconds of play credit 1 minute when paused. The immediate second click starts a new
        // stretch.
        play(119);
        playPause.performClick();
        playPause.performClick();
        play(60);
        // Destroying the screen ends the 60-second stretch and credits another minute. The idle
        // delivers its broadcast, for a total of 2 minutes, or 10 percent.
        detail.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("{\"target\":\"20\",\"completion\":\"2\",\"percentage\":10}", todaysRecord());
        assertEquals("[meditation:1, meditation:2]", updates.toString());
    }
}
