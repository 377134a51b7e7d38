package app.modules.shared;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the banner loader that fills a screen's top and bottom banner slots.
 */
public interface VelnoFenLayoutLoader {

    void loadTop(Activity activity, View container);

    void loadBottom(Activity activity, View container);
}
