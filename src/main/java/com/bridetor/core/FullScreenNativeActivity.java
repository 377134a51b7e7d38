/*
 * Shows a native ad full screen under the host app's own name and icon, with a close button that
 * can be held back for a delay. The ad key and delay arrive as intent extras. The same key is
 * passed to AdUtils to show the ad and later to close it. Back press and the close button both go
 * through closeActivity, so the ad is closed on either exit.
 */
package com.bridetor.core;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import adm.lib.ads.AdUtils;

public class FullScreenNativeActivity extends Activity implements View.OnClickListener {

    /**
     * Read from the "key" extra; null if the extra is absent.
     */
    public String adKey;
    /**
     * Read from the "closeTimeToHide" extra; the default 0 shows the close button at once.
     */
    public long closeDelayMillis;

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            closeActivity();
        }
    }

    /**
     * Closes the ad by its key before finishing, so the two exit paths share one cleanup.
     */
    public final void closeActivity() {
        AdUtils.closeAd(adKey);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.adm_full_screen_native_activity);

        adKey = getIntent().getStringExtra("key");
        closeDelayMillis = getIntent().getLongExtra("closeTimeToHide", 0);
        ViewGroup view = findViewById(R.id.ad);

        AdUtils.showNativeAd(adKey, view);
        ImageView appIcon = findViewById(R.id.app_icon);
        TextView appName = findViewById(R.id.app_name);

        ApplicationInfo applicationInfo = getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is a literal string held in nonLocalizedLabel rather
        // than a resource.
        appName.setText(stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getString(stringId));
        try {
            Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        View closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        if (closeDelayMillis > 0) {
            // the close button appears only after the delay
            closeButton.setVisibility(View.INVISIBLE);
            // For example, closeTimeToHide 3000 makes the button visible three seconds after
            // onCreate.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }, closeDelayMillis);
        }
    }
}
