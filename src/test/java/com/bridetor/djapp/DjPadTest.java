/*
 * Drives the DJ pad screen end to end under Robolectric on a fixed 400x1000 dp screen. Each test
 * opens VelnoFenActivity, finds the VelnoFenDownloadFilesService it started and runs it, then
 * waits for the pad fragment that appears once the samples are in the app's data directory. Tests
 * then touch pad cells and check the sound pool, or drive the BPM, bass drum and recorder, or pick
 * MediaStore recordings in VelnoFenRecordingsActivity and feed its result back, or check the
 * waveform drawing. PlayerController is a shared singleton, so tests that close a pad check that
 * its listener left.
 */
package com.bridetor.djapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridetor.djapp.services.VelnoFenDownloadFilesService;
import com.bridetor.djapp.songsequencer.VelnoFenDrumPadView;
import com.bridetor.djapp.ui.home.VelnoFenFragment_1;
import com.bridetor.djapp.ui.home.VelnoFenFragment_2;
import com.bridetor.djapp.ui.home.VelnoFenFragment_3;
import com.bridetor.djapp.view.VelnoFenToggleImageButton;
import com.bridetor.djapp.view.VelnoFenVisualizerView_Hor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.assets.AppPrefs;
import app.waveform.player.PlayerController;
import app.waveform.player.PlayerListener;
import app.media.MediaUtils;
import app.assets.SampleFiles;
import app.assets.SampleSet;
import app.core.djpad.audio.engine.recorder.AudioRecorder;
import stubs.MediaStoreStub;
import stubs.Stubs;
import testing.Dialogs;
import testing.Idle;

