/*
 * Shows a dialog that plays one of several bundled meditation tracks, picked from a spinner, and
 * reports listening time to a listener. Picking a spinner entry stops any current track, then
 * swaps the background image and track, requests audio focus and builds a fresh MediaPlayer. The
 * play/pause button's integer tag (0 shows play, 1 shows pause) decides whether a tap starts,
 * resumes or pauses. Focus is given up on every pause and stop and requested again before every
 * start or resume, and losing focus pauses. Each playing interval is timed from its start, and on
 * pause or stop an interval over 30 seconds is reported in whole minutes. Dismissing the dialog
 * stops and releases the player, then notifies the listener.
 */
package com.nordevia.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.nordevia.nuhabits.R;

public class NHCustomAudioPlayer implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "NHCAP";
    /**
     * Static, so each new instance replaces it for every instance, and showToast reads it.
     */
    private static Context context = null;
    private Dialog dialog = null;
    private AudioManager mAudioManager;
    /**
     * Null whenever no track is loaded; the button handler uses this to choose between resuming
     * and building a new player.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Zero means no open interval; updateMeditationTimeInDB reports nothing while it is zero.
     */
    private long playStartTime = 0L;
    /**
     * This array, musicResIds and loopFlags are all indexed by spinner position, so position 2
     * gives the third image, the third track and looping on.
     */
    private int[] bgImgIds = new int[]{R.drawable.meditation_bg_image_stones, R.drawable.meditation_bg_image_candle, R.drawable.meditation_bg_image_river_side_yoga, R.drawable.meditation_bg_image_water_sound};
    private int[] musicResIds = new int[]{R.raw.meditation_life_happens, R.raw.meditation_sitting_yoga, R.raw.meditation_river_in_the_shire, R.raw.meditation_river_in_the_shire};
    /**
     * True entries loop until stopped; false entries stop and release the player when the track
     * completes.
     */
    private boolean[] loopFlags = new boolean[]{false, false, true, true};
    /**
     * Matches musicResIds[0] and is replaced on every spinner selection.
     */
    private int playerResourceId = R.raw.meditation_life_happens;
    private boolean shouldAutoLoopFile = false;

    public NHCustomAudioPlayer(Context ctx) {
        context = ctx;
    }

    public void showAudioPlayer(boolean playAutomatically) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.nh_audio_player);
        // stopPlayer runs first, so the open interval is reported before the listener hears of the
        // dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopPlayer();
                if (audioPlayerListener != null) {
                    audioPlayerListener.onAudioPlayerDialogDismiss();
                }
            }
        });
        ImageButton playPauseButton = dialog.findViewById(R.id.cc_nh_audio_play_pause_icon);
        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Defaults to 0 when no tag is set or it is not an Integer, so a fresh button
                    // acts as play.
                    int tag = 0;
                    try {
                        Object tagObj = playPauseButton.getTag();
                        if (tagObj != null) {
                            if (tagObj instanceof Integer) {
                                tag = (Integer) tagObj;
                            }
                        }
                        // A paused player is resumed; with no player (after a stop or a completed
                        // track) a new one is created.
                        if (tag == 0) {
                            if (mediaPlayer != null) {
                                requestAudioFocusAndStartPlayer(true);
                            } else {
                                requestAudioFocusAndStartPlayer(false);
                            }
                        } else {
                            pausePlayer();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        Spinner spinner = dialog.findViewById(R.id.cc_nh_song_music_selection_spinner);
        if (spinner != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.mediation_music_list, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Apply the adapter to the spinner.
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Stopping first reports the current interval and releases the old player
                        // before the track fields change.
                        stopPlayer();
                        // First, update the display image
                        updatePlayerBgImageForIndex(position);
                        // Now, update the player file resource
                        playerResourceId = musicResIds[position];
                        shouldAutoLoopFile = loopFlags[position];
                        // Passing false makes startPlayer build a new player for the newly chosen
                        // resource.
                        requestAudioFocusAndStartPlayer(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        dialog.show();
    }

    private void updatePlayerBgImageForIndex(int index) {
        // Needs the dialog built by showAudioPlayer; before that, dialog is null.
        ImageView playerBgImgView = dialog.findViewById(R.id.cc_nh_audio_play_bg_img);
        if (playerBgImgView != null) {
            playerBgImgView.setImageResource(bgImgIds[index]);
        }
    }

    /**
     * State 1 shows the pause icon and 0 the play icon; the tag is stored for the click handler,
     * and any other value only sets the tag.
     */
    private void updatePlayPauseButtonState(int newState) {
        try {
            ImageButton playPauseButton = dialog.findViewById(R.id.cc_nh_audio_play_pause_icon);
            if (playPauseButton != null) {
                playPauseButton.setTag(newState);
                if (newState == 1) {
                    playPauseButton.setImageResource(R.drawable.pause_icon);
                } else {
                    if (newState == 0) {
                        playPauseButton.setImageResource(R.drawable.play_icon);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void abandonAudioFocus() {
        if (mAudioManager != null) {
            try {
                mAudioManager.abandonAudioFocus(NHCustomAudioPlayer.this);
                // Setting it to null makes a second call do nothing.
                mAudioManager = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void requestAudioFocusAndStartPlayer(boolean isResume) {
        // Release the focus from everywhere else first
        abandonAudioFocus();
        // Now create the audio Manager and acquire new audio focus here for this player.
        mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        if (mAudioManager != null) {
            // Request for audio focus
            int result = mAudioManager.requestAudioFocus(NHCustomAudioPlayer.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // If focus is denied, stopPlayer releases any paused player, so a denied resume loses
            // the paused position.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.i(TAG, "Audio Focus request not granted result:" + result);
                stopPlayer();
            } else {
                if (isResume)
                {
                    resumePlayer();
                }
                else
                {
                    startPlayer();
                }
            }
        }
    }

    /**
     * Stop and release the MediaPlayer if one exists,
     * then create a new one for the selected resource and start it.
     */
    private void startPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // The button flips to pause before the player is created.
            updatePlayPauseButtonState(1);
            mediaPlayer = MediaPlayer.create(context, playerResourceId);
            if (mediaPlayer != null) {
                // The interval opens only when there is a player to play it.
                markMeditationStart();
                // Looping tracks never complete; others call stopPlayer on completion, which
                // reports the interval and resets the button.
                if (shouldAutoLoopFile) {
                    mediaPlayer.setLooping(true);
                } else {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopPlayer();
                        }
                    });
                }
                mediaPlayer.start();
            } else {
                showToast("Start Err: Player could not be created");
            }
        } catch (Exception ex) {
            showToast("Start Ex: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: updateMeditationTimeInDB must read playStartTime before it is reset, and a
     * second call reports nothing because the start time is already zero.
     */
    private void stopPlayer() {
        try {
            abandonAudioFocus();
            updatePlayPauseButtonState(0);
            updateMeditationTimeInDB();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception ex) {
            showToast("Stop Err: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void resumePlayer() {
        // A resume opens a new interval, so time spent paused is never counted.
        markMeditationStart();
        updatePlayPauseButtonState(1);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Exception ex) {
            showToast("Start Ex: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    private void pausePlayer() {
        // Pausing closes the interval like a stop, but keeps the player so the track can resume
        // from here.
        abandonAudioFocus();
        updateMeditationTimeInDB();
        updatePlayPauseButtonState(0);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (Exception ex) {
            showToast("Pause Err: " + ex.getMessage());
            ex.printStackTrace();
            // If pause throws, playback falls back to a full stop and release.
            stopPlayer();
        }
    }


    public static void showToast(final String msg) {
        // Posting to the main looper lets this be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Marks the start of a playing interval; reported on stop or pause if it lasted > 30 secs.
    private void markMeditationStart() {
        playStartTime = System.currentTimeMillis();
    }

    /**
     * Example: an interval of 150000 ms is over 30 s and gives 150000/1000/60 = 2 minutes; 45 s
     * passes the check but truncates to 0 minutes, which is still reported.
     */
    private void updateMeditationTimeInDB() {
        long currentTime = System.currentTimeMillis();
        // The playStartTime > 0 test skips reporting when no interval is open, where the
        // difference would be the whole epoch time.
        if ((currentTime - playStartTime) > 30 * 1000L && playStartTime > 0) {
            // More than 30 seconds have passed. Mark the end and update.
            if (audioPlayerListener != null) {
                try {
                    // Send the call back with the minutes spent.
                    int minutesPlayed = (int) ((currentTime - playStartTime) / 1000L / 60L);
                    audioPlayerListener.onPointsAccumulated(minutesPlayed);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Always reset, so the same interval is never reported twice.
        playStartTime = 0;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // change the player to pause.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            pausePlayer();
        }
    }

    /**
     * The caller receives the dismiss notice and the minutes played, passed as points.
     */
    public interface NHCustomAudioPlayerListener {
        public void onAudioPlayerDialogDismiss();
        public void onPointsAccumulated(int points);
    }

    /**
     * Set by the caller after construction; while null, no callbacks are sent.
     */
    public NHCustomAudioPlayerListener audioPlayerListener = null;
}
