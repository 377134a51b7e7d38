/*
 * The player service is bound directly, with the library's four tracks queued in setUp. Each test
 * drives it through its public calls, its notification views, broadcasts and the MediaPlayer
 * listeners fired through the shadow. Most steps run the main looper before asserting, because
 * track changes and broadcast handling are posted there. The tests cover playback state, replay
 * modes, volume boost limits, shuffle, queue removal and restoring the saved state into a new
 * service.
 */
package com.bridetor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridetor.musicplayer.models.MPTrack;
import com.bridetor.musicplayer.services.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.media.store.MediaLibrary;
import app.media.store.PlayerManager;
import lib.base.player.prefs.PlaybackSettings;
import lib.base.player.prefs.types.ReplayMode;
import stubs.Stubs;

/**
 * M1: the player service plays the library's tracks, answers its notification and keeps its queue.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private Application app;
    private MusicPlayerService service;
    private List<MPTrack> tracks;

    @Before
    public void setUp() {
        Stubs.setUp();
        app = RuntimeEnvironment.getApplication();
        MediaLibrary.clearCache(app);
        tracks = MediaLibrary.getAllTracks(app);
        service = Stubs.bindable(MusicPlayerService.class);
        // Every test starts with the four library tracks queued in library order.
        service.addTracks(tracks);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        Stubs.tearDown();
    }

    private String title() {
        // Idles first so a pending track change is applied before the title is read.
        ShadowLooper.idleMainLooper();
        return service.getCurrentTrack().getTitle();
    }

    /** The foreground notification as the system shows it. */
    private View notification() {
        // Inflates the last foreground notification's RemoteViews into a FrameLayout so its views
        // can be clicked; it is called again after each action because the notification is posted
        // again.
        return shadowOf(service).getLastForegroundNotification().contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void playsTheQueueAndAnswersItsNotification() throws Exception {
        assertEquals(4, tracks.size());
        service.playCurrent();
        assertEquals(tracks.get(0).getTitle(), title());
        assertTrue(service.isPlaying());
        service.pause();
        assertFalse(service.isPlaying());
        service.startPlayback();
        assertTrue(service.isPlaying());
        service.seekTo(1000);
        ShadowLooper.idleMainLooper();
        assertEquals(1000, service.getCurrentPosition());
        service.playNext();
        assertEquals(tracks.get(1).getTitle(), title());
        service.playPrevious();
        assertEquals(tracks.get(0).getTitle(), title());

        assertEquals(tracks.get(0).getTitle(), ((TextView) notification().findViewById(R.id.notTitle)).getText().toString());
        notification().findViewById(R.id.notForwardLayout).performClick();
        assertEquals(tracks.get(1).getTitle(), title());
        notification().findViewById(R.id.notPlayLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isPlaying());
        // The boost-plus button raises the volume from 100 to 101, which gives a target gain of
        // 40.
        notification().findViewById(R.id.notExtraBoostPlusLayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(101, service.getVolume());
        assertEquals(40, (int) service.loudnessEnhancer.getTargetGain());

        service.startPlayback();
        // Losing audio focus must pause playback.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());

        // A newly bound service must restore the saved queue of four with index 1, the track that
        // was current when the state was saved.
        service.savePlaybackState();
        MusicPlayerService restored = Stubs.bindable(MusicPlayerService.class);
        assertEquals(4, restored.getPlaylist().size());
        assertEquals(1, restored.getIndex());
        assertEquals(tracks.get(1).getTitle(), restored.getCurrentTrack().getTitle());
        restored.onDestroy();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (MPTrack track : service.getPlaylist()) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /** The player reaches the end of the track. */
    private void complete() {
        ShadowLooper.idleMainLooper();
        // Fires the completion listener of the shared player, as at the end of a track; idling
        // before and after lets the service handle it.
        shadowOf(PlayerManager.getInstance().mediaPlayer).invokeCompletionListener();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void replayModeDecidesWhatPlaysAfterTheLastTrack() {
        // Worked cases from the last index 3: REPLAY_ONE plays index 3 again, REPLAY_ALL wraps to
        // index 0, and NO_REPLAY stays on index 3 with playback stopped.
        PlaybackSettings.setReplayMode(app, ReplayMode.REPLAY_ONE);
        service.playAt(3);
        complete();
        assertEquals(tracks.get(3).getTitle(), title());
        assertTrue(service.isPlaying());

        PlaybackSettings.setReplayMode(app, ReplayMode.REPLAY_ALL);
        complete();
        assertEquals(tracks.get(0).getTitle(), title());
        assertTrue(service.isPlaying());

        PlaybackSettings.setReplayMode(app, ReplayMode.NO_REPLAY);
        service.playAt(3);
        complete();
        assertEquals(tracks.get(3).getTitle(), title());
        assertFalse(service.isPlaying());
    }

    @Test
    public void anErrorWhilePreparingEndsPlaying() {
        service.playCurrent();
        // A server-died error reported while the track is preparing must leave the service not
        // playing.
        shadowOf(PlayerManager.getInstance().mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertFalse(service.isPlaying());
    }

    @Test
    public void boostStaysWithin100And200() {
        service.playCurrent();
        // At the 200 limit a boost-plus broadcast keeps 200 with gain 4000; at the 100 limit
        // boost-minus keeps 100 with gain 0.
        service.setVolumeLevel(200);
        app.sendBroadcast(new Intent(MusicPlayerService.getExtraBoostPlusAction(app)));
        ShadowLooper.idleMainLooper();
        assertEquals(200, service.getVolume());
        assertEquals(4000, (int) service.loudnessEnhancer.getTargetGain());
        service.setVolumeLevel(100);
        app.sendBroadcast(new Intent(MusicPlayerService.getExtraBoostMinusAction(app)));
        ShadowLooper.idleMainLooper();
        assertEquals(100, service.getVolume());
        assertEquals(0, (int) service.loudnessEnhancer.getTargetGain());
    }

    @Test
    public void shuffleOffRestoresTheSavedOrder() {
        // The saved state holds three tracks, but the order captured for comparison is the
        // four-track queue after re-adding; turning shuffle off must give back those four in that
        // order, while shuffling must keep the same set of titles.
        service.removeTrack(tracks.get(3));
        service.savePlaybackState();
        service.addTrack(tracks.get(3));
        List<String> order = titles();
        service.shufflePlaylist(true);
        assertEquals(new HashSet<>(order), new HashSet<>(titles()));
        service.shufflePlaylist(false);
        assertEquals(order, titles());
    }

    @Test
    public void removingThePlayingTrackPlaysTheNextOne() {
        // Removing the playing track at index 1 must report true and move playback to the track
        // that followed it, leaving three tracks queued.
        service.playAt(1);
        ShadowLooper.idleMainLooper();
        assertTrue(service.removeTrack(tracks.get(1)));
        assertEquals(tracks.get(2).getTitle(), title());
        assertTrue(service.isPlaying());
        assertEquals(3, service.getPlaylist().size());
    }
}
