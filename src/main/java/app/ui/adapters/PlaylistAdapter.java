/*
 * Lists playlists as rows that show only each playlist's name, and forwards clicks on a row's
 * image, name or option area to the listener with that row's position. The adapter holds its own
 * copy of the list. setPlaylists swaps in a fresh copy and clear empties it, each followed by
 * notifyDataSetChanged so all visible rows rebind.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPPlaylist;

import app.player.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemClickListener listener;
    private List<MPPlaylist> playlists;

    public PlaylistAdapter(final List<MPPlaylist> playlists, final ItemClickListener listener) {
        // The copy keeps later edits to the caller's list from changing what is displayed.
        this.playlists = new ArrayList<>(playlists);
        this.listener = listener;
    }

    public void clear() {
        playlists.clear();
        notifyDataSetChanged();
    }

    /**
     * Position must be between 0 and getItemCount() - 1, or get throws IndexOutOfBoundsException.
     */
    public MPPlaylist getPlaylist(final int position) {
        return playlists.get(position);
    }

    public void setPlaylists(final List<MPPlaylist> playlists) {
        this.playlists = new ArrayList<>(playlists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // All rows share one layout, hence a constant view type.
        return 0;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MPPlaylist playlist = getPlaylist(position);
        // The cast relies on onCreateViewHolder returning only PlaylistViewHolder.
        PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) viewHolder;
        playlistViewHolder.nameView.setText(playlist.getName());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.mp_list_playlists, viewGroup, false);
        return new PlaylistViewHolder(view);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public PlaylistViewHolder(View view) {
            super(view);

            View playlisttImageLayout = view.findViewById(R.id.mlPlaylistImageLayout);
            View playlistLayout = view.findViewById(R.id.mlPlaylistLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            nameView = view.findViewById(R.id.mlPlaylist);

            playlisttImageLayout.setOnClickListener(this::handleClick);
            playlistLayout.setOnClickListener(this::handleClick);
            optionLayout.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            // The position is read when the click happens rather than stored at bind time, so it
            // stays current after rows are inserted or removed.
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
