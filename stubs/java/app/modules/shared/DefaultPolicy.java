package app.modules.shared;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the default banner loader: the banner slots stay empty.
 */
public class DefaultPolicy implements VelnoFenLayoutLoader {

    @Override
    public void loadTop(Activity activity, View container) {
    }

    @Override
    public void loadBottom(Activity activity, View container) {
    }
}
