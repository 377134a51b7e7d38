/*
 * An ImageView that forces itself square: its height is set from the same width constraint as its
 * width, so the view's shape follows the width its parent allows.
 */
package com.bridetor.musicplayer.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MPSquareImageView extends ImageView {
    public MPSquareImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both dimensions come from the width spec, replacing the height that super.onMeasure just
        // measured; the super call still has to run first.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }

    public MPSquareImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MPSquareImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
