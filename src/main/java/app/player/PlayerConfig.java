/*
 * Collects player settings in a Builder and publishes them as one shared PlayerConfig that other
 * code reads through getInstance(). The Builder keeps the application context behind a weak
 * reference. build() fills in a DefaultPolicy when no banner loader was given, recovers the
 * Application, constructs the config and installs it as the static instance. getInstance() returns
 * null until build() has run, and each later build() replaces the earlier instance. The config's
 * fields are public, and all but bannerLoader can be changed after build.
 */
package app.player;

import android.app.Application;
import android.content.Context;

import app.modules.shared.VelnoFenLayoutLoader;
import app.modules.shared.DefaultPolicy;

import java.lang.ref.WeakReference;

public class PlayerConfig
{
    /**
     * Each setter stores one value and returns the same builder, so calls can be chained before
     * build().
     */
    public static class Builder
    {

        /**
         * Holds application.getApplicationContext() rather than the argument itself. build() casts
         * what get() returns back to Application, so that context must be an Application instance.
         */
        private final WeakReference<Context> contextRef;

        private VelnoFenLayoutLoader bannerLoader;

        private int margin;

        private int notificationBackwardIcon;

        private int notificationBackground;

        private boolean hideEffects;

        private int notificationPlayIcon;

        private int notificationPauseIcon;

        private int notificationForwardIcon;

        private int notificationVolumeDownIcon;

        private int notificationVolumeUpIcon;

        private int notificationSmallIcon;

        private int volumeStep;

        private int limit;

        private int rows;

        /**
         * Stored as given with no type check; null unless setPlayerActivity is called.
         */
        private Class playerActivity;

        private boolean verbose;

        private boolean hidePlayer;

        public Builder(Application application)
        {
            contextRef = new WeakReference<Context>(application.getApplicationContext());
        }

        public Builder setNotificationSmallIcon(int notificationSmallIcon)
        {
            this.notificationSmallIcon = notificationSmallIcon;
            return this;
        }

        /**
         * Uses DefaultPolicy when no bannerLoader was set, then installs the result as the shared
         * instance. Fields with no setter here keep their defaults of 0, false or null.
         */
        public void build()
        {
            if (bannerLoader == null)
            {
                bannerLoader = new DefaultPolicy();
            }
            Application application = (Application)contextRef.get().getApplicationContext();
            // Arguments are positional and most are int, so swapping two here or in the
            // constructor signature still compiles; the two orders must match.
            install(new PlayerConfig(application, bannerLoader, notificationBackground, notificationSmallIcon,
                    notificationBackwardIcon, notificationPauseIcon, hideEffects, notificationPlayIcon,
                    notificationForwardIcon, notificationVolumeDownIcon, notificationVolumeUpIcon, volumeStep, limit,
                    margin, rows, playerActivity, verbose, hidePlayer));
        }

        public Builder setHideEffects(boolean hideEffects)
        {
            this.hideEffects = hideEffects;
            return this;
        }

        public Builder setHidePlayer(boolean hidePlayer)
        {
            this.hidePlayer = hidePlayer;
            return this;
        }

        public Builder setNotificationPlayIcon(int notificationPlayIcon)
        {
            this.notificationPlayIcon = notificationPlayIcon;
            return this;
        }

        public Builder setPlayerActivity(Class playerActivity)
        {
            this.playerActivity = playerActivity;
            return this;
        }

        public Builder setNotificationBackwardIcon(int notificationBackwardIcon)
        {
            this.notificationBackwardIcon = notificationBackwardIcon;
            return this;
        }
    }

    /**
     * Stores every argument except application and verbose.
     */
    @SuppressWarnings("rawtypes")
    public PlayerConfig(Application application, VelnoFenLayoutLoader bannerLoader, int notificationBackground,
                        int notificationSmallIcon, int notificationBackwardIcon, int notificationPauseIcon,
                        boolean hideEffects, int notificationPlayIcon, int notificationForwardIcon,
                        int notificationVolumeDownIcon, int notificationVolumeUpIcon, int volumeStep, int limit,
                        int margin, int rows, Class playerActivity, boolean verbose, boolean hidePlayer)
    {
        this.bannerLoader = bannerLoader;
        this.notificationBackground = notificationBackground;
        this.notificationSmallIcon = notificationSmallIcon;
        this.notificationBackwardIcon = notificationBackwardIcon;
        this.hideEffects = hideEffects;
        this.notificationPlayIcon = notificationPlayIcon;
        this.notificationForwardIcon = notificationForwardIcon;
        this.notificationVolumeDownIcon = notificationVolumeDownIcon;
        this.notificationVolumeUpIcon = notificationVolumeUpIcon;
        this.volumeStep = volumeStep;
        this.limit = limit;
        this.margin = margin;
        this.rows = rows;
        this.notificationPauseIcon = notificationPauseIcon;
        this.playerActivity = playerActivity;
        this.hidePlayer = hidePlayer;
    }

    /**
     * Null until a Builder's build() has run; after that, the config from the most recent build.
     */
    public static PlayerConfig getInstance()
    {
        return instance;
    }

    /**
     * Replaces any earlier instance outright; nothing from the old config carries over.
     */
    private static PlayerConfig install(PlayerConfig playerconfig)
    {
        instance = playerconfig;
        return playerconfig;
    }

    private static PlayerConfig instance;
    /**
     * build() never passes null here, because it substitutes a DefaultPolicy first.
     */
    public final VelnoFenLayoutLoader bannerLoader;
    public int notificationBackground;
    public int notificationSmallIcon;
    public int notificationBackwardIcon;
    public boolean hideEffects;
    public int notificationPlayIcon;
    public int notificationForwardIcon;
    public int notificationVolumeDownIcon;
    public int notificationVolumeUpIcon;
    public int volumeStep;
    public int limit;
    public int margin;
    public int rows;
    public int notificationPauseIcon;
    /**
     * Background and toolbar colours of the player screens; 0 keeps the layout's own.
     */
    public int backgroundColor;
    public int toolbarColor;
    public Class playerActivity;
    public boolean hidePlayer;

}
