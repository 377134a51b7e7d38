/*
 * Displays which app was just installed. createIntent puts the package name in an extra, and
 * onCreate reads it back so AppInfoUtils can look up that app's label and icon for the two views.
 */
package com.bridetor.after_install.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetor.after_install.R;

import adm.lib.utils.AppInfoUtils;

/**
 * The screen the after-install notification opens: the newly installed app's name and icon.
 */
public class AfterInstallActivity extends AppCompatActivity {

    /**
     * The key createIntent writes and onCreate reads; the two must match.
     */
    private static final String EXTRA_PACKAGE = "package";

    public static Intent createIntent(Context context, String packageName) {
        return new Intent(context, AfterInstallActivity.class).putExtra(EXTRA_PACKAGE, packageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adm_ac_activity_after_install);
        // Null when the activity was started by an intent not built through createIntent.
        String packageName = getIntent().getStringExtra(EXTRA_PACKAGE);
        String appName = AppInfoUtils.getAppName(this, packageName);
        ((ImageView) findViewById(R.id.installedAppIcon)).setImageDrawable(AppInfoUtils.getAppIcon(this, packageName));
        ((TextView) findViewById(R.id.installedAppName)).setText(getString(R.string.adm_ac_is_installed, appName));
    }
}
