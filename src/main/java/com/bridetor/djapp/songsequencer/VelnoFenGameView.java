/*
 * Draws 10 horizontal lines that split the view into 11 bands on a white background. While a
 * finger is down, one band is filled with the accent color. onTouchEvent only toggles pressed and
 * redraws; it never changes selectedRow. The filled band is therefore whatever the static field
 * holds at draw time.
 */
package com.bridetor.djapp.songsequencer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VelnoFenGameView extends View {

    /**
     * Static, so every instance of this view shares one selected row.
     */
    public static int selectedRow;

    public boolean pressed;

    public Paint paint;
    public int accentColor = Color.rgb(97, 198, 223);
    public int backgroundColor = Color.rgb(255, 255, 255);

   public VelnoFenGameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(accentColor);
        paint.setStrokeWidth(5);
    }

    private int getKeySize() { return getHeight()/ 11; }

    public void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        int width = getWidth()- 1;
        int height = getHeight()- 1;
        // With a height of 1100, the lines fall every 100 px from 100 to 1000, which is 10 lines
        // and 11 bands.
        int y = height / 11;
        while (y <= height*10/11) {
            canvas.drawLine(0, y, width, y, paint);
            y = y + height / 11;
        }


        if (pressed) {
            paint.setColor(accentColor);
            int rectx = 0;
            // Band height here is getHeight()/11, while the lines use (getHeight()-1)/11. For
            // heights that are multiples of 11 the fill can start a pixel off the line.
            int recty = selectedRow * getKeySize();
            canvas.drawRect(rectx,recty,rectx + width, recty + getKeySize(), paint);
        }

    }

        public boolean onTouchEvent(MotionEvent e) {
            e.getY();
            e.getX();
            e.getSize();

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                // The highlight shows only while the finger is down.
                pressed = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(e);
    }

}
