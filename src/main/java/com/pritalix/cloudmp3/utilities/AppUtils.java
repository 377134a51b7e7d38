package com.pritalix.cloudmp3.utilities;

import android.app.Activity;

import com.pritalix.cloudmp3.R;

import androidx.appcompat.app.AlertDialog;

import app.common.PermissionUtils;

/**
 * Shows an exit confirmation on the given activity, and does nothing at all when the activity
 * is finishing or destroyed.
 */
public class AppUtils {
    public static void showAlertExit(final Activity activity) {
        if (!PermissionUtils.isActivityInvalid(activity)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(R.string.exit);
            alertDialog.setMessage(R.string.want_to_exit_app);
            // Yes finishes only this activity; No closes the dialog and leaves the activity
            // running.
            alertDialog.setPositiveButton(R.string.yes, (dialog, which) -> {
                activity.finish();
            });
            alertDialog.setNegativeButton(R.string.no, (dialog, which) -> {
                dialog.dismiss();
            });
            alertDialog.create().show();
        }
    }


}
