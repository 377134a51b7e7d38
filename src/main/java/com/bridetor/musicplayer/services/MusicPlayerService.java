/*
 * Runs music playback as a foreground service that owns a playlist of MPTrack items, drives the
 * shared PlayerManager and attaches audio effects (equalizer, bass boost, virtualizer, loudness
 * enhancer, visualizer) to its audio session. Control arrives from three places: bound clients
 * calling public methods through LocalBinder, start intents handled in onStartCommand, and
 * broadcasts from the notification buttons handled by controlReceiver. Each path funnels into
 * startPlayback, pause, playNext and playPrevious, which move currentIndex and currentTrack
 * together, then rebuild the notification and notify every registered PlayerListener. The
 * autoStart flag decides whether startPlayback loads a new data source or only resumes the one
 * already set. Playlist, index and progress are persisted through PlaybackSettings in
 * savePlaybackState and read back in onCreate.
 */
package com.bridetor.musicplayer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.activities.MusicPlayerActivity;
import com.bridetor.musicplayer.models.MPTrack;

import app.common.PermissionUtils;
import app.player.PlayerConfig;
import app.media.store.PlayerManager;
import app.player.listener.PlaybackListener;
import app.player.listener.PlayerListener;
import lib.base.player.prefs.PlaybackSettings;
import lib.base.player.prefs.types.ReplayMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * ADM MusicPlayerService
 * đối tượng chính đáp ứng mọi thứ cần thiết của audio tracks
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, PlaybackListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Registered through addListener and removed through removeListener; every playback, volume,
     * progress and playlist event is sent to each entry in registration order.
     */
    public final ArrayList<PlayerListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so the repeating progress task posted by startProgressUpdates
     * always runs on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Source of the random indices shufflePlaylist draws when it builds a new order.
     */
    public final Random random = new Random();
    /**
     * Returned from onBind for every bind request, so all bound clients get the same LocalBinder
     * and reach this exact service instance.
     */
    public final IBinder binder = new LocalBinder();

    //Configuration
    public PlayerManager player;

    //Runtime Variables
    public List<MPTrack> playlist = new ArrayList<>();
    /**
     * Always expected to be the element at currentIndex in playlist; each method that moves one of
     * the two also updates the other.
     */
    public MPTrack currentTrack;
    /**
     * Position of currentTrack in playlist, re-derived with indexOfTrack after any reorder; reset
     * to 0 when the playlist is emptied.
     */
    public int currentIndex = 0;
    /**
     * Playback position as a whole percentage of the duration, computed in startProgressUpdates
     * and written out by savePlaybackState.
     */
    public int progress;
    /**
     * Output level in percent: -1 until first set, 0 to 100 is plain level, and anything above 100
     * is extra gain through loudnessEnhancer. Notification text splits it, so 150 shows as volume
     * 100% with 50% boost.
     */
    public int volume = -1;
    /**
     * Set only by pauseForFocusLoss, so a pause the user made is never undone by a later focus
     * gain.
     */
    public boolean resumeAfterFocus = false;
    /**
     * When true, the next startPlayback loads currentTrack as a new data source and saves it; when
     * false it only resumes. startPlayback and pause both clear it.
     */
    public boolean autoStart = false;

    //equalizer
    public Equalizer equalizer;
    public BassBoost bassBoost;
    public Virtualizer virtualizer;
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Held so focus can be requested at startup and abandoned in onDestroy, and so
     * getVisualizerLevel can check stream activity and volume.
     */
    public AudioManager audioManager;
    /**
     * Created lazily by initVisualizer and released by releaseVisualizer; getVisualizerLevel
     * returns 0 while it is null or disabled.
     */
    public Visualizer visualizer;

    /**
     * Handles the broadcasts sent by the notification buttons; the actions it matches are the ones
     * registered on the filter in onCreate.
     */
    public final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action cannot match any of the control strings, so it is
            // ignored.
            final String action = intent.getAction();

            if (action == null) {
                return;
            }

            // Play is a toggle: the same button pauses while audio plays and starts or resumes
            // otherwise.
            if (action.equals(MusicPlayerService.getPlayAction(getApplicationContext()))) {
                if (isPlaying()) {
                    pause();
                } else {
                    startPlayback();
                }

            } else if (action.equals(MusicPlayerService.getBackwardAction(getApplicationContext()))) {
                playPrevious();

            } else if (action.equals(MusicPlayerService.getForwardAction(getApplicationContext()))) {
                playNext();

            } else if (action.equals(MusicPlayerService.getExtraBoostMinusAction(getApplicationContext()))) {
                // Boost minus only acts while the level is above 100; the step can still carry it
                // below 100, for example 105 minus a step of 10 gives 95, where setVolumeLevel
                // drops the extra gain to 0.
                if (volume <= 100) {
                    return;
                }

                // volumeStep comes from the shared PlayerConfig, so both boost buttons step by the
                // same amount.
                PlayerConfig playerConfig = PlayerConfig.getInstance();

                //step by the configured amount, or by one when none is set
                if (playerConfig.volumeStep > 0) {
                    volume -= playerConfig.volumeStep;
                } else {
                    volume--;
                }
                setVolumeLevel(volume);

                for (PlayerListener listener : listeners) {
                    listener.onAmplifyVolume(volume);
                }

            } else if (action.equals(MusicPlayerService.getExtraBoostPlusAction(getApplicationContext()))) {
                // Boost plus is refused once the level reaches 200.
                if (volume >= 200) {
                    return;
                }

                // Any level under 100, including the initial -1, first jumps to 100 so boosting
                // always starts from full plain volume; -1 with no step set becomes 100 then 101.
                if (volume < 100) {
                    volume = 100; //set thẳng đến mức 100%
                }

                PlayerConfig playerConfig = PlayerConfig.getInstance();

                //step by the configured amount, or by one when none is set
                if (playerConfig.volumeStep > 0) {
                    volume += playerConfig.volumeStep;
                } else {
                    volume++;
                }
                setVolumeLevel(volume);

                for (PlayerListener listener : listeners) {
                    listener.onAmplifyVolume(volume);
                }

            } else if (action.equals(MusicPlayerService.getStopForegroundAction(getApplicationContext()))) {
                // Pausing first puts the play icon on the notification and tells listeners before
                // the service leaves the foreground and stops.
                pause();
                stopForegroundAndSelf();
            }
        }
    };



    /*
     * Override Methods
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding does not start playback; clients reach the service through
        // LocalBinder.getService.
        return binder;
    }

    /**
     * Startup order matters: updateNotification runs before initAudioEffects, so player and
     * currentTrack are still null and the first notification shows an empty title with the play
     * icon. Effects come next, since restoring the seek needs player to exist.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        updateNotification();
        initAudioEffects();

        //khôi phục Playlist và index
        playlist = PlaybackSettings.loadTracks(this);
        // The stored index is used only when it falls inside the restored playlist; otherwise
        // currentTrack stays null and nothing is queued.
        currentIndex = PlaybackSettings.loadIndex(this);

        // autoStart is set so the first startPlayback loads the restored track instead of resuming
        // a source the player never had.
        if (playlist != null && playlist.size() > 0 && currentIndex >= 0 && currentIndex < playlist.size()) {
            currentTrack = playlist.get(currentIndex);
            autoStart = true;

            //nạp lại số phần trăm seek đã phát
            int volumePercent = PlaybackSettings.loadVolume(this);
            // The value read through loadVolume is the progress percentage savePlaybackState
            // wrote. The duration is divided by 100 before the product: a duration of 240000 and a
            // stored value of 25 give 2400 * 25 = 60000.
            int seekPos = (int) (currentTrack.getDuration() / 100) * volumePercent;

            // A zero result, from a zero percentage or a duration under 100, leaves no pending
            // seek.
            if (seekPos > 0 && player != null) {
                player.setPendingSeek(seekPos);
            }
        }

        // Every action string comes from the same static getters the notification uses, so sender
        // and filter build identical names.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicPlayerService.getPlayAction(getApplicationContext()));
        filter.addAction(MusicPlayerService.getBackwardAction(getApplicationContext()));
        filter.addAction(MusicPlayerService.getForwardAction(getApplicationContext()));
        filter.addAction(MusicPlayerService.getExtraBoostMinusAction(getApplicationContext()));
        filter.addAction(MusicPlayerService.getExtraBoostPlusAction(getApplicationContext()));
        filter.addAction(MusicPlayerService.getStopForegroundAction(getApplicationContext()));
        // Paired with the unregisterReceiver call in onDestroy; the receiver lives as long as the
        // service does.
        registerReceiver(controlReceiver, filter);
    }

    /**
     * Handles start intents carrying one of the service's action strings; an intent with no
     * action, or a null intent, only falls through to the superclass result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (MusicPlayerService.getStartForegroundAction(getApplicationContext()).equals(action)) {
                updateNotification();

            } else if (MusicPlayerService.getPauseAction(getApplicationContext()).equals(action)) {
                pause();

            } else if (MusicPlayerService.getPlayAction(getApplicationContext()).equals(action)) {
                startPlayback();

            } else if (MusicPlayerService.getStopForegroundAction(getApplicationContext()).equals(action)) {
                pause();
                stopForegroundAndSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Teardown order: the player listener is removed before release so no callback reaches a
     * half-destroyed service, focus is abandoned, then each effect is disabled and released in its
     * own try block so one failing effect does not keep the others alive.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing player makes isPlaying, getDuration and getCurrentPosition return their
        // defaults for any later call.
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        // Listeners are detached before release so no status callback fires into this service
        // after the effect is gone.
        try {
            if (equalizer != null) {
                equalizer.setControlStatusListener(null);
                equalizer.setEnableStatusListener(null);
                equalizer.setParameterListener((Equalizer.OnParameterChangeListener) null);
                equalizer.setEnabled(false);
                equalizer.release();
                equalizer = null;
            }
        } catch (RuntimeException ex) {
        }

        try {
            if (bassBoost != null) {
                bassBoost.setControlStatusListener(null);
                bassBoost.setEnableStatusListener(null);
                bassBoost.setParameterListener((BassBoost.OnParameterChangeListener) null);
                bassBoost.setEnabled(false);
                bassBoost.release();
                bassBoost = null;
            }
        } catch (RuntimeException ex) {
        }

        try {
            if (virtualizer != null) {
                virtualizer.setControlStatusListener(null);
                virtualizer.setEnableStatusListener(null);
                virtualizer.setParameterListener((Virtualizer.OnParameterChangeListener) null);
                virtualizer.setEnabled(false);
                virtualizer.release();
                virtualizer = null;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        try {
            if (loudnessEnhancer != null) {
                loudnessEnhancer.setEnabled(false);
                loudnessEnhancer.release();
                loudnessEnhancer = null;
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        // The visualizer is released last among the effects, through the same method clients use.
        releaseVisualizer();
        // Must match the registerReceiver call in onCreate; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(controlReceiver);
        stopForegroundAndSelf();
    }



    /*
     * INTETFACES
     */

    /* OnCompletionListener */
    //Dispatched once the file is done playing
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the playing flag of the finished track is cleared here; the replay mode read next
        // chooses what plays after it.
        if (currentTrack != null) {
            currentTrack.setPlaying(false);
        }

        // The mode is read from settings on each completion, so a change made during playback
        // takes effect at the next track end.
        ReplayMode mode = PlaybackSettings.getReplayMode(this);

        if (mode == ReplayMode.NO_REPLAY) {
            playNextAfterCompletion();

        } else if (mode == ReplayMode.REPLAY_ALL) {
            replayAllAfterCompletion();

        } else if (mode == ReplayMode.REPLAY_ONE) {
            replayOne();
        }
    }


    /* OnBufferingUpdateListener */
    //Dispatched as the buffering procedure of the media resource goes.
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Forwards the buffering percentage unchanged to every listener.
        for (PlayerListener listener : listeners) {
            listener.onBufferingUpdate(percent);
        }
    }


    /* OnAudioFocusChangeListener */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are zero or negative and gain codes are positive, so any loss,
        // transient or not, pauses, and any gain tries to resume.
        if (focusChange <= 0) {
            pauseForFocusLoss();
        } else {
            resumeAfterFocusLoss();
        }
    }


    /* PlaybackListener */
    @Override
    public boolean onError(int what, int extra) {
        // Each listener is told about the error, then false is returned to the player.
        for (PlayerListener listener : listeners) {
            listener.onError(what, extra);
        }
        return false;
    }

    /**
     * Runs once the player has prepared a source: it starts the 500 ms progress loop and refreshes
     * the notification so the play button shows the current state.
     */
    @Override
    public void onPrepared() {
        for (PlayerListener listener : listeners) {
            listener.onPrepared();
        }
        startProgressUpdates();
        updateNotification();
    }



    /**
     * Global Actions
     */
    public static String getPlayAction(Context context) {
        // Each action string is the package name from getActionPrefix followed by a fixed suffix,
        // so the filter in onCreate, the start intents and the notification PendingIntents all
        // build the same value.
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_PLAY";
    }

    /**
     * Global Actions
     */
    public static String getPauseAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_PAUSE";
    }

    /**
     * Global Actions
     */
    public static String getStartForegroundAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_START_FOREGROUND_SERVICE";
    }

    /**
     * Global Actions
     */
    public static String getForwardAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_FORWARD";
    }

    /**
     * Global Actions
     */
    public static String getBackwardAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_BACKWARD";
    }

    /**
     * Global Actions
     */
    public static String getStopForegroundAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_STOP_FOREGROUND_SERVICE";
    }

    /**
     * Global Actions
     */
    public static String getExtraBoostMinusAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_EXTRA_BOOST_MINUS";
    }

    /**
     * Global Actions
     */
    public static String getExtraBoostPlusAction(Context context) {
        return MusicPlayerService.getActionPrefix(context) + "ADM_MP_ACTION_EXTRA_BOOST_PLUS";
    }

    public static String getActionPrefix(Context context) {
        // The prefix is computed on every call, so senders and the receiver filter always agree.
        // Without a usable context, the action strings are the bare names.
        return PermissionUtils.isContextInvalid(context) ? "" : context.getPackageName();
    }


    /**
     * Public Methods
     */
    public boolean isPlaying() {
        // With no player, playback counts as stopped, which also makes the notification show the
        // play icon.
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    public MPTrack getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Advances currentIndex only when another track follows; at the last track it returns null and
     * leaves the index unchanged. With [A,B,C] and index 1 it moves to 2 and returns C.
     */
    public MPTrack nextTrack() {
        int len = playlist.size();
        if (len == 0) {
            return null;
        }

        if (currentIndex + 1 < len) {
            currentIndex++;

            if (currentIndex < len) {
                return playlist.get(currentIndex);
            }
        }
        return null;
    }

    /**
     * Mirror of nextTrack: moves one step back only when the index is above 0, so at the first
     * track it returns null and keeps index 0.
     */
    public MPTrack previousTrack() {
        int len = playlist.size();
        if (len == 0) {
            return null;
        }

        if (currentIndex > 0) {
            currentIndex--;

            if (currentIndex < len) {
                return playlist.get(currentIndex);
            }
        }
        return null;
    }

    /**
     * Returns the live list; shufflePlaylist swaps in a new list object, so a reference taken
     * before a shuffle no longer tracks the playlist.
     */
    public List<MPTrack> getPlaylist() {
        return playlist;
    }

    /**
     * Stores the level, then maps anything above 100 to loudness gain in millibels at 40 per
     * percent: 150 gives (150 - 100) * 40 = 2000 mB, and 200 gives 4000 mB. At 100 or below the
     * gain goes back to 0 without touching the player's own volume.
     */
    public void setVolumeLevel(int volumeLevel) {
        this.volume = volumeLevel;

        try {

            //from 0% to 100%
            if (volumeLevel <= 100) {
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setTargetGain(0);
                }

            } else { //from 100% to 200%
                // The enhancer is created on demand when the startup creation in initAudioEffects
                // did not leave one.
                if (loudnessEnhancer == null && player != null) {
                    loudnessEnhancer = new LoudnessEnhancer(player.getAudioSessionId());
                    loudnessEnhancer.setEnabled(true);
                }

                if (loudnessEnhancer != null) {
                    int boost = (volumeLevel - 100) * 40;
                    loudnessEnhancer.setTargetGain(boost);
                }
            }

            updateNotification();

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same mapping as setVolumeLevel, but above 100 the gain is only applied on multiples of 10,
     * so moving from 110 to 115 stores 115 yet keeps the 400 mB gain set at 110.
     */
    public void setVolumeStepped(int volumeLevel) {
        this.volume = volumeLevel;

        try {

            //from 0% to 100%
            if (volumeLevel <= 100) {
                if (loudnessEnhancer != null) {
                    loudnessEnhancer.setTargetGain(0);
                }

            } else { //from 100% to 200%
                if (loudnessEnhancer == null && player != null) {
                    loudnessEnhancer = new LoudnessEnhancer(player.getAudioSessionId());
                    loudnessEnhancer.setEnabled(true);
                }

                // Levels that are not a multiple of 10 still update volume and the notification
                // text.
                if (volumeLevel % 10 == 0) {
                    if (loudnessEnhancer != null) {
                        int boost = (volumeLevel - 100) * 40;
                        loudnessEnhancer.setTargetGain(boost);
                    }
                }
            }
            updateNotification();

        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    public int getVolume() {
        return volume;
    }

    /**
     * Ignored when there is no player; the position is passed through unchanged.
     */
    public void seekTo(int progressSeek) {
        if (player != null) {
            player.seekTo(progressSeek);
        }
    }

    /**
     * Returns the player's cached duration, or 0 with no player; startProgressUpdates divides by
     * this value.
     */
    public int getDuration() {
        if (player == null) {
            return 0;
        }
        return player.getCachedDuration();
    }

    public int getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getCurrentPosition();
    }

    /**
     * A listener added twice stays in the list twice and receives every event twice.
     */
    public void addListener(PlayerListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Creates the bass boost on demand, then applies the strength: 0 sets strength 0 and disables
     * the effect, 1 to 1000 enables it when needed and applies the value, and anything else is
     * ignored.
     */
    public void setBassBoostStrength(short strengthBoost) {
        try {
            if (bassBoost == null && player != null) {
                bassBoost = new BassBoost(Integer.MAX_VALUE, player.getAudioSessionId());
                bassBoost.setEnabled(true);
            }
        } catch (RuntimeException ex) {
        }

        try {
            // Strength is set to 0 before disabling, so re-enabling later does not bring back an
            // earlier strength.
            if (strengthBoost == 0) {
                if (bassBoost != null) {
                    bassBoost.setStrength((short) 0);
                    bassBoost.setEnabled(false);
                }

            } else if (strengthBoost > 0 && strengthBoost <= 1000) {
                // Re-enables an effect a previous zero strength switched off before setting the
                // new value.
                if (bassBoost != null) {
                    if (!bassBoost.getEnabled()) {
                        bassBoost.setEnabled(true);
                    }
                    bassBoost.setStrength(strengthBoost);
                }
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Creates and enables the equalizer on demand, then sets one band; a band or level the effect
     * rejects throws inside the try and is printed.
     */
    public void setEqualizerBandLevel(short band, short level) {
        try {
            if (equalizer == null && player != null) {
                equalizer = new Equalizer(Integer.MAX_VALUE, player.getAudioSessionId());
                setEqualizerEnabled(true);
            }

            if (equalizer != null) {
                equalizer.setBandLevel(band, level);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches to the track at index: a track that is playing is paused and listeners get
     * onCompletion before the new one is loaded. Only the upper bound of index is checked here.
     */
    public void playAt(int index) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }

        if (index >= playlist.size()) {
            return;
        }

        // Playback is not stopped when paused already, so listeners see onCompletion only for a
        // track that was actually playing.
        if (isPlaying()) {
            pause();

            //dispatch completion
            for (PlayerListener listener : listeners) {
                listener.onCompletion();
            }
            updateNotification();
        }

        //set index
        currentIndex = index;

        //set track
        currentTrack = playlist.get(index);

        // autoStart forces startPlayback to load the new track instead of resuming the old source.
        autoStart = true;
        startPlayback();
    }

    /**
     * Reloads and plays the track at currentIndex; an index at or past the end does nothing.
     */
    public void playCurrent() {
        int len = playlist.size();
        if (currentIndex >= len) {
            return;
        }

        currentTrack = playlist.get(currentIndex);
        autoStart = true;
        startPlayback();
    }

    /**
     * In REPLAY_ONE the next button does nothing. Otherwise it moves one step forward, and at the
     * end it wraps to the first track only in REPLAY_ALL; in NO_REPLAY the last track stays
     * current.
     */
    public void playNext() {
        ReplayMode mode = PlaybackSettings.getReplayMode(this);
        if (mode == ReplayMode.REPLAY_ONE) {
            return;
        }

        MPTrack track = nextTrack();
        if (track != null) {
            if (currentTrack != null) {
                currentTrack.setPlaying(false);
            }
            currentTrack = track;
            autoStart = true;
            startPlayback();

        } else {
            // Reached at the end of the list; the playlist size check keeps get(0) from running on
            // an empty list.
            if (mode == ReplayMode.REPLAY_ALL && playlist.size() > 0) {
                if (currentTrack != null) {
                    currentTrack.setPlaying(false);
                }
                currentIndex = 0;
                currentTrack = playlist.get(currentIndex);
                autoStart = true;
                startPlayback();
            }
        }
    }

    /**
     * Adds a track unless one with the same track id is present. When nothing is current yet, the
     * added track becomes current with index 0 and autoStart set, so the first play loads it.
     */
    public void addTrack(MPTrack track) {
        if (track == null) {
            return;
        }

        if (containsTrack(track)) {
            return;
        }

        //first track becomes the current one
        if (currentTrack == null) {
            currentIndex = 0;
            currentTrack = track;
            autoStart = true;
        }
        playlist.add(track);
    }

    /**
     * Filters duplicates by track id against the growing playlist, so a repeat inside tracks
     * itself is also dropped. The first playlist entry becomes current only when none was set.
     */
    public void addTracks(List<MPTrack> tracks) {
        for (MPTrack track : tracks) {
            if (!containsTrack(track)) {
                playlist.add(track);
            }
        }

        if (currentTrack == null && playlist.size() > 0) {
            currentIndex = 0;
            currentTrack = playlist.get(currentIndex);
            autoStart = true;
        }
    }

    /**
     * Previous restarts instead of moving when in REPLAY_ONE, or when already at the first track,
     * because previousTrack then returns null; both paths reload currentTrack from the start.
     */
    public void playPrevious() {
        ReplayMode mode = PlaybackSettings.getReplayMode(this);
        if (mode == ReplayMode.REPLAY_ONE) {
            autoStart = true;
            startPlayback();
            return;
        }

        MPTrack track = previousTrack();

        if (track != null) {
            if (currentTrack != null) {
                currentTrack.setPlaying(false);
            }
            currentTrack = track;
            autoStart = true;
            startPlayback();

        } else {
            autoStart = true;
            startPlayback();
        }
    }

    /**
     * Does nothing without a current track. Otherwise it clears autoStart so the next
     * startPlayback resumes the paused source instead of reloading it.
     */
    public void pause() {
        if (currentTrack == null) {
            return;
        }

        currentTrack.setPlaying(false);
        if (player != null) {
            player.pause();
        }
        autoStart = false;
        updateNotification();

        //dispatch pause
        for (PlayerListener listener : listeners) {
            listener.onPause(currentTrack);
        }
    }

    /**
     * Puts track at currentIndex and plays it. Example: [A,B,C] with index 1 and track C gives
     * [A,C,B,C]; removeDuplicateTrack skips position 1 and drops the copy at 3, leaving [A,C,B]
     * with index 1.
     */
    public void playTrack(MPTrack track) {
        if (track == null) {
            return;
        }

        if (isPlaying()) {
            pause();

            //dispatch completion
            for (PlayerListener listener : listeners) {
                listener.onCompletion();
            }
            updateNotification();
        }

        currentTrack = track;
        autoStart = true;

        // With an empty list the track becomes the only entry; with currentIndex past the end the
        // track plays without being added.
        if (playlist.size() == 0) {
            playlist.add(currentTrack);
            currentIndex = 0;

        } else if (playlist.size() > currentIndex) {
            // The copy removed may sit before the insert point, as with [C,A,B] and index 2 giving
            // [A,C,B], so the index is found again by track id instead of kept.
            playlist.add(currentIndex, currentTrack);
            removeDuplicateTrack(currentIndex, currentTrack);
            currentIndex = indexOfTrack(currentTrack.getTrackId());
        }

        startPlayback();
    }

    /**
     * Marks the track playing, loads a new source only when autoStart is set, then plays, saves
     * the newly loaded track, and starts the progress loop and notification refresh before telling
     * listeners.
     */
    public void startPlayback() {
        if (currentTrack == null) {
            return;
        }

        currentTrack.setPlaying(true);

        // With autoStart false the player resumes the source it already holds, which is how
        // playback continues after pause.
        if (autoStart) {
            prepareTrack();
        }

        if (player != null) {
            player.play();
        }

        //save current track
        if (autoStart) {
            PlaybackSettings.saveCurrentTrack(this, currentTrack);
        }

        // Cleared after every start so a later call, such as a focus-regain resume, does not
        // reload the track.
        autoStart = false;
        startProgressUpdates();
        updateNotification();

        //dispatch start
        for (PlayerListener listener : listeners) {
            listener.onStart(currentTrack);
        }
    }

    //move track down
    public boolean moveTrackDown(int currentPos) {
        // Swaps the track at currentPos with the one before it, moving it one place toward the
        // front. Position 0 and a list of one track are refused. currentIndex is found again by id
        // so the current track keeps its place as current.
        if (currentPos < 1) {
            return false;
        }

        if (!(playlist == null || playlist.size() <= 1)) {

            MPTrack track = playlist.get(currentPos);
            if (track == null) {
                return false;
            }

            MPTrack temp = playlist.get(currentPos - 1);
            playlist.set(currentPos - 1, track);
            playlist.set(currentPos, temp);

            currentIndex = indexOfTrack(currentTrack.getTrackId());
            return true;
        }
        return false;
    }

    /**
     * Swaps the track at currentPos with the one after it, moving it one place toward the end; the
     * last position and lists of one track are refused.
     */
    public boolean moveTrackUp(int currentPos) {
        if (currentPos < 0) {
            return false;
        }

        if (!(playlist == null || playlist.size() <= 1)) {
            int len = playlist.size();

            if (currentPos + 1 == len) { //already end
                return false;
            }

            MPTrack track = playlist.get(currentPos);
            if (track == null) {
                return false;
            }

            MPTrack temp = playlist.get(currentPos + 1);
            playlist.set(currentPos, temp);
            playlist.set(currentPos + 1, track);

            currentIndex = indexOfTrack(currentTrack.getTrackId());
            return true;
        }
        return false;
    }

    /**
     * Moves the track at currentPos to index 0, shifting earlier tracks back by one, then re-finds
     * currentIndex; position 0 is refused.
     */
    public boolean moveTrackToTop(int currentPos) {
        if (currentPos < 1) { //already top
            return false;
        }

        if (!(playlist == null || playlist.size() <= 1)) {

            MPTrack track = playlist.get(currentPos);
            if (track == null) {
                return false;
            }

            playlist.remove(currentPos);
            playlist.add(0, track);

            currentIndex = indexOfTrack(currentTrack.getTrackId());
            return true;
        }
        return false;
    }

    /**
     * Moves the track at currentPos to the last place, shifting later tracks forward by one, then
     * re-finds currentIndex; the last position is refused.
     */
    public boolean moveTrackToEnd(int currentPos) {
        if (currentPos < 0) {
            return false;
        }

        if (!(playlist == null || playlist.size() <= 1)) {
            int len = playlist.size();

            if (currentPos + 1 == len) { //already end
                return false;
            }

            MPTrack track = playlist.get(currentPos);
            if (track == null) {
                return false;
            }

            playlist.remove(currentPos);
            playlist.add(track);

            currentIndex = indexOfTrack(currentTrack.getTrackId());
            return true;
        }
        return false;
    }

    /**
     * Inserts track right after currentIndex so it plays next, then removes one other copy with
     * the same id. With an empty list the track is added but not made current.
     */
    public void addNext(MPTrack track) {
        if (track == null) {
            return;
        }

        int len = playlist.size();

        if (playlist.size() == 0) {
            playlist.add(track);
            return;
        }

        // When the current track is last, the new track is appended, so position currentIndex + 1
        // is the copy that removeDuplicateTrack keeps.
        if (currentIndex + 1 == len) {
            playlist.add(track);

            //remove duplicated
            removeDuplicateTrack(currentIndex + 1, track);

        } else if (currentIndex + 1 < len) {
            // Example: [A,B,C] with index 0 and track C gives [A,C,B,C], then the copy at 3 is
            // removed, leaving [A,C,B].
            playlist.add(currentIndex + 1, track);

            //remove duplicated
            removeDuplicateTrack(currentIndex + 1, track);
        }
    }

    /**
     * Removes the playlist entry whose track id matches trackRemove, which need not be the same
     * object. Returns false when no entry matches; otherwise it picks a new current track and
     * restarts playback if the removed track was the one playing.
     */
    public boolean removeTrack(MPTrack trackRemove) {
        boolean hasTrack = false;
        boolean isPlaying = false;

        MPTrack trueTrackRemove = null;
        for (MPTrack track : playlist) {
            // Only the first matching entry is handled; the loop breaks on it.
            if (track.getTrackId() == trackRemove.getTrackId()) {
                trueTrackRemove = track;
                hasTrack = true;

                // Playback stops before removal so listeners see onCompletion for the removed
                // track; isPlaying records that playback must restart afterwards.
                if (isPlaying() && currentTrack.getTrackId() == track.getTrackId()) {
                    isPlaying = true;
                    pause();
                    //dispatch completion
                    for (PlayerListener listener : listeners) {
                        listener.onCompletion();
                    }
                    updateNotification();
                }
                break;
            }
        }

        if (!hasTrack) {
            return false;
        }

        //remove from playlist
        playlist.remove(trueTrackRemove);

        // An emptied playlist resets index and current track, and listeners get removedAll instead
        // of a new track.
        if (playlist.size() == 0) {
            currentIndex = 0;
            currentTrack = null;

            //dispatch all removed
            for (PlayerListener listener : listeners) {
                listener.removedAll();
            }
            updateNotification();

        } else {
            //strategy for getting current track to be played
            if (currentIndex >= playlist.size()) {
                // The index fell off the end, so it steps back. Example: [A,B,C] with index 2 and
                // A removed gives [B,C]; index 1 and current track C again, marked for reload.
                currentIndex--;
                if (currentIndex < playlist.size()) {
                    currentTrack = playlist.get(currentIndex);
                    autoStart = true;
                } else {
                    currentIndex = playlist.size() - 1;
                    currentTrack = playlist.get(currentIndex);
                    autoStart = true;
                }

            } else {
                // When the removed track was current, the track that slid into its index takes
                // over: [A,B,C] with index 1 and B removed makes C current at index 1.
                if (currentTrack.getTrackId() == trueTrackRemove.getTrackId()) {
                    currentTrack = playlist.get(currentIndex);
                    autoStart = true;

                } else {
                    //update index again
                    currentIndex = indexOfTrack(currentTrack.getTrackId());
                }
            }

            // Restarts only when the removed track had been playing; autoStart was set above, so
            // the new current track is loaded.
            if (isPlaying) {
                startPlayback();
            }
        }
        return true;
    }

    /**
     * Stops playback, empties the playlist and tells listeners through removedAll; returns true in
     * every case.
     */
    public boolean clearPlaylist() {
        if (isPlaying()) {
            pause();
        }

        playlist.clear();
        currentIndex = 0;
        currentTrack = null;

        //dispatch all removed
        for (PlayerListener listener : listeners) {
            listener.removedAll();
        }
        updateNotification();
        return true;
    }

    /**
     * Empties the playlist like clearPlaylist but notifies listeners with onCompletion, only when
     * the current track was playing, and sends no removedAll.
     */
    public boolean clearAll() {
        if (isPlaying()) {
            for (MPTrack track : playlist) {
                if (track.getTrackId() == currentTrack.getTrackId()) {
                    pause();

                    //dispatch completion
                    for (PlayerListener listener : listeners) {
                        listener.onCompletion();
                    }
                    updateNotification();
                }
            }
        }

        currentIndex = 0;
        playlist.clear();
        currentTrack = null;
        return true;
    }

    /**
     * Writes the playlist, the current index and the progress percentage; the progress goes
     * through saveVolume, which is the value onCreate reads back through loadVolume to restore the
     * seek.
     */
    public void savePlaybackState() {
        //lưu lại list track id
        PlaybackSettings.saveTracks(this, playlist);

        //lưu lại index
        PlaybackSettings.saveIndex(this, currentIndex);

        //lưu lại progress
        PlaybackSettings.saveVolume(this, progress);

        // Runs after the playlist is saved so the stored id order used by shufflePlaylist matches
        // the tracks now saved.
        syncSavedTracks();
    }

    /**
     * Writes the playlist through a separate queue setting; nothing else here reads it back.
     */
    public void saveQueue() {
        PlaybackSettings.saveTrackQueue(this, playlist);
    }

    /**
     * Turning shuffle on builds a random order of the same tracks; turning it off restores the
     * stored id order. In both cases currentIndex is found again by track id so the same track
     * stays current, and listeners get shuffleChanged.
     */
    public void shufflePlaylist(boolean isOn) {
        if (playlist.size() == 0) {
            return;
        }

        if (isOn) {
            List<MPTrack> tempPlaylist = new ArrayList<>();

            //shuffle list
            Set<Integer> indexList = new HashSet<>();

            // Each pass draws indices until one not used yet comes up, so every original position
            // lands exactly once and the result is a permutation of the same tracks.
            int len = playlist.size();
            for (int k = 0; k < playlist.size(); k++) {
                int rand = this.random.nextInt(len);
                while (indexList.contains(rand)) {
                    rand = this.random.nextInt(len);
                }

                MPTrack track = playlist.get(rand);

                indexList.add(rand);
                tempPlaylist.add(track);
            }

            // The playlist now refers to a new list; earlier references from getPlaylist keep the
            // old order.
            playlist = tempPlaylist;

            if (currentTrack != null) {
                currentIndex = indexOfTrack(currentTrack.getTrackId());

            } else {
                currentIndex = 0;
            }

        } else {
            List<MPTrack> tempPlaylist = new ArrayList<>();

            //restore list
            List<Long> trackIds = PlaybackSettings.loadTrackIds(this);
            // Tracks of the current playlist come back in the stored id order. Tracks missing from
            // the stored ids, such as ones added since it was saved, follow in their current order.
            for (long trackId : trackIds) {
                MPTrack track = findTrackById(trackId);
                if (track != null) {
                    tempPlaylist.add(track);
                }
            }
            for (MPTrack track : playlist) {
                if (!tempPlaylist.contains(track)) {
                    tempPlaylist.add(track);
                }
            }

            playlist = tempPlaylist;

            if (currentTrack != null) {
                currentIndex = indexOfTrack(currentTrack.getTrackId());

            } else {
                currentIndex = 0;
            }
        }

        //dispatch
        for (PlayerListener listener : listeners) {
            listener.shuffleChanged(isOn);
        }
    }

    public void removeListener(PlayerListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Creates the visualizer on the player's session once; later calls do nothing while one
     * exists.
     */
    public void initVisualizer() {
        try {
            if (visualizer == null && player != null) {
                visualizer = new Visualizer(player.getAudioSessionId());
                visualizer.setEnabled(false); //disable to set capture size

                // The largest capture size the platform allows is used, giving the most samples
                // per capture.
                int[] sizeRange = Visualizer.getCaptureSizeRange();
                visualizer.setCaptureSize(sizeRange[1]);

                visualizer.setEnabled(true);
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Returns a rough level from 0 to 16 for the visualizer. It is 0 when music is inactive, the
     * visualizer is off, the music stream volume is 0, a capture fails or any runtime error
     * occurs.
     */
    public int getVisualizerLevel() {
        try {
            if (audioManager == null || !audioManager.isMusicActive()) {
                return 0;

            } else {
                if (visualizer == null || !visualizer.getEnabled()) {
                    return 0;
                }

                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (streamVolume == 0) { //no phone level
                    return 0;
                }

                // The larger end of the capture range sizes both buffers, in line with the size
                // set in initVisualizer.
                int[] rng = Visualizer.getCaptureSizeRange();
                rng[0] = rng[0] > rng[1] ? rng[0] : rng[1];

                byte[] wave = new byte[rng[0]];
                byte[] fft = new byte[rng[0]];

                try {
                    if (Visualizer.SUCCESS == visualizer.getWaveForm(wave)) {
                        int[] decodedData = new int[rng[0]];
                        for (int t = 0; t < decodedData.length; t++) {
                            // Waveform bytes are unsigned 8-bit samples centred on 128; masking
                            // and subtracting 128 gives -128 to 127, so 0x80 is silence and 0x00
                            // is -128.
                            decodedData[t] = (int) wave[t] & 0xFF;

                            decodedData[t] = decodedData[t] - 128;
                        }

                        int max = 0;
                        // Only the first 50 samples are scanned for the peak, which keeps the work
                        // small.
                        for (int t = 0; t < 50; t++) {
                            if (Math.abs(decodedData[t]) > max) {
                                max = Math.abs(decodedData[t]);
                            }
                        }

                        // The peak scaled by 1/8: a peak of 128 gives 16, and a peak of 40 gives
                        // 5.
                        return (int) ((float) max * 1F * 0.125F);
                    }

                    // Used only when the waveform capture does not succeed. FFT bytes are read as
                    // signed values, so the same 0 to 16 scale applies.
                    if (Visualizer.SUCCESS == visualizer.getFft(fft)) {
                        int[] decodedData = new int[rng[0]];
                        for (int t = 0; t < decodedData.length; t++) {
                            decodedData[t] = (int) fft[t];
                        }

                        int max = 0;
                        for (int t = 0; t < 50; t++) {
                            if (Math.abs(decodedData[t]) > max) {
                                max = Math.abs(decodedData[t]);
                            }
                        }

                        return (int) ((float) max * 1F * 0.125F);
                    }

                } catch (IllegalStateException ITex) {
                    ITex.printStackTrace();
                }
                return 0;
            }
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    /**
     * Disabling has its own catch so release still runs when the effect is already in a bad state.
     */
    public void releaseVisualizer() {
        try {
            if (visualizer != null) {
                try {
                    visualizer.setEnabled(false);
                } catch (IllegalStateException IllEx) {
                    IllEx.printStackTrace();
                }
                // Clearing the field lets initVisualizer create a new one later.
                visualizer.release();
                visualizer = null;
            }
        } catch (RuntimeException ex) {
        }
    }

    public int getIndex() {
        return currentIndex;
    }



    /*
     * Helper Methods
     */

    /**
     * Find index of track id
     *
     */
    public final int indexOfTrack(long trackId) {
        // Returns the position of the first track with the given id. A missing id also returns 0,
        // the same as a match at the head of the list.
        int index = 0;
        for (MPTrack track : playlist) {
            if (track.getTrackId() == trackId) {
                return index;
            }
            index++;
        }
        return 0;
    }

    /**
     * Takes the shared PlayerManager, initialises it and wires this service in as completion,
     * buffering and playback listener. It then requests music focus and creates each effect on the
     * player's audio session with top priority. Each effect has its own try block so one the
     * device rejects does not block the rest.
     */
    public final void initAudioEffects() {
        player = PlayerManager.getInstance();
        player.init();
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        player.addListener(this);

        // Focus is requested once here; losses and gains then arrive through onAudioFocusChange.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        // The equalizer is enabled through setEqualizerEnabled, which guards the call with its own
        // catch.
        try {
            if (equalizer == null && player != null) {
                equalizer = new Equalizer(Integer.MAX_VALUE, player.getAudioSessionId());
                setEqualizerEnabled(true);
            }
        } catch (RuntimeException ex) {
        }

        try {
            if (bassBoost == null && player != null) {
                bassBoost = new BassBoost(Integer.MAX_VALUE, player.getAudioSessionId());
                bassBoost.setEnabled(true);
            }
        } catch (RuntimeException ex) {
        }

        try {
            if (virtualizer == null && player != null) {
                // The virtualizer is created but left disabled.
                virtualizer = new Virtualizer(Integer.MAX_VALUE, player.getAudioSessionId());
            }
        } catch (RuntimeException ex) {
        }

        try {
            if (loudnessEnhancer == null && player != null) {
                loudnessEnhancer = new LoudnessEnhancer(player.getAudioSessionId());
                loudnessEnhancer.setEnabled(true);
            }
        } catch (RuntimeException ex) {
        }
    }

    /**
     * Pauses only audio that is playing and records that this pause came from focus loss.
     */
    public final void pauseForFocusLoss() {
        if (isPlaying()) {
            resumeAfterFocus = true;
            pause();
        }
    }

    /**
     * Resumes only a pause made by pauseForFocusLoss; autoStart is false after that pause, so the
     * held source continues instead of being reloaded.
     */
    public final void resumeAfterFocusLoss() {
        if (resumeAfterFocus) {
            startPlayback();
            resumeAfterFocus = false;
        }
    }

    /**
     * Skips silently when no equalizer exists; a failure while toggling is printed, not thrown.
     */
    public final void setEqualizerEnabled(boolean isEnable) {
        try {
            if (equalizer != null) {
                equalizer.setEnabled(isEnable);
            }
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends progress to listeners and reschedules itself every 500 ms while playing; the loop ends
     * on the first run that finds playback stopped.
     */
    public final void startProgressUpdates() {
        int delay = 500;
        if (isPlaying()) {
            // Position over duration as a whole percentage: 30000 of 120000 gives 25.
            progress = (int) (((float) getCurrentPosition() / (float) getDuration()) * (float) 100);

            for (PlayerListener listener : listeners) {
                listener.progressChanged(progress, getCurrentPosition(), getDuration());
            }
            // The next run is posted on the main-looper handler, so listeners always get progress
            // on the main thread.
            handler.postDelayed(this::startProgressUpdates, delay);
        }
    }

    /**
     * The track id is used as a row id under MediaStore's external audio content URI, so only
     * tracks with a MediaStore audio id resolve to a playable source.
     */
    public final void prepareTrack() {
        if (currentTrack == null) {
            return;
        }

        //Set the data source for the current track
        Uri trackUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentTrack.getTrackId());

        if (player != null) {
            player.setDataSource(this, trackUri);
        }
    }

    /**
     * NO_REPLAY completion path: moves on when a next track exists; at the end, listeners get
     * onCompletion, the last track stays current and nothing restarts.
     */
    public final void playNextAfterCompletion() {
        MPTrack track = nextTrack();
        if (track != null) {
            currentTrack = track;
            autoStart = true;
            startPlayback();

        } else {
            //dispatch
            for (PlayerListener listener : listeners) {
                listener.onCompletion();
            }
            updateNotification();
        }
    }

    /**
     * REPLAY_ALL completion path: moves on, or wraps to index 0 after the last track so the list
     * loops.
     */
    public final void replayAllAfterCompletion() {
        MPTrack track = nextTrack();
        if (track != null) {
            currentTrack = track;
            autoStart = true;
            startPlayback();

        } else {
            if (playlist.size() > 0) {
                currentIndex = 0;
                currentTrack = playlist.get(currentIndex);
                autoStart = true;
                startPlayback();
            }
        }
    }

    /**
     * Calls startPlayback with whatever autoStart holds; it is false after any earlier
     * startPlayback or pause, in which case prepareTrack is skipped and the held source is played
     * again.
     */
    public final void replayOne() {
        startPlayback();
    }

    /**
     * Membership is by track id, not by object identity.
     */
    public final boolean containsTrack(MPTrack track) {
        for (MPTrack currTrack : playlist) {
            if (currTrack.getTrackId() == track.getTrackId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remove duplicate track
     *
     */
    public final void removeDuplicateTrack(int exceptPos, MPTrack track) {
        // Removes only the first entry other than exceptPos with the same id, so one call cleans
        // up the single copy left by an insert; further copies stay.
        int index = 0;
        int removePos = -1;
        for (MPTrack currTrack : playlist) {
            if (index != exceptPos && currTrack.getTrackId() == track.getTrackId()) {
                removePos = index;
                break;
            }
            index++;
        }
        if (removePos > -1) {
            playlist.remove(removePos);
        }
    }

    /**
     * Returns the first playlist track with that id, or null; shufflePlaylist uses it to map
     * stored ids back to objects.
     */
    public final MPTrack findTrackById(long id) {
        for (MPTrack track : playlist) {
            if (track.getTrackId() == id) {
                return track;
            }
        }
        return null;
    }

    /**
     * Merges the two stored id lists: ids from loadTrackIds that no longer appear in
     * loadSavedTrackIds are dropped, ids present only there are appended, and the surviving
     * entries keep their order. Example: [5,3,9] against [3,9,7] becomes [3,9,7].
     */
    public final void syncSavedTracks() {
        ArrayList<Long> currentTrackIds = PlaybackSettings.loadSavedTrackIds(this);
        ArrayList<Long> savedTrackIds = PlaybackSettings.loadTrackIds(this);

        List<Long> removedIds = new ArrayList<>();
        for (long currId : savedTrackIds) {
            if (!currentTrackIds.contains(currId)) {
                removedIds.add(currId);
            }
        }
        for (long id : removedIds) {
            // The long id is boxed to Long, so remove(Object) deletes the first equal element
            // instead of treating the value as an index.
            savedTrackIds.remove(id);
        }

        List<Long> addIds = new ArrayList<>();
        for (long currId : currentTrackIds) {
            if (!savedTrackIds.contains(currId)) {
                addIds.add(currId);
            }
        }
        if (addIds.size() > 0) {
            savedTrackIds.addAll(addIds);
        }

        //lưu lại
        PlaybackSettings.saveTrackIds(this, savedTrackIds);
    }

    /**
     * Rebuilds the whole notification on each call, with icons from PlayerConfig when set and
     * built-in drawables otherwise, then posts it with startForeground so the service stays in the
     * foreground. Each state change that calls this redraws every field.
     */
    public final void updateNotification() {
        PlayerConfig config = PlayerConfig.getInstance();

        // Both views inflate the same layout and receive identical values, so the compact and
        // expanded notification look the same.
        RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.mp_notification);
        RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.mp_notification);

        //overwrite if have bg set from external
        if (config != null && config.notificationBackground != 0) {
            expandedView.setImageViewResource(R.id.notBgImageView, config.notificationBackground);
            collapsedView.setImageViewResource(R.id.notBgImageView, config.notificationBackground);
        } else {
            expandedView.setImageViewResource(R.id.notBgImageView, R.drawable.mp_not_bg);
            collapsedView.setImageViewResource(R.id.notBgImageView, R.drawable.mp_not_bg);
        }

        //overwrite if have forward image set from external
        if (config != null && config.notificationForwardIcon != 0) {
            expandedView.setImageViewResource(R.id.notForwardImage, config.notificationForwardIcon);
            collapsedView.setImageViewResource(R.id.notForwardImage, config.notificationForwardIcon);
        } else {
            expandedView.setImageViewResource(R.id.notForwardImage, R.drawable.mp_ic_sp_forward_white);
            collapsedView.setImageViewResource(R.id.notForwardImage, R.drawable.mp_ic_sp_forward_white);
        }

        //overwrite if have backward image set from external
        if (config != null && config.notificationBackwardIcon != 0) {
            expandedView.setImageViewResource(R.id.notBackwardImage, config.notificationBackwardIcon);
            collapsedView.setImageViewResource(R.id.notBackwardImage, config.notificationBackwardIcon);
        } else {
            expandedView.setImageViewResource(R.id.notBackwardImage, R.drawable.mp_ic_sp_backward_white);
            collapsedView.setImageViewResource(R.id.notBackwardImage, R.drawable.mp_ic_sp_backward_white);
        }

        //overwrite if have volume down image set from external
        if (config != null && config.notificationVolumeDownIcon != 0) {
            expandedView.setImageViewResource(R.id.notVolumeDownImage, config.notificationVolumeDownIcon);
            collapsedView.setImageViewResource(R.id.notVolumeDownImage, config.notificationVolumeDownIcon);
        } else {
            expandedView.setImageViewResource(R.id.notVolumeDownImage, R.drawable.mp_ic_vol_down);
            collapsedView.setImageViewResource(R.id.notVolumeDownImage, R.drawable.mp_ic_vol_down);
        }

        //overwrite if have volume up image set from external
        if (config != null && config.notificationVolumeUpIcon != 0) {
            expandedView.setImageViewResource(R.id.notVolumeUpImage, config.notificationVolumeUpIcon);
            collapsedView.setImageViewResource(R.id.notVolumeUpImage, config.notificationVolumeUpIcon);
        } else {
            expandedView.setImageViewResource(R.id.notVolumeUpImage, R.drawable.mp_ic_vol_up);
            collapsedView.setImageViewResource(R.id.notVolumeUpImage, R.drawable.mp_ic_vol_up);
        }

        if (currentTrack != null) {
            expandedView.setTextViewText(R.id.notTitle, currentTrack.getTitle());
            collapsedView.setTextViewText(R.id.notTitle, currentTrack.getTitle());
            expandedView.setTextViewText(R.id.notArtist, currentTrack.getArtist());
            collapsedView.setTextViewText(R.id.notArtist, currentTrack.getArtist());

            if (isPlaying()) {
                //overwrite if have pause image set from external
                if (config != null && config.notificationPauseIcon != 0) {
                    expandedView.setImageViewResource(R.id.notPlayImage, config.notificationPauseIcon);
                    collapsedView.setImageViewResource(R.id.notPlayImage, config.notificationPauseIcon);
                } else {
                    expandedView.setImageViewResource(R.id.notPlayImage, R.drawable.mp_ic_sp_pause_white);
                    collapsedView.setImageViewResource(R.id.notPlayImage, R.drawable.mp_ic_sp_pause_white);
                }

            } else {
                //overwrite if have play image set from external
                if (config != null && config.notificationPlayIcon != 0) {
                    expandedView.setImageViewResource(R.id.notPlayImage, config.notificationPlayIcon);
                    collapsedView.setImageViewResource(R.id.notPlayImage, config.notificationPlayIcon);
                } else {
                    expandedView.setImageViewResource(R.id.notPlayImage, R.drawable.mp_ic_sp_play_white);
                    collapsedView.setImageViewResource(R.id.notPlayImage, R.drawable.mp_ic_sp_play_white);
                }
            }

        } else {
            expandedView.setTextViewText(R.id.notTitle, "");
            collapsedView.setTextViewText(R.id.notTitle, "");
            expandedView.setTextViewText(R.id.notArtist, "");
            collapsedView.setTextViewText(R.id.notArtist, "");

            expandedView.setImageViewResource(R.id.notPlayImage, R.drawable.mp_ic_sp_play_white);
            collapsedView.setImageViewResource(R.id.notPlayImage, R.drawable.mp_ic_sp_play_white);
        }
        // Volume text is capped at 100 and the part above 100 is shown as boost: 130 reads as
        // volume 100% and boost 30%.
        expandedView.setTextViewText(R.id.notVolumeTextView, getResources().getString(R.string.mp_volume) + " " + (volume >= 100 ? 100 : volume) + "%");
        collapsedView.setTextViewText(R.id.notVolumeTextView, getResources().getString(R.string.mp_volume) + " " + (volume >= 100 ? 100 : volume) + "%");
        expandedView.setTextViewText(R.id.notExtraBoostTextView, (volume <= 100 ? 0 : volume - 100) + "%"); //boost level
        collapsedView.setTextViewText(R.id.notExtraBoostTextView, (volume <= 100 ? 0 : volume - 100) + "%"); //boost level

        //button
        PendingIntent backwardIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 4, new Intent(MusicPlayerService.getBackwardAction(MusicPlayerService.this.getApplicationContext())), PendingIntent.FLAG_UPDATE_CURRENT);
        // Each control has its own request code and action, so FLAG_UPDATE_CURRENT refreshes only
        // that button's PendingIntent; the broadcasts land in controlReceiver.
        expandedView.setOnClickPendingIntent(R.id.notBackwardLayout, backwardIntent);
        collapsedView.setOnClickPendingIntent(R.id.notBackwardLayout, backwardIntent);

        PendingIntent playIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 5, new Intent(MusicPlayerService.getPlayAction(MusicPlayerService.this.getApplicationContext())), PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.notPlayLayout, playIntent);
        collapsedView.setOnClickPendingIntent(R.id.notPlayLayout, playIntent);

        PendingIntent forwardIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 6, new Intent(MusicPlayerService.getForwardAction(MusicPlayerService.this.getApplicationContext())), PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.notForwardLayout, forwardIntent);
        collapsedView.setOnClickPendingIntent(R.id.notForwardLayout, forwardIntent);

        PendingIntent extraBoostMinusIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 7, new Intent(MusicPlayerService.getExtraBoostMinusAction(MusicPlayerService.this.getApplicationContext())), PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.notExtraBoostMinusLayout, extraBoostMinusIntent);
        collapsedView.setOnClickPendingIntent(R.id.notExtraBoostMinusLayout, extraBoostMinusIntent);

        PendingIntent extraBoostPlusIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 8, new Intent(MusicPlayerService.getExtraBoostPlusAction(MusicPlayerService.this.getApplicationContext())), PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.notExtraBoostPlusLayout, extraBoostPlusIntent);
        collapsedView.setOnClickPendingIntent(R.id.notExtraBoostPlusLayout, extraBoostPlusIntent);

        PendingIntent closeIntent = PendingIntent.getBroadcast(MusicPlayerService.this, 81, new Intent(MusicPlayerService.getStopForegroundAction(MusicPlayerService.this.getApplicationContext())), PendingIntent.FLAG_UPDATE_CURRENT);
        expandedView.setOnClickPendingIntent(R.id.notCloseLayout, closeIntent);
        collapsedView.setOnClickPendingIntent(R.id.notCloseLayout, closeIntent);

        // A player activity set in PlayerConfig replaces MusicPlayerActivity as the target of the
        // title, artist, image and volume text taps.
        Class startActivityClass = MusicPlayerActivity.class;
        if (config != null && config.playerActivity != null) {
            startActivityClass = config.playerActivity;
        }

        Intent openActivityIntent = new Intent(MusicPlayerService.this, startActivityClass);
        openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openActivityPI = PendingIntent.getActivity(MusicPlayerService.this, 9, openActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        expandedView.setOnClickPendingIntent(R.id.notTrackImageLayout, openActivityPI);
        collapsedView.setOnClickPendingIntent(R.id.notTrackImageLayout, openActivityPI);

        expandedView.setOnClickPendingIntent(R.id.notTitle, openActivityPI);
        collapsedView.setOnClickPendingIntent(R.id.notTitle, openActivityPI);

        expandedView.setOnClickPendingIntent(R.id.notArtist, openActivityPI);
        collapsedView.setOnClickPendingIntent(R.id.notArtist, openActivityPI);

        //volume textview
        expandedView.setOnClickPendingIntent(R.id.notVolumeTitleTextView, openActivityPI);
        collapsedView.setOnClickPendingIntent(R.id.notVolumeTitleTextView, openActivityPI);

        expandedView.setOnClickPendingIntent(R.id.notVolumeTextView, openActivityPI);
        collapsedView.setOnClickPendingIntent(R.id.notVolumeTextView, openActivityPI);

        // The channel id here must equal the one created below, or on Android O and later the
        // notification has no channel to post to.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "adm_mp_not_mp_service");

        //overwrite small icon
        if (config != null && config.notificationSmallIcon != 0) {
            builder.setSmallIcon(config.notificationSmallIcon);
        } else {
            builder.setSmallIcon(R.drawable.mp_small_icon);
        }

        builder.setContentTitle(getString(R.string.mp_music_player));
        builder.setContentText(getString(R.string.mp_music_player));
        builder.setCustomContentView(expandedView);
        builder.setCustomBigContentView(collapsedView);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every call; creating one whose id already exists does not make
        // a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "adm_mp_not_mp_service";
            String channelName = "Channel human readable title";

            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.enableVibration(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Id 1 is reused on every call, so each update replaces the previous notification.
        startForeground(1, builder.build());
    }

    /**
     * Removes the notification with the foreground state, then stops the service; any bound client
     * keeps it alive until it unbinds.
     */
    public final void stopForegroundAndSelf() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Gives bound clients in the same process the service instance itself, so they call its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public MusicPlayerService getService() {
            return MusicPlayerService.this;
        }
    }
}
