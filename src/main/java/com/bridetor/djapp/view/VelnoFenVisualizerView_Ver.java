/*
 * Draws the same waveform seek bar turned on its side. Time runs from top to bottom, bars grow
 * sideways around a centre line to the right of a 110-pixel label strip, and touches map the y
 * coordinate to a position. setWaveform stores the amplitudes and processWaveform turns them into
 * bar values once measured is set; onLayout handles data still pending after a measure pass.
 * onSizeChanged records the width and height that drawing, spacing and touch handling share.
 */
package com.bridetor.djapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.bridetor.djapp.R;

import app.waveform.decode.metadata.AudioMetadataReader;
import app.core.djpad.audio.util.TimeFormatter;

public class VelnoFenVisualizerView_Ver extends View {

    /**
     * Seek position as a percentage of the height; -1 puts the cursor above the view, so all bars
     * start unplayed.
     */
    public float touchProgress = -1F;
    public Paint textPaint;
    public final float textSize;
    /**
     * Vertical pixels per bar slot; it keeps its previous value when there are no bars.
     */
    public float barSpacing = 2;

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public OnProgressChangedListener onProgressChangedListener;
    public int width;
    public long duration = 0;
    public Paint unplayedPaint;
    public Paint playedPaint;
    public int height;
    /**
     * Values from processWaveform, scaled to half the measured height; onDraw rescales them to the
     * horizontal space.
     */
    public int[] bars = new int[0];
    public int[] waveform = new int[0];
    public int[] emptyWaveform = new int[0];
    public Paint cursorPaint;
    /**
     * onMeasure sets measured and reset clears it; dataReady is set only by processWaveform, so
     * onLayout processes the stored waveform once per measure pass.
     */
    public boolean measured = false;
    public boolean dataReady = false;

    public VelnoFenVisualizerView_Ver(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#FFFFFFFF"));
        textPaint.setStrokeWidth(AudioMetadataReader.dpToPx(1));
        Typeface _creator = ResourcesCompat.getFont(context, R.font.velnofen_montserrat_regular);
        textPaint.setTypeface(_creator);
        this.textSize = context.getResources().getDimension(R.dimen.adm_velnofen_text_small);
        textPaint.setTextSize(this.textSize);

        unplayedPaint = new Paint();
        unplayedPaint.setColor(Color.parseColor("#FF08DF33"));
        playedPaint = new Paint();
        playedPaint.setColor(Color.parseColor("#FF089CB3"));
        cursorPaint = new Paint();
        cursorPaint.setColor(Color.parseColor("#FFFF16"));

        cursorPaint.setStrokeWidth(4);
    }


    public final void processWaveform(int[] waveformEntries) {
        int len = waveformEntries.length;
        double maxValue = 1;
        for (int i = 0; i < len; i++) {
            if (waveformEntries[i] > maxValue) {
                maxValue = waveformEntries[i];
            }
        }

        // Only a maximum above 255 is scaled down, so values fit the 256-bin histogram.
        double scale = maxValue > 255 ? 255d / maxValue : 1;

        double noiseFloor;
        double ceiling;

        int[] histogram = new int[256];
        ceiling = 0;

        for (int i = 0; i < len; i++) {
            int scaledValue = (int) (waveformEntries[i] * scale);

            if (scaledValue < 0) {
                scaledValue = 0;
            }
            if (scaledValue > 0xff) {
                scaledValue = 0xff;
            }

            if (scaledValue > ceiling) {
                ceiling = scaledValue;
            }

            histogram[scaledValue]++;
        }

        // raise the noise floor past the quietest len / 20 samples
        int total = 0;
        noiseFloor = 0;
        // Example: 40 samples give a threshold of 2; with 1 sample in bin 0 and 3 in bin 1 the
        // floor stops at 2. Under 20 samples the floor stays 0.
        while (noiseFloor < 0xff) {
            if (total >= len / 20) {
                break;
            }
            total += histogram[(int) noiseFloor];
            noiseFloor++;
        }

        // lower the ceiling past the loudest len / 100 samples
        total = 0;
        // Example: 300 samples give a threshold of 3; the ceiling steps down until the bins passed
        // hold at least 3 samples, never going below 2.
        while (ceiling > 2) {
            if (total >= len / 100) {
                break;
            }
            total += histogram[(int) ceiling];
            ceiling--;
        }

        double someWaveform[] = new double[len];

        double extractionRange = (ceiling - noiseFloor);
        // Keeps the division defined when the floor meets or passes the ceiling.
        if (extractionRange <= 0) {
            extractionRange = 1;
        }
        for (int i = 0; i < len; i++) {

            double entry = waveformEntries[i] * scale;

            entry -= noiseFloor;

            entry /= extractionRange;

            if (entry < 0) {
                entry = 0;
            }
            if (entry > 1) {
                entry = 1;
            }

            // Squaring emphasises loud parts: a level of 0.5 becomes 0.25.
            someWaveform[i] = entry * entry;
        }

        // Bars are sized against half the measured height, which onDraw divides back out.
        int height = getMeasuredHeight();
        int targetHeight = height / 2;

        bars = new int[len];
        for (int i = 0; i < len; i++) {
            int scaledWaveform = (int) (someWaveform[i] * targetHeight);
            bars[i] = scaledWaveform;
        }
        updateBarSpacing();
        dataReady = true;
    }

