package app.waveform;

import android.app.Application;
import android.content.Context;

import app.assets.AppPrefs;
import app.assets.ScaleHelper;
import app.modules.shared.VelnoFenLayoutLoader;
import app.modules.shared.DefaultPolicy;

import java.lang.ref.WeakReference;

/**
 * Holds the DJ pad's colours, notification icons and banner loader as one process-wide instance.
 * getInstance returns null until install or Builder.build has run, and each install replaces the
 * previous instance.
 */
public class Waveform {

    public static Waveform instance;
    public final VelnoFenLayoutLoader bannerLoader;
    public int toolbarColor;
    public int backgroundColor;
    public int notificationSmallIcon;
    public int notificationLogo;

    public Waveform(Application context, VelnoFenLayoutLoader bannerLoader, int toolbarColor, int backgroundColor,
                    int notificationSmallIcon, int notificationLogo) {

        this.bannerLoader = bannerLoader;
        this.toolbarColor = toolbarColor;
        this.backgroundColor = backgroundColor;
        this.notificationSmallIcon = notificationSmallIcon;
        this.notificationLogo = notificationLogo;
    }

    public static Waveform getInstance() {
        return instance;
    }

    public static Waveform setInstance(Waveform instance) {
        Waveform.instance = instance;
        return instance;
    }


    public static Waveform install(Waveform instance) {
        setInstance(instance);
        return instance;
    }

    /**
     * Builder keeps only a weak reference to the application context, so it holds no strong
     * reference to the Application.
     */
    public static class Builder {
        public final WeakReference<Context> contextRef;
        public int toolbarColor;
        public int backgroundColor;
        public int notificationSmallIcon;
        public int notificationLogo;
        public VelnoFenLayoutLoader bannerLoader;

        public Builder(Application context) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        /**
         * Sets the banner loader used by Waveform; a {@link DefaultPolicy} is used when none is set.
         *
         * @param bannerLoader The {@link VelnoFenLayoutLoader}.
         * @return this builder.
         */
        public Builder setBannerLoader(VelnoFenLayoutLoader bannerLoader) {
            this.bannerLoader = bannerLoader;
            return this;
        }

        public Builder setNotificationSmallIcon(int notificationSmallIcon) {
            this.notificationSmallIcon = notificationSmallIcon;
            return this;
        }

        /**
         * Falls back to DefaultPolicy when no banner loader was set. The new instance is installed
         * before AppPrefs and ScaleHelper are initialised with the same context.
         */
        public void build() {

            if (bannerLoader == null) {
                bannerLoader = new DefaultPolicy();
            }

            Application context = (Application) contextRef.get().getApplicationContext();
            install(new Waveform(context, bannerLoader, toolbarColor, backgroundColor, notificationSmallIcon, notificationLogo));

            AppPrefs.init(context);
            ScaleHelper.init(context);
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setNotificationLogo(int notificationLogo) {
            this.notificationLogo = notificationLogo;
            return this;
        }


    }

}
