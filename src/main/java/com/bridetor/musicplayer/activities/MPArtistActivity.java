/*
 * Lists every track by one artist and controls playback through methods inherited from
 * MPBaseMusicActivity. The artist comes from the MPTrack passed in the intent's "bundle" extra
 * under "track_object". onCreate needs PlayerConfig to be set up, or it finishes at once;
 * otherwise it binds the service, wires the views in entity() and starts loading. entity() must
 * run before loadTracksInBackground, because it sets currentTrack and trackAdapter, which the
 * background load and showTracks read. Tracks are fetched off the UI thread and handed back
 * through runOnUiThread; row taps and popup menus lead to playTrack or to the artist-wide actions.
 */
package com.bridetor.musicplayer.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.player.PlayerConfig;
import com.bridetor.musicplayer.R;
import app.ui.adapters.TrackListAdapter;
import app.media.store.MediaLibrary;
import app.player.util.MediaStoreUris;
import com.bridetor.musicplayer.models.MPTrack;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MPArtistActivity extends MPBaseMusicActivity {

    public View rootContainer, toolbarLayout;
    /**
     * Created with an empty list in entity() and filled later by showTracks.
     */
    public TrackListAdapter trackAdapter;

    /**
     * Set from the intent in entity(); its artist id picks the tracks to load. It stays null when
     * the extra is missing, so no tracks load and the artist menu actions get null.
     */
    public MPTrack currentTrack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_artist);

        rootContainer = findViewById(R.id.mpRootContainer);
        toolbarLayout = findViewById(R.id.toolbarLayout);

        PlayerConfig playerConfig = PlayerConfig.getInstance();
        // Without a config the screen logs, finishes and returns, so no service binding, view
        // wiring or loading takes place.
        if(playerConfig != null) {

            if(playerConfig.bannerLoader != null) {
                playerConfig.bannerLoader.loadTop(this, findViewById(R.id.top_banner));
                playerConfig.bannerLoader .loadBottom(this, findViewById(R.id.bottom_banner));
            }

            // backgroundColor and toolbarColor are passed to ContextCompat.getColor as color ids. A
            // value of 0 means unset and keeps the layout's own background.
            if(playerConfig.backgroundColor != 0)
                rootContainer.setBackgroundColor(ContextCompat.getColor(this, playerConfig.backgroundColor));
            if(playerConfig.toolbarColor != 0)
                toolbarLayout.setBackgroundColor(ContextCompat.getColor(this, playerConfig.toolbarColor));
        }
        else{
            Log.e("ADM", "init Music Player module in Application class");
            finish();
            return;
        }

        doBindService();

        entity();

        // Reads currentTrack, which entity() has just set, so this call must stay after entity().
        loadTracksInBackground();
    }

    private void entity() {
        // These view fields are not declared in this class; they are inherited and are assigned
        // here from the artist layout.
        playImage = findViewById(R.id.maPlayImage);
        trackImage = findViewById(R.id.maTrackImage);
        titleView = findViewById(R.id.maTitle);
        artistView = findViewById(R.id.maArtist);

        TextView araTitleText = findViewById(R.id.araTitleText);
        ImageView araAlbumImage = findViewById(R.id.araAlbumImage);

        findViewById(R.id.araBackLayout).setOnClickListener(this::onBackClicked);
        findViewById(R.id.araOptionLayout).setOnClickListener(v -> showArtistMenu(v));
        findViewById(R.id.maTrackImageLayout).setOnClickListener(this::onTrackImageClicked);
        findViewById(R.id.maTitleArtistLayout).setOnClickListener(this::onTitleArtistClicked);
        findViewById(R.id.maEqualizerLayout).setOnClickListener(this::onEqualizerClicked);
        findViewById(R.id.maPlayImageLayout).setOnClickListener(this::onPlayPauseClicked);
        findViewById(R.id.maPlayPreviousImageLayout).setOnClickListener(this::onPreviousClicked);
        findViewById(R.id.maPlayNextImageLayout).setOnClickListener(this::onNextClicked);

        // If the bundle or the track is missing, the title and image keep their layout defaults
        // and currentTrack stays null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null) {
            currentTrack = bundle.getParcelable("track_object");
            if (currentTrack != null) {

                // The header shows the artist name, but the image is the album art of the passed
                // track's album, looked up by its album id.
                araTitleText.setText(currentTrack.getArtist());
                Uri artUri = MediaLibrary.getAlbumArtUri(this, currentTrack.getAlbumId());
                // Art is requested only when a URI comes back. Glide caches it on disk,
                // center-crops it without a fade-in and shows mp_img_music if the load fails.
                if (artUri != null) {

                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop().dontAnimate();

                    Glide.with(this)
                            .load(artUri)
                            .apply(options)
                            .error(R.drawable.mp_img_music)
                            .into(araAlbumImage);
                }
            }
        }

        RecyclerView recyclerView = findViewById(R.id.araRecyclerViewMusic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // The list stays blank until the background load delivers tracks. Each click reports the
        // tapped child view and the row position.
        trackAdapter = new TrackListAdapter(new ArrayList<>(), (v, pos) -> onTrackRowClicked(v, pos));
        recyclerView.setAdapter(trackAdapter);

    }

    private void onBackClicked(View view) {
        goBack();
    }

    private void onTrackImageClicked(View view) {
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onTitleArtistClicked(View view) {
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onEqualizerClicked(View view) {
        openPlayerPage(MediaStoreUris.MusicTab.EQUALIZER);
    }

    private void onPlayPauseClicked(View view) {
        super.playOrPause();
    }

    private void onPreviousClicked(View view) {
        super.playPrevious();
    }

    private void onNextClicked(View view) {
        super.playNext();
    }

    private void onTrackRowClicked(View view, int pos) {

        // Only mlOptionLayout opens the track popup, anchored to that view; every other view,
        // named or not, plays the row at pos.
        long id = view.getId();
        if (id == R.id.mlTrackNoLayout)
            playTrack(pos);
        else if (id == R.id.mlTitleLayout)
            playTrack(pos);
        else if (id == R.id.mlTotalMsecLayout)
            playTrack(pos);
        else if (id == R.id.mlOptionLayout)
            showTrackMenu(pos, view);
        else
            playTrack(pos);
    }

    /**
     * Play-now looks the track up again by position; add-to-playlist uses the track captured when
     * the menu opened. Every item is reported as handled.
     */
    private boolean onTrackMenuItemSelected(int pos, MPTrack track, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_play_now) {

            playTrack(pos);

        } else if (menuItem.getItemId() == R.id.action_add_to_playlist) {

            addToPlaylist(track);

        }
        return true;
    }

    /**
     * All three actions receive currentTrack as the handle for the whole artist.
     */
    private boolean onArtistMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_play_all) {

            playArtist(currentTrack);

        } else if (menuItem.getItemId() == R.id.action_add_all) {

            addArtist(currentTrack);

        } else if (menuItem.getItemId() == R.id.action_add_to_playlist) {

            addArtistToPlaylist(currentTrack);

        }
        return true;
    }

    public final void playTrack(int pos) {
        // Nothing plays if the adapter returns null for this position; otherwise the track is
        // selected first and then playback starts.
        MPTrack track = trackAdapter.getTrack(pos);
        if (track == null)
            return;

        selectTrack(track);
        startPlayback();
    }

    private void showTracks(List<MPTrack> tracks) {
        // A null or empty result leaves the current list unchanged rather than clearing it.
        if (tracks != null && tracks.size() > 0)
            trackAdapter.setTracks(tracks);
    }

    public final void loadTracksInBackground() {

        if (currentTrack == null)
            return;

        MPArtistActivity activity = this;
        // AsyncTask.execute(Runnable) runs the load on AsyncTask's serial background executor.
        AsyncTask.execute(() -> activity.loadTracks());
    }

    // Runs on a background thread and hands the result to the UI thread.
    public final void loadTracks() {
        // Runs off the UI thread and selects tracks by artist id rather than album id;
        // currentTrack must already be set.
        List<MPTrack> tracks = MediaLibrary.getTracksByArtist(this, currentTrack.getArtistId());
        runOnUiThread(() -> showTracks(tracks));
    }

    public final void showTrackMenu(int pos, View view) {

        // The row's track is captured now and passed to the menu handler along with its position.
        MPTrack track = trackAdapter.getTrack(pos);
        if (track == null)
            return;

        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.inflate(R.menu.mp_track_menu);

        popupMenu.setOnMenuItemClickListener(menuItem -> onTrackMenuItemSelected(pos, track, menuItem));
        popupMenu.show();
    }

    public final void showArtistMenu(View view) {

        PopupMenu popupMenu = new PopupMenu(this, view);
        // Inflates the same menu resource as the album screen; the handler maps its items to
        // artist-wide actions.
        popupMenu.inflate(R.menu.mp_album_menu_2);

        popupMenu.setOnMenuItemClickListener(menuItem -> onArtistMenuItemSelected(menuItem));
        popupMenu.show();
    }
}
