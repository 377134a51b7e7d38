/*
 * Keeps a float read once by init and derives a ratio and a whole-number unit from it.
 */
package app.assets;

import android.app.Application;

import app.waveform.decode.metadata.AudioMetadataReader;

public class ScaleHelper
{

    public static float scale;

    public static void init(Application application)
    {
        scale = AudioMetadataReader.getScale(AudioMetadataReader.read(application.getApplicationContext()));
    }

    public static void setDebug(boolean debug)
    {
    }

    /**
     * A base of 20 or less returns a fixed 25; scale 2 with base 30 gives 2 × 1.5 / 30 = 0.1.
     */
    public static float computeRatio(float base)
    {
        if (base > 20.0F)
        {
            return scale * 1.5F / base;
        }
        else
        {
            return 25F;
        }
    }

    /**
     * The cast truncates: scale 3 gives 4.5, returned as 4.
     */
    public static int getScaledUnit()
    {
        return (int)(1.5F * scale);
    }

}
