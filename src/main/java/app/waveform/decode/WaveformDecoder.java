/*
 * Decodes the first audio track of a file or content URI to 16-bit PCM with MediaCodec, then
 * reduces it to one amplitude value per bar for drawing a waveform. create picks the source by API
 * level and calls load. From Android Q on it uses a URI; before that it uses a file path with a
 * supported extension. load fills the public fields in one pass: format values, the decoded PCM in
 * pcmBuffer, a little-endian short view of it, and waveform. Bar width comes from unitsPerSecond,
 * which load replaces with a duration-based value from ScaleHelper, so getSamplesPerBar only means
 * something after load.
 */
package app.waveform.decode;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.assets.ScaleHelper;
import com.bridetor.djapp.model.VelnoFenAudioModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;

public class WaveformDecoder {

    /**
     * Matched against the last dot-separated part of the lower-cased file name, and only on the
     * pre-Q path in create.
     */
    public static final String[] SUPPORTED_EXTENSIONS = new String[]{"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};

    /**
     * Number of bars in waveform, rounded up so a partial last bar still gets a value.
     */
    public int barCount;
    /**
     * Little-endian short view over pcmBuffer, made after decoding; each value is one sample of
     * one channel, with channels interleaved.
     */
    public ShortBuffer shortBuffer;
    /**
     * Bars per second of audio; 25 only holds until load overwrites it.
     */
    public float unitsPerSecond = 25f;
    /**
     * Holds all decoded PCM bytes; when a codec output chunk does not fit, it is grown by copying
     * into a larger buffer.
     */
    public ByteBuffer pcmBuffer;
    /**
     * Frames decoded, that is PCM bytes divided by 2 bytes times channelCount.
     */
    public int sampleCount;
    public int channelCount;
    public long durationUs;
    public int sampleRate;
    public File file = null;
    /**
     * Byte length of the source file, set only on the file path; used to predict how large
     * pcmBuffer must grow.
     */
    public int fileSize;
    public int[] waveform;
    /**
     * Set when pcmBuffer could not be enlarged; waveform then holds zeros instead of measured
     * bars.
     */
    public boolean truncated = false;

    /**
     * Before Q, a missing file throws FileNotFoundException, and a name with no extension or an
     * unsupported one returns null. For example "mix.FLAC" lowercases to "flac" and is rejected,
     * while "Song.MP3" passes as "mp3". From Q on, the model's URI is used with no extension
     * check.
     */
    public static WaveformDecoder create(Context context, VelnoFenAudioModel model) throws IOException, OutOfMemoryError, IllegalStateException {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WaveformDecoder audioFileReader = new WaveformDecoder();
            audioFileReader.load(context, null, model.getUri());
            return (audioFileReader);
        } else {
            File file = new File(model.getPath());
            if (!file.exists()) {
                throw new FileNotFoundException(model.getPath());
            }

            String[] extensionStrings = file.getName().toLowerCase().split("\\.");
            if (extensionStrings.length < 2) {
                return null;
            }

            List<String> extensions = Arrays.asList(SUPPORTED_EXTENSIONS);
            if (!extensions.contains(extensionStrings[extensionStrings.length - 1])) {
                return null;
            }

            WaveformDecoder audioFileReader = new WaveformDecoder();
            audioFileReader.load(context, file, null);

            return (audioFileReader);
        }

    }

    public int getSamplesPerBar() {
        return (computeSamplesPerBar());
    }

    /**
     * Example: 44100 Hz at 25 bars per second gives 1764 frames per bar; the cast truncates, so
     * 48000 Hz at 7 gives 6857.
     */
    public final int computeSamplesPerBar() {
        return (int) ((float) sampleRate / unitsPerSecond);
    }

    /**
     * On Q a null uri returns at once and leaves every field at its default, so waveform stays
     * null; before Q only the file argument is read.
     */
    public final void load(final Context context, final File file, Uri uri) throws IOException, OutOfMemoryError, IllegalStateException {

        MediaExtractor mediaExtractor = new MediaExtractor();
        MediaFormat mediaFormat = null;
        MediaCodec mediaCodec;
        ByteBuffer[] codecInputBuffers;
        ByteBuffer[] codecOutputBuffers;
        MediaCodec.BufferInfo outBuffferInfo;

        int numInputBytes = 0;
        int outputBufferSize = 0;
        byte[] outputBytes = null;
        int expectedNumSamples;
        boolean isFirstFrame = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            if (uri == null) {
                return;
            }

            ContentResolver resolver = context.getContentResolver();
            ParcelFileDescriptor mParcelFileDescriptor = resolver.openFileDescriptor(uri, "r");
            mediaExtractor.setDataSource(mParcelFileDescriptor.getFileDescriptor());
            // The extractor keeps its own copy of the descriptor.
            mParcelFileDescriptor.close();
        } else {
            this.file = file;
            fileSize = (int) (file.length());
            mediaExtractor.setDataSource(this.file.getPath());
        }