    public void setWaveform(int[] waveformEntries) {
        if (waveformEntries != null) {
            waveform = waveformEntries;
            if (measured) {
                processWaveform(waveform);
            }
        } else {
            // A null argument keeps the stored waveform; if measured it clears the bars, otherwise
            // the next layout processes the stored array.
            if (measured) {
                processWaveform(new int[0]);
            }
        }
        requestLayout();
    }

    public void reset() {
        duration = 0;
        // Both fields share the empty array, and clearing measured defers processing of new data
        // to the next measure pass.
        bars = waveform = emptyWaveform;
        measured = false;
        dataReady = false;
        invalidate();
    }

    public final void updateBarSpacing() {
        if (bars == null || bars.length <= 0) {
            return;
        }
        // Spreads the bars over the full height: 800 px and 400 bars give 2 px per slot.
        barSpacing = (1f * height) / bars.length;
    }


    @Override
    public void onDraw(Canvas canvas) {

        // Centre of the area between x 110 and the right edge: a 400 px wide view gives 255.
        float mid = (width + 110) / 2;

        float pixelTouch = height * touchProgress / 100.f;

        float cursor = 0;

        for (int v : bars) {
            // Bars hold up to half the height in pixels; the loudest spans the area right of the
            // label strip.
            float strength = v * (width - 130) / (height / 2F);
            cursor += barSpacing;
            // A bar is played once its bottom edge is at or above the touch position.
            if (cursor > pixelTouch) {
                canvas.drawRect(mid - strength / 2, cursor - barSpacing / 2, mid + strength / 2, cursor, unplayedPaint);
            } else {
                canvas.drawRect(mid - strength / 2, cursor - barSpacing / 2, mid + strength / 2, cursor, playedPaint);
            }
        }

        int steps = 3;
        float stepPx = (height) / (1f * steps);

        // Labels run down the left strip; the first baseline sits at textSize so its glyphs stay
        // inside the top edge.
        canvas.drawText("00:00", 0, 0 + textSize, textPaint);

        if (duration > 0) {
            for (int i = 1; i < steps; i++) {
                // Labels sit at thirds of the height; a 90000 ms duration gives 30 and 60 seconds.
                canvas.drawText(TimeFormatter.formatTime((i * duration / 1000) / steps), 0, i * stepPx, textPaint);
            }

            // The final label's baseline is the bottom edge.
            canvas.drawText(TimeFormatter.formatTime(duration / 1000), 0, height, textPaint);
        }

        // The cursor starts at x 110, leaving the label strip clear.
        canvas.drawLine(110, pixelTouch, width, pixelTouch, cursorPaint);
        canvas.drawLine(mid, 0, mid, pixelTouch, playedPaint);
        canvas.drawLine(mid, pixelTouch, mid, height, unplayedPaint);
    }

    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (measured && !dataReady) {
            if (waveform != null) {
                processWaveform(waveform);
            } else {
                processWaveform(emptyWaveform);
            }
        }
    }

    @Override
    public void onMeasure(int wMS, int hMS) {
        super.onMeasure(wMS, hMS);
        if (!measured) {
            measured = true;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // These fields feed drawing, spacing and touch mapping.
        this.width = w;
        this.height = h;
        updateBarSpacing();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: on an 800 px tall view a touch at y 200 gives 25 percent, and with a
                // 200000 ms duration the listener receives 50000.
                float progress = ((100.0f * y) / height);

                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged((long) ((duration * y) / height), duration);
                }


                touchProgress = progress;

                invalidate();
                // fall through

            case MotionEvent.ACTION_MOVE:
            // Returning true for the down event keeps move and up events arriving, though only
            // down moves the cursor.
            case MotionEvent.ACTION_UP:
                return true;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
    }

    /**
     * Receives the touched time and the current duration.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(long progressMs, long durationMs);
    }
}
