/*
 * Loads ten fixed drum files into soundIds slots 0 to 9 and does not read sampleNames. Because
 * fillFileNames keeps its empty default, configure on this bank would only copy nulls into
 * sampleNames, and this loadSounds never reads them.
 */
package app.samples;

import android.content.Context;
import android.media.SoundPool;

import app.assets.SampleFiles;

public class DrumSampleBank extends SampleBank
{

    /**
     * Slot order fixes which id each index plays: index 0 is kick0.wav, index 9 is clap0.wav.
     */
    @Override
    public void loadSounds(SoundPool sp, Context appContext, int priority)
    {
        soundIds[0] = sp.load(SampleFiles.basePath + "kick0.wav", 1);
        soundIds[1] = sp.load(SampleFiles.basePath + "hat0.wav", 1);
        soundIds[2] = sp.load(SampleFiles.basePath + "hat1.wav", 1);
        soundIds[3] = sp.load(SampleFiles.basePath + "snare0.wav", 1);
        soundIds[4] = sp.load(SampleFiles.basePath + "snare1.wav", 1);
        soundIds[5] = sp.load(SampleFiles.basePath + "snare2.wav", 1);
        soundIds[6] = sp.load(SampleFiles.basePath + "snare3.wav", 1);
        soundIds[7] = sp.load(SampleFiles.basePath + "snare4.wav", 1);
        soundIds[8] = sp.load(SampleFiles.basePath + "tincan.wav", 1);
        soundIds[9] = sp.load(SampleFiles.basePath + "clap0.wav", 1);
    }

}
