package lib.core.ads;

import android.app.Activity;
import android.content.Intent;

import adm.lib.ads.DefaultAdModule;
import app.lib.ads.AdConfig;

/**
 * Stand-in for the ad library's loader builder: it keeps what the loader needs to report back and
 * ignores the ad settings.
 */
public class AdLoaderBuilder {

    public interface AdListener {
        void onAdEvent(int type, Class adType, String message);
    }

    private final Activity activity;
    private AdLoader.AdLoadListener listener;
    private Intent intent;

    public AdLoaderBuilder(Activity activity) {
        this.activity = activity;
    }

    public AdLoaderBuilder addAd(AdConfig config) {
        return this;
    }

    public AdLoaderBuilder add(DefaultAdModule module) {
        return this;
    }

    public AdLoaderBuilder setAdListener(AdListener adListener) {
        return this;
    }

    public AdLoaderBuilder setListener(AdLoader.AdLoadListener listener) {
        this.listener = listener;
        return this;
    }

    public AdLoaderBuilder setRefreshInterval(int millis) {
        return this;
    }

    public AdLoaderBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public AdLoader build() {
        return new AdLoader(activity, listener, intent);
    }
}
