package app.lib.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import app.lib.util.NativeAdBase;

/**
 * Stand-in for the native ad at the bottom of a popup: the container stays empty.
 */
public class BottomNativeAd extends NativeAdBase {

    public BottomNativeAd(Activity activity, LinearLayout container, String enableKey) {
    }

    public void load(String idKey) {
    }
}
