/*
 * Shows the play queue as numbered rows with title and duration; a playing track gets a looping
 * Lottie visualizer in place of its image. Besides its copy of the list, the adapter keeps
 * playingIndex, the row last seen as playing. onBindViewHolder sets it whenever it binds a playing
 * track, setTracks sets it directly, and the move and remove methods shift it so it follows the
 * same track as rows are reordered. That remembered row gets its own image while no track in the
 * queue is playing. Every reorder ends in notifyDataSetChanged, so all visible rows rebind and
 * renumber.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPTrack;
import com.airbnb.lottie.LottieAnimationView;

import app.player.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemClickListener listener;
    private List<MPTrack> tracks;
    /**
     * Index of the remembered playing row; removeAt sets it to -1 when that row itself is removed.
     */
    private int playingIndex = 0;

    public QueueAdapter(final List<MPTrack> tracks, final ItemClickListener listener) {
        this.tracks = new ArrayList<>(tracks);
        this.listener = listener;
    }

    public void clear() {
        tracks.clear();
        notifyDataSetChanged();
    }

    /**
     * Scans the tracks on each call and returns true at the first one whose isPlaying() is true.
     */
    public final boolean hasPlayingTrack() {
        for (MPTrack track : tracks) {
            if (track.isPlaying()) {
                return true;
            }
        }

        return false;
    }

    public MPTrack getTrack(final int position) {
        return tracks.get(position);
    }

    /**
     * Returns the first playing row's index, or -1 if no track plays.
     */
    public int findPlayingIndex() {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isPlaying()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Swaps the row with the one below it. The position must be below getItemCount(), or getTrack
     * throws first, and the last row stays where it is. Example: with playingIndex 2, moveDown(1)
     * swaps rows 1 and 2, and playingIndex becomes 1 because the playing track moved up.
     */
    public void moveDown(final int position) {
        if (position < 0) {
            return;
        }

        MPTrack track = getTrack(position);

        if (track == null) {
            return;
        }

        if (getItemCount() <= 1) {
            return;
        }

        if (position + 1 == getItemCount()) {
            return;
        }

        if (this.playingIndex == position) {
            this.playingIndex = position + 1;
        } else if (this.playingIndex == position + 1) {
            this.playingIndex = position;
        }

        setTrackAt(position, getTrack(position + 1));
        setTrackAt(position + 1, track);
        // setTrackAt has already notified both rows, and this full refresh rebinds every row as
        // well.
        notifyDataSetChanged();
    }

    /**
     * Moves a row to index 0; position 0 is ignored because that row is already first. The rows
     * above it each shift down one. Example: with playingIndex 1, moveToTop(3) gives playingIndex
     * 2, while with playingIndex 3 it becomes 0.
     */
    public void moveToTop(final int position) {
        if (position < 1) {
            return;
        }

        MPTrack track = getTrack(position);

        if (track == null) {
            return;
        }

        if (getItemCount() <= 1) {
            return;
        }

        if (this.playingIndex == position) {
            this.playingIndex = 0;
        } else if (this.playingIndex < position) {
            this.playingIndex++;
        }

        this.tracks.remove(position);
        this.tracks.add(0, track);
        notifyDataSetChanged();
    }

    /**
     * Moves a row to the end, and the last row is ignored. The rows after it shift up one.
     * Example: with 5 rows and playingIndex 3, moveToBottom(1) gives playingIndex 2, while with
     * playingIndex 1 it becomes 4.
     */
    public void moveToBottom(final int position) {
        if (position < 0) {
            return;
        }

        MPTrack track = getTrack(position);

        if (track == null) {
            return;
        }

        if (getItemCount() <= 1) {
            return;
        }

        if (position + 1 == getItemCount()) {
            return;
        }

        if (this.playingIndex == position) {
            this.playingIndex = getItemCount() - 1;
        } else if (this.playingIndex > position) {
            this.playingIndex--;
        }

        this.tracks.remove(position);
        // add without an index appends after the removal, so the track lands at the new last
        // index, getItemCount() - 1.
        this.tracks.add(track);
        notifyDataSetChanged();
    }

    /**
     * Swaps the row with the one above, mirroring moveDown; position 0 is ignored. Example: with
     * playingIndex 4, moveUp(4) gives 3, and with playingIndex 3, moveUp(4) gives 4.
     */
    public void moveUp(final int position) {
        if (position < 1) {
            return;
        }

        MPTrack track = getTrack(position);

        if (track == null) {
            return;
        }

        if (getItemCount() <= 1) {
            return;
        }

        if (this.playingIndex == position) {
            this.playingIndex = position - 1;
        } else if (this.playingIndex == position - 1) {
            this.playingIndex = position;
        }

        // The row above is saved before it is overwritten, so the two setTrackAt calls swap the
        // tracks instead of duplicating one.
        MPTrack ptrack = getTrack(position - 1);
        setTrackAt(position - 1, track);
        setTrackAt(position, ptrack);
        notifyDataSetChanged();
    }

    /**
     * Rows below shift up one, and so does playingIndex; removing that row itself unmarks it.
     */
    public void removeAt(final int position) {
        if (this.playingIndex > position) {
            this.playingIndex--;
        } else if (this.playingIndex == position) {
            this.playingIndex = -1;
        }
        this.tracks.remove(position);
        notifyDataSetChanged();
    }

    /**
     * playingIndex is taken as given and not checked against the new list or any track's
     * isPlaying().
     */
    public void setTracks(final List<MPTrack> tracks, int playingIndex) {
        this.tracks = new ArrayList<>(tracks);
        this.playingIndex = playingIndex;
        notifyDataSetChanged();
    }

    /**
     * The position must already exist; set replaces the track without shifting others, and only
     * that row is refreshed.
     */
    public void setTrackAt(final int position, final MPTrack track) {
        this.tracks.set(position, track);
        this.notifyItemChanged(position);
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
        QueueViewHolder queueViewHolder = (QueueViewHolder) viewHolder;
        // Row numbers are 1-based, so position 0 shows "1".
        queueViewHolder.trackNoView.setText(position + 1 + "");
        queueViewHolder.titleView.setText(track.getTitle());

        LottieAnimationView animationView = queueViewHolder.animationView;
        ImageView trackImageView = queueViewHolder.trackImageView;

        if (track.isPlaying()) {
            trackImageView.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            // Lottie loads the json animation, and the images it refers to, from this folder in
            // the app's assets.
            animationView.setImageAssetsFolder("images/");
            animationView.setAnimation("mp_audio_visualizer.json");
            animationView.playAnimation();
            // Binding moves the remembered row to the playing row bound most recently.
            playingIndex = position;
        }
        else if (position == playingIndex) {
            // The last played row keeps a distinct image while nothing in the queue plays
            if (!hasPlayingTrack()) {
                animationView.setVisibility(View.GONE);
                trackImageView.setVisibility(View.VISIBLE);
                trackImageView.setImageResource(R.drawable.mp_animation);
            } else {
                animationView.setVisibility(View.GONE);
                trackImageView.setVisibility(View.VISIBLE);
                trackImageView.setImageResource(R.drawable.mp_ic_music);
            }
        }
        else {
            animationView.setVisibility(View.GONE);
            trackImageView.setVisibility(View.VISIBLE);
            trackImageView.setImageResource(R.drawable.mp_ic_music);
        }

        queueViewHolder.totalMsecView.setText(track.getTotalMilliseconds());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.mp_list_queue, viewGroup, false);
        return new QueueViewHolder(view);
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder {

        private final TextView trackNoView;
        private final TextView titleView;
        private final LottieAnimationView animationView;
        private final ImageView trackImageView;
        private final TextView totalMsecView;

        public QueueViewHolder(View view) {
            super(view);

            View trackNoLayout = view.findViewById(R.id.mlTrackNoLayout);
            View trackImageLayout = view.findViewById(R.id.mlTrackImageLayout);
            View titleLayout = view.findViewById(R.id.mlTitleLayout);
            View totalMsecLayout = view.findViewById(R.id.mlTotalMsecLayout);
            View optionLayout = view.findViewById(R.id.mlOptionLayout);

            trackNoView = view.findViewById(R.id.mlTrackNo);
            animationView = view.findViewById(R.id.mlAnimationView);
            trackImageView = view.findViewById(R.id.mlTrackImage);
            titleView = view.findViewById(R.id.mlTitle);
            totalMsecView = view.findViewById(R.id.mlTotalMsec);

            trackNoLayout.setOnClickListener(this::handleClick);
            trackImageLayout.setOnClickListener(this::handleClick);
            titleLayout.setOnClickListener(this::handleClick);
            totalMsecLayout.setOnClickListener(this::handleClick);
            optionLayout.setOnClickListener(this::handleClick);
        }

        private void handleClick(View view) {
            listener.onItemClick(view, this.getAdapterPosition());
        }
    }
}
