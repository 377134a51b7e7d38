package adm.lib.ads;

import android.app.Activity;

import lib.core.ads.AdLoaderBuilder;

/**
 * Stand-in for the factory an app may give the ad library for its splash ad loaders.
 */
public interface AdBuilderFactory {
    AdLoaderBuilder createAdManagerBuilder(Activity activity);
}
