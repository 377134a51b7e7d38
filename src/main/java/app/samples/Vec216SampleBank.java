/*
 * Places ten vec216 files in note slots, from vec216_c3.wav at 0 to vec216_asharp4.wav at 22.
 * These are the slots assignSamples reads with octaveLevel 0.
 */
package app.samples;

public class Vec216SampleBank extends SampleBank
{

    @Override
    public void fillFileNames()
    {
        noteFiles[0]  = "vec216_c3.wav";
        noteFiles[3]  = "vec216_dsharp3.wav";
        noteFiles[5]  = "vec216_f3.wav";
        noteFiles[7]  = "vec216_g3.wav";
        noteFiles[10] = "vec216_asharp3.wav";
        noteFiles[12] = "vec216_c4.wav";
        noteFiles[15] = "vec216_dsharp4.wav";
        noteFiles[17] = "vec216_f4.wav";
        noteFiles[19] = "vec216_g4.wav";
        noteFiles[22] = "vec216_asharp4.wav";
    }

}
