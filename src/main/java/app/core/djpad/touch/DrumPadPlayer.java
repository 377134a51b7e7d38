/*
 * Plays sounds for the pad view. The constructor loads each bank's sounds and one bass-drum sample
 * into a single SoundPool, then registers itself as the view's touch listener. On a finger down,
 * the view maps the touch to a row and column, and the matching bank's sound plays. Turning the
 * bass drum on starts a loop on the main thread that plays the drum and posts itself again after
 * one beat at the current BPM.
 */
package app.core.djpad.touch;

import android.app.Application;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.bridetor.djapp.songsequencer.VelnoFenDrumPadView;

import app.assets.SampleFiles;
import app.samples.BassSampleBank;
import app.samples.DrumSampleBank;
import app.samples.SampleBank;
import app.samples.Vec216SampleBank;
import app.samples.Vec72SampleBank;

/**
 * Plays the DJ pad: a touched cell plays its sample (rows bass, drums, xylophone, strings; ten
 * sounds each), and while the bass drum is on it beats at the BPM.
 */
public class DrumPadPlayer implements View.OnTouchListener {

    /**
     * Indexed by pad row: the row number picks the bank, and the column picks a sound in it.
     */
    private final SampleBank[] banks = {new BassSampleBank(), new DrumSampleBank(), new Vec216SampleBank(), new Vec72SampleBank()};
    /**
     * At most eight sounds play at once.
     */
    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(8).build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VelnoFenDrumPadView view;
    private final int bassDrum;
    private int bpm = 128;
    private boolean bassDrumEnabled;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            soundPool.play(bassDrum, 1, 1, 1, 0, 1);
            // The delay is one beat: at 128 BPM, 60000 / 128 = 468 ms. A BPM of zero or less
            // counts as 1, which gives 60 s.
            handler.postDelayed(this, 60000L / Math.max(1, bpm));
        }
    };

    public DrumPadPlayer(Application application, VelnoFenDrumPadView view) {
        this.view = view;
        for (SampleBank bank : banks) {
            bank.configure(0);
            bank.loadSounds(soundPool, application, 1);
        }
        bassDrum = soundPool.load(SampleFiles.basePath + "bassdrum.wav", 1);
        view.setOnTouchListener(this);
    }

    /**
     * Plays the pressed cell and leaves the event to the view, which draws the press.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int row = view.rowAt(event.getY());
            int column = view.columnAt(event.getX());
            // Only cells inside the four rows and ten columns play. Only ACTION_DOWN triggers, so
            // sliding a finger does not play the sound again.
            if (row >= 0 && row < banks.length && column >= 0 && column < 10)
                soundPool.play(banks[row].soundIds[column], 1, 1, 1, 0, 1);
        }
        return false;
    }

    public boolean isBassDrumEnabled() {
        return bassDrumEnabled;
    }

    public void setBassDrumEnabled(boolean enabled) {
        bassDrumEnabled = enabled;
        // Removing the loop first keeps a second enable from starting a second loop.
        handler.removeCallbacks(beat);
        if (enabled)
            handler.post(beat);
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        // The running loop reads bpm on every beat, so the new tempo applies from the next delay.
        this.bpm = bpm;
    }
}
