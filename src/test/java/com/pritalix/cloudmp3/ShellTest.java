/*
 * Launches MainActivity through the package's launcher intent on a tall window, then checks the
 * shell around the music player. It covers the mini player controls, the replay and shuffle
 * cycles, view intents, the drawer entries and what they start, Adjust events, and the gift, exit
 * and enjoy popups. setUp reloads the media library and keeps the MusicPlayerService instance the
 * activity binds to; tearDown destroys it. launch() keeps the activity controller for recreate,
 * and settle() moves main-looper time forward so delayed work shows up.
 */
package com.pritalix.cloudmp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.bridetor.djapp.VelnoFenActivity;
import com.bridetor.djapp.services.VelnoFenDownloadFilesService;
import com.bridetor.musicplayer.activities.MPMusicActivity;
import com.bridetor.musicplayer.fragments.MusicPlayerFragment;
import com.bridetor.musicplayer.models.MPTrack;
import com.bridetor.musicplayer.services.MusicPlayerService;
import com.google.android.material.navigation.NavigationView;
import com.pritalix.cloudmp3.activities.MainActivity;
import com.pritalix.cloudmp3.fragments.home.HomeFragment;
import com.pritalix.cloudmp3.fragments.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import app.billing.PurchaseState;
import app.core.permissions.PermissionRequester;
import app.media.store.MediaLibrary;
import lib.base.player.prefs.PlaybackSettings;
import lib.base.player.prefs.types.ReplayMode;
import stubs.Stubs;
import testing.Dialogs;
import testing.Idle;