        int numTracks = mediaExtractor.getTrackCount();
        int trackIndex;
        // Selects the first track whose MIME type starts with audio/, skipping tracks with no
        // format or no MIME; after the loop mediaFormat is the selected track's format.
        for (trackIndex = 0; trackIndex < numTracks; trackIndex++) {
            mediaFormat = mediaExtractor.getTrackFormat(trackIndex);
            if (mediaFormat != null) {
                if (mediaFormat.getString(MediaFormat.KEY_MIME) != null) {
                    if (!mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                        continue;
                    }
                    mediaExtractor.selectTrack(trackIndex);
                    break;
                }
            }
        }

        // The loop only runs to numTracks when no audio track was selected.
        if (trackIndex == numTracks) {
            mediaExtractor.release();
            throw new IOException("No audio track found in " + (this.file != null ? this.file.toString() : uri));
        }

        channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        expectedNumSamples = 0;

        try {
            // Expected frame count from the duration, rounded to nearest: 3,000,000 us at 44100 Hz
            // gives 3.0 * 44100 + 0.5, so 132300. If the format has no duration, getLong throws,
            // this stays 0 and durationUs keeps its earlier value.
            expectedNumSamples = (int) (((float) (mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000000.f) * sampleRate) + 0.5f);
            durationUs = ((long) (mediaFormat.getLong(MediaFormat.KEY_DURATION)));
        } catch (Exception ignored) {
        }

        // Replaces the default bar rate with one derived from the duration in seconds, which
        // changes getSamplesPerBar for the bar loop below.
        unitsPerSecond = ScaleHelper.computeRatio(durationUs / 1000000.f);

        mediaCodec = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        mediaCodec.configure(mediaFormat, null, null, 0);
        mediaCodec.start();
        codecInputBuffers = mediaCodec.getInputBuffers();
        codecOutputBuffers = mediaCodec.getOutputBuffers();

        outBuffferInfo = new MediaCodec.BufferInfo();

        try {
            pcmBuffer = ByteBuffer.allocate(1 << 20);
        } catch (final IllegalArgumentException e1) {
            pcmBuffer = ByteBuffer.allocate(1 << 10);
        }

