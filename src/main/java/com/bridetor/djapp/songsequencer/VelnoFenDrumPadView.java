/*
 * Draws a 10-column by 4-row grid of pad tiles from bitmaps, and overlays a selected bitmap on one
 * cell while a finger is down. The row picks which of four tile bitmaps a cell uses, so each
 * column repeats the same four bitmaps from top to bottom. onTouchEvent maps the touch point to a
 * cell with columnAt and rowAt and stores it in selectedColumn and selectedRow. It then
 * invalidates the view so onDraw paints the overlay. A touch down turns off scrolling on the
 * nearest VelnoFenCustomScrollView ancestor, and up or cancel turns it back on; the setTile
 * methods swap bitmaps and redraw.
 */
package com.bridetor.djapp.songsequencer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.bridetor.djapp.R;
import com.bridetor.djapp.view.VelnoFenCustomScrollView;

public class VelnoFenDrumPadView extends View {

    /**
     * The cell under the latest touch; onDraw reads it only while pressed is true. The value is
     * not clamped to the grid.
     */
    public int selectedColumn;
    public int selectedRow;

    public boolean touchActive;
    public boolean pressed;

    public Paint paint;
    public int highlightColor = Color.rgb(97, 198, 223);

    public Bitmap tile1Bitmap;
    public Bitmap tile2Bitmap;
    public Bitmap tile3Bitmap;
    public Bitmap tile4Bitmap;
    /**
     * Drawn over the selected cell while pressed is true.
     */
    public Bitmap selectedBitmap;

    public VelnoFenDrumPadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.velnofen_item_ins_selected);

        tile1Bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.velnofen_item_ins_unselected);
        tile2Bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.velnofen_item_ins_unselected);
        tile3Bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.velnofen_item_ins_unselected);
        tile4Bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.velnofen_item_ins_unselected);

        paint = new Paint();
        paint.setColor(highlightColor);
        paint.setStrokeWidth(5);
    }

    /**
     * Uses the same divisor as onDraw, which divides getWidth()-1 by 10, so hit testing matches
     * the drawn cells. For a width of 1001 the key is 100 px wide.
     */
    private int getKeySizex() { return (getWidth()- 1)/ 10; }
    private int getKeySizey() { return (getHeight()- 1)/ 4; }

    public final void disableScrolling() {
        findScrollView(getParent()).setScrollable(false);
    }

    public final void enableScrolling() {
        findScrollView(getParent()).setScrollable(true);
    }

    /**
     * Float division followed by a cast that truncates toward zero. With a 100 px key, x=250 gives
     * column 2 and x=-40 gives column 0.
     */
    public final int columnAt(float x) { return (int) (x / getKeySizex()); }
    public final int rowAt(float y) { return (int) (y / getKeySizey()); }

    /**
     * The view needs a VelnoFenCustomScrollView ancestor; without one the walk reaches a null parent
     * and throws.
     */
    public final VelnoFenCustomScrollView findScrollView(ViewParent parent) {
        if (parent instanceof VelnoFenCustomScrollView)
            return (VelnoFenCustomScrollView) parent;
        return findScrollView(parent.getParent());
    }

    public void onDraw(Canvas canvas) {
        final int width = getWidth()- 1;
        final int height = getHeight()- 1;

        int x = 0;
        int y = 0;
        int i = 0;

        // width and height are one less than the view size. With a view of 1001x401, x steps by
        // 100 from 0 to 900 and gives 10 columns. y steps by 100 from 0 to 300 and gives 4 rows. i
        // counts rows 0 to 3 to choose the tile bitmap.
        while (x <= width*9/10) {
            i = 0;
            y = 0;
            while (y <= height*3/4) {

                if (i == 0) {
                    canvas.drawBitmap(tile1Bitmap,null, new Rect(x,y,x + width / 10, y + height / 4), paint);
                } else if (i == 1) {
                    canvas.drawBitmap(tile2Bitmap,null, new Rect(x,y,x + width / 10, y + height / 4), paint);
                } else if (i == 2) {
                    canvas.drawBitmap(tile3Bitmap,null, new Rect(x,y,x + width / 10, y + height / 4), paint);
                } else if (i == 3) {
                    canvas.drawBitmap(tile4Bitmap,null, new Rect(x,y,x + width / 10, y + height / 4), paint);
                }

                y = y + height / 4;
                i++;

            }
            x = x + width / 10;
        }

        if (pressed) {
            paint.setColor(highlightColor);
            int rectx = selectedColumn * getKeySizex();
            int recty = selectedRow * getKeySizey();
            // The overlay rectangle uses getKeySizex and getKeySizey, which equal width/10 and
            // height/4 here, so it covers exactly one drawn cell.
            canvas.drawBitmap(selectedBitmap,null,new Rect(rectx,recty,rectx + width / 10, recty + height / 4), paint);
        }

    }

    public boolean onTouchEvent(MotionEvent e) {
        float y = e.getY();
        float x = e.getX();
        e.getSize();

        int newColumn = columnAt(x);
        int newRow = rowAt(y);
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Scrolling is blocked while a finger is down so the enclosing scroll view does
                // not take over a drag across pads; it is re-enabled on up or cancel.
                disableScrolling();
                pressed = true;
                touchActive = true;
                selectedColumn = newColumn;
                selectedRow = newRow;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The selection follows the finger, so dragging across pads moves the overlay from
                // cell to cell.
                selectedColumn = newColumn;
                selectedRow = newRow;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                enableScrolling();
                return true;
        }
        return super.onTouchEvent(e);
    }

    /**
     * Each tile setter decodes a fresh bitmap from the resource id and redraws. Tile n is used for
     * row n-1 in every column.
     */
    public void setTile1(int resID) {
        tile1Bitmap = BitmapFactory.decodeResource(getContext().getResources(),resID);
        invalidate();
    }

    public void setTile2(int resID) {
        tile2Bitmap = BitmapFactory.decodeResource(getContext().getResources(),resID);
        invalidate();
    }

    public void setTile3(int resID) {
        tile3Bitmap = BitmapFactory.decodeResource(getContext().getResources(),resID);
        invalidate();
    }

    public void setTile4(int resID) {
        tile4Bitmap = BitmapFactory.decodeResource(getContext().getResources(),resID);
        invalidate();
    }

    /**
     * This overload also replaces the selected overlay; the four-argument one below keeps the
     * current overlay.
     */
    public void setTiles(int tile1 , int tile2 , int tile3 , int tile4 , int selected) {
        tile1Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile1);
        tile2Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile2);
        tile3Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile3);
        tile4Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile4);
        selectedBitmap = BitmapFactory.decodeResource(getContext().getResources(),selected);
        invalidate();
    }

    public void setTiles(int tile1 , int tile2 , int tile3 , int tile4) {
        tile1Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile1);
        tile2Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile2);
        tile3Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile3);
        tile4Bitmap = BitmapFactory.decodeResource(getContext().getResources(),tile4);
        invalidate();
    }
}
