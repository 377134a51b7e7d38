/*
 * Draws a horizontal waveform seek bar. An amplitude array is normalised into bar heights. Bars
 * left of the touched position are painted in the played colour and the rest in the unplayed
 * colour, with time labels along the top. setWaveform stores the data, and processWaveform turns
 * it into pixel bars once the view has been measured; if it hasn't been, the measured and
 * dataReady flags make onLayout do that work after the next measure pass. onSizeChanged records
 * the width and height that drawing, bar spacing and touch mapping share.
 */
package com.bridetor.djapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.bridetor.djapp.R;

import app.waveform.decode.metadata.AudioMetadataReader;
import app.core.djpad.audio.util.TimeFormatter;

public class VelnoFenVisualizerView_Hor extends View {

    /**
     * Seek position as a percentage of the width; the initial -1 puts the cursor left of the view,
     * so every bar is drawn as unplayed.
     */
    public float touchProgress = -1F;
    public Paint textPaint;
    /**
     * Horizontal pixels per bar slot; it keeps its previous value when there are no bars.
     */
    public float barSpacing = 2;

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        this.onProgressChangedListener = onProgressChangedListener;
    }

    public OnProgressChangedListener onProgressChangedListener;
    public int width;
    /**
     * Track length, reported to the listener as milliseconds and divided by 1000 for labels; 0
     * hides every label except "00:00".
     */
    public long duration = 0;
    public Paint unplayedPaint;
    public Paint playedPaint;
    public int height;
    /**
     * Bar heights in pixels produced by processWaveform; waveform holds the raw array they were
     * made from.
     */
    public int[] bars = new int[0];
    public int[] waveform = new int[0];
    public int[] emptyWaveform = new int[0];
    public Paint cursorPaint;
    /**
     * onMeasure sets measured and reset clears it, while only processWaveform sets dataReady;
     * together they make onLayout process the stored waveform once after a measure pass.
     */
    public boolean measured = false;
    public boolean dataReady = false;
    public Rect textBounds = new Rect();

    public final float textSize;

    public VelnoFenVisualizerView_Hor(Context context, AttributeSet attributeSet) {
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
        // Starting at 1 keeps the scale finite for all-zero or empty input.
        double maxValue = 1;
        for (int i = 0; i < len; i++) {
            if (waveformEntries[i] > maxValue) {
                maxValue = waveformEntries[i];
            }
        }

        // Only loud data is scaled down, so values fit the 256-bin histogram: a maximum of 1020
        // gives scale 0.25, while a maximum of 200 stays unscaled.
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
        // Example: 100 samples give a threshold of 5; with 3 samples in bin 0 and 4 in bin 1 the
        // loop adds both and stops with noiseFloor 2. Under 20 samples the threshold is 0 and the
        // floor stays 0.
        while (noiseFloor < 0xff) {
            if (total >= len / 20) {
                break;
            }
            total += histogram[(int) noiseFloor];
            noiseFloor++;
        }

        // lower the ceiling past the loudest len / 100 samples
        total = 0;
        // Example: 100 samples give a threshold of 1, so a single loudest sample in bin 200 drops
        // the ceiling to 199. Under 100 samples the ceiling stays at the maximum, and it never
        // goes below 2.
        while (ceiling > 2) {
            if (total >= len / 100) {
                break;
            }
            total += histogram[(int) ceiling];
            ceiling--;
        }

        double someWaveform[] = new double[len];

        double extractionRange = (ceiling - noiseFloor);
        // Keeps the division defined when the floor meets or passes the ceiling, as with empty or
        // nearly flat input.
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

            // Squaring shrinks quiet levels more than loud ones: 0.5 becomes 0.25.
            someWaveform[i] = entry * entry;
        }

        // Needs the measured height, which is why processing waits for measured; bars reach at
        // most half of it.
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
            // A null argument keeps the previously stored waveform; if measured it clears the
            // bars, otherwise the next layout processes the stored array.
            if (measured) {
                processWaveform(new int[0]);
            }
        }
        // The layout pass this schedules lets onLayout process data that arrived before
        // measurement.
        requestLayout();
    }

    public void reset() {
        duration = 0;
        // Both fields now share the empty array, and clearing measured means new data is processed
        // only after the next measure pass.
        bars = waveform = emptyWaveform;
        measured = false;
        dataReady = false;
        invalidate();
    }

    public final void updateBarSpacing() {
        if (bars == null || bars.length <= 0) {
            return;
        }
        // Spreads the bars over the full width: 600 px and 300 bars give 2 px per slot.
        barSpacing = (1f * width) / bars.length;
    }

    @Override
    public void onDraw(Canvas canvas) {

        float mid = (height + 0) / 2;

        float pixelTouch = width * touchProgress / 100.0F;

        float cursor = 0;

        for (int v : bars) {
            // Bars are already pixel heights, up to half the view's height.
            float strength = v;
            // The cursor moves to the slot's right edge first, so each bar fills only the right
            // half of its slot and the last bar ends at the width.
            cursor += barSpacing;
            if (cursor > pixelTouch) {
                canvas.drawRect(cursor - barSpacing / 2, mid - strength / 2, cursor, mid + strength / 2, unplayedPaint);
            } else {
                canvas.drawRect(cursor - barSpacing / 2, mid - strength / 2, cursor, mid + strength / 2, playedPaint);
            }
        }

        int steps = 3;
        float stepPx = (width) / (1f * steps);
        // The bounds of "00:00" set the baseline for every label and the right alignment of the
        // final one.
        textPaint.getTextBounds("00:00", 0, 5, textBounds);

        canvas.drawText("00:00", 0, textBounds.height(), textPaint);

        if (duration > 0) {
            for (int i = 1; i < steps; i++) {
                // Labels sit at thirds of the width; for a 90000 ms duration they show 30 and 60
                // seconds.
                canvas.drawText(TimeFormatter.formatTime((i * duration / 1000) / steps), i * stepPx, textBounds.height() + 2, textPaint);
            }

            // Right-aligned by the width of "00:00", not of the formatted text.
            canvas.drawText(TimeFormatter.formatTime(duration / 1000), width - textBounds.width(), textBounds.height() + 2, textPaint);
        }

        canvas.drawLine(pixelTouch, 0, pixelTouch, width, cursorPaint);
        // The centre line is split at the cursor into the played and unplayed colours.
        canvas.drawLine(0, mid, pixelTouch, mid, playedPaint);
        canvas.drawLine(pixelTouch, mid, width, mid, unplayedPaint);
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
        // These fields, not getWidth or getHeight, feed drawing, spacing and touch mapping.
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
                // Example: on a 500 px view a touch at x 125 gives 25 percent, and with a 200000
                // ms duration the listener receives 50000.
                float progress = ((100.0f * x) / width);

                if (onProgressChangedListener != null) {
                    onProgressChangedListener.onProgressChanged((long) ((duration * x) / width), duration);
                }


                touchProgress = progress;

                invalidate();
                // fall through

            case MotionEvent.ACTION_MOVE:
            // Returning true for the down event keeps move and up events arriving, though only
            // down changes the position; other actions such as cancel go to the superclass.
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
     * Receives the touched time and the current duration, both from the same duration field.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(long progressMs, long durationMs);
    }
}