        boolean doneSubmittingInput = false;
        // Feeds and drains the codec in one loop, waiting at most 100 microseconds for each buffer
        // so input and output interleave.
        while (true) {

            int inputBufferIndex = mediaCodec.dequeueInputBuffer(100);
            if (!doneSubmittingInput && inputBufferIndex >= 0) {

                int size = mediaExtractor.readSampleData(codecInputBuffers[inputBufferIndex], 0);
                // a 2-byte first AAC sample is skipped without being queued
                if (isFirstFrame && mediaFormat.getString(MediaFormat.KEY_MIME).equals(MediaFormat.MIMETYPE_AUDIO_AAC) && size == 2) {
                    mediaExtractor.advance();
                    // Still counted, so the decoded-to-compressed ratio used for growth includes
                    // these bytes.
                    numInputBytes += size;
                } else if (size < 0) {
                    // The extractor has no more samples: end of stream is signalled once and
                    // feeding stops, while output is drained until the codec echoes the flag.
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    doneSubmittingInput = true;
                } else {
                    mediaCodec.queueInputBuffer(inputBufferIndex, 0, size, mediaExtractor.getSampleTime(), 0);
                    mediaExtractor.advance();
                    numInputBytes += size;
                }

                isFirstFrame = false;
            }

            int outputBufferIndex = mediaCodec.dequeueOutputBuffer(outBuffferInfo, 100);
            if (outputBufferIndex >= 0) {

                if (outBuffferInfo.size > 0) {

                    // The scratch array is reused and only replaced by a larger chunk.
                    if (outputBufferSize < outBuffferInfo.size) {
                        outputBufferSize = outBuffferInfo.size;
                        outputBytes = new byte[outputBufferSize];
                    }

                    codecOutputBuffers[outputBufferIndex].get(outputBytes, 0, outBuffferInfo.size);
                    codecOutputBuffers[outputBufferIndex].clear();

                    if (pcmBuffer.remaining() < outBuffferInfo.size) {

                        int position = pcmBuffer.position();
                        // Predicts the final size by scaling the decoded bytes by file size over
                        // compressed bytes read, plus 20%, with at least the chunk plus 5 MiB of
                        // headroom. Example: 4 MiB decoded from 1 MiB of a 2 MiB file gives 4 × 2
                        // × 1.2 = 9.6 MiB, already more than 5 MiB ahead. On Q fileSize stays 0,
                        // so the estimate is 0 and the headroom rule sets the size.
                        int newSize = (int) ((position * (1.0 * fileSize / numInputBytes)) * 1.2);

                        if (newSize - position < outBuffferInfo.size + 5 * (1 << 20)) {
                            newSize = (position + outBuffferInfo.size + 5 * (1 << 20));
                        }

                        ByteBuffer newDecodedBytes = null;

                        // Retries the allocation up to ten times, catching OutOfMemoryError each
                        // time.
                        int tries = 10;
                        while (tries > 0) {
                            try {
                                newDecodedBytes = ByteBuffer.allocate(newSize);
                                break;
                            } catch (final OutOfMemoryError oome) {
                                --tries;
                            }
                        }

                        // This break leaves the outer decode loop and keeps the PCM decoded so
                        // far; waveform becomes a zero-filled array of ScaleHelper's unit size.
                        if (tries == 0) {
                            waveform = new int[ScaleHelper.getScaledUnit()];
                            truncated = true;
                            break;
                        }

                        // After the rewind, put copies the whole old buffer, and the write
                        // position is then set back to where the decoded data ended.
                        pcmBuffer.rewind();

                        if (newDecodedBytes != null) {
                            newDecodedBytes.put(pcmBuffer);
                        }

                        pcmBuffer = newDecodedBytes;
                        pcmBuffer.position(position);

                    }

                    pcmBuffer.put(outputBytes, 0, outBuffferInfo.size);
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                }

            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // With the buffer-array API, the output array must be fetched again when the codec
                // reports a change.
                codecOutputBuffers = mediaCodec.getOutputBuffers();
            }

            // Stops once the codec marks its last output.
            if ((outBuffferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                break;
            }

            // Decoding ends once the expected frame count is reached, even if end of stream has
            // not been signalled. Without a duration there is no such count.
            if (expectedNumSamples > 0 && pcmBuffer.position() / (channelCount * 2) >= expectedNumSamples) {
                break;
            }

        }

        // Two bytes per sample per channel, so a stereo buffer filled to 4000 bytes holds 1000
        // frames.
        sampleCount = pcmBuffer.position() / (channelCount * 2);
        pcmBuffer.rewind();
        // The order is set before asShortBuffer because the view takes the byte order at the
        // moment it is made.
        pcmBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The view reaches the buffer's limit, which is its full capacity, so reads past the
        // decoded bytes return zeros from the unfilled tail.
        shortBuffer = pcmBuffer.asShortBuffer();

        mediaExtractor.release();
        mediaCodec.stop();
        mediaCodec.release();

        if (!truncated) {
            // Rounded up: 132301 frames at 1764 per bar is 75 full bars plus one frame, so 76.
            barCount = sampleCount / getSamplesPerBar();
            if (sampleCount % getSamplesPerBar() != 0) {
                barCount++;
            }

            waveform = new int[barCount];

            for (int i = 0; i < barCount; i++) {
                // Tracks the largest per-frame amplitude within this bar.
                int tempMaxAmplitude = -1;

                for (int j = 0; j < getSamplesPerBar(); j++) {

                    int samplePeak = 0;
                    for (int k = 0; k < channelCount; k++) {
                        if (shortBuffer.remaining() > 0) {
                            // The absolute values of each channel's sample are averaged into one
                            // frame amplitude; once the view is exhausted, the frame counts as 0.
                            samplePeak += Math.abs(shortBuffer.get());
                        }
                    }

                    samplePeak /= channelCount;
                    if (tempMaxAmplitude < samplePeak) {
                        tempMaxAmplitude = samplePeak;
                    }
                }

                // The square root compresses the range: a full-scale peak of 32768 becomes 181 and
                // 100 becomes 10.
                waveform[i] = (int) Math.sqrt(tempMaxAmplitude);
            }

            // Rewound so callers can read the PCM from the start.
            shortBuffer.rewind();
        }
    }

    public int[] getWaveform() {
        return (waveform);

    }

}
