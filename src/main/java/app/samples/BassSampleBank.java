/*
 * Places ten bass files in note slots, from bass_d1.wav at 0 to bass_c3.wav at 22. These are
 * exactly the slots assignSamples reads when octaveLevel is 0.
 */
package app.samples;

public class BassSampleBank extends SampleBank
{

    @Override
    public void fillFileNames()
    {
        noteFiles[0]  = "bass_d1.wav";
        noteFiles[3]  = "bass_f1.wav";
        noteFiles[5]  = "bass_g1.wav";
        noteFiles[7]  = "bass_a1.wav";
        noteFiles[10] = "bass_c2.wav";
        noteFiles[12] = "bass_d2.wav";
        noteFiles[15] = "bass_f2.wav";
        noteFiles[17] = "bass_g2.wav";
        noteFiles[19] = "bass_a2.wav";
        noteFiles[22] = "bass_c3.wav";
    }

}