/**
 * D1-D6: the DJ pad downloads its samples from the sample server, then its pads play them, the
 * bass drum beats at the BPM, the recorder records into Music/DJ_MUSIC, and a recording picked
 * from the recordings list loads on the pad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class DjPadTest {

    private Application app;
    /**
     * Set by openAfterDownload, so destroyPadLeavingThePlayer can destroy the last pad opened.
     */
    private ActivityController<VelnoFenActivity> pad;

    @Before
    public void setUp() {
        // Stubs.setUp runs before each test and Stubs.tearDown after it; without them the download
        // fails, which failedDownloadOffersARetry relies on.
        Stubs.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Stubs.tearDown();
    }

    /** Opens the DJ pad and runs the download service it starts, as the system would. */
    private VelnoFenActivity openAfterDownload() {
        return openAfterDownload(SampleSet.ONE);
    }

    /**
     * The SampleSet goes in as the "gui_type_name" extra and decides which pad fragment appears.
     */
    private VelnoFenActivity openAfterDownload(SampleSet gui) {
        Intent open = new Intent(app, VelnoFenActivity.class).putExtra("gui_type_name", gui);
        ActivityController<VelnoFenActivity> controller = Robolectric.buildActivity(VelnoFenActivity.class, open).setup();
        pad = controller;
        // The activity may start other services first, so the queue is read until the download
        // service's intent comes up.
        Intent started = shadowOf(app).getNextStartedService();
        while (!VelnoFenDownloadFilesService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is started by hand with flags 0 and start id 1, because Robolectric only
        // records started services and does not run them.
        Robolectric.buildService(VelnoFenDownloadFilesService.class, started).create().startCommand(0, 1);
        VelnoFenActivity activity = controller.get();
        // The fragment goes into root_container only after the download, so waiting for it also
        // waits for the samples.
        Idle.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.root_container) != null);
        // A further 100 ms of main-looper time runs delayed work before the test uses the views.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * The pad is treated as a grid of 10 columns by 4 rows, and each touch lands at a cell's
     * centre. For example, on a pad 1000 px wide, row 1 column 0 gives x = 0.5 * 1000 / 10 = 50
     * and y at 1.5 / 4, three eighths of the height.
     */
    private static void touch(VelnoFenDrumPadView pad, int row, int column) {
        float x = (column + 0.5f) * pad.getWidth() / 10f;
        float y = (row + 0.5f) * pad.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, at the same point, making a short tap.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void downloadedSamplesPlayFromThePadsWithTheBassDrumAndTheRecorder() {
        VelnoFenActivity activity = openAfterDownload();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof VelnoFenFragment_1);
        // Every listed sample must exist, non-empty, in the data directory after the download.
        for (String name : SampleFiles.sampleFiles) {
            assertTrue(name, new File(app.getApplicationInfo().dataDir, name).length() > 0);
        }

        VelnoFenDrumPadView pad = activity.findViewById(R.id.drumPadView);
        ShadowSoundPool sounds = shadowOf(soundPool(activity));
        touch(pad, 1, 0);
        assertTrue(sounds.wasPathPlayed(SampleFiles.basePath + "kick0.wav"));
        // Row 0 column 9 is the top-right cell.
        touch(pad, 0, 9);
        assertTrue(sounds.wasPathPlayed(SampleFiles.basePath + "bass_c3.wav"));

        TextView bpm = activity.findViewById(R.id.txtBpm);
        activity.findViewById(R.id.btnBpmInc).performClick();
        ShadowLooper.idleMainLooper();
        // One tap of the increment button is expected to show 129.
        assertEquals("129", bpm.getText().toString());
        activity.findViewById(R.id.layoutEnableBassDrum).performClick();
        assertTrue(AppPrefs.INSTANCE.isBassDrum());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // At 129 BPM the beats fall about 465 ms apart (60000 / 129), so one second of looper time
        // should hold at least two bass-drum plays.
        assertTrue(sounds.getPathPlaybacks(SampleFiles.basePath + "bassdrum.wav").size() >= 2);

        VelnoFenToggleImageButton rec = activity.findViewById(R.id.btnRec);
        // Recording is tried once with the permission denied. The denied result is handed to the
        // fragment directly, and the recorder must stay idle.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        rec.performClick();
        activity.getSupportFragmentManager().findFragmentById(R.id.root_container).onRequestPermissionsResult(0,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(AudioRecorder.getInstance().isRecording());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the same button checks itself and puts the MediaRecorder,
        // read by reflection, into recording; a second tap unchecks it.
        rec.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rec.getChecked());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        rec.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rec.getChecked());
    }

    @Test
    public void recordingPickedFromTheListPlaysOnThePad() throws Exception {
        VelnoFenActivity activity = openAfterDownload();
        // One recording is written through MediaStore before the list opens, so the list is
        // expected to show exactly one row.
        Uri recording = recording("20261217_120000.m4a");

        activity.findViewById(R.id.btnLoadTrack).performClick();
        // The load button starts the recordings list for a result, and the test builds that
        // activity from the same intent.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        VelnoFenRecordingsActivity list = Robolectric.buildActivity(VelnoFenRecordingsActivity.class, pick.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.audioRecyclerView);
        Idle.until(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).findViewById(R.id.btnMore).performClick();
        PopupMenu share = ShadowPopupMenu.getLatestPopupMenu();
        // Share starts a chooser whose wrapped intent carries the recording's content URI as
        // EXTRA_STREAM.
        shadowOf(share).getOnMenuItemClickListener().onMenuItemClick(share.getMenu().findItem(R.id.action_share));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(recording, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        rows.getChildAt(0).findViewById(R.id.btnMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Play finishes the list with a result, and receiveResult then feeds that result back to
        // the pad as the system would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_play));
        assertTrue(list.isFinishing());

        shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        TextView name = activity.findViewById(R.id.txtTrackName);
        Idle.until(() -> "20261217_120000.m4a".contentEquals(name.getText()));
        PlayerController player = PlayerController.getInstance();
        // Loading puts the file name in txtTrackName and starts the shared player; the first tap
        // on playImage then pauses it.
        Idle.until(player::isPlaying);
        activity.findViewById(R.id.playImage).performClick();
        assertFalse(player.isPlaying());
        final int[] stops = {0};
        PlayerListener counter = new PlayerListener() {
            public void onResume() {}
            public void onStart() {}
            public void onSeek(long value) {}
            public void onPause() {}
            public void onStop() { stops[0]++; }
            public void onProgress(long current, long max) {}
        };
        player.addListener(counter);
        activity.findViewById(R.id.playImage).performClick();
        // Invoking the completion listener after play must reach the listeners as exactly one
        // onStop.
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        assertEquals(1, stops[0]);
        // Removed so the shared player carries no listener from this test into the later steps.
        player.listeners.remove(counter);
        activity.findViewById(R.id.btnEqu).performClick();
        // Under Robolectric the equalizer button ends with this toast.
        assertEquals("No equalizer found", ShadowToast.getTextOfLatestToast());
        destroyPadLeavingThePlayer();
    }

    /** Closes the open pad: its fragment's listener leaves the shared player with its view. */
    private void destroyPadLeavingThePlayer() {
        // Runs only after openAfterDownload has set pad; destroying the activity must remove
        // exactly one listener from PlayerController.
        int listening = PlayerController.getInstance().listeners.size();
        pad.destroy();
        assertEquals(listening - 1, PlayerController.getInstance().listeners.size());
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp-xxhdpi")
    public void loudWaveformBarsStayInsideTheWave() {
        VelnoFenVisualizerView_Hor wave = openAfterDownload().findViewById(R.id.myWave);
        int[] levels = new int[300];
        for (int i = 0; i < levels.length; i++) levels[i] = i % 256;
        wave.setWaveform(levels);
        final List<RectF> bars = new ArrayList<>();
        // Drawing into a Canvas subclass records every drawRect call as a bar without rendering
        // it; onDraw is called directly.
        wave.onDraw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                bars.add(new RectF(left, top, right, bottom));
            }
        });
        // There must be one bar per level, and each bar must lie between 0 and the view's height.
        assertEquals(levels.length, bars.size());
        for (RectF bar : bars) {
            assertTrue(bar.toString(), bar.top >= 0 && bar.bottom <= wave.getHeight());
        }
    }

    @Test
    public void loadingAnotherRecordingReleasesThePreviousPlayer() throws Exception {
        VelnoFenActivity activity = openAfterDownload();
        recording("20261217_120000.m4a");
        recording("20261217_130000.m4a");
        // load waits for exactly two rows, so it is used only after two recordings exist.
        load(activity, 0);
        MediaPlayer first = PlayerController.getInstance().mediaPlayer;
        load(activity, 1);
        // END is the shadow state after release, so loading the second recording must release the
        // first player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    /** Picks the row of the recordings list to play on the pad. */
    private static void load(VelnoFenActivity activity, int row) {
        activity.findViewById(R.id.btnLoadTrack).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        VelnoFenRecordingsActivity list = Robolectric.buildActivity(VelnoFenRecordingsActivity.class, pick.intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.audioRecyclerView);
        Idle.until(() -> rows.getChildCount() == 2);
        rows.getChildAt(row).findViewById(R.id.btnMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_play));
        shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Idle.until(PlayerController.getInstance()::isPlaying);
    }

    /**
     * Row 0 is expected to hold the second recording made, so deleting it must remove that file
     * and keep the first one.
     */
    @Test
    public void recordingDeletedFromTheListLosesItsFile() throws Exception {
        VelnoFenActivity activity = openAfterDownload();
        recording("20261217_120000.m4a");
        recording("20261217_130000.m4a");
        activity.findViewById(R.id.btnLoadTrack).performClick();
        VelnoFenRecordingsActivity list = Robolectric.buildActivity(VelnoFenRecordingsActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.audioRecyclerView);
        Idle.until(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.btnMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete));
        // The confirm dialog is accepted, then MediaStoreStub.answerDeleteRequest answers the
        // list's delete request as approved.
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        MediaStoreStub.answerDeleteRequest(list, true);
        File folder = new File(Environment.getExternalStorageDirectory(), "Music/DJ_MUSIC");
        assertFalse(new File(folder, "20261217_130000.m4a").exists());
        assertTrue(new File(folder, "20261217_120000.m4a").exists());
    }

    /**
     * Creates a MediaStore entry with the given name under Music/DJ_MUSIC/ and copies
     * Music/storm.wav from external storage into it, so that file must exist there.
     */
    private Uri recording(String name) throws Exception {
        Uri uri = MediaUtils.Companion.saveToMediaStore(app, false, name, "Music/DJ_MUSIC/");
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Files.copy(new File(Environment.getExternalStorageDirectory(), "Music/storm.wav").toPath(), out);
        }
        return uri;
    }

    @Test
    public void otherGuiTypesPlayTheirPadsAndAMissingSampleIsFetchedAgain() {
        VelnoFenActivity two = openAfterDownload(SampleSet.TWO);
        assertTrue(two.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof VelnoFenFragment_2);
        // For SampleSet.TWO, row 2 column 0 is expected to play vec216_c3.wav.
        touch(two.findViewById(R.id.drumPadView), 2, 0);
        assertTrue(shadowOf(soundPool(two)).wasPathPlayed(SampleFiles.basePath + "vec216_c3.wav"));
        destroyPadLeavingThePlayer();

        // Deleting one sample before opening SampleSet.THREE checks that the next download fetches
        // it again.
        File hat = new File(app.getApplicationInfo().dataDir, "hat0.wav");
        assertTrue(hat.delete());
        VelnoFenActivity three = openAfterDownload(SampleSet.THREE);
        assertTrue(hat.length() > 0);
        assertTrue(three.getSupportFragmentManager().findFragmentById(R.id.root_container) instanceof VelnoFenFragment_3);
        touch(three.findViewById(R.id.drumPadView), 1, 1);
        assertTrue(shadowOf(soundPool(three)).wasPathPlayed(SampleFiles.basePath + "hat0.wav"));
        destroyPadLeavingThePlayer();
    }

    @Test
    public void failedDownloadOffersARetry() {
        // Tearing the stubs down before opening makes the download fail, so the retry button
        // shows, an error toast appears and no pad fragment is added.
        Stubs.tearDown();
        // The activity is opened without the gui extra.
        ActivityController<VelnoFenActivity> controller = Robolectric.buildActivity(VelnoFenActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        while (!VelnoFenDownloadFilesService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(VelnoFenDownloadFilesService.class, started).create().startCommand(0, 1);
        View retry = controller.get().findViewById(R.id.downloadButton);
        Idle.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("An error occurred while downloading the samples", ShadowToast.getTextOfLatestToast());
        assertEquals(null, controller.get().getSupportFragmentManager().findFragmentById(R.id.root_container));
    }

    /** The pad's sound pool, which the app keeps to itself. */
    private static SoundPool soundPool(VelnoFenActivity activity) {
        // Reaches the fragment's drumPadPlayer field, then that object's soundPool field, both by
        // name.
        Object fragment = activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
        return (SoundPool) field(field(fragment, "drumPadPlayer"), "soundPool");
    }

    private static MediaRecorder recorder() {
        return (MediaRecorder) field(AudioRecorder.getInstance(), "recorder");
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, so a field declared in a
            // superclass is not found.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
