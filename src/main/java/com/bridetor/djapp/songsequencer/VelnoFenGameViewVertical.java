/*
 * Draws 9 vertical lines that split the view into 10 columns on a white background. While a finger
 * is down, it fills the column under the finger with the accent color. onTouchEvent converts the x
 * position to a column with columnAt. Down and move store that column in selectedColumn and
 * redraw, and up clears pressed so the fill disappears.
 */
package com.bridetor.djapp.songsequencer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VelnoFenGameViewVertical extends View {

    public int selectedColumn;

    public Paint paint;
    public int accentColor = Color.rgb(97, 198, 223);
    public int backgroundColor = Color.rgb(255, 255, 255);

    public boolean pressed;

    public VelnoFenGameViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(accentColor);
        paint.setStrokeWidth(5);
    }

    private int getKeySize() { return getWidth()/ 10; }

    /**
     * With a width of 1000 the key is 100 px, so x=350 gives column 3. The cast truncates toward
     * zero, so x=-50 also gives column 0.
     */
    public final int columnAt(float x) { return (int) (x / getKeySize()); }

    public void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        int width = getWidth()- 1;
        int height = getHeight()- 1;
        int x = width / 10;
        // For a width of 1001, width is 1000 and x runs 100, 200 and so on up to 900, drawing 9
        // dividers.
        while (x <= width*9/10) {
            canvas.drawLine(x, 0, x, height, paint);
            x = x + width / 10;
        }


        if (pressed) {
            int rectx = selectedColumn * getKeySize();
            int recty = 0;
            // The fill uses the paint's accent color set in the constructor; it spans the full
            // height and one key width.
            canvas.drawRect(rectx,recty,rectx + getKeySize(), recty + height, paint);
        }

    }

        public boolean onTouchEvent(MotionEvent e) {
            e.getY();
            float x = e.getX();
            e.getSize();

        int newColumn = columnAt(x);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                selectedColumn = newColumn;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                selectedColumn = newColumn;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                pressed = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(e);
    }

}
