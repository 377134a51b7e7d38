/*
 * A TextView that draws its laid-out text rotated by a quarter turn. It swaps width and height
 * during measurement so the text is laid out along the view's height. Bottom vertical gravity from
 * the attributes is read as "read bottom to top" and then replaced by top gravity. Any other
 * gravity gives top-to-bottom text.
 */
package com.bridetor.djapp.songsequencer;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class VelnoFenVerticalTextView extends AppCompatTextView {

    public final boolean topDown;

    public VelnoFenVerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        // Only bottom vertical gravity selects upward text. The horizontal part of the gravity is
        // kept and the vertical part becomes top.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Top-down text moves the origin to the right edge and turns 90 degrees clockwise, so
        // lines read downward. Otherwise the origin moves to the bottom edge and turns -90
        // degrees, so lines read upward.
        if (topDown) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied after rotation, so it is measured in the text's own unrotated frame.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width and height specs are swapped before measuring, then the result is swapped
        // back. The text is measured as if horizontal in a box whose width is the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
