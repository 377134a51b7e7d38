/*
 * Turns a list of items into RecyclerView rows, optionally inserting native-ad rows at a fixed
 * spacing and adding either a full-screen loading row or a trailing page-loading row. The
 * constructor resolves the config, calls the subclass setup hook, derives nativeAdInterval from
 * the config and then builds rows. getItemCount, getItemViewType and onBindViewHolder all read the
 * rows list, so it has to be rebuilt whenever items or the loading flags change. Row types are
 * passed to RecyclerView as enum ordinals and mapped back in onCreateViewHolder, which builds
 * progress views itself and hands LIST rows to the subclass's createViewHolder.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import lib.core.settings.AdSettings;

public abstract class BaseListAdapter<T, VH extends BaseViewHolder<T>, CONF extends NativeAdConfig<?>>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Activity activity;
    public List<T> items;
    public int layoutId;
    public OnItemClickListener<T> clickListener;
    /**
     * Flattened display rows built from items by buildRows; each LIST row points back into items
     * by index.
     */
    public List<Item> rows;
    /**
     * When true, buildRows emits only a single LOADING row; the change shows only after the next
     * rebuild.
     */
    public boolean loading = false;
    public boolean nativeAdsEnabled;

    public CONF config;
    public int nativeAdInterval;

    /**
     * One display row: its type and, for LIST rows, the index into items.
     */
    public static class Item {
        public enum ViewType { LOADING,LOADING_PAGE, LIST,NATIVE_AD }

        public final ViewType viewType;
        public final int position;


        public Item(int position) {
            this(position, ViewType.LIST);
        }

        /**
         * Used for LOADING, LOADING_PAGE and NATIVE_AD rows, whose position onBindViewHolder never
         * reads.
         */
        public Item(ViewType viewType) { this(-999999, viewType); }
        public Item(int position, ViewType viewType) {
            this.viewType = viewType;
            this.position = position;
        }
    }

    public BaseListAdapter(Activity activity, int layoutId) {
        this(activity, layoutId, new ArrayList<>());
    }

    public BaseListAdapter(Activity activity, int layoutId, List<T> items) {
        this(activity,layoutId,items,false);
    }

    public BaseListAdapter(Activity activity, int layoutId, List<T> items, boolean nativeADsEnabled) {
        this.activity = activity;
        this.items = items == null ? new ArrayList<>() : items;
        // Ads are on if the caller asks for them or if AdSettings reports them enabled.
        this.nativeAdsEnabled = nativeADsEnabled || AdSettings.isNativeAdsEnabled();
        this.layoutId = layoutId;
        this.config = createConfig();

        // createConfig returns null unless overridden, so the subclass's default config is used.
        if(config == null)
            config = createDefaultConfig();

        // setup runs after config is assigned but before the interval and rows are computed, so it
        // can still adjust config.
        setup();

        int cols = config.getColumns();

        // Multi-column grids without native enabled scale the interval by the column count: with 2
        // columns and no explicit interval this gives 2 × 1 = 2, and after setInterval(3) it gives
        // 6. One column or native enabled uses the raw interval, and any other case, such as
        // columns below 1, yields 0, which disables ad rows.
        if (cols > 1 && !config.isNativeEnabled()) {
            this.nativeAdInterval = cols * config.getEffectiveInterval();
        } else if (cols == 1 || config.isNativeEnabled()) {
            this.nativeAdInterval = config.getInterval();
        } else {
            this.nativeAdInterval = 0;
        }
        this.rows = buildRows();
    }

    public CONF createConfig(){
        return null;
    }

    public abstract void setup();

    public abstract CONF createDefaultConfig();

    public final List<T> getItems() {
        return items;
    }


    public final List<Item> buildRows(){

        List<Item> list = new ArrayList<>();
        list.clear();

        // A full-screen loading state hides all items.
        if (loading) {
            list.add(new Item(Item.ViewType.LOADING));
            return list;
        }

        // With no items, or a null list, only the optional page-loading footer is shown.
        if(items == null || items.size() == 0){
            if (loadingPage) {
                list.add(new Item(Item.ViewType.LOADING_PAGE));
            }
            return list;
        }

        for (int i = 0; i < items.size(); i++) {
            // An ad row goes before each positive multiple of the interval, so interval 3 with 7
            // items gives rows 0,1,2,ad,3,4,5,ad,6. An interval of 0 short-circuits before the
            // modulo.
            if (nativeAdInterval > 0 && nativeAdsEnabled && i > 0 && (i % nativeAdInterval == 0)) {
                 list.add(new Item(Item.ViewType.NATIVE_AD));
            }
            list.add(new Item(i));
        }

        // The page-loading footer comes last, after all item and ad rows.
        if (loadingPage) {
            list.add(new Item(Item.ViewType.LOADING_PAGE));
        }

        return list;
    }


    @CallSuper
    public void setItems(List<T> items){
        // Rows are rebuilt before notifying because the count and view types come from rows, not
        // items.
        this.items = items;
        this.rows = buildRows();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() { return rows.size(); }

    /**
     * Adds a trailing LOADING_PAGE row on the next buildRows; it is false when the constructor
     * first builds rows.
     */
    public boolean loadingPage = false;

    @Override
    public final int getItemViewType(final int position) { return rows.get(position).viewType.ordinal(); }

    @Override
    @CallSuper
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // Only LIST rows bind data; loading and ad rows keep the views they were created with.
        if (rows.get(position).viewType.ordinal() == Item.ViewType.LIST.ordinal()) {

           // Item index, which differs from the adapter position once ad rows are inserted before
           // it.
           final int itemPosition = rows.get(position).position;

            if (!(holder instanceof BaseViewHolder)) {
                return;
            }

            ((BaseViewHolder<T>) holder).bind(activity, items.get(itemPosition), itemPosition);

            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item is looked up at click time, so it reflects items as they are
                        // then, not at bind time.
                        clickListener.onItemClick(items.get(itemPosition), itemPosition);
                    }
                });
            }
        }
    }

    @NonNull
    @CallSuper
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        RecyclerView.ViewHolder vh = null;

        if (viewType == Item.ViewType.LOADING.ordinal() || viewType == Item.ViewType.LOADING_PAGE.ordinal()) {

            ProgressBar progressBar = new ProgressBar(ctx);
            LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(80, 80);
            progressBar.setLayoutParams(progressLayoutParams);

            RelativeLayout relativeLayout = new RelativeLayout(ctx);

            RelativeLayout.LayoutParams layoutParams = null;
            // LOADING takes the full display size in pixels; LOADING_PAGE spans the width with a
            // height that fits the spinner.
            if (viewType == Item.ViewType.LOADING.ordinal()) {
                DisplayMetrics metrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                layoutParams = new RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels);
            }else{
                layoutParams = new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }

            relativeLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams progressRelativeParams = new  RelativeLayout.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            progressRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(progressBar, progressRelativeParams);
            vh = new LoadingViewHolder(relativeLayout);
        } else {
            // For NATIVE_AD and any other type this leaves vh null; subclass overrides create
            // those holders, as DefaultListAdapter does.
            if (viewType == Item.ViewType.LIST.ordinal()) {
                vh = createViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
            }
        }

        return vh;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) { super(itemView); }
    }

    public abstract VH createViewHolder(View view);

}
