package adm.lib.ads;

import android.view.ViewGroup;

/**
 * Stand-in for the ad library's native ad calls: there is no ad, so the container stays empty and
 * closing has nothing to release.
 */
public class AdUtils {

    public static void showNativeAd(String key, ViewGroup container) {
    }

    public static void closeAd(String key) {
    }
}
