/*
 * Shows a YouTube player that plays the video whose id arrives in the launching intent's "yturl"
 * extra. onCreate inflates the layout and starts initialising the player view, with this activity
 * as the listener. When initialisation succeeds, the callback keeps the player so onDestroy can
 * release it. When it fails, the failure is only logged.
 */
package com.nordevia.view.activities;

import android.os.Bundle;
import android.util.Log;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.nordevia.nuhabits.R;

//Plays the YouTube video whose id comes in extra "yturl".
public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private static final String LOG_TAG = "YTPA";
    /**
     * Set only in onInitializationSuccess. It stays null if initialisation never succeeds, which
     * is why onDestroy checks it first.
     */
    private YouTubePlayer mYtPlayerInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        YouTubePlayerView ytPlayerView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        ytPlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        Log.v(LOG_TAG, "YT Player Init Failure");
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        mYtPlayerInstance = player;
        // A restored player comes back with its earlier state, so the video is cued and played
        // only on a fresh start.
        if (!wasRestored) {
            player.cueVideo(getIntent().getStringExtra("yturl"));
            player.play();
        }
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy so the player is let go while the activity still exists.
        if (mYtPlayerInstance != null) {
            mYtPlayerInstance.release();
        }
        super.onDestroy();
    }
}
