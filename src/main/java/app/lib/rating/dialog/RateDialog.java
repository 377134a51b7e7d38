package app.lib.rating.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pritalix.cloudmp3.R;
import com.willy.ratingbar.BaseRatingBar;

import app.common.PermissionUtils;
import app.rating.callback.RateCompletedListener;
import app.rating.callback.RatingDialogListener;
import lib.core.settings.AdSettings;

/**
 * Asks the user to rate the app with a star bar. Enough stars open the app's store page. Every
 * call ends in RateCompletedListener.onRateCompleted: at once when the dialog is not due, else
 * when the user answers it.
 */
public class RateDialog implements RatingDialogListener {

    private static final String PREFS_NAME = "rate_dialog";
    private static final String KEY_RATED = "rated";
    private static final String KEY_COUNT = "count_";

    private final Activity activity;
    private final RateCompletedListener listener;
    private int rating;
    private boolean answered;

    public RateDialog(Activity activity, RateCompletedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shows the dialog; unless forced, only while rating is enabled and the user has not rated.
     */
    public void show(boolean force) {
        if (PermissionUtils.isActivityInvalid(activity)) {
            return;
        }
        boolean due = AdSettings.getInstance().getBoolean("rate_enable") && !prefs().getBoolean(KEY_RATED, false);
        if (!force && !due) {
            listener.onRateCompleted(false, false, 0);
            return;
        }
        answered = false;
        rating = 0;
        BaseRatingBar bar = new BaseRatingBar(activity);
        bar.setOnRatingBarChangeListener((ratingBar, value, fromUser) -> onRatingChanged(bar, value, fromUser, ratingBar));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setView(bar)
                .setPositiveButton(R.string.rate_now, (d, which) -> onRateNow())
                .setNegativeButton(R.string.rate_later, (d, which) -> d.dismiss())
                .setOnDismissListener(d -> onDismiss())
                .show();
    }

    /**
     * Counts the calls made under key and shows the dialog at the first-th call, then at every
     * every-th call after it; the other calls report back at once.
     */
    public void showIfNeeded(String key, int first, int every) {
        int count = prefs().getInt(KEY_COUNT + key, 0) + 1;
        prefs().edit().putInt(KEY_COUNT + key, count).apply();
        if (count >= first && (count - first) % every == 0) {
            show(false);
        } else {
            listener.onRateCompleted(false, false, 0);
        }
    }

    /**
     * Shows the dialog at every every-th call made under key.
     */
    public void show(String key, int every) {
        showIfNeeded(key, every, every);
    }

    @Override
    public void onRatingChanged(BaseRatingBar baseRatingBar, float value, boolean fromUser, View view) {
        rating = Math.round(value);
    }

    @Override
    public void onDismiss() {
        if (!answered) {
            answered = true;
            listener.onRateCompleted(false, true, rating);
        }
    }

    /**
     * Marks the app as rated; a rating of at least min_rate_limit_to_go_store opens the store
     * page, a lower one is thanked for.
     */
    @Override
    public void onRateNow() {
        answered = true;
        prefs().edit().putBoolean(KEY_RATED, true).apply();
        if (rating >= AdSettings.getInstance().getLong("min_rate_limit_to_go_store")) {
            String id = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            }
        } else {
            Toast.makeText(activity, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        }
        listener.onRateCompleted(true, false, rating);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
