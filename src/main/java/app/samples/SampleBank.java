/*
 * Turns a table of note slots into ten loaded sounds. configure first lets a subclass fill
 * noteFiles through fillFileNames. Then assignSamples copies ten of those slots, chosen relative
 * to octaveLevel, into sampleNames. loadSounds loads each name from SampleFiles.basePath into a
 * SoundPool and keeps the returned ids in soundIds, index for index. It therefore needs configure
 * to have run and SampleFiles.checkInstalled to have set basePath.
 */
package app.samples;

import android.content.Context;
import android.media.SoundPool;

import app.assets.SampleFiles;

public abstract class SampleBank
{

    public int[] soundIds;

    public String[] sampleNames;

    public String[] noteFiles;

    /**
     * Sizes are fixed at ten sounds and 36 note slots; any slot that is not filled stays null.
     */
    public SampleBank()
    {
        soundIds = new int[10];
        sampleNames = new String[10];
        noteFiles = new String[36];
    }

    /**
     * assignSamples reads noteFiles, so fillFileNames must run first or every copied name is null.
     */
    public void configure(int octaveLevel)
    {
        fillFileNames();
        assignSamples(octaveLevel);
    }

    /**
     * Reads offsets 0, 3, 5, 7 and 10 from octaveLevel, then the same five plus 12. With 0 it
     * reads slots 0 to 22, the ones the subclasses fill. With 1 it reads 1, 4, 6 … 23, which those
     * subclasses leave null. octaveLevel must be 0 to 13: 14 + 22 = 36 is past the last index, and
     * a negative value fails at once; both throw ArrayIndexOutOfBoundsException.
     */
    public void assignSamples(int octaveLevel)
    {
        int baseNote = octaveLevel;
        // 1
        sampleNames[0] = noteFiles[baseNote];
        // 2
        sampleNames[1] = noteFiles[baseNote + 3];
        // 3
        sampleNames[2] = noteFiles[baseNote + 5];
        // 4
        sampleNames[3] = noteFiles[baseNote + 7];
        // 5
        sampleNames[4] = noteFiles[baseNote + 10];
        // 6
        sampleNames[5] = noteFiles[baseNote + 12];
        // 7
        sampleNames[6] = noteFiles[baseNote + 15];
        // 8
        sampleNames[7] = noteFiles[baseNote + 17];
        // 9
        sampleNames[8] = noteFiles[baseNote + 19];
        // 10
        sampleNames[9] = noteFiles[baseNote + 22];
    }

    /**
     * Each id is the value SoundPool.load returns for basePath plus the name, at priority 1.
     * SoundPool loads asynchronously, so an id can exist before its sound is ready to play.
     */
    public void loadSounds(SoundPool sp, Context appContext, int priority)
    {
        soundIds[0] = sp.load(SampleFiles.basePath + sampleNames[0], 1);
        soundIds[1] = sp.load(SampleFiles.basePath + sampleNames[1], 1);
        soundIds[2] = sp.load(SampleFiles.basePath + sampleNames[2], 1);
        soundIds[3] = sp.load(SampleFiles.basePath + sampleNames[3], 1);
        soundIds[4] = sp.load(SampleFiles.basePath + sampleNames[4], 1);
        soundIds[5] = sp.load(SampleFiles.basePath + sampleNames[5], 1);
        soundIds[6] = sp.load(SampleFiles.basePath + sampleNames[6], 1);
        soundIds[7] = sp.load(SampleFiles.basePath + sampleNames[7], 1);
        soundIds[8] = sp.load(SampleFiles.basePath + sampleNames[8], 1);
        soundIds[9] = sp.load(SampleFiles.basePath + sampleNames[9], 1);
    }

    /**
     * The default leaves every slot null; subclasses override it to place file names.
     */
    public void fillFileNames()
    {
    };

}
