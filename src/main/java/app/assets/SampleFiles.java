/*
 * Checks that every bundled sample file is present in the app's private data directory and records
 * that directory in basePath. The sample banks prepend basePath to each file name when they load
 * sounds into a SoundPool, so checkInstalled must run before any bank loads; until then basePath
 * is null.
 */
package app.assets;

import android.content.Context;

import java.io.File;

public class SampleFiles
{

    /**
     * checkInstalled tests only the names listed here, so a name a bank loads but this list omits
     * is never checked.
     */
    public static final String[] sampleFiles = new String[] {
            "bass_a1.wav",
            "bass_a2.wav",
            "bass_c2.wav",
            "bass_c3.wav",
            "bass_d1.wav",
            "bass_d2.wav",
            "bass_f1.wav",
            "bass_f2.wav",
            "bass_g1.wav",
            "bass_g2.wav",
            "bassdrum.wav",
            "clap0.wav",
            "crash0.wav",
            "hat0.wav",
            "hat1.wav",
            "kick0.wav",
            "snare0.wav",
            "snare1.wav",
            "snare2.wav",
            "snare3.wav",
            "snare4.wav",
            "tincan.wav",
            "vec216_asharp3.wav",
            "vec216_asharp4.wav",
            "vec216_c3.wav",
            "vec216_c4.wav",
            "vec216_dsharp3.wav",
            "vec216_dsharp4.wav",
            "vec216_f3.wav",
            "vec216_f4.wav",
            "vec216_g3.wav",
            "vec216_g4.wav",
            "vec72_b3.wav",
            "vec72_b4.wav",
            "vec72_csharp4.wav",
            "vec72_csharp5.wav",
            "vec72_dsharp4.wav",
            "vec72_dsharp5.wav",
            "vec72_fsharp4.wav",
            "vec72_fsharp5.wav",
            "vec72_gsharp3.wav",
            "vec72_gsharp4.wav"
    };

    public static String basePath;

    /**
     * Returns false at the first missing name and does not report which files are absent. basePath
     * is set before the loop, even when the result is false.
     */
    public static boolean checkInstalled(Context context)
    {
        basePath = context.getApplicationInfo().dataDir + File.separator;
        for (int i = 0; i < sampleFiles.length; i++)
        {
            File file = new File(basePath + sampleFiles[i]);
            if (!file.exists())
            {
                return false;
            }
        }
        return true;
    }

}
