/*
 * Gives Robolectric's equalizer fixed defaults: five bands, a level range of -1500 to 1500
 * millibels, flat levels, preset 0 and three presets. A device's equalizer reports whatever its
 * audio effect engine provides instead. Any other parameter falls back to ShadowEqualizer.
 */
package stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

/**
 * Stand-in for the phone's equalizer effect, whose values Robolectric's own equalizer does not
 * report: five bands from 60 Hz to 14 kHz, levels from -15 to +15 dB starting flat, and three
 * presets. Levels and the preset the app sets are kept by Robolectric's effect.
 */
@Implements(Equalizer.class)
public class DeviceEqualizer extends ShadowEqualizer {

    private static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    private static final int[] CENTER_MILLIHERTZ = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int argument = key.limit() >= 8 ? key.getInt(4) : 0;
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return value(AudioEffect.shortToByteArray((short) CENTER_MILLIHERTZ.length));
            case Equalizer.PARAM_LEVEL_RANGE:
                return value(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
                        AudioEffect.shortToByteArray((short) 1500)));
            case Equalizer.PARAM_BAND_LEVEL:
            case Equalizer.PARAM_CURRENT_PRESET:
                return value(AudioEffect.shortToByteArray((short) 0));
            case Equalizer.PARAM_CENTER_FREQ:
                return value(AudioEffect.intToByteArray(CENTER_MILLIHERTZ[argument]));
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return value(AudioEffect.shortToByteArray((short) PRESETS.length));
            case Equalizer.PARAM_GET_PRESET_NAME:
                return value(Arrays.copyOf(PRESETS[argument].getBytes(StandardCharsets.ISO_8859_1), 32));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    private static Optional<ByteBuffer> value(byte[] bytes) {
        return Optional.of(ByteBuffer.wrap(bytes).asReadOnlyBuffer());
    }
}
