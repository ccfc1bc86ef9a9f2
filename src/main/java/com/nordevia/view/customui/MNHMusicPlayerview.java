/*
 * Compound view that streams a meditation audio track with one play/pause button and, unless the
 * mode attribute is "hosted", a spinner of four built-in tracks that also picks the background
 * image and loop setting. Playback starts only after audio focus is granted, and each start builds
 * a fresh MediaPlayer that prepares asynchronously. The play/pause button's tag holds the shared
 * state: 0 for stopped or paused, 1 for playing. Every stop or pause adds the elapsed whole
 * minutes to today's meditation habit record and broadcasts the new total. Hosts may instead call
 * setGalleryItem and then playGalleryItem, and should call cleanUp when done.
 */
package com.nordevia.view.customui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.nordevia.model.AVGalleryItem;
import com.nordevia.model.HabitDataRecord;
import com.nordevia.model.HabitObject;
import com.nordevia.model.NHDataManager;
import com.nordevia.nuhabits.R;
import com.nordevia.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class MNHMusicPlayerview extends LinearLayout implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Null when stopped; startPlayer replaces it and stopPlayer releases it. It stays non-null
     * while paused, so a resume continues from the same position.
     */
    MediaPlayer mediaPlayer = null;
    private static final String TAG = "NHCAP";

    private int currentLoopCount = 0;
    /**
     * Millisecond time of the last start or resume. Zero means no open session;
     * updateMeditationTimeInDB checks this before counting and resets it afterwards.
     */
    private long playStartTime = 0;
    private int collectedValue = -1;
    /**
     * Static, so every instance shares the most recently constructed context; the static showToast
     * depends on it.
     */
    private static Context context = null;
    private View baseView = null;
    private AVGalleryItem galleryItem = null;
    /**
     * Drawable id derived from the gallery item's preview name; playGalleryItem reuses it to
     * restore the background.
     */
    private int mCurrentBgImgId = 0;

    /**
     * Set only while a focus request is held; abandonAudioFocus clears it, so null means there is
     * no focus to give back.
     */
    private AudioManager mAudioManager;
    /**
     * This array and the next two are parallel: spinner position i selects bgImgIds[i],
     * musicResURLs[i] and loopFlags[i]. All three must keep the same length and order as the
     * mediation_music_list array resource.
     */
    private int[] bgImgIds = {
            R.drawable.meditation_bg_image_stones,
            R.drawable.meditation_bg_image_candle,
            R.drawable.meditation_bg_image_river_side_yoga,
            R.drawable.meditation_bg_image_water_sound
    };

    private String musicResURLs[] = {
            "https://media.example/jsoncontent/lifehappens.mp3",
            "https://media.example/jsoncontent/lady_sitting_yoga.mp3",
            "https://media.example/jsoncontent/river_in_the_shire.mp3",
            "https://media.example/jsoncontent/ucsd10minswisdom.mp3"
    };

    /**
     * True means the track repeats until paused or stopped; false means completion stops the
     * player and logs the session.
     */
    private boolean loopFlags[] = {
        false, true, true, false
    };

    /**
     * Used until a spinner selection or a gallery item replaces it.
     */
    private String playerResourceURL = musicResURLs[0];
    private boolean shouldAutoLoopFile = false;
    /**
     * Read from the layout attribute; only "hosted", in any letter case, changes behaviour.
     */
    private String mode = null;

    public MNHMusicPlayerview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MNHMusicPlayerview, 0, 0);
        try {
            // The value is null when the attribute is absent.
            mode = ta.getString(R.styleable.MNHMusicPlayerview_mode);
        } finally {
            // The typed array must be recycled after reading; the finally block does this even if
            // reading throws.
            ta.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated content the view's children; baseView is
        // used for every later lookup.
        baseView = inflater.inflate(R.layout.nh_audio_player, this, true);

        final Spinner spinner = (Spinner) baseView.findViewById(R.id.cc_nh_song_music_selection_spinner);

        /*
        we show music selection only if its not hosted mode
         */
        if(mode != null && mode.equalsIgnoreCase("hosted")) {
            spinner.setVisibility(GONE);
        }

        final ImageButton playPauseButton = (ImageButton) baseView.findViewById(R.id.cc_nh_audio_play_pause_icon);

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int state = 0;
                        // updatePlayPauseButtonState writes this tag. A missing or non-Integer tag
                        // counts as 0, so the first tap starts playback.
                        Object tagObject = playPauseButton.getTag();
                        if(tagObject != null && tagObject instanceof Integer) {
                            state = (int)tagObject;
                        }


                        // An existing player means a paused session, so it resumes in place; with
                        // no player, a new one is built and streams from the start.
                        if(state == 0) {
                            if (mediaPlayer != null) {
                                requestAudioFocusAndStartPlayer(true);
                            } else {
                                requestAudioFocusAndStartPlayer(false);
                            }
                        } else {
                            pausePlayer();
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        // The visibility check skips spinner setup in hosted mode, where the spinner was hidden
        // above.
        if (spinner != null && spinner.getVisibility() == VISIBLE) {
            // Apply the adapter to the spinner
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context,
                            R.array.mediation_music_list, android.R.layout.simple_spinner_item
                    );
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Selecting a track stops whatever is playing and logs its time, then only
                        // stages the new track; playback begins on the next tap.
                        stopPlayer();
                        updatePlayerBgImageForIndex(position);
                        // The position indexes the parallel arrays, so the resource list must not
                        // have more entries than they do.
                        playerResourceURL = musicResURLs[position];
                        shouldAutoLoopFile = loopFlags[position];
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

    /**
     * Takes the track address and the background from the item, mapping the preview name to a
     * drawable id through getResourceIDByName. It does not start playback, and a null item throws
     * here.
     */
    public void setGalleryItem(AVGalleryItem item) {
        galleryItem = item;
        playerResourceURL = galleryItem.getResourceURL();
        mCurrentBgImgId = CommonUtils.getResourceIDByName(item.getPreviewImgURL());
        setPlayerBgImage(mCurrentBgImgId);
    }

    public void playGalleryItem() {
        if(galleryItem != null) {
            stopPlayer();
            // Gallery items play once, so looping is turned off even if a spinner track had set
            // it.
            shouldAutoLoopFile = false;
            setPlayerBgImage(mCurrentBgImgId);
            requestAudioFocusAndStartPlayer(false);
        }
    }

    public MNHMusicPlayerview(Context context) {
        this(context, null);
    }

    /**
     * Any earlier focus is given back first, so each session holds one request. If the system
     * refuses focus, the player is fully stopped; otherwise the paused player resumes or a fresh
     * one starts. If the audio service is unavailable, nothing happens.
     */
    private void requestAudioFocusAndStartPlayer(boolean resumePlayback) {
        abandonAudioFocus();

        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if(mAudioManager != null) {
            int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Log.i(TAG, "Audio Focus request not granted result:" + result);
                stopPlayer();
            } else {
                if(resumePlayback) {
                    resumePlayer();
                } else {
                    startPlayer();
                }
            }
        }
    }

    private void startPlayer() {
        try {
            // The previous player is torn down before a new one is built, so only one stream plays
            // at a time.
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // The button switches to pause and the session clock starts before the stream is
            // ready, so loading time counts toward meditation minutes.
            updatePlayPauseButtonState(1);
            markMeditationStart();
            mediaPlayer = new MediaPlayer();
            if(mediaPlayer != null) {

                // Looping tracks never complete, so they get no completion listener and end only
                // through an explicit pause or stop.
                if (shouldAutoLoopFile) {
                    mediaPlayer.setLooping(true);
                } else {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            stopPlayer();
                        }
                    });
                }

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // setDataSource and prepareAsync can throw for a bad address or player state; the
                // catch below shows the message in a toast.
                mediaPlayer.setDataSource(playerResourceURL);

                // Preparation runs in the background; the prepared listener set just below starts
                // playback once buffering is done.
                mediaPlayer.prepareAsync();

                showToast("Loading music. Please wait...");
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {

                        try {
                            mp.start();
                        } catch (Exception ex) {
                            mp.start();
                        }

                    }
                });
            } else {
                showToast("Start Err: Player could not be created");
            }
        } catch(Exception ex) {
            showToast("Start Ex: " + ex.getMessage()) ;
            ex.printStackTrace();
        }

    }

    /**
     * Releases focus and logs the session before releasing the player, so a stop from any path
     * records the time. With no player it still resets the button and closes the session.
     */
    public void stopPlayer() {
        try {
            abandonAudioFocus();
            updatePlayPauseButtonState(0);
            updateMeditationTimeInDB();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch(Exception ex) {
            showToast("Stop Err: " + ex.getMessage());
            ex.printStackTrace();
        }
        
    }

    /**
     * Reopens the session clock and continues the paused player from its position; with no player,
     * only the button and the clock change.
     */
    private void resumePlayer() {
        markMeditationStart();
        updatePlayPauseButtonState(1);
        try {
            if(mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch(Exception ex) {
            showToast("Start Ex: " + ex.getMessage()) ;
            ex.printStackTrace();
        }
    }
    /**
     * Keeps the player for a later resume but closes the session like a stop does, releasing focus
     * and saving elapsed minutes. If pause throws, the player is fully stopped.
     */
    private void pausePlayer() {
        abandonAudioFocus();
        updateMeditationTimeInDB();
        updatePlayPauseButtonState(0);
        try {
            if(mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch(Exception ex) {
            showToast("Pause Err: " + ex.getMessage()) ;
            ex.printStackTrace();
            stopPlayer();
        }
    }

    /**
     * Posts to the main looper, so it can be called from player callbacks or other threads; it
     * uses the shared static context.
     */
    public static void showToast(final String msg) {
       Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setPlayerBgImage(int resId) {
        ImageView playerBgImgView = (ImageView)baseView.findViewById(R.id.cc_nh_audio_play_bg_img);
        if(playerBgImgView != null) {
            playerBgImgView.setImageResource(resId);
        }
    }
    private void updatePlayerBgImageForIndex(int index) {
        // index must be 0 to 3.
        setPlayerBgImage(bgImgIds[index]);
    }

    private void markMeditationStart() {
        playStartTime = System.currentTimeMillis();
    }

    /**
     * Sessions of 30 seconds or less are dropped; longer ones are truncated to whole minutes and
     * added to today's HBIT_MEDITATION record. For example, 95 seconds counts as 1 minute, so with
     * 12 minutes stored and a target of 20 it saves completion 13 and percentage 65. playStartTime
     * is reset to 0 in every case, so a session is never counted twice.
     */
    private void updateMeditationTimeInDB() {

        long currTime = System.currentTimeMillis();
        /*
        if the diff in start and stop times is less than minimum
        (30 seconds) then we don't count it.
        This avoids repeated clicks in the play and pause button counting
         */

        if(currTime - playStartTime > 30 * 1000 && playStartTime > 0) {
            long diff = currTime - playStartTime;
            diff = diff/1000; // find the seconds
            diff = diff/60; // find minutes
            // A session of 31 to 59 seconds gives 0 minutes, so the record is still rewritten and
            // the broadcast still sent with an unchanged total.
            int totalMinutes = (int)diff;

            HabitObject habitObject = null;
            HabitDataRecord habitDataRecord = null;
            ArrayList<HabitDataRecord> dataRecordsFromDB =
                    NHDataManager.getInstance().getHabitDataForDate("HBIT_MEDITATION",
                            new Date());

            try {
                if (dataRecordsFromDB != null && dataRecordsFromDB.size() > 0) {
                    // Only the first record for the day is used; any others are ignored.
                    habitDataRecord = dataRecordsFromDB.get(0);
                }

                JSONObject newHabitDataRecordJson = new JSONObject();
                int accumulatedTime = 0;
                if (habitDataRecord != null) {
                    accumulatedTime = habitDataRecord.getFieldAsInt("completion");
                }

                /*
                we add the new duration on top of the old one
                 */
                totalMinutes += accumulatedTime;

                int max = 20; //20 minutes
                if (habitDataRecord != null) {
                    max = habitDataRecord.getFieldAsInt("target");
                }

                // A target of zero or less falls back to 20 minutes, which also keeps the
                // percentage division from dividing by zero.
                if (max <= 0) {
                    max = 20;
                }
                // Target and completion are stored as strings, while percentage is stored as a
                // number.
                newHabitDataRecordJson.put("target", "" + max);
                newHabitDataRecordJson.put("completion", "" + totalMinutes);
                int percentage = 0;
                if (max > 0) {
                    // The result is not capped: 30 minutes against a target of 20 gives 150.
                    percentage = (totalMinutes * 100) / max;
                }

                newHabitDataRecordJson.put("percentage", percentage);

                /*
                Save updated habit data record to database
                 */
                habitObject = NHDataManager.getInstance().getHabitWithID("HBIT_MEDITATION");
                if (habitDataRecord == null) {
                    /*
                    if we don't find a previous record we insert a new one
                    */
                    habitDataRecord = new HabitDataRecord(
                            new Date(), habitObject, newHabitDataRecordJson
                    );
                } else {
                    /*
                    if a previous record is found, we just replace the habit data record data
                     */
                    habitDataRecord.habitData = newHabitDataRecordJson;
                }
                NHDataManager.getInstance().saveHabitDataRecord(habitDataRecord);

                // Local broadcast so that listeners for "dataproviderupdate" in this app can
                // refresh; "data" carries the day's new total in minutes as a string.
                final Intent intent = new Intent("dataproviderupdate");
                intent.putExtra("data", totalMinutes + "");
                intent.putExtra("provider", "meditation");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);




            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        playStartTime = 0;

    }

    /**
     * Stores the state in the button tag, which the click handler reads back, and swaps the icon:
     * 1 shows pause and 0 shows play. Any other value changes only the tag.
     */
    private void updatePlayPauseButtonState(int state) {

        try {
            ImageButton playPauseButton = (ImageButton)baseView.findViewById(R.id.cc_nh_audio_play_pause_icon);

            if(playPauseButton != null) {
                playPauseButton.setTag(Integer.valueOf(state));

                if (state == 1) {
                    playPauseButton.setImageResource(R.drawable.pause_icon);
                } else if (state == 0) {
                    playPauseButton.setImageResource(R.drawable.play_icon);
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    private void abandonAudioFocus() {
        if(mAudioManager != null) {
            try {
                mAudioManager.abandonAudioFocus(this);
                mAudioManager = null;
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any loss of focus, including short or duckable ones, pauses rather than stops, so the
        // user can resume with the button. A focus gain is ignored, so playback never restarts on
        // its own.
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            pausePlayer();
        }
    }

    /**
     * Hosts should call this when the view goes away, so the stream is released and the last
     * session is saved.
     */
    public void cleanUp() {
        stopPlayer();
    }
}
