/*
 * Shows MPTrack items as rows with album art, title, artist and duration text, and reports clicks
 * to an ItemClickListener. The adapter holds its own copy of the track list. clear empties that
 * copy and setTracks replaces it, and each is followed by a full redraw. Binding loads art through
 * Glide when MediaLibrary gives a URI and falls back to the mp_ic_music icon otherwise. Each
 * holder forwards clicks on four areas with the row's adapter position.
 */
package app.ui.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPTrack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.player.listener.ItemClickListener;
import app.media.store.MediaLibrary;

import java.util.ArrayList;
import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MPTrack> tracks;
    private final Context context;
    private final ItemClickListener listener;

    public TrackAdapter(final Context context, final List<MPTrack> tracks, final ItemClickListener listener) {
        this.context = context;
        // Copies the list; a null argument throws NullPointerException, and later edits to the
        // caller's list stay unseen until setTracks.
        this.tracks = new ArrayList<>(tracks);
        this.listener = listener;
    }

    public void clear() {
        // Empties only the adapter's copy.
        tracks.clear();
        notifyDataSetChanged();
    }

    public MPTrack getTrack(final int position) {
        return tracks.get(position);
    }

    public void setTracks(final List<MPTrack> tracks) {
        this.tracks = new ArrayList<>(tracks);
        notifyDataSetChanged();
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
        // There is no null check, so a null entry throws NullPointerException at
        // track.getAlbumId() below.
        MPTrack track = getTrack(position);
        TrackViewHolder trackViewHolder = (TrackViewHolder) viewHolder;

        ImageView trackImageView = trackViewHolder.trackImageView;
        Uri artWorkUri = MediaLibrary.getAlbumArtUri(context, track.getAlbumId());

        // Caches both the source and the cropped image on disk; dontAnimate shows the art without
        // a fade, and a failed load shows mp_ic_music.
        if (artWorkUri != null) {
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate();

            // into() also replaces any earlier Glide request on this recycled view.
            Glide.with(context)
                    .load(artWorkUri)
                    .apply(options)
                    .error(R.drawable.mp_ic_music)
                    .into(trackImageView);
        } else {
            trackImageView.setImageResource(R.drawable.mp_ic_music);
        }

        trackViewHolder.titleView.setText(track.getTitle());
        trackViewHolder.artistView.setText(track.getArtist());
        trackViewHolder.totalMsecView.setText(track.getTotalMilliseconds());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.mp_list_tracks, viewGroup, false);
        return new TrackViewHolder(view);
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder {

        private final ImageView trackImageView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView totalMsecView;

        public TrackViewHolder(View view) {
            super(view);

            View trackImageLayout = view.findViewById(R.id.mlTrackImageLayout);
            View titleLayout = view.findViewById(R.id.mlTitleLayout);
            View totalMsecLayout = view.findViewById(R.id.mlTotalMsecLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            trackImageView = view.findViewById(R.id.mlTrackImage);
            titleView = view.findViewById(R.id.mlTitle);
            artistView = view.findViewById(R.id.mlArtist);
            totalMsecView = view.findViewById(R.id.mlTotalMsec);

            // All four areas call handleClick, so they report the same position and differ only in
            // the view passed.
            trackImageLayout.setOnClickListener(this::handleClick);
            titleLayout.setOnClickListener(this::handleClick);
            totalMsecLayout.setOnClickListener(this::handleClick);
            optionLayout.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a data change awaits
            // layout, and it is passed on unchanged.
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
