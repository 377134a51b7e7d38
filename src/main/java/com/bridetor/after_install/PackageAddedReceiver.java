/*
 * Reacts to package broadcasts by reading the package name from the intent data and skipping
 * events where an existing app is being replaced. For a kept event, it gives the base receiver an
 * activity intent and an install notification for that package. The base receiver's call order
 * matters: shouldSkipPackageEvent must run first, because it sets the installedPackageName field
 * that createActivityIntent and showInstalledNotification read. The last notified package is
 * stored in private shared preferences under "pack".
 */
package com.bridetor.after_install;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.bridetor.after_core.BaseAfterCoreReceiver;
import com.bridetor.after_install.activity.AfterInstallActivity;

import adm.lib.impl.AdManagerImpl;
import adm.lib.manager.AdManager;
import adm.lib.utils.AppInfoUtils;

/**
 * Shows a notification after another app has been installed.
 */
public class PackageAddedReceiver extends BaseAfterCoreReceiver {
    /**
     * Set only in shouldSkipPackageEvent, even for events that are then skipped; stays null until
     * that method runs.
     */
    public String installedPackageName;

    @Override
    public AdManager getAdManager() {
        return AdManagerImpl.getInstance();
    }

    @Override
    public String getChannelId() {
        return "com.bridetor.after.install";
    }

    @Override
    public boolean shouldSkipPackageEvent(Context context, Intent intent) {
        String action = intent.getAction();

        // Package broadcasts carry a "package:" URI, so the scheme-specific part is the bare name,
        // e.g. "package:com.example.app" gives "com.example.app".
        Uri data = intent.getData();
        if (action == null || data == null) {
            return true;
        }

        // True for an update of an app that was already present; returning it skips updates so
        // only fresh installs go on.
        boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        installedPackageName = data.getSchemeSpecificPart();
        Log.d("AdmPackageAddedReceiver", "onReceive: " + data + " afterAppPackageName:" + installedPackageName + " isReplacing:" + isReplacing);
        return isReplacing;
    }

    @Override
    public Intent createActivityIntent(Context context) {
        return AfterInstallActivity.createIntent(context,
                installedPackageName);
    }

    @Override
    public void showInstalledNotification(Context context) {
        String appName = AppInfoUtils.getAppName(context, installedPackageName);
        Drawable appIcon = AppInfoUtils.getAppIcon(context, installedPackageName);
        // The title puts the installed app's name into the "is installed" string.
        showNotification(context, 2211300, 0, appIcon, context.getString(R.string.adm_ac_is_installed, appName), context.getString(R.string.adm_ac_scan));
        SharedPreferences sp = context.getSharedPreferences("AdmPackageAddedReceiver", Context.MODE_PRIVATE);
        // apply writes asynchronously; each new install overwrites the previous value.
        sp.edit().putString("pack", installedPackageName).apply();
    }
}
