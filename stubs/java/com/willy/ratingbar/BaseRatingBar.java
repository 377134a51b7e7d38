package com.willy.ratingbar;

import android.content.Context;
import android.widget.RatingBar;

/**
 * Stand-in for the SimpleRatingBar library's star bar (not served by the registry): the
 * platform's RatingBar with five whole stars.
 */
public class BaseRatingBar extends RatingBar {

    public BaseRatingBar(Context context) {
        super(context);
        setNumStars(5);
        setStepSize(1f);
    }
}
