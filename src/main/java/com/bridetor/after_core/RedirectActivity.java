package com.bridetor.after_core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the launcher screen of the target app and closes; a target that cannot be opened just
 * closes it.
 */
public class RedirectActivity extends Activity {

    private static final String EXTRA_TARGET = "target";

    public static Intent createIntent(Context context, String targetPackage) {
        return new Intent(context, RedirectActivity.class).putExtra(EXTRA_TARGET, targetPackage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String target = getIntent().getStringExtra(EXTRA_TARGET);
        Intent launch = target == null ? null : getPackageManager().getLaunchIntentForPackage(target);
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }
}
