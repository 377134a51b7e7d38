package lib.core.enjoy;

import android.app.Activity;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bridetor.popupenjoy.PopupEnjoyFragment;

import lib.core.ads.AdLoaderBuilder;
import lib.core.settings.AdSettings;

/**
 * Stand-in for the enjoy-popup host: it shows the app's PopupEnjoyFragment with the texts of the
 * remote-config defaults, and the popup reports its answer to the callback.
 */
public class AdHost {

    public interface AdFactory {
        AdLoaderBuilder createAdManagerBuilder(Activity activity);

        void loadBottom(Activity activity, LinearLayout container);
    }

    public interface EnjoyCallback {
        void onResult(boolean canceled, boolean yesPressed);
    }

    private final Activity activity;
    private final AdFactory factory;
    private EnjoyCallback callback;

    public AdHost(Activity activity, AdFactory factory) {
        this.activity = activity;
        this.factory = factory;
    }

    public void setCallback(EnjoyCallback callback) {
        this.callback = callback;
    }

    public AdHost build() {
        return this;
    }

    public void show() {
        AdSettings settings = AdSettings.getInstance();
        if (!settings.getBoolean("enjoy_enable") || activity.isFinishing()) {
            return;
        }
        EnjoySpecs specs = new EnjoySpecs(settings.getString("enjoy_title"), settings.getString("enjoy_yes"),
                settings.getString("enjoy_no"), settings.getString("enjoy_image_url"));
        PopupEnjoyFragment.newInstance(specs, factory, callback)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "enjoy");
    }
}
