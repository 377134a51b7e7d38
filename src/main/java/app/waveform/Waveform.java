package app.waveform;

import android.app.Application;
import android.content.Context;

import app.assets.AppPrefs;
import app.assets.ScaleHelper;
import app.modules.shared.VelnoFenLayoutLoader;
import app.modules.shared.DefaultPolicy;

import java.lang.ref.WeakReference;

/**
 * Holds the bar layout values and policy as one process-wide instance. getInstance returns null
 * until install or Builder.build has run, and each install replaces the previous instance.
 */
public class Waveform {

    public static Waveform instance;
    public final VelnoFenLayoutLoader policy;
    public int barCount;
    public int barWidth;
    public int gap;
    public int padding;

    public Waveform(Application context, VelnoFenLayoutLoader policy, int barCount, int barWidth, int gap, int padding) {

        this.policy = policy;
        this.barCount = barCount;
        this.barWidth = barWidth;
        this.gap = gap;
        this.padding = padding;
    }

    public static Waveform getInstance() {
        return instance;
    }

    public static Waveform setInstance(Waveform instance) {
        Waveform.instance = instance;
        return (instance);
    }


    public static Waveform install(Waveform instance) {
        setInstance(instance);
        return (instance);
    }

    /**
     * Builder keeps only a weak reference to the application context, so it holds no strong
     * reference to the Application.
     */
    public static class Builder {
        public final WeakReference<Context> contextRef;
        public int barCount;
        public int barWidth;
        public int gap;
        public int padding;
        public VelnoFenLayoutLoader policy;

        public Builder(Application context) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        /**
         * Sets the policy used by Waveform; a {@link DefaultPolicy} is used when none is set.
         *
         * @param policy The {@link VelnoFenLayoutLoader}.
         * @return this builder.
         */
        public Builder setPolicy(VelnoFenLayoutLoader policy) {
            this.policy = policy;
            return this;
        }

        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        /**
         * Falls back to DefaultPolicy when no policy was set. The new instance is installed before
         * AppPrefs and ScaleHelper are initialised with the same context.
         */
        public void build() {

            if (policy == null) {
                policy = new DefaultPolicy();
            }

            Application context = (Application) contextRef.get().getApplicationContext();
            install(new Waveform(context, policy, barCount, barWidth, gap, padding));

            AppPrefs.init(context);
            ScaleHelper.init(context);
        }

        public Builder setBarWidth(int barWidth) {
            this.barWidth = barWidth;
            return this;
        }

        public Builder setPadding(int padding) {
            this.padding = padding;
            return this;
        }


    }

}
