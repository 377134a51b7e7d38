/*
 * Shows album rows in a RecyclerView from the adapter's own copy of a track list. Each bind loads
 * album art through Glide from the media library's album-art URI, with a music icon as fallback,
 * sets the album and artist names, and asks the media library again for the album's tracks to show
 * their count. setTracks and clear change the copy and redraw every row. Clicks on four areas of a
 * row reach the listener with the clicked view and the row's position.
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

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private final Context context;
    private List<MPTrack> tracks;
    private final ItemClickListener listener;

    public AlbumAdapter(Context ctx, List<MPTrack> tracks, ItemClickListener listener)
    {
        context = ctx;
        // The list is copied, so later edits to the caller's list don't change the rows unless
        // setTracks is called again.
        this.tracks = new ArrayList<>(tracks);
        this.listener = listener;
    }

    public void clear()
    {
        // Empties only the adapter's copy; the list given to the constructor or setTracks is left
        // as it was.
        tracks.clear();
        notifyDataSetChanged();
    }

    public MPTrack getTrack(int position)
    {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return tracks.get(position);
    }

    public void setTracks(List<MPTrack> tracks)
    {
        this.tracks = new ArrayList<>(tracks);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return tracks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        MPTrack track = getTrack(position);

        // A null entry returns early, so a recycled row keeps the art and texts it was last bound
        // with.
        if (track == null)
        {
            return;
        }

        TrackHolder hldr = (TrackHolder)holder;
        ImageView trackImage = hldr.trackImage;
        Uri artUri = MediaLibrary.getAlbumArtUri(context, track.getAlbumId());
        // Without a URI the icon is set directly; with one, Glide's error drawable shows the same
        // icon when the load fails.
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

        hldr.albumText.setText(track.getAlbum());
        hldr.artistText.setText(track.getArtist());

        // A query for each bind; a null result counts as zero tracks. For 12 tracks, 12 is passed
        // both as the plural quantity and as the format argument.
        List albumTracks = MediaLibrary.getTracksByAlbum(context, track.getAlbumId());
        int total = albumTracks != null ? albumTracks.size() : 0;
        if (context != null)
            hldr.totalTrackText.setText(context.getResources().getQuantityString(R.plurals.mp_number_tracks, total, total));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp_list_albums, parent, false);
        return new TrackHolder(view);
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only one view type, so every row is inflated from mp_list_albums.
        return 0;
    }

    public class TrackHolder extends RecyclerView.ViewHolder
    {

        private final ImageView trackImage;
        private final TextView albumText;
        private final TextView artistText;
        private final TextView totalTrackText;

        public TrackHolder(@NonNull View view)
        {
            super(view);
            View trackImageLayout = view.findViewById(R.id.mlTrackImageLayout);
            View albumLayout = view.findViewById(R.id.mlAlbumLayout);
            View totalTrackLayout = view.findViewById(R.id.mlTotalTrackLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            trackImage = view.findViewById(R.id.mlTrackImage);
            albumText = view.findViewById(R.id.mlAlbum);
            artistText = view.findViewById(R.id.mlArtist);
            totalTrackText = view.findViewById(R.id.mlTotalTrack);

            // One listener is shared by the four areas, and the view it passes on tells the
            // receiver which area was tapped.
            View.OnClickListener onClickListener = v -> onClick(v);

            trackImageLayout.setOnClickListener(onClickListener);
            albumLayout.setOnClickListener(onClickListener);
            totalTrackLayout.setOnClickListener(onClickListener);
            optionLayout.setOnClickListener(onClickListener);
        }

        /**
         * Passes the clicked view and getAdapterPosition() to the listener.
         */
        private void onClick(@NonNull View view)
        {
            // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or the layout is not yet updated, and that value is passed on as it is.
            listener.onItemClick(view, getAdapterPosition());
        }

    }

}
