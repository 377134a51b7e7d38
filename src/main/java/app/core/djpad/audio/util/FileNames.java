package app.core.djpad.audio.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names for new recordings: the time they start, so names sort in time order.
 */
public class FileNames {

    public static String timestampName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
