/*
 * A seek bar laid out, drawn and touched vertically, with the top end as the maximum. Measuring
 * and size changes hand the superclass swapped width and height, and onDraw rotates the canvas by
 * -90 degrees so the horizontal bar appears upright. touching is set on down and move events and
 * cleared on up and cancel; onDraw reads it to decide whether to paint a signed value label beside
 * the thumb.
 */
package com.bridetor.musicplayer.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class MPVerticalSeekBar extends AppCompatSeekBar {
    public final Paint paint;
    public final Rect textBounds;
    public boolean touching;

    public MPVerticalSeekBar(Context context) {
        super(context);
        this.textBounds = new Rect();
        this.paint = new Paint();
        this.touching = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // rotate the canvas so the bar is drawn vertically
        canvas.rotate(-90.0f);
        // After rotating, the bar's content would sit above the view, so it is shifted back by the
        // view height.
        canvas.translate(-getHeight(), 0.0f);
        super.onDraw(canvas);
        // while touched, draw the current value next to the thumb
        if (this.touching) {
            int max = getMax();
            // 88 px of the height is kept clear for the label, whose baseline is clamped to at
            // least 44 px; e.g. height 588 and half progress give textY = 500 - 250 = 250.
            float height = getHeight() - 88;
            float progress = (getProgress() * 1.0f) / max;
            float textY = height - (progress * height);
            int width = (int) (getWidth() / 2.0d);
            float clampedY = textY >= 44.0f ? textY : 44.0f;
            this.paint.setColor(Color.WHITE);
            this.paint.setTextSize(40.0f);
            // The canvas is turned back upright for the text and restored afterwards, so the -90
            // rotation stays in place for later drawing.
            canvas.save();
            canvas.rotate(90.0f);
            canvas.translate(0.0f, -getHeight());
            // Progress is shown relative to the midpoint in steps of 100: with max 2000, progress
            // 1500 gives +5, 500 gives -5, and 1000 gives 0.
            int displayValue = (int) ((getProgress() - (max / 2.0f)) / 100.0f);
            String label = displayValue > 0 ? "+" + displayValue : displayValue + "";
            // The text is measured so it can be centred horizontally on the bar.
            this.paint.getTextBounds(label, 0, label.length(), this.textBounds);
            canvas.drawText(label, width - (this.textBounds.width() / 2.0f), clampedY, this.paint);
            canvas.restore();
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped so the superclass measures a horizontal bar, then the
        // result is swapped back onto this view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass lays out its track using swapped sizes, which lines it up with the
        // rotated canvas.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        // Down and move both set progress and show the label, up ends it, cancel only hides the
        // label.
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                this.touching = false;
                // The top of the view maps to max and the bottom to 0: with max 100, height 400
                // and y 100, progress is 100 - 25 = 75.
                setProgress(getMax() - ((int) ((getMax() * motionEvent.getY()) / getHeight())));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
            }
            if (action != MotionEvent.ACTION_MOVE) {
                if (action != MotionEvent.ACTION_CANCEL) {
                    // Other actions are consumed without changing progress or the label state.
                    return true;
                }
                this.touching = false;
                return true;
            }
        }
        this.touching = true;
        setProgress(getMax() - ((int) ((getMax() * motionEvent.getY()) / getHeight())));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Every progress change, including ones from code, re-runs the swapped size handling with
        // the current size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public MPVerticalSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.textBounds = new Rect();
        this.paint = new Paint();
        this.touching = false;
    }

    public MPVerticalSeekBar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.textBounds = new Rect();
        this.paint = new Paint();
        this.touching = false;
    }
}
