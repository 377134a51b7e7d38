/*
 * Base full-screen activity that sets up the window, optionally inflates a layout, and builds and
 * starts the subclass's ad loader. It then logs analytics events for notification clicks found in
 * the launch intent. onCreate is final, so subclasses customise it only through getLayoutResId,
 * createAdManagerBuilder and onAfterCreate, which run in that order.
 */
package com.bridetor.core.tutorial;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import lib.core.ads.AdLoaderBuilder;

/**
 * Full screen activity that starts the ad built by {@link #createAdManagerBuilder()}.
 */
public abstract class AdmS1Activity
        extends AppCompatActivity {
    /**
     * Assigned in onCreate before trackNotificationClicks uses it.
     */
    public FirebaseAnalytics analytics;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullscreen window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideStatusBar();

        analytics = FirebaseAnalytics.getInstance(this);

        // getLayoutResId is called twice here, so implementations should return the same value
        // each time.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }

        createAdManagerBuilder()
                .build()
                .start();

        trackNotificationClicks();
        onAfterCreate();
    }

    /**
     * @return the layout to show, or 0 for none
     */
    public abstract int getLayoutResId();

    /**
     * Creates the builder for the ad started in {@link #onCreate(Bundle)}.
     */
    public abstract AdLoaderBuilder createAdManagerBuilder();

    /**
     * Called at the end of {@link #onCreate(Bundle)}.
     */
    public void onAfterCreate() {

    }

    /**
     * Returns early when launched without extras. Each flag is checked on its own, so one launch
     * can log up to three events; e.g. suffix "morning" logs "clicked_periodicnotif_morning".
     */
    public final void trackNotificationClicks() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        boolean notificationClicked = getIntent().getBooleanExtra("notification_clicked", false);
        boolean boosterWidgetClicked = getIntent().getBooleanExtra("booster_clicked", false);
        String periodicNotifSuffix = getIntent().getStringExtra("perinotif_suffix");

        if (notificationClicked) {
            analytics.logEvent("clicked_static_notif", null);
        }

        if (boosterWidgetClicked) {
            analytics.logEvent("clicked_booster_notif", null);
        }

        if (periodicNotifSuffix != null) {
            analytics.logEvent("clicked_periodicnotif_" + periodicNotifSuffix, null);
        }
    }

    /**
     * Makes the status bar transparent on API 21 and above.
     */
    public final void hideStatusBar() {
        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // for the window to paint the bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
