package lib.core.enjoy;

import java.io.Serializable;

/**
 * Stand-in for the texts and image of the enjoy popup.
 */
public class EnjoySpecs implements Serializable {

    private final String title;
    private final String yesText;
    private final String noText;
    private final String image;

    public EnjoySpecs(String title, String yesText, String noText, String image) {
        this.title = title;
        this.yesText = yesText;
        this.noText = noText;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getYesText() {
        return yesText;
    }

    public String getNoText() {
        return noText;
    }

    public String getImage() {
        return image;
    }
}
