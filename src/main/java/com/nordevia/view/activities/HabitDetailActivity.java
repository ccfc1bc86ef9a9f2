/*
 * Loads one habit by the "habitID" intent extra and picks a screen layout from its detail template
 * ID. The layouts are a YouTube player, an icon with an action link, a gift-box video, or a
 * meditation layout used as the fallback. It then sets up the shared title bar and fills a bar
 * chart with per-day percentages from NHDataManager. setData also decides whether the gift video
 * may play past two seconds, which the polling runnable checks after playback starts. For the
 * YouTube layout, setup is asynchronous: the player view calls back into this activity, and only
 * then is the stored video ID cued.
 */
package com.nordevia.view.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.customui.MNHMusicPlayerview;
import com.nordevia.view.customui.UnderlineTextView;

import java.util.ArrayList;

/**
 * Extends YouTubeBaseActivity so a YouTubePlayerView can initialize inside it, and serves as that
 * view's OnInitializedListener; both onCreate and playYouTubeVideo pass this as the callback.
 */
public class HabitDetailActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

    private static final String LOG_TAG = "HDA";
    BarChart mChart = null;
    String ytURL = null;
    boolean alreadyInitialized = false;
    /**
     * Holds the player handed over by onInitializationSuccess; the release helpers null it so a
     * later initialization stores a fresh one.
     */
    YouTubePlayer playerInstance=null;

    private HabitObject habitObject = null;
    private MNHMusicPlayerview musicPlayerview;
    private MediaController mediaControls;
    private VideoView vvGiftBox;
    /**
     * Seek target for the gift video once prepared; it starts at 0, which selects the
     * play-and-poll branch.
     */
    private int position = 0;
    private Handler mHandler = new Handler();
    /**
     * Set only by setData and read by UpdateMediaTime to decide whether the gift video may keep
     * playing.
     */
    private boolean shouldOpenGift = false;
    /**
     * Stamped with the wall-clock time on every resume.
     */
    private long usageStartTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If no habit matches this ID, or its template ID is null, no layout is set, so every
        // later view lookup returns null and those null-guarded blocks are skipped.
        String habitID = getIntent().getStringExtra("habitID");
        CommonUtils.trackEvent("Habit","Detail","View Detail " + habitID);
        habitObject = NHDataManager.getInstance().getHabitWithID(habitID);
        if (habitObject!=null){
            String  templateID = habitObject.getDetailTemplateID();
            if (templateID!=null){
                // Template IDs are matched exactly; any unrecognised ID falls through to the same
                // meditation layout as "tpl_audio_player".
                if (templateID.equals("tpl_yt_player")){
                    // Kept in a field because the player is only available later, in
                    // onInitializationSuccess, which cues this ID.
                    ytURL = habitObject.getYTID();
                    setContentView(R.layout.activity_habit_detail_yt_player);
                    YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
                    if (youTubePlayerView != null) {
                        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
                    }
                }else if (templateID.equals("tpl_icon_n_action_string")){
                    setContentView(R.layout.activity_habit_detail_table_layout);
                    ImageView iconImg = (ImageView) findViewById(R.id.habit_detail_icon_img);
                    if (iconImg!=null){
                        // The icon is stored by name and resolved to a drawable resource ID at
                        // display time.
                        iconImg.setImageResource(CommonUtils.getResourceIDByName(habitObject.getIconName()));
                    }

                    UnderlineTextView startActBtn = (UnderlineTextView) findViewById(R.id.utv_habit_detail_activity_start);
                    if (startActBtn!=null){
                        String actionName = habitObject.getActionString();
                        if (actionName!=null){
                            // The link is made visible only when the habit has an action string;
                            // otherwise it keeps whatever visibility the layout gives it.
                            startActBtn.setVisibility(View.VISIBLE);
                            startActBtn.setText(actionName);
                            startActBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent habitAVListIntent = new Intent(HabitDetailActivity.this,AVGalleryActivity.class);
                                    // The gallery receives the habit under the same "habitID" key
                                    // this screen reads.
                                    habitAVListIntent.putExtra("habitID",habitObject.getHabitID());
                                    startActivity(habitAVListIntent);
                                }
                            });
                        }
                    }
                }else if (templateID.equals("tpl_audio_player")){
                    setContentView(R.layout.activity_meditation_detail);
                }else if (templateID.equals("tpl_gift_box")){
                    setContentView(R.layout.activity_detail_gift_box_layout);
                    mediaControls = new MediaController(HabitDetailActivity.this);
                    vvGiftBox = (VideoView) findViewById(R.id.vv_git_box);
                    if (vvGiftBox !=null){
                        try {
                            // Builds an android.resource URI from the package name and the raw
                            // resource ID so the VideoView can play the bundled gift-box clip.
                            Uri giftBoxUri = Uri.parse("android.resource://" + getPackageName()+ "/" + R.raw.gift_box);

                            vvGiftBox.setVideoURI(giftBoxUri);
                        } catch (Exception e) {
                            Log.e("Error", e.getMessage());
                            e.printStackTrace();
                        }

                        vvGiftBox.requestFocus();
                        vvGiftBox.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            // Play from the start, or hold at the saved position
                            public void onPrepared(MediaPlayer mp) {
                                // Seeking before the start or pause means a nonzero saved position
                                // resumes at that point instead of at the beginning.
                                vvGiftBox.seekTo(position);
                                if (position == 0) {
                                    vvGiftBox.start();
                                    // Starts the 100 ms polling loop that enforces the two-second
                                    // gate.
                                    mHandler.postDelayed(UpdateMediaTime, 100);
                                } else {
                                    vvGiftBox.pause();
                                }
                            }
                        });

                        vvGiftBox.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Ends polling when the clip finishes, whether or not the gate
                                // ever stopped it.
                                mHandler.removeCallbacks(UpdateMediaTime);
                            }
                        });
                    }

                }else  {
                    setContentView(R.layout.activity_meditation_detail);
                }

                // Runs for every template, so any layout that contains this view gets the
                // description; a null description leaves the layout's text in place.
                TextView habitDesc = (TextView) findViewById(R.id.habit_detail_habit_desc);
                if (habitDesc !=null && habitObject.getHabitDescription()!=null){
                    habitDesc.setText(habitObject.getHabitDescription());
                }

            }
        }
        // Looked up in whichever layout was set above; layouts without this title bar skip the
        // whole block.
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbar_mnh_player_activity);
        if (titleBarView!=null){
            ImageButton backBtn = (ImageButton) titleBarView.findViewById(R.id.btn_hbit_tracker_back);
            if (backBtn!=null){
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

            titleBarView.setTitle(habitObject.getName());
            titleBarView.hideRightSideButtons();
            // Habits whose ID starts with "HBIT_USER_" get an edit button that opens
            // CreateHabitActivity; all others get a reminder-settings button instead.
            if (habitObject.getHabitID().startsWith("HBIT_USER_")){
                titleBarView.changeVisibilityOfHeaderButton(R.id.ib_edit_habit,true);
                ImageButton editHabitView = (ImageButton) titleBarView.findViewById(R.id.ib_edit_habit);
                if (editHabitView!=null){
                    editHabitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent editHabitIntent = new Intent(HabitDetailActivity.this, CreateHabitActivity.class);
                            // This extra key is "habitId", which differs in case from the
                            // "habitID" key read in onCreate, so the two keys are distinct.
                            editHabitIntent.putExtra("habitId",habitObject.getHabitID());
                            // The result comes back through onActivityResult, which acts on the
                            // result code alone.
                            startActivityForResult(editHabitIntent,101);
                        }
                    });
                }
            }else {
                titleBarView.changeVisibilityOfHeaderButton(R.id.ib_edit_habit_reminder,true);
                ImageButton editHabitView = (ImageButton) titleBarView.findViewById(R.id.ib_edit_habit_reminder);
                if (editHabitView!=null){
                    editHabitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent editHabitReminderIntent = new Intent(HabitDetailActivity.this, ReminderSettingsActivity.class);
                            editHabitReminderIntent.putExtra("habitId",habitObject.getHabitID());
                            startActivity(editHabitReminderIntent);
                        }
                    });
                }
            }
        }

        mChart =(BarChart) findViewById(R.id.chart_mnh_player_activity);
        if (mChart!=null){
            // Data is loaded before styling; this call also sets shouldOpenGift, and it runs in
            // onCreate before any VideoView prepared callback can reach the main thread.
            setData(40,5f);
            mChart.setDescription("Activity Data");

            mChart.setDrawValueAboveBar(false);
            // Animates both axes over 1000 ms as the chart first appears.
            mChart.animateXY(1000, 1000);

            mChart.setDrawGridBackground(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getXAxis().setDrawGridLines(false);
            mChart.getXAxis().setDrawAxisLine(false);
            mChart.getXAxis().setDrawLabels(false);
            mChart.getAxisLeft().setDrawAxisLine(false);
            mChart.getXAxis().disableGridDashedLine();
            mChart.getAxisLeft().disableGridDashedLine();
            // Forces a redraw so the data and style changes take effect together.
            mChart.invalidate();

        }
        musicPlayerview = (MNHMusicPlayerview) findViewById(R.id.music_player_view_mnh_player_activity);
        if (musicPlayerview!=null){

        }
        CommonUtils.addVisit("hbitdetails","true");
    }

    /**
     * Builds one bar per record at x = i + 1 and clamps each value to 100. It also totals the
     * values to decide the gift unlock. With count 40 the x axis spans 0 to 42, which leaves room
     * for 41 bars at 1 through 41 with a margin on each side.
     */
    private void setData(int count, float range) {
        float start = 0;
        mChart.getXAxis().setAxisMinValue(start);
        mChart.getXAxis().setAxisMaxValue(count + start + 2);
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();


        // Entries in the array may be null; they become zero-height bars and add nothing to the
        // total.
        HabitDataRecord records[] = NHDataManager.getInstance().getDataForChart(habitObject,41);
        int totalPerc = 0;

        for (int i = 0; i < records.length; i++) {
            HabitDataRecord record = records[i];
            int val=0;
            if (record!=null){
                val = record.getPercentage();
                // Clamping keeps every bar within the 0–100 scale and stops one day from inflating
                // the unlock total.
                if (val>100) val = 100;
                totalPerc = totalPerc + val;
            }
            yVals1.add(new BarEntry(i + 1, val));
        }
        // The total is always divided by 30, whatever the record count, and integer division
        // truncates. Forty-one days at 60 give 2460 / 30 = 82, so the gift unlocks. Thirty days at
        // 79 give 2370 / 30 = 79, so it stays locked.
        if (records.length>=30 && (totalPerc/30)>=80){
            shouldOpenGift = true;
        }

        // If the chart already holds a data set, its values are replaced in place and both the
        // data and the chart are notified. Otherwise a new single-set BarData is built.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            BarDataSet set1 = (BarDataSet) mChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();
        } else {
                BarDataSet set1 = new BarDataSet(yVals1, "41 days of activity");
                set1.setColors(ColorTemplate.NUHABITS_ALL_BLUE);
                ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
                dataSets.add(set1);

                BarData data = new BarData(dataSets);
                data.setValueTextSize(10f);
                // A width of 0.9 x-units leaves a small gap between adjacent bars.
                data.setBarWidth(0.9f);
                mChart.setData(data);
            }


    }


    /**
     * Releasing frees the player, and nulling the field makes the pause and replay helpers treat
     * it as absent.
     */
    private void stopYouTubeVideo(){
        if (playerInstance!=null){
            playerInstance.release();
            playerInstance=null;
        }
    }

    /**
     * Pausing keeps the player, so playback can resume from the same point.
     */
    private void pauseYouTubeVideo(){
        if (playerInstance != null) {
            playerInstance.pause();
        }
    }

    /**
     * Releases any current player and then re-initializes the view; the success callback stores
     * the new player and cues ytURL again.
     */
    private void playYouTubeVideo(){
        if (playerInstance!=null){
            playerInstance.release();
            playerInstance = null;
        }
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        if (youTubePlayerView != null) {
            youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    public void onInitializationFailure(com.google.android.youtube.player.YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Log.v(LOG_TAG,"YT Player Init Failure");
    }

    @Override
    public void onInitializationSuccess(com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored) {
        Log.v(LOG_TAG,"YT Player onInitializationSuccess");
        playerInstance = player;
        // When the player restored its own state, nothing is re-cued and the listeners are not
        // attached; they are also skipped when there is no video ID.
        if (!wasRestored) {
            if (ytURL!=null){
                player.setPlayerStateChangeListener(playerStateChangeListener);
                player.setPlaybackEventListener(playbackEventListener);
                // cueVideo loads the video without starting playback, so the user presses play.
                player.cueVideo(ytURL);
            }
        }
    }

    /**
     * Every playback callback is empty, so these events are received and ignored.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean isBuffering) {
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onPlaying() {

        }

        @Override
        public void onSeekTo(int newPositionMillis) {
        }

        @Override
        public void onStopped() {
        }
    };

    /**
     * Every state-change callback, including onError, is empty.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
        }

        @Override
        public void onLoaded(String videoId) {
        }

        @Override
        public void onLoading() {
        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onVideoStarted() {
        }
    };
    /**
     * The player view itself serves as the provider, looked up in the current layout.
     */
    protected com.google.android.youtube.player.YouTubePlayer.Provider getYouTubePlayerProvider() {
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items into the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the gift video's position every 100 ms, after onPrepared schedules the first run.
     */
    private Runnable UpdateMediaTime = new Runnable() {
        public void run() {
            if (vvGiftBox !=null) {
                // After 2000 ms of playback the gift video stops unless the chart data unlocked
                // it. Otherwise this reposts every 100 ms until the completion listener or
                // onDestroy removes it. If the video view is missing, nothing is reposted and
                // polling ends.
                if (vvGiftBox.getCurrentPosition() > 2000 && !shouldOpenGift) {
                    vvGiftBox.stopPlayback();
                    mHandler.removeCallbacks(UpdateMediaTime);
                } else {
                    mHandler.postDelayed(UpdateMediaTime, 100); // Looping the thread after 0.1 second
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending callbacks prevents the runnable from touching the video view after
        // destruction, and the music player is stopped as well.
        mHandler.removeCallbacks(UpdateMediaTime);
        if (musicPlayerview!=null){
            musicPlayerview.stopPlayer();
        }
    }

    private void cleanupMusicPlayer(){
        if (musicPlayerview!=null){
            // Delegates teardown to the music player view when the current layout has one.
            musicPlayerview.cleanUp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Taken on every resume, so it marks the start of the latest visible period.
        usageStartTime = System.currentTimeMillis();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An updated habit's result code clears the whole task and reopens the tracker list, and
        // this screen finishes. The request code is not checked, so any child returning it
        // triggers this.
        if (resultCode == CreateHabitActivity.ACTIVITY_RESULT_CODE_HABIT_UPDATED){
            //finish and go to list
            Intent goToListIntent = new Intent(HabitDetailActivity.this,HabitTrackerActivity.class);
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK,
            // which is why both flags are set.
            goToListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(goToListIntent);
            finish();
        }
    }

}
