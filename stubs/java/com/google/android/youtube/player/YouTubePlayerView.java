// Stand-in for the YouTube Android Player API's YouTubePlayerView: no video is shown, only the
// cued video id and the player state as text. initialize() reports success on the main looper
// with a new player. The player reports the events the app listens to: cueVideo -> onLoading,
// onLoaded; play -> onPlaying, onVideoStarted; pause -> onPaused; release while playing -> onStopped.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setText("Video");
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlaybackEventListener playback;
        private PlayerStateChangeListener state;
        private String videoId;
        private boolean playing, released;

        public void cueVideo(String id) {
            if (released) return;
            videoId = id;
            setText("Video " + id);
            if (state != null) {
                state.onLoading();
                state.onLoaded(id);
            }
        }

        public void play() {
            if (released || playing || videoId == null) return;
            playing = true;
            setText("Video " + videoId + " playing");
            if (playback != null) playback.onPlaying();
            if (state != null) state.onVideoStarted();
        }

        public void pause() {
            if (!playing) return;
            playing = false;
            setText("Video " + videoId + " paused");
            if (playback != null) playback.onPaused();
        }

        public void release() {
            if (playing && playback != null) playback.onStopped();
            playing = false;
            released = true;
        }

        public void setPlayerStyle(PlayerStyle style) {
        }

        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playback = listener;
        }

        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            state = listener;
        }
    }
}
