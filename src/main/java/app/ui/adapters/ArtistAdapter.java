/*
 * Shows a list of MPTrack items as artist rows in a RecyclerView, each with album art, artist name
 * and a track count. The adapter works on its own copy of the list, so changes to the caller's
 * list appear only after setArtists swaps in a new copy and redraws every row. Each row's holder
 * sends clicks on four areas to the shared ItemClickListener with the row's adapter position. The
 * listener tells the areas apart by the view it receives.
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

import app.media.store.MediaLibrary;
import app.player.listener.ItemClickListener;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private final Context context;
    private List<MPTrack> artists;
    private final ItemClickListener listener;

    public ArtistAdapter(Context ctx, List<MPTrack> tracks, ItemClickListener listener)
    {
        context = ctx;
        // Copying keeps the adapter's list separate from the caller's; a null list throws
        // NullPointerException here.
        this.artists = new ArrayList<>(tracks);
        this.listener = listener;
    }

    public void clear()
    {
        // Empties only the adapter's copy, never the list passed in.
        artists.clear();
        notifyDataSetChanged();
    }

    public MPTrack getArtist(int position)
    {
        return artists.get(position);
    }

    public void setArtists(List<MPTrack> tracks)
    {
        this.artists = new ArrayList<>(tracks);
        // notifyDataSetChanged rebinds every visible row, because no finer change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return artists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MPTrack artist = getArtist(position);

        // A null entry returns early, so the recycled row keeps whatever it showed before.
        if (artist == null)
        {
            return;
        }

        ArtistHolder hldr = (ArtistHolder)holder;
        ImageView trackImage = hldr.trackImage;
        Uri artUri = MediaLibrary.getAlbumArtUri(context, artist.getAlbumId());
        // With a URI, Glide loads the art, caches both the source and the cropped result on disk,
        // and shows mp_ic_music if the load fails. Without one, the icon is set directly.
        if (artUri != null)
        {
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate();
            com.bumptech.glide.Glide.with(context)
                    .load(artUri)
                    .apply(requestOptions)
                    .error(R.drawable.mp_ic_music)
                    .into(trackImage);
        }
        else
        {
            trackImage.setImageResource(R.drawable.mp_ic_music);
        }

        hldr.artistText.setText(artist.getArtist());

        // The count comes from MediaLibrary on every bind; a null result counts as zero.
        List artistTracks = MediaLibrary.getTracksByArtist(context, artist.getArtistId());
        int total = artistTracks != null ? artistTracks.size() : 0;
        if (context != null)
            hldr.totalTrackText.setText(context.getResources().getQuantityString(R.plurals.mp_number_tracks, total, total));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_list_artists, parent, false);
        return new ArtistHolder(view);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row uses the same layout, so a single view type is enough.
        return 0;
    }

    public class ArtistHolder extends RecyclerView.ViewHolder
    {

        private final ImageView trackImage;
        private final TextView artistText;
        private final TextView totalTrackText;

        public ArtistHolder(@NonNull View view)
        {
            super(view);
            View trackImageLayout = view.findViewById(R.id.mlTrackImageLayout);
            View artistLayout = view.findViewById(R.id.mlArtistLayout);
            View totalTrackLayout = view.findViewById(R.id.mlTotalTrackLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            trackImage = view.findViewById(R.id.mlTrackImage);
            artistText = view.findViewById(R.id.mlArtist);
            totalTrackText = view.findViewById(R.id.mlTotalTrack);

            View.OnClickListener onClickListener = v -> onClick(v);

            trackImageLayout.setOnClickListener(onClickListener);
            artistLayout.setOnClickListener(onClickListener);
            totalTrackLayout.setOnClickListener(onClickListener);
            optionLayout.setOnClickListener(onClickListener);
        }

        /**
         * Passes the clicked view and getAdapterPosition() to the listener.
         */
        private void onClick(@NonNull View view)
        {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row's position is
            // not known, such as after a data change before the next layout. That value reaches
            // the listener unchanged.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

}
