/*
 * Shows cloud music items by name in a RecyclerView and passes taps to an ItemClickListener along
 * with the tapped row's position. The adapter keeps its own copy of the items, and setItems
 * replaces that copy as a whole. getItem turns a reported position back into an item.
 */
package app.core.player.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.core.player.cloud.model.CloudMusicItem;
import app.player.listener.ItemClickListener;

/**
 * Rows of a cloud's music files; a tap reports the row.
 */
public class CloudMusicAdapter extends RecyclerView.Adapter<CloudMusicAdapter.ViewHolder> {

    private final List<CloudMusicItem> items = new ArrayList<>();
    private final ItemClickListener listener;

    public CloudMusicAdapter(Context context, List<CloudMusicItem> items, ItemClickListener listener) {
        this.items.addAll(items);
        this.listener = listener;
    }

    public void setItems(List<CloudMusicItem> items) {
        // Copies before clearing, so later changes to the caller's list do not reach the adapter.
        List<CloudMusicItem> copy = new ArrayList<>(items);
        this.items.clear();
        this.items.addAll(copy);
        notifyDataSetChanged();
    }

    public CloudMusicItem getItem(int position) {
        // A position out of range, including -1, gives null instead of throwing.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_list_cloud, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.TxtMusicName);
            // The position is read when the tap happens. It can be RecyclerView.NO_POSITION (-1)
            // while the row is being removed, and getItem then gives null.
            view.setOnClickListener(v -> listener.onItemClick(v, getAdapterPosition()));
        }
    }
}
