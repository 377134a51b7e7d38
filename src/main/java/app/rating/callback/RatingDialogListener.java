/*
 * Callback contract for a rating-bar value change with its view, a dismissal, and rate-now.
 */
package app.rating.callback;

import android.view.View;

import com.willy.ratingbar.BaseRatingBar;

public interface RatingDialogListener {


    public void onRatingChanged(BaseRatingBar baseRatingBar, float value, boolean fromUser, View view);

    public void onDismiss();
    public void onRateNow();

}
