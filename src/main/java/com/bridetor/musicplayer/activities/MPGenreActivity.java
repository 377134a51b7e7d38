/*
 * Shows the tracks of one genre, passed as a parcelable in the intent's "bundle" extra. The header
 * shows the genre name and album art found from the genre's audio ids. onCreate checks the player
 * configuration, applies colours, binds the service, wires the mini-player and popup menus, and
 * sets up the track list. It then calls loadTracksAsync, which queries MediaLibrary on a
 * background thread and posts the result to the adapter on the UI thread. Without a genre, nothing
 * is loaded and the list stays empty.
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

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPGenre;
import com.bridetor.musicplayer.models.MPTrack;

import app.player.PlayerConfig;
import app.ui.adapters.TrackListAdapter;
import app.media.store.MediaLibrary;
import app.player.util.MediaStoreUris;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MPGenreActivity extends MPBaseMusicActivity {
    public View rootContainer;
    public View toolbarLayout;

    public MPGenre genre;
    public TrackListAdapter trackAdapter;

    /**
     * An empty or null result leaves the adapter unchanged. This screen has no warning view.
     */
    private void showTracks(final List<MPTrack> tracks) {
        if (tracks != null && tracks.size() > 0) {
            trackAdapter.setTracks(tracks);
        }
    }

    private void onBackClicked(View startView) {
        goBack();
    }

    private void onTrackImageClicked(View startView) {
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onTitleArtistClicked(View startView) {
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onEqualizerClicked(View startView) {
        openPlayerPage(MediaStoreUris.MusicTab.EQUALIZER);
    }

    private void onPlayClicked(View startView) {
        playOrPause();
    }

    private void onPreviousClicked(View startView) {
        playPrevious();
    }

    private void onNextClicked(View startView) {
        playNext();
    }

    //Handle the click event for TrackListAdapter
    private void onTrackRowClicked(View v, int position) {
        long id = v.getId();
        // Only the option area opens the track menu. All other views in the row play the track,
        // just like the fallback.
        if (id == R.id.mlTrackNoLayout) {
            playTrack(position);
        } else if (id == R.id.mlTitleLayout) {
            playTrack(position);
        } else if (id == R.id.mlTotalMsecLayout) {
            playTrack(position);
        } else if (id == R.id.mlOptionLayout) {
            showTrackOptions(position, v);
        } else {
            playTrack(position);
        }
    }

    /**
     * Only "play now" and "add to playlist" act here. Any other item in mp_track_menu is consumed
     * without effect, because true is returned for all items.
     */
    private boolean onTrackMenuItem(int position, MPTrack track, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_play_now) {
            // Plays by position, so the track is read from the adapter again rather than taken
            // from the captured one.
            playTrack(position);
        } else if (menuItem.getItemId() == R.id.action_add_to_playlist) {
            addToPlaylist(track);
        }
        return true;
    }

    /**
     * Each action applies to the whole genre object, not to a single track.
     */
    private boolean onAlbumMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_play_all) {
            playAllTracks(genre);
        } else if (menuItem.getItemId() == R.id.action_add_all) {
            addAllTracksToQueue(genre);
        } else if (menuItem.getItemId() == R.id.action_add_to_playlist) {
            addAllTracksToPlaylist(genre);
        }
        return true;
    }

    public final void showTrackOptions(int position, View view) {
        MPTrack track = trackAdapter.getTrack(position);
        if (track == null) return;
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.mp_track_menu);
        popup.setOnMenuItemClickListener((MenuItem menuItem)  -> onTrackMenuItem(position, track, menuItem));
        popup.show();
    }

    public final void showAlbumOptions(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.mp_album_menu_2);
        popup.setOnMenuItemClickListener((MenuItem menuItem)  -> onAlbumMenuItem(menuItem));
        popup.show();
    }

    /**
     * genre must be read from the bundle before loadTracksAsync, because that method is a no-op
     * while genre is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_genre);

        rootContainer = findViewById(R.id.mpRootContainer);
        toolbarLayout = findViewById(R.id.toolbarLayout);

        PlayerConfig mlConfig = PlayerConfig.getInstance();
        if (mlConfig == null) {
            Log.e("ADM", "init Music Player module in Application class");
            finish();
            return;
        }

        if (mlConfig.bannerLoader != null) {
            mlConfig.bannerLoader.loadTop(this, findViewById(R.id.top_banner));
            mlConfig.bannerLoader.loadBottom(this, findViewById(R.id.bottom_banner));
        }

        if (mlConfig.backgroundColor != 0) {
            int color = ContextCompat.getColor(this, mlConfig.backgroundColor);
            rootContainer.setBackgroundColor(color);
        }
        if (mlConfig.toolbarColor != 0) {
            int color = ContextCompat.getColor(this, mlConfig.toolbarColor);
            toolbarLayout.setBackgroundColor(color);
        }

        doBindService();

        playImage = findViewById(R.id.maPlayImage);
        trackImage = findViewById(R.id.maTrackImage);
        titleView = findViewById(R.id.maTitle);
        artistView = findViewById(R.id.maArtist);

        TextView titleText = findViewById(R.id.gaTitleText);
        ImageView albumImage = findViewById(R.id.gaAlbumImage);

        View backLayoutView = findViewById(R.id.gaBackLayout);
        backLayoutView.setOnClickListener((View v) -> onBackClicked(v));

        findViewById(R.id.gaOptionLayout).setOnClickListener((View v) -> showAlbumOptions(v));
        findViewById(R.id.maTrackImageLayout).setOnClickListener((View v) -> onTrackImageClicked(v));
        findViewById(R.id.maTitleArtistLayout).setOnClickListener((View v) -> onTitleArtistClicked(v));
        findViewById(R.id.maEqualizerLayout).setOnClickListener((View v) -> onEqualizerClicked(v));
        findViewById(R.id.maPlayImageLayout).setOnClickListener((View v) -> onPlayClicked(v));
        findViewById(R.id.maPlayPreviousImageLayout).setOnClickListener((View v) -> onPreviousClicked(v));
        findViewById(R.id.maPlayNextImageLayout).setOnClickListener((View v) -> onNextClicked(v));

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            genre = bundle.getParcelable("genre_object");
            if (genre != null) {
                titleText.setText(genre.getName());

                // The art is looked up from the genre's audio ids. If no URI is found, no Glide
                // load happens and the image keeps its layout default.
                Uri albumArtUri = MediaLibrary.findAlbumArtUri(this, genre.getAudioIds());
                if (albumArtUri != null) {
                    // Caches both source and result on disk, crops to fill the view, and skips the
                    // fade-in. mp_img_music is shown if loading fails.
                    RequestOptions options = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .dontAnimate();
                    Glide.with(this)
                            .load(albumArtUri)
                            .apply(options)
                            .error(R.drawable.mp_img_music)
                            .into(albumImage);
                }
            }
        }

        RecyclerView recyclerViewMusic = findViewById(R.id.gaRecyclerViewMusic);
        recyclerViewMusic.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewMusic.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        trackAdapter = new TrackListAdapter(new ArrayList<>(), (View v, int position) -> onTrackRowClicked(v, position));
        recyclerViewMusic.setAdapter(trackAdapter);

        loadTracksAsync();
    }

    /**
     * A position for which the adapter returns no track is ignored.
     */
    public final void playTrack(int position) {
        MPTrack track = trackAdapter.getTrack(position);
        if (track == null) return;

        selectTrack(track);
        startPlayback();
    }

    /**
     * loadTracks reads genre.getAudioIds() without a null check, so this guard is what keeps the
     * background query from running without a genre.
     */
    public final void loadTracksAsync() {
        if (genre != null) {
            AsyncTask.execute(this::loadTracks);
        }
    }

    /**
     * Runs on the AsyncTask thread when started by loadTracksAsync. The adapter is only updated
     * through runOnUiThread, since views must be changed on the main thread.
     */
    public final void loadTracks() {
        final List<MPTrack> tracks = MediaLibrary.getTracksByIds(this, genre.getAudioIds());
        runOnUiThread(() -> showTracks(tracks));
    }
}
