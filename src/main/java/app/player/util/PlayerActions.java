package app.player.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.common.PermissionUtils;
import app.media.store.MediaLibrary;

/**
 * Actions of the player screen's toolbar.
 */
public class PlayerActions {

    /**
     * A submitted search closes the soft keyboard so that the results can be seen.
     */
    public static void onSearchSubmit(Activity activity) {
        if (PermissionUtils.isActivityInvalid(activity))
            return;
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Reloads the media library, so that files added or removed since it was read show up.
     */
    public static void refresh(Context context) {
        if (PermissionUtils.isContextInvalid(context))
            return;
        MediaLibrary.clearCache(context);
    }
}
