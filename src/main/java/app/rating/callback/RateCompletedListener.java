package app.rating.callback;

/**
 * Listen to rating process completion.
 *
 */

public interface RateCompletedListener {

    /**
     * The two flags report which choice ended the rating process; rating carries the chosen value.
     */
    void onRateCompleted(boolean rateNow,boolean rateLater,int rating);
}
