/*
 * Holds key names, not values: FirebasePopupBuilder looks each one up in AdSettings when the popup
 * is shown, and each setter only stores one key in its public field.
 */
package app.lib.popup;

/**
 * The remote-config keys of the user-ad popup's switch, texts and links.
 */
public class FirebasePopupConfig {

    /**
     * Key of a boolean; while that boolean reads false, show returns without building a dialog.
     */
    public String enabledKey;
    public String titleKey;
    public String messageKey;
    /**
     * Key of the string that is parsed as a URI and opened with ACTION_VIEW when the yes button is
     * pressed.
     */
    public String yesUrlKey;
    public String yesButtonKey;
    public String noButtonKey;
    public String logoUrlKey;
    public String videoUrlKey;
    public String imageUrlKey;

    public void setEnabled(String key) {
        enabledKey = key;
    }

    public void setTitle(String key) {
        titleKey = key;
    }

    public void setMessage(String key) {
        messageKey = key;
    }

    public void setYesUrl(String key) {
        yesUrlKey = key;
    }

    public void setYesButton(String key) {
        yesButtonKey = key;
    }

    public void setNoButton(String key) {
        noButtonKey = key;
    }

    public void setLogoUrl(String key) {
        logoUrlKey = key;
    }

    public void setVideoUrl(String key) {
        videoUrlKey = key;
    }

    public void setImageUrl(String key) {
        imageUrlKey = key;
    }
}
