/*
 * Adapter base with a no-op setup and a default config whose interval is explicitly 0, so with one
 * column nativeAdInterval is 0 and no ad rows appear unless createConfig is overridden.
 */
package app.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class DefaultListAdapter<T, VH extends BaseViewHolder<T>> extends BaseListAdapter<T, VH, NativeAdConfig<?>> {
    public DefaultListAdapter(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    @Override
    public final void setup() {}

    @Override
    public final NativeAdConfig<?> createDefaultConfig() {
        NativeAdConfig<?> config = new NativeAdConfig<>();
        config.setInterval(0);
        return config;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type the base leaves without a holder, such as NATIVE_AD, gets one inflated
        // from the list layout.
        RecyclerView.ViewHolder vh =  super.onCreateViewHolder(parent, viewType);
        if(vh != null){
            return vh;
        }

        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }
}