/**
 * S1-S12: the launcher with its mini player, home tabs, drawer entries and popups.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ShellTest {

    private Application app;
    private MusicPlayerService service;
    private List<MPTrack> tracks;
    /**
     * Kept after launch so a test can recreate the same activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        Stubs.setUp();
        app = RuntimeEnvironment.getApplication();
        // Clearing the cache first makes getAllTracks read the library again rather than reuse a
        // list from an earlier test.
        MediaLibrary.clearCache(app);
        tracks = MediaLibrary.getAllTracks(app);
        service = Stubs.bindable(MusicPlayerService.class);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        Stubs.tearDown();
    }

    /**
     * Asserts that the launcher intent targets MainActivity. A given intent gets that component
     * copied onto it, so its action and data reach MainActivity. setup runs the full lifecycle,
     * and then 100 ms of main-looper time pass.
     */
    private MainActivity launch(Intent extra) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        if (extra != null)
            launcher = extra.setComponent(launcher.getComponent());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle(100);
        return controller.get();
    }

    private static void settle(long millis) {
        // idleFor advances the looper clock and runs every task due within that span, so work
        // posted with a delay up to millis runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void drawer(MainActivity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Calls the navigation listener directly instead of opening the drawer and tapping it.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(itemId));
        settle(100);
    }

    private static Fragment home(MainActivity activity) {
        // The shown page is the first child fragment of the primary navigation fragment.
        return activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getFragments().get(0);
    }

    /** The next start of the service among those the app asked the system for. */
    private Intent started(Class<?> type) {
        // Starts of other services are consumed and dropped, so each call eats the queue up to and
        // including the match; null means none is left.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(app).getNextStartedService();
        return intent;
    }

    /** A text of the bottom mini player. */
    private static String text(MainActivity activity, int id) {
        // The lookup is confined to mainBottom so views with the same id elsewhere are not
        // matched.
        return ((TextView) activity.findViewById(R.id.mainBottom).findViewById(id)).getText().toString();
    }


    @Test
    public void launcherOpensWithTitleHomePageAndBoundPlayer() {
        MainActivity activity = launch(null);
        assertEquals("Music Player", activity.getSupportActionBar().getTitle().toString());
        // Identity, not equality: the activity must hold the very service setUp got, which shows
        // the binding went through.
        assertTrue(activity.musicPlayerService == service);
        assertTrue(home(activity) instanceof HomeFragment);
        Idle.until(() -> home(activity).getChildFragmentManager().findFragmentById(R.id.homeContainer) instanceof MusicPlayerFragment);
        assertTrue(started(MusicPlayerService.class) != null);
    }

    @Test
    public void miniPlayerDrivesTheService() {
        // Tracks are queued before launch so the first play tap has something to play.
        service.addTracks(tracks);
        MainActivity activity = launch(null);
        // Traced sequence: play starts track 0, forward moves to track 1, backward returns to
        // track 0 and play again pauses.
        activity.findViewById(R.id.playLayout).performClick();
        Idle.until(() -> service.isPlaying());
        assertEquals(tracks.get(0).getTitle(), text(activity, R.id.maTitle));
        assertEquals(tracks.get(0).getArtist(), text(activity, R.id.maArtist));
        activity.findViewById(R.id.forwardLayout).performClick();
        Idle.until(() -> tracks.get(1).getTitle().equals(text(activity, R.id.maTitle)));
        assertEquals(tracks.get(1).getArtist(), text(activity, R.id.maArtist));
        activity.findViewById(R.id.backwardLayout).performClick();
        Idle.until(() -> tracks.get(0).getTitle().equals(text(activity, R.id.maTitle)));
        assertEquals(tracks.get(0).getArtist(), text(activity, R.id.maArtist));
        activity.findViewById(R.id.playLayout).performClick();
        assertFalse(service.isPlaying());

        // Replay cycles with each tap: REPLAY_ALL, then REPLAY_ONE, then back to NO_REPLAY.
        activity.findViewById(R.id.replayLayout).performClick();
        assertEquals(ReplayMode.REPLAY_ALL, PlaybackSettings.getReplayMode(activity));
        activity.findViewById(R.id.replayLayout).performClick();
        assertEquals(ReplayMode.REPLAY_ONE, PlaybackSettings.getReplayMode(activity));
        activity.findViewById(R.id.replayLayout).performClick();
        assertEquals(ReplayMode.NO_REPLAY, PlaybackSettings.getReplayMode(activity));
        activity.findViewById(R.id.shuffleLayout).performClick();
        assertTrue(PlaybackSettings.isShuffle(activity));
        activity.findViewById(R.id.shuffleLayout).performClick();
        assertFalse(PlaybackSettings.isShuffle(activity));
        // Turning shuffle on and off again must leave the playlist in library order.
        for (int i = 0; i < tracks.size(); i++)
            assertEquals(tracks.get(i).getTitle(), service.getPlaylist().get(i).getTitle());
    }

    @Test
    public void viewIntentPlaysTheAudioFile() {
        // The track id of "Storm" builds the content URI the view intent opens.
        MPTrack storm = MediaLibrary.searchTracks(app, "Storm").get(0);
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW,
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, storm.getTrackId())));
        Idle.until(() -> service.isPlaying());
        assertEquals("Storm", text(activity, R.id.maTitle));
    }

    @Test
    public void drawerOpensTheHomeTabsAndTheModules() throws Exception {
        MainActivity activity = launch(null);
        // Denying RECORD_AUDIO first makes the equalizer entry ask for the permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        drawer(activity, R.id.nav_tab_equalizer);
        // The entry starts two activities: the permission request first, then MPMusicActivity
        // opened on the EQUALIZER tab.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        Intent effects = shadowOf(activity).getNextStartedActivity();
        assertEquals(MPMusicActivity.class.getName(), effects.getComponent().getClassName());
        assertEquals("EQUALIZER", String.valueOf(effects.getSerializableExtra("music_tabs")));
        PermissionRequester.RequestActivity request = Robolectric.buildActivity(PermissionRequester.RequestActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(request).getNextStartedActivity(); // the system's permission dialog
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Result 0 is PackageManager.PERMISSION_GRANTED, so the request activity must show the
        // granted toast.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        assertEquals(activity.getString(R.string.visualizer_permission_granted), ShadowToast.getTextOfLatestToast());

        drawer(activity, R.id.nav_tab_dj_table);
        // The DJ entry starts the download service; Robolectric does not run it, so the test
        // creates and starts it by hand and waits until it opens VelnoFenActivity.
        Intent download = started(VelnoFenDownloadFilesService.class);
        Robolectric.buildService(VelnoFenDownloadFilesService.class, download).create().startCommand(0, 1);
        Idle.until(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && VelnoFenActivity.class.getName().equals(next.getComponent().getClassName());
        });

        drawer(activity, R.id.nav_radio);
        assertEquals("com.bridetor.radio.activity.RadioActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The activity started right after RadioActivity is dropped so the share chooser is read
        // next.
        shadowOf(activity).getNextStartedActivity();
        drawer(activity, R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_with), share.getStringExtra(Intent.EXTRA_TEXT));
        drawer(activity, R.id.nav_rate);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adjustStartsWithTheAppAndGetsItsEvents() throws Exception {
        MainActivity activity = launch(null);
        assertTrue(Adjust.isEnabled());
        // The handler is taken by reflection from the private activityHandler field of the default
        // Adjust instance.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        IActivityHandler adjust = (IActivityHandler) handler.get(Adjust.getDefaultInstance());
        Idle.until(() -> adjust.getActivityState() != null);
        int events = adjust.getActivityState().eventCount;
        drawer(activity, R.id.nav_rate);
        // Opening the rate entry must add exactly one event to the tracked count.
        Idle.until(() -> adjust.getActivityState().eventCount == events + 1);
    }

    @Test
    public void giftPopupAlternatesAndBackAsksBeforeExit() {
        MainActivity activity = launch(null);
        // Successive taps on the gift button show different texts: "more music" first, then "the
        // radio".
        activity.findViewById(R.id.giftButtonLayout).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("A gift for you: more music!", giftText(first));
        first.findViewById(R.id.giftOkText).performClick();
        assertFalse(first.isShowing());
        activity.findViewById(R.id.giftButtonLayout).performClick();
        assertEquals("A gift for you: the radio!", giftText(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImageView).performClick();

        // Back opens a confirmation dialog, and its positive button finishes the activity.
        activity.onBackPressed();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void premiumUsersSeeNoGiftPopup() throws Exception {
        // The static purchased flag is set by reflection and restored in finally so later tests
        // see a non-premium user.
        Field purchased = PurchaseState.class.getDeclaredField("purchased");
        purchased.setAccessible(true);
        purchased.set(null, true);
        try {
            launch(null).findViewById(R.id.giftButtonLayout).performClick();
            // Not only must no gift popup show; no dialog of any kind may have been shown.
            assertTrue(ShadowDialog.getLatestDialog() == null);
        } finally {
            purchased.set(null, false);
        }
    }

    private static String giftText(Dialog dialog) {
        // The gift message is the second child of the view group that holds the OK text.
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.findViewById(R.id.giftOkText).getParent();
        return ((TextView) root.getChildAt(1)).getText().toString();
    }

    @Test
    public void enjoyDialogShowsThreeSecondsAfterStart() {
        MainActivity activity = launch(null);
        // 3100 ms passes the three-second delay with 100 ms to spare.
        settle(3100);
        Fragment enjoy = activity.getSupportFragmentManager().findFragmentByTag("enjoy");
        assertTrue(enjoy instanceof DialogFragment);
        assertEquals("Welcome To App", ((TextView) enjoy.requireView().findViewById(com.bridetor.popupenjoy.R.id.title)).getText().toString());
        enjoy.requireView().findViewById(com.bridetor.popupenjoy.R.id.no).performClick();
        settle(100);
        // After "no", the enjoy fragment may be either removed or still attached but hidden, and
        // both count as dismissed.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("enjoy") == null
                || !((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("enjoy")).isVisible());
    }

    @Test
    public void enjoyDialogStaysUncancelableWhenTheScreenIsRecreated() {
        launch(null);
        settle(3100);
        // recreate destroys and rebuilds the activity with its saved fragments, so the enjoy
        // fragment found afterwards is the restored one and must still be uncancelable.
        controller.recreate();
        settle(100);
        Fragment enjoy = controller.get().getSupportFragmentManager().findFragmentByTag("enjoy");
        assertFalse(((DialogFragment) enjoy).isCancelable());
    }

    @Test
    public void drawerOpensTheBatteryScreenAndSettings() {
        MainActivity activity = launch(null);
        drawer(activity, R.id.nav_battery_optimizer);
        assertEquals("com.bridetor.after_battery.activity.BatteryOptimizeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        drawer(activity, R.id.nav_settings);
        // The settings entry replaces the home page inside the navigation host instead of starting
        // an activity.
        assertTrue(home(activity) instanceof SettingsFragment);
    }
}
