/*
 * Builds an AlertDialog whose title, message and button labels are looked up in AdSettings under
 * the keys of a FirebasePopupConfig. Call setConfig and setResultListener before build().show(),
 * because show reads the config's fields and both buttons call the listener. Values are read when
 * show runs, not when the config is set.
 */
package app.lib.popup.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import app.common.PermissionUtils;
import app.lib.popup.FirebasePopupConfig;
import lib.core.settings.AdSettings;

/**
 * The user-ad popup: a dialog with the title, message and buttons that the remote config holds
 * under the configured keys. It shows only while its switch is on; yes opens the link.
 */
public class FirebasePopupBuilder {

    /**
     * Receives true after yes has launched the link and false when no is pressed; closing the
     * dialog any other way calls nothing.
     */
    public interface ResultListener {
        void onResult(boolean clicked);
    }

    private final Activity activity;
    private FirebasePopupConfig config;
    private ResultListener listener;

    public FirebasePopupBuilder(Activity activity) {
        this.activity = activity;
    }

    public void setConfig(FirebasePopupConfig config) {
        this.config = config;
    }

    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public Popup build() {
        return new Popup();
    }

    /**
     * As an inner class, each Popup reads the builder's activity, config and listener when show
     * runs, so later setter calls take effect.
     */
    public class Popup {

        public void show() {
            AdSettings settings = AdSettings.getInstance();
            if (PermissionUtils.isActivityInvalid(activity) || !settings.getBoolean(config.enabledKey))
                return;
            new AlertDialog.Builder(activity)
                    .setTitle(settings.getString(config.titleKey))
                    .setMessage(settings.getString(config.messageKey))
                    .setPositiveButton(settings.getString(config.yesButtonKey), (dialog, which) -> {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(config.yesUrlKey))));
                        listener.onResult(true);
                    })
                    .setNegativeButton(settings.getString(config.noButtonKey), (dialog, which) -> listener.onResult(false))
                    .show();
        }
    }
}
