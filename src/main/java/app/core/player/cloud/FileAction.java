package app.core.player.cloud;

import android.Manifest;
import android.content.Context;

/**
 * File actions of the Dropbox screen with the permissions each needs; the request code is the
 * action's position.
 */
public enum FileAction {
    UPLOAD(Manifest.permission.READ_EXTERNAL_STORAGE),
    DOWNLOAD(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String[] permissions;

    FileAction(String... permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return ordinal();
    }

    public static FileAction fromRequestCode(Context context, int requestCode) {
        for (FileAction action : values()) {
            if (action.getRequestCode() == requestCode)
                return action;
        }
        throw new IllegalArgumentException("Unknown file action request code " + requestCode);
    }
}
