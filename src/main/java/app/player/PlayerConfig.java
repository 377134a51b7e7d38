package app.player;

import android.app.Application;
import android.content.Context;

import app.modules.shared.VelnoFenLayoutLoader;
import app.modules.shared.DefaultPolicy;

import java.lang.ref.WeakReference;

/**
 * Process-wide configuration, replaced by Builder.build and read through getInstance.
 */
public class PlayerConfig
{
    public static class Builder
    {

        /**
         * A weak reference, so the builder does not keep the context alive by itself.
         */
        private final WeakReference<Context> contextRef;

        private VelnoFenLayoutLoader store;

        private int margin;

        private int width;

        private int spacing;

        private boolean enabled;

        private int height;

        private int radius;

        private int padding;

        private int offset;

        private int columns;

        private int depth;

        private int count;

        private int limit;

        private int rows;

        private Class type;

        private boolean verbose;

        private boolean animated;

        public Builder(Application application)
        {
            contextRef = new WeakReference<Context>(application.getApplicationContext());
        }

        public Builder setDepth(int depth)
        {
            this.depth = depth;
            return this;
        }

        /**
         * Uses DefaultPolicy when no store was set, then installs the result as the shared
         * instance. Fields with no setter here keep their defaults of 0, false or null.
         */
        public void build()
        {
            if (store == null)
            {
                store = new DefaultPolicy();
            }
            Application application = (Application)contextRef.get().getApplicationContext();
            install(new PlayerConfig(application, store, spacing, depth, width, radius, enabled, height, padding, offset, columns, count, limit, margin, rows, type, verbose, animated));
        }

        public Builder setEnabled(boolean enabled)
        {
            this.enabled = enabled;
            return this;
        }

        public Builder setAnimated(boolean animated)
        {
            this.animated = animated;
            return this;
        }

        public Builder setHeight(int height)
        {
            this.height = height;
            return this;
        }

        public Builder setType(Class type)
        {
            this.type = type;
            return this;
        }

        public Builder setWidth(int width)
        {
            this.width = width;
            return this;
        }
    }

    /**
     * Stores every argument except application and verbose.
     */
    @SuppressWarnings("rawtypes")
    public PlayerConfig(Application application, VelnoFenLayoutLoader store, int spacing, int depth, int width, int radius, boolean enabled, int height, int padding, int offset, int columns, int count, int limit, int margin, int rows, Class type, boolean verbose, boolean animated)
    {
        this.store = store;
        this.spacing = spacing;
        this.depth = depth;
        this.width = width;
        this.enabled = enabled;
        this.height = height;
        this.padding = padding;
        this.offset = offset;
        this.columns = columns;
        this.count = count;
        this.limit = limit;
        this.margin = margin;
        this.rows = rows;
        this.radius = radius;
        this.type = type;
        this.animated = animated;
    }

    /**
     * Returns null until build has run at least once.
     */
    public static PlayerConfig getInstance()
    {
        return instance;
    }

    /**
     * Each build replaces the earlier instance. Anyone holding the old one keeps the old values.
     */
    private static PlayerConfig install(PlayerConfig playerconfig)
    {
        instance = playerconfig;
        return playerconfig;
    }

    private static PlayerConfig instance;
    public final VelnoFenLayoutLoader store;
    public int spacing;
    public int depth;
    public int width;
    public boolean enabled;
    public int height;
    public int padding;
    public int offset;
    public int columns;
    public int count;
    public int limit;
    public int margin;
    public int rows;
    public int radius;
    /**
     * Background and toolbar colours of the player screens; 0 keeps the layout's own.
     */
    public int capacity;
    public int minSize;
    public Class type;
    public boolean animated;

}
