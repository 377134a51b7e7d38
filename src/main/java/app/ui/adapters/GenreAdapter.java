/*
 * Shows a list of genres as rows with each genre's name and a pluralized track count, and passes
 * every click on a row to the given listener. The adapter keeps its own copy of the list. The
 * constructor and setGenres replace that copy, and clear empties it; each change is followed by a
 * full refresh. RecyclerView calls onCreateViewHolder to inflate a row and onBindViewHolder to
 * fill it for a position, and the view holder wires the row's click areas to the listener.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPGenre;

import app.player.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MPGenre> genres;
    private final Context context;
    private final ItemClickListener listener;

    public GenreAdapter(final Context context, final List<MPGenre> genres, final ItemClickListener listener) {
        this.context = context;
        // Copying into a new ArrayList keeps later edits to the caller's list away from the
        // adapter, and clear() empties only this copy.
        this.genres = new ArrayList<>(genres);
        this.listener = listener;
    }

    public void clear() {
        genres.clear();
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public MPGenre getGenre(final int position) {
        return genres.get(position);
    }

    public void setGenres(final List<MPGenre> genres) {
        this.genres = new ArrayList<>(genres);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(final int position) {
        // Every row uses the same layout, so a single view type of 0 is enough.
        return 0;
    }

    @Override
    public int getItemCount() {
        return genres.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MPGenre genre = getGenre(position);
        // The cast relies on onCreateViewHolder only ever creating GenreViewHolder.
        GenreViewHolder genreViewHolder = (GenreViewHolder) viewHolder;
        genreViewHolder.genreNameView.setText(genre.getName());

        // A genre whose id list is null is shown as having 0 tracks.
        int trackCount = 0;
        List<Long> trackIds = genre.getAudioIds();
        if (trackIds != null) {
            trackCount = trackIds.size();
        }

        if (context != null) {
            // getQuantityString picks the form the resource defines for trackCount and formats the
            // same number into it, so the wording and the figure always agree.
            genreViewHolder.trackCountView.setText(context.getResources().getQuantityString(R.plurals.mp_number_tracks, trackCount, trackCount));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.mp_list_genres, viewGroup, false);
        return new GenreViewHolder(view);
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder {

        private final TextView genreNameView;
        private final TextView trackCountView;

        public GenreViewHolder(View view) {
            super(view);

            View genreImageLayout = view.findViewById(R.id.mlGenreImageLayout);
            View genreLayout = view.findViewById(R.id.mlGenreLayout);
            View trackCountLayout = view.findViewById(R.id.mlTotalTrackLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            genreNameView = view.findViewById(R.id.mlGenre);
            trackCountView = view.findViewById(R.id.mlTotalTrack);

            genreImageLayout.setOnClickListener(this::handleClick);
            genreLayout.setOnClickListener(this::handleClick);
            trackCountLayout.setOnClickListener(this::handleClick);
            optionLayout.setOnClickListener(this::handleClick);
        }

        // Every part of the row reports the clicked view together with the row's position
        private void handleClick(View view) {
            // The position is read when the click happens, so it reflects rows moved since
            // binding; RecyclerView gives NO_POSITION (-1) for a row with no current position, and
            // that value is passed on unchecked.
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
