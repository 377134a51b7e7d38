/*
 * Shows tracks as numbered rows with title and duration, and sends clicks on a row's number,
 * title, duration or option area to the listener with the row's position. The adapter owns a copy
 * of the list and offers append, insert, remove, replace and whole-list replacement. A row's
 * number comes from its position, so the methods that shift rows also rebind every later row to
 * keep the numbers in order. Appending and replacing touch only one row.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPTrack;

import app.player.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemClickListener listener;
    private List<MPTrack> tracks;

    public TrackListAdapter(final List<MPTrack> tracks, final ItemClickListener listener) {
        // The copy keeps later edits to the caller's list away from the adapter.
        this.tracks = new ArrayList<>(tracks);
        this.listener = listener;
    }

    public void addTrack(final MPTrack track) {
        tracks.add(track);
        // The new track is last, at index size - 1, so only that row is inserted and earlier
        // numbers are unaffected.
        notifyItemInserted(tracks.size() - 1);
    }

    public void clear() {
        tracks.clear();
        notifyDataSetChanged();
    }

    public MPTrack getTrack(final int position) {
        return tracks.get(position);
    }

    /**
     * The position may run from 0 to size inclusive; every row is rebound because all rows after
     * the insertion point get new numbers.
     */
    public void insertTrack(final int position, final MPTrack track) {
        tracks.add(position, track);
        notifyDataSetChanged();
    }

    /**
     * The position must be inside the list, or remove throws IndexOutOfBoundsException. The rows
     * below are rebound, so their numbers move up one.
     */
    public void removeTrack(final int position) {
        tracks.remove(position);
        notifyItemRemoved(position);
        // Rebinds from position to the end. Example: with 5 rows, removing position 1 leaves 4, so
        // rows 1 to 3 (4 - 1 = 3 rows) are refreshed.
        notifyItemRangeChanged(position, tracks.size() - position);
    }

    public void setTracks(final List<MPTrack> tracks) {
        this.tracks = new ArrayList<>(tracks);
        notifyDataSetChanged();
    }

    public void replaceTrack(final int position, final MPTrack track) {
        // The list length stays the same, so no numbers change and only this row is rebound.
        this.tracks.set(position, track);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MPTrack track = getTrack(position);
        TrackListViewHolder trackViewHolder = (TrackListViewHolder) viewHolder;
        // Numbers are 1-based: position 0 shows "1".
        trackViewHolder.trackNoView.setText(position + 1 + "");
        trackViewHolder.titleView.setText(track.getTitle());
        trackViewHolder.totalMsecView.setText(track.getTotalMilliseconds());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.mp_list_tracks_2, viewGroup, false);
        return new TrackListViewHolder(view);
    }

    public class TrackListViewHolder extends RecyclerView.ViewHolder {

        private final TextView trackNoView;
        private final TextView titleView;
        private final TextView totalMsecView;

        public TrackListViewHolder(View view) {
            super(view);

            View trackNoLayout = view.findViewById(R.id.mlTrackNoLayout);
            View titleLayout = view.findViewById(R.id.mlTitleLayout);
            View totalMsecLayout = view.findViewById(R.id.mlTotalMsecLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            trackNoView = view.findViewById(R.id.mlTrackNo);
            titleView = view.findViewById(R.id.mlTitle);
            totalMsecView = view.findViewById(R.id.mlTotalMsec);

            trackNoLayout.setOnClickListener(this::handleClick);
            titleLayout.setOnClickListener(this::handleClick);
            totalMsecLayout.setOnClickListener(this::handleClick);
            optionLayout.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            // The position is read when the click happens, so it matches the row's place after
            // earlier inserts and removals.
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
