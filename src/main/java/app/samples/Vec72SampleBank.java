/*
 * Places ten vec72 files in note slots, from vec72_gsharp3.wav at 0 to vec72_fsharp5.wav at 22.
 * These match the slots assignSamples reads with octaveLevel 0.
 */
package app.samples;

public class Vec72SampleBank extends SampleBank
{

    @Override
    public void fillFileNames()
    {
        noteFiles[0]  = "vec72_gsharp3.wav";
        noteFiles[3]  = "vec72_b3.wav";
        noteFiles[5]  = "vec72_csharp4.wav";
        noteFiles[7]  = "vec72_dsharp4.wav";
        noteFiles[10] = "vec72_fsharp4.wav";
        noteFiles[12] = "vec72_gsharp4.wav";
        noteFiles[15] = "vec72_b4.wav";
        noteFiles[17] = "vec72_csharp5.wav";
        noteFiles[19] = "vec72_dsharp5.wav";
        noteFiles[22] = "vec72_fsharp5.wav";
    }

}
