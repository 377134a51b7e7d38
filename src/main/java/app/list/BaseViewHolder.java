/*
 * Base holder for list rows: BaseListAdapter calls bind with the activity, the item and its index
 * in items, which can differ from the adapter position.
 */
package app.list;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(Activity activity, T model, int position);
}
