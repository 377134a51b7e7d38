/*
 * Checks that PlaybackSettings stores the player's queue, index, volume, replay mode and shuffle
 * in the Robolectric application context and reads them back. Tracks come from track() with only
 * an id and a title, so only those fields are compared.
 */
package lib.base.player.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bridetor.musicplayer.models.MPTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.base.player.prefs.types.ReplayMode;

/** The player's stored queue, order, recent tracks and modes come back as they were saved. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSettingsTest
{

    private final Context context = RuntimeEnvironment.getApplication();

    private static MPTrack track(long id, String title)
    {
        final MPTrack track = new MPTrack();
        track.setTrackId(id);
        track.setTitle(title);
        return track;
    }

    @Test
    public void queueIndexProgressAndModesRoundTrip()
    {
        // An empty queue and NO_REPLAY are the values before anything is saved, since Robolectric
        // gives each test fresh storage.
        assertEquals(0, PlaybackSettings.loadTracks(context).size());
        assertEquals(ReplayMode.NO_REPLAY, PlaybackSettings.getReplayMode(context));

        PlaybackSettings.saveTracks(context, Arrays.asList(track(7, "Seven"), track(3, "Three")));
        PlaybackSettings.saveIndex(context, 1);
        PlaybackSettings.saveVolume(context, 37);
        PlaybackSettings.setReplayMode(context, ReplayMode.REPLAY_ONE);
        PlaybackSettings.setShuffle(context, true);

        final List<MPTrack> tracks = PlaybackSettings.loadTracks(context);
        assertEquals("Three", tracks.get(1).getTitle());
        // loadSavedTrackIds must return the ids in the order saveTracks received them, 7 then 3,
        // not sorted.
        assertEquals(Arrays.asList(7L, 3L), PlaybackSettings.loadSavedTrackIds(context));
        assertEquals(1, PlaybackSettings.loadIndex(context));
        assertEquals(37, PlaybackSettings.loadVolume(context));
        assertEquals(ReplayMode.REPLAY_ONE, PlaybackSettings.getReplayMode(context));
        assertEquals(true, PlaybackSettings.isShuffle(context));
    }

    @Test
    public void queueOrderIsKeptForShuffleOff()
    {
        PlaybackSettings.saveTrackQueue(context, Arrays.asList(track(5, "Five"), track(2, "Two"), track(9, "Nine")));
        // loadTrackIds must give back 5, 2, 9 exactly as saveTrackQueue received them, compared as
        // an ArrayList.
        assertEquals(new ArrayList<>(Arrays.asList(5L, 2L, 9L)), PlaybackSettings.loadTrackIds(context));
    }

}
