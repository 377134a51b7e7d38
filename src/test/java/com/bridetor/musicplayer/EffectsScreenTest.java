/*
 * Playback of the whole library is started, and then the effects screen is opened by clicking a
 * view on the player bar. The test captures the activity-for-result intent and builds
 * MPMusicActivity from it. Each test then works one page of that screen. It checks the service's
 * loudnessEnhancer and equalizer and the values kept in AppSettings, and name() fills in and
 * confirms the preset naming dialogs. The tall screen qualifier applies to every test in the
 * class.
 */
package com.bridetor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bridetor.musicplayer.activities.MPMusicActivity;
import com.bridetor.musicplayer.activities.MusicPlayerActivity;
import com.bridetor.musicplayer.models.MPPreset;
import com.bridetor.musicplayer.services.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.media.store.MediaLibrary;
import app.player.util.AppSettings;
import stubs.Stubs;
import testing.Idle;

/**
 * M7: the effects screen, opened from the player bar, drives the service's booster, equalizer and
 * bass boost, and what it stores comes back when the player connects again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class EffectsScreenTest {

    private MusicPlayerService service;
    private Activity player;

    @Before
    public void setUp() {
        Stubs.setUp();
        // Clearing the cache makes getAllTracks read the library afresh for this test rather than
        // reuse an earlier test's result.
        MediaLibrary.clearCache(RuntimeEnvironment.getApplication());
        service = Stubs.bindable(MusicPlayerService.class);
        service.addTracks(MediaLibrary.getAllTracks(RuntimeEnvironment.getApplication()));
        service.playCurrent();
        player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // setUp returns only once the service reports playing, so every test starts with a playing
        // service.
        Idle.until(() -> service.isPlaying());
    }

    @After
    public void tearDown() {
        service.onDestroy();
        Stubs.tearDown();
    }

    /**
     * The clicked bar view selects the page: the title and artist layout opens the volume frame
     * and the equalizer layout opens the equalizer frame, as the two tests check; idling runs work
     * posted during setup.
     */
    private MPMusicActivity open(int barViewId) {
        player.findViewById(barViewId).performClick();
        Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
        MPMusicActivity screen = Robolectric.buildActivity(MPMusicActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static void name(String name) {
        // The naming dialog's text field has no id known here, so its content view is searched;
        // the positive button is clicked and the looper idled so the save runs before the next
        // step.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        findEditText(content).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order, returning the first EditText found, or null when the tree
     * has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void volumePageBoostsTheServiceAndShowsTheLevel() {
        MPMusicActivity screen = open(R.id.maTitleArtistLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.maVolumeFrame).getVisibility());
        // Worked numbers: 160% gives a target gain of 2400, and 100% gives 0; with the service
        // test's 101% giving 40 and 200% giving 4000, all fit gain = (volume − 100) × 40.
        screen.findViewById(R.id.maVolume160Button).performClick();
        assertEquals(160, service.getVolume());
        assertEquals(2400, (int) service.loudnessEnhancer.getTargetGain());
        assertEquals("160%", ((TextView) screen.findViewById(R.id.maBoostText)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.volumeSeekbar)).setProgress(40);
        assertEquals(100, service.getVolume());
        assertEquals(0, (int) service.loudnessEnhancer.getTargetGain());
        screen.findViewById(R.id.maVolumeMaxButton).performClick();
        assertEquals(200, service.getVolume());
    }

    @Test
    public void equalizerPageAppliesPresetsBandsAndBassBoostAgainOnReconnect() {
        MPMusicActivity screen = open(R.id.maEqualizerLayout);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.maEqualizerFrame).getVisibility());
        Spinner presets = screen.findViewById(R.id.efPresetSpinner);
        assertTrue(presets.getCount() > 1);
        // Selecting spinner entry 1 must set equalizer preset 1; idling lets the selection
        // listener run.
        presets.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.equalizer.getCurrentPreset());

        SeekBar band = screen.findViewById(R.id.efSeekbar_1);
        // Dragging band 0's slider to its maximum must put that band at the top of the equalizer's
        // level range and switch the stored preset name to Custom.
        band.setProgress(band.getMax());
        short top = service.equalizer.getBandLevelRange()[1];
        assertEquals(top, service.equalizer.getBandLevel((short) 0));
        assertEquals("Custom", AppSettings.getPresetName(screen));

        // Create saves the current bands as "Loud" and edit renames it to "Party", so the stored
        // list becomes Custom followed by Party, with Party holding band 0 at the top level.
        screen.findViewById(R.id.maCreatePresetLayout).performClick();
        name("Loud");
        screen.findViewById(R.id.maEditPresetLayout).performClick();
        name("Party");
        List<MPPreset> saved = AppSettings.getPresets(screen);
        assertEquals(List.of("Custom", "Party"), List.of(saved.get(0).getPresetName(), saved.get(1).getPresetName()));
        assertEquals(top, (short) saved.get(1).getBandLevels().get(0));

        // Turning bass boost on and then setting the slider to 50 must store both the enabled flag
        // and strength 50.
        screen.findViewById(R.id.maBassBoostOnOffImage).performClick();
        ((SeekBar) screen.findViewById(R.id.maBassBoostView)).setProgress(50);
        assertTrue(AppSettings.isBassBoostEnabled(screen));
        assertEquals(50, AppSettings.getBassBoostStrength(screen));

        // Band 0 is pushed to the bottom of its range and a new player activity is set up; on
        // connecting it must apply the stored settings again, bringing band 0 back to the top.
        service.equalizer.setBandLevel((short) 0, service.equalizer.getBandLevelRange()[0]);
        Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(top, service.equalizer.getBandLevel((short) 0));

        // Deleting the selected preset leaves one stored preset, and the selected name falls back
        // to the spinner's first entry.
        screen.findViewById(R.id.maDeletePresetLayout).performClick();
        assertEquals(1, AppSettings.getPresets(screen).size());
        assertEquals(presets.getItemAtPosition(0), AppSettings.getPresetName(screen));
    }
}
