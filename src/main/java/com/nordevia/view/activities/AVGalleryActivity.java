/*
 * Screen that lists meditation gallery items and plays the chosen one, either in a custom music
 * player view or in an embedded YouTube player, showing only one of the two at a time. Choosing an
 * item stores it in mCurrentGalleryItem; for video, the player's asynchronous initialization
 * callback later reads that field to cue the clip. Playback callbacks time each playing stretch
 * through playStartTime and, on pause or stop, add the whole minutes to today's meditation habit
 * record. The record is then saved and a local broadcast announces the new total.
 */
package com.nordevia.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nordevia.model.AVGalleryItem;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;
import com.nordevia.view.adapter.AVListAdapter;
import com.nordevia.view.customui.MNHMusicPlayerview;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class AVGalleryActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final String LOG_TAG = "AVGA";
    private AVGalleryItem mCurrentGalleryItem = null;

    private YouTubePlayer mYtPlayerInstance = null;
    private long playStartTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avgallery);
        String categoryName = null;
        Intent launchIntent = getIntent();
        if(launchIntent != null) {
            String launchScheme = launchIntent.getStringExtra("launchScheme");
            if (launchScheme != null) {
                if (launchScheme.startsWith("activity://meditation?cat=")) {
                    categoryName = launchScheme.replace("activity://meditation?cat=", "");
                }
            }
        }
        loadGalleryContentsOfCategory(categoryName);
        CommonUtils.addVisit("meditation", "true");
        
    }

    /**
     * The background thread only posts a runnable to the UI thread, so the list fetch, adapter
     * setup and first selection all run on the main thread.
     */
    private void loadGalleryContentsOfCategory(final String categoryName) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                AVGalleryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<AVGalleryItem> galleryItems;
                        if(categoryName != null) {
                            galleryItems = NHDataManager.getInstance().getMeditationGalleryItems();
                        }else{
                            galleryItems = NHDataManager.getInstance().getMeditationGalleryItems();
                        }
                        if(galleryItems != null) {
                            ListView listViewGallery = (ListView) findViewById(R.id.lv_av_list);
                            if (listViewGallery != null) {
                                listViewGallery.setAdapter(new AVListAdapter(galleryItems, AVGalleryActivity.this));
                                listViewGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The click position indexes straight into the same list
                                        // handed to the adapter, so both must stay in the same
                                        // order.
                                        AVGalleryItem galleryItem = galleryItems.get(position);
                                        setGalleryItem(galleryItem, true);
                                    }
                                });
                            }
                            // The first item, if any, is shown without autoplay, so the screen
                            // opens with content but stays silent.
                            if (!galleryItems.isEmpty()) {
                                setGalleryItem(galleryItems.get(0), false);
                            }
                        }
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Music and video are exclusive: each branch stops the other player and hides its view before
     * showing its own, so only one player view is visible.
     */
    private void setGalleryItem(AVGalleryItem galleryItem, boolean bMusicAutoPlay){
        mCurrentGalleryItem = galleryItem;
        if(galleryItem.isMusic()) {
            // This releases any YouTube player instance and hides its view, so a video cannot keep
            // playing behind the music player.
            stopVideoPlay(true);
            MNHMusicPlayerview playerview = (MNHMusicPlayerview)findViewById(R.id.mpv_gallery);
            if(playerview != null){
                playerview.setVisibility(View.VISIBLE);
                playerview.setGalleryItem(galleryItem);
                if(bMusicAutoPlay){
                    playerview.playGalleryItem();
                }
            }
        }else{
            stopMusicPlay(true);
            // The old player is released but its view stays visible because it is initialized
            // again right away; a fresh player then arrives in onInitializationSuccess.
            stopVideoPlay(false);
            YouTubePlayerView ytPlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
            if (ytPlayerView != null) {
                ytPlayerView.setVisibility(View.VISIBLE);
                // Initialization is asynchronous; the item to play is not passed here and is read
                // from mCurrentGalleryItem when the callback fires.
                ytPlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
            }
        }
    }

    private void stopMusicPlay(boolean hideView){
        MNHMusicPlayerview playerview = (MNHMusicPlayerview)findViewById(R.id.mpv_gallery);
        if(playerview != null){
            playerview.stopPlayer();
            if(hideView) {
                playerview.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The player instance is released only while the view is found, and the field is cleared so a
     * second call does nothing to it.
     */
    private void stopVideoPlay(boolean hideView){
        YouTubePlayerView ytPlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        if (ytPlayerView != null) {
            if (mYtPlayerInstance != null) {
                mYtPlayerInstance.release();
                mYtPlayerInstance = null;
            }
            if(hideView) {
                ytPlayerView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
    	Log.v(LOG_TAG, "YT Player Init Failure");
    }
    
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
    	Log.v(LOG_TAG, "YT Player onInitializationSuccess");
        mYtPlayerInstance = player;
		// A restored player keeps its own state, so the clip is cued and played only on a fresh
		// initialization with an item chosen; the tracking event below fires only in that case
		// too.
		if (!wasRestored && mCurrentGalleryItem != null) {
            String ytURL = mCurrentGalleryItem.getYTID();
            player.setPlaybackEventListener(playbackEventListener);
            player.setPlayerStateChangeListener(playerStateChangeListener);
			player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
			player.cueVideo(ytURL);
			player.play();

            CommonUtils.trackEvent("Habit", "Video Play " + "Meditation", "Video Play " + "Meditation" + " > " + ytURL);
		}
	}
    /**
     * Every callback here is empty; the listener is attached only so the player has one.
     */
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

        @Override
        public void onAdStarted() {
            //Showing Ad
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            // YouTube Error
        }

        @Override
        public void onLoaded(String videoID) {

        }

        @Override
        public void onLoading() {

        }

        @Override
        public void onVideoEnded() {
        }

        @Override
        public void onVideoStarted() {
            // When a video starts
        }
    };

    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

        @Override
        public void onBuffering(boolean isPlaying) {
            Log.v(LOG_TAG," onBuffering :" + isPlaying);

        }

        @Override
        public void onPaused() {
            Log.v(LOG_TAG," onPaused :");
            // Pause and stop both end the current timed stretch, and the update resets
            // playStartTime, so a pause followed by a stop counts the time once.
            updateMeditationTimeInDB();

        }

        @Override
        public void onPlaying() {
            Log.v(LOG_TAG," onPlaying :");
            // Each resume starts a new stretch, so time spent paused is not counted.
            playStartTime = System.currentTimeMillis();
        }

        @Override
        public void onSeekTo(int arg0) {
            Log.v(LOG_TAG," onSeekTo ");
            // Called when playback moves to a new location
        }

        @Override
        public void onStopped() {
            Log.v(LOG_TAG," onStopped ");
            updateMeditationTimeInDB();
            // Called when playback stops for any reason
        }
    };

    @Override
    public void onDestroy(){
        // Any exception from releasing the players is swallowed so that super.onDestroy is still
        // reached.
        try {
            stopVideoPlay(false);
            stopMusicPlay(false);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    /**
     * Adds the minutes since playStartTime to today's record; stretches of 30 seconds or less, or
     * with no start time, add nothing but still reset the start.
     */
    private void updateMeditationTimeInDB() {
        long currentTime = System.currentTimeMillis();
        if(currentTime - playStartTime > 30*1000 && playStartTime > 0) {
            // Integer division truncates to whole minutes: a 150000 ms stretch gives 150 seconds,
            // then 2 minutes, and 89 seconds gives 1.
            int currentCompletion = (int)((currentTime - playStartTime)/1000/60);
            String habitID = "HBIT_MEDITATION";
            // Only the first of today's records is used and updated; with none, a new record is
            // built below.
            ArrayList<HabitDataRecord> recordsForToday = NHDataManager.getInstance().getHabitDataForDate(habitID, new Date());
            HabitDataRecord habitDataRecord = null;
            if(recordsForToday != null && recordsForToday.size() > 0){
                habitDataRecord = recordsForToday.get(0);
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // Minutes already logged today are added to this stretch: 5 stored plus 2 new
                // gives 7.
                currentCompletion = currentCompletion + ((habitDataRecord != null)?habitDataRecord.getFieldAsInt("completion"):0);
                int target = 20;
                if(habitDataRecord != null){
                    target = habitDataRecord.getFieldAsInt("target");
                }
                // A target that is zero or negative, or one missing from a new record, falls back
                // to 20 minutes so the percentage never divides by zero.
                if(target <= 0){
                    target = 20;
                }
                // Target and completion are stored as strings while percentage is stored as an
                // int.
                jsonObject.put("target", target+"");
                jsonObject.put("completion", currentCompletion +"");
                int percentage = 0;
                if(target > 0) {
                    // Integer percentage of target, which can pass 100: 7 minutes of a 20-minute
                    // target gives 35.
                    percentage = currentCompletion * 100 / target;
                }
                jsonObject.put("percentage", percentage);

                HabitObject habitObject = NHDataManager.getInstance().getHabitWithID(habitID);
                if(habitDataRecord == null){
                    habitDataRecord = new HabitDataRecord(new Date(),habitObject,jsonObject);
                }else{
                    // The whole data object is replaced, so any other fields in the existing
                    // record's data are dropped.
                    habitDataRecord.habitData = jsonObject;
                }
                NHDataManager.getInstance().saveHabitDataRecord(habitDataRecord);
                Intent in = new Intent("dataproviderupdate");
                // The broadcast carries the running total for today, not only the minutes from
                // this stretch.
                in.putExtra("data", currentCompletion +"");
                in.putExtra("provider", "meditation");
                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // Reset on every path, even when nothing was saved, so a later pause or stop without a new
        // onPlaying cannot count the same stretch again.
        playStartTime = 0;
    }
}
