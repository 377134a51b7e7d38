/*
 * Turns the outcome of a permission request into a short toast; both public methods pass their
 * string resource to one shared helper.
 */
package app.core.player.helpers;

import android.content.Context;
import android.widget.Toast;

import com.bridetor.musicplayer.R;

import app.common.PermissionUtils;

/**
 * Tells the user how a storage permission request ended.
 */
public class PermissionNotifier {

    public static void notifyGranted(Context context) {
        show(context, R.string.mp_permission_granted);
    }

    public static void notifyDenied(Context context) {
        show(context, R.string.mp_permission_denied);
    }

    private static void show(Context context, int message) {
        // When PermissionUtils reports the context invalid, the call returns silently and no toast
        // is shown.
        if (!PermissionUtils.isContextInvalid(context)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
