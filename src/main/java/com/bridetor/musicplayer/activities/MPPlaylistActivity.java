/*
 * Shows the tracks of one playlist passed in the launching intent and lets the user play, reorder
 * or remove them, or rename or delete the playlist, next to a mini player bar handled through the
 * base class. Tracks are read off the UI thread from MediaLibrary in the order of the playlist's
 * track ids, then handed to the adapter on the UI thread. Each reorder or removal first edits the
 * adapter, then savePlaylistTracks writes the adapter's order back as ids through AppSettings, so
 * the adapter decides the saved order. Rename and delete each open a dialog before they change the
 * store.
 */
package com.bridetor.musicplayer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPPlaylist;
import com.bridetor.musicplayer.models.MPTrack;

import app.modules.shared.VelnoFenLayoutLoader;
import app.common.PermissionUtils;
import app.player.PlayerConfig;
import app.ui.adapters.TrackListAdapter;
import app.player.util.MediaStoreUris;
import app.player.util.AppSettings;
import app.media.store.MediaLibrary;

import java.util.ArrayList;
import java.util.List;

public class MPPlaylistActivity extends MPBaseMusicActivity {

    /**
     * Header label with the playlist name; renamePlaylist also updates it after a successful
     * rename.
     */
    public TextView titleText;

    /**
     * Holds the shown tracks; its positions are what the menus act on and what savePlaylistTracks
     * stores.
     */
    public TrackListAdapter tracksAdapter;
    /**
     * Read from the intent in onCreate; it stays null when the intent carries no playlist, and
     * then no tracks load.
     */
    public MPPlaylist playlist;

    public View rootLayout;
    public View toolbarContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_playlist);

        rootLayout = findViewById(R.id.mpRootContainer);
        toolbarContainer = findViewById(R.id.toolbarLayout);

        PlayerConfig playerConfig = PlayerConfig.getInstance();
        // Without the config nothing can be set up, so the activity closes and returns before it
        // builds any views or binds.
        if (playerConfig == null) {
            Log.e("ADM", "init Music Player module in Application class");
            finish();
            return;
        }

        if (playerConfig.bannerLoader != null) {
            VelnoFenLayoutLoader velnoFenLayoutLoader = playerConfig.bannerLoader;
            velnoFenLayoutLoader.loadTop(this, findViewById(R.id.top_banner));
            velnoFenLayoutLoader.loadBottom(this, findViewById(R.id.bottom_banner));
        }

        // A zero value means no color is set; a nonzero value is used as a color resource id.
        if (playerConfig.backgroundColor != 0) {
            rootLayout.setBackgroundColor(ContextCompat.getColor(this, playerConfig.backgroundColor));
        }
        if (playerConfig.toolbarColor != 0) {
            toolbarContainer.setBackgroundColor(ContextCompat.getColor(this, playerConfig.toolbarColor));
        }

        doBindService();

        // These player bar views are fields declared in the base class.
        playImage = findViewById(R.id.maPlayImage);
        trackImage = findViewById(R.id.maTrackImage);
        titleView = findViewById(R.id.maTitle);
        artistView = findViewById(R.id.maArtist);

        titleText = findViewById(R.id.paTitleText);

        findViewById(R.id.paBackLayout).setOnClickListener(this::onBackClick);
        findViewById(R.id.paOptionLayout).setOnClickListener(this::showPlaylistMenu);
        findViewById(R.id.maTrackImageLayout).setOnClickListener(this::onTrackImageClick);
        findViewById(R.id.maTitleArtistLayout).setOnClickListener(this::onTitleArtistClick);
        findViewById(R.id.maEqualizerLayout).setOnClickListener(this::onEqualizerClick);
        findViewById(R.id.maPlayImageLayout).setOnClickListener(this::onPlayPauseClick);
        findViewById(R.id.maPlayPreviousImageLayout).setOnClickListener(this::onPlayPreviousClick);
        findViewById(R.id.maPlayNextImageLayout).setOnClickListener(this::onPlayNextClick);

        Intent intent = getIntent();
        // The playlist comes as the parcelable "playlist_object" inside a bundle extra named
        // "bundle"; if either is missing, playlist stays null.
        Bundle bundleData = intent.getBundleExtra("bundle");
        if (bundleData != null) {
            playlist = bundleData.getParcelable("playlist_object");
            if (playlist != null) {
                titleText.setText(playlist.getName());
            }
        }

        RecyclerView recyclerView = findViewById(R.id.paRecyclerViewMusic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Starts empty; loadTracksAsync fills it once the tracks are read.
        tracksAdapter = new TrackListAdapter(new ArrayList<>(), this::onTrackItemClick);
        recyclerView.setAdapter(tracksAdapter);

        loadTracksAsync();
    }

    private void onPlayNextClick(View view) {
        playNext();
    }

    /**
     * Only the option area opens the track menu; a tap on any other part of the row plays the
     * track at that position.
     */
    private void onTrackItemClick(View view, int position) {
        long id = view.getId();
        if (id == R.id.mlTrackNoLayout) {
            playTrack(position);
        } else if (id == R.id.mlTitleLayout) {
            playTrack(position);
        } else if (id == R.id.mlTotalMsecLayout) {
            playTrack(position);
        } else if (id == R.id.mlOptionLayout) {
            showTrackMenu(position, view);
        } else {
            playTrack(position);
        }
    }

    /**
     * Each action gets the position and track captured when the menu opened; returning true marks
     * every click as handled.
     */
    private boolean onTrackMenuItemClick(int position, MPTrack track, MenuItem item) {
        if (item.getItemId() == R.id.action_play_now) {
            playTrack(position);
        } else if (item.getItemId() == R.id.action_move_to_first) {
            moveTrackToFirst(position, track);
        } else if (item.getItemId() == R.id.action_move_to_last) {
            moveTrackToLast(position, track);
        } else if (item.getItemId() == R.id.action_move_up) {
            moveTrackUp(position, track);
        } else if (item.getItemId() == R.id.action_move_down) {
            moveTrackDown(position, track);
        } else if (item.getItemId() == R.id.action_remove_from_playlist) {
            removeTrackFromPlaylist(position, track);
        }
        return true;
    }

    /**
     * Every action uses the playlist field; the rename and delete dialogs return early when it is
     * null.
     */
    private boolean onPlaylistMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_play_all) {
            playAll(playlist);
        } else if (item.getItemId() == R.id.action_add_all) {
            addAll(playlist);
        } else if (item.getItemId() == R.id.action_edit) {
            showRenameDialog(playlist);
        } else if (item.getItemId() == R.id.action_delete_playlist) {
            confirmDeletePlaylist(playlist);
        }
        return true;
    }

    private void onDeleteConfirmed(MPPlaylist playlist, DialogInterface dialog, int which) {
        deletePlaylist(playlist);
    }

    /**
     * playlistName was captured when the dialog opened, so the store is searched by the name shown
     * at that time.
     */
    private void onRenameConfirmed(EditText editText, String playlistName, DialogInterface dialog, int which) {
        String newName = String.valueOf(editText.getText());
        renamePlaylist(playlistName, newName);
    }

    private void clearTracks() {
        tracksAdapter.clear();
    }

    /**
     * A null or empty result leaves the adapter as loadTracks cleared it, so an empty playlist
     * shows an empty list.
     */
    private void showTracks(List<MPTrack> tracks) {
        if (tracks != null && tracks.size() > 0) {
            tracksAdapter.setTracks(tracks);
        }
    }

    private void onBackClick(View view) {
        goBack();
    }

    private void onTrackImageClick(View view) {
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onTitleArtistClick(View view) {
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onEqualizerClick(View view) {
        openPlayerPage(MediaStoreUris.MusicTab.EQUALIZER);
    }

    private void onPlayPauseClick(View view) {
        playOrPause();
    }

    private void onPlayPreviousClick(View view) {
        playPrevious();
    }

    /**
     * Does nothing when no playlist was passed, because loadTracks reads its track ids.
     */
    public final void loadTracksAsync() {
        if (playlist != null) {
            AsyncTask.execute(this::loadTracks);
        }
    }

    /**
     * Runs on a background thread; the clear and the result are both posted to the UI thread in
     * that order, so the old rows are gone before the new tracks arrive.
     */
    public final void loadTracks() {
        runOnUiThread(this::clearTracks);
        List<MPTrack> tracks = MediaLibrary.getTracksInOrder(
                this,
                playlist.getTrackIds()
        );
        runOnUiThread(() -> showTracks(tracks));
    }

    /**
     * Stops if the adapter has no track at that position; otherwise it selects the track, starts
     * playback and opens the player on the volume tab.
     */
    public final void playTrack(int position) {
        MPTrack track = tracksAdapter.getTrack(position);
        if (track == null) return;

        selectTrack(track);
        startPlayback();
        openPlayerPage(MediaStoreUris.MusicTab.VOLUME);
    }

    /**
     * Swaps the row with the one below it. Example: with [A, B, C] and position 1, B and C trade
     * places to give [A, C, B]; the last row and lists of one row are left as they are.
     */
    public final void moveTrackDown(int position, MPTrack track) {
        if (position < 0) return;
        if (track == null) return;
        if (tracksAdapter.getItemCount() <= 1) return;
        if (position + 1 == tracksAdapter.getItemCount()) return;

        MPTrack nextTrack = tracksAdapter.getTrack(position + 1);

        tracksAdapter.replaceTrack(position, nextTrack);
        tracksAdapter.replaceTrack(position + 1, track);

        savePlaylistTracks();
    }

    /**
     * Position 0 is already first, so it returns. Example: with [A, B, C] and position 2, C is
     * removed and inserted at 0, giving [C, A, B].
     */
    public final void moveTrackToFirst(int position, MPTrack track) {
        if (position < 1) return;
        if (track == null) return;

        if (tracksAdapter.getItemCount() <= 1) return;

        tracksAdapter.removeTrack(position);
        tracksAdapter.insertTrack(0, track);
        savePlaylistTracks();
    }

    /**
     * The last row is already last, so it returns. Example: with [A, B, C] and position 0, A is
     * removed and appended, giving [B, C, A]; the full refresh then redraws every row.
     */
    public final void moveTrackToLast(int position, MPTrack track) {
        if (position < 0) return;
        if (track == null) return;
        if (tracksAdapter.getItemCount() <= 1) return;
        if (position + 1 == tracksAdapter.getItemCount()) return;

        tracksAdapter.removeTrack(position);
        tracksAdapter.addTrack(track);
        tracksAdapter.notifyDataSetChanged();
        savePlaylistTracks();
    }

    /**
     * Swaps the row with the one above it; row 0 returns early. Example: with [A, B, C] and
     * position 2, C goes to 1 and B to 2, giving [A, C, B].
     */
    public final void moveTrackUp(int position, MPTrack track) {
        if (position < 1) return;
        if (track == null) return;
        if (tracksAdapter.getItemCount() <= 1) return;

        MPTrack previousTrack = tracksAdapter.getTrack(position - 1);

        tracksAdapter.replaceTrack(position - 1, track);
        tracksAdapter.replaceTrack(position, previousTrack);

        savePlaylistTracks();
    }

    /**
     * Acts only when containsTrack finds the track in the playlist; the row is removed, the list
     * is redrawn and the remaining order is saved.
     */
    public final void removeTrackFromPlaylist(int position, MPTrack track) {
        if (containsTrack(playlist, track)) {
            tracksAdapter.removeTrack(position);
            tracksAdapter.notifyDataSetChanged();
            savePlaylistTracks();
        }
    }

    /**
     * Writes the list's current order as track ids into every stored playlist whose name matches,
     * ignoring case. It also writes them into the in-memory playlist. The store is saved once per
     * match. This is reached only through track moves and removals, which need loaded tracks,
     * and tracks load only when playlist is set.
     */
    public final void savePlaylistTracks() {
        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(this);
        for (MPPlaylist aPlaylist : playlists) {
            if (playlist.getName().toLowerCase().equalsIgnoreCase(aPlaylist.getName().toLowerCase())) {
                // The id list is rebuilt from the adapter for each match, so every matching stored
                // playlist gets the same order.
                List<Long> trackIds = new ArrayList<>();
                for (int i = 0; i < tracksAdapter.getItemCount(); i++) {
                    trackIds.add(tracksAdapter.getTrack(i).getTrackId());
                }
                aPlaylist.setTrackIds(trackIds);
                // Keeps the playlist object held here the same as what was just stored.
                playlist.setTrackIds(trackIds);
                AppSettings.savePlaylists(this, playlists);
            }
        }
    }

    /**
     * The track is read now and captured in the listener, so the menu acts on the row as it was
     * when the menu opened.
     */
    public final void showTrackMenu(int position, View view) {
        final MPTrack track = tracksAdapter.getTrack(position);
        if (track == null) return;

        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.mp_playlist_track_menu);
        popup.setOnMenuItemClickListener(item -> onTrackMenuItemClick(position, track, item));
        popup.show();
    }

    public final void showPlaylistMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.mp_playlist_menu_2);
        popup.setOnMenuItemClickListener(this::onPlaylistMenuItemClick);
        popup.show();
    }

    public final void confirmDeletePlaylist(MPPlaylist playlist) {
        // No dialog appears when isActivityInvalid reports the activity unusable, or when there is
        // no playlist.
        if (PermissionUtils.isActivityInvalid(this)) return;
        if (playlist == null) return;

        androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.mp_delete_playlist));

        alertDialog.setMessage(
                getResources().getString(R.string.mp_are_you_sure_delete_playlist, playlist.getName())
        );
        alertDialog.setPositiveButton(
                getResources().getString(R.string.mp_yes),
                (dialog, which) -> onDeleteConfirmed(playlist, dialog, which)
        );
        alertDialog.setNegativeButton(getResources().getString(R.string.mp_no), (dialog, which) -> {
            if (dialog != null) dialog.dismiss();
        });

        alertDialog.create().show();
    }

    /**
     * The toast and goBack run only when removePlaylist reports success and the activity is still
     * valid; otherwise the screen stays open.
     */
    public final void deletePlaylist(MPPlaylist playlist) {
        boolean removed = removePlaylist(playlist);

        if (removed && !PermissionUtils.isActivityInvalid(this)) {
            if (playlist != null) {
                Toast.makeText(this, getString(R.string.mp_playlist_deleted, playlist.getName()), Toast.LENGTH_SHORT).show();
                goBack();
            }
        }
    }

    public final void showRenameDialog(MPPlaylist playlist) {
        if (PermissionUtils.isActivityInvalid(this)) return;
        if (playlist == null) return;

        // Captured before any editing, so renamePlaylist looks up the stored playlist by its
        // current name and not by the edited text.
        final String playlistName = playlist.getName();
        final EditText editText = new EditText(this);
        editText.setText(playlist.getName());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.requestFocus();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.mp_rename_playlist));
        alertDialog.setMessage(getResources().getString(R.string.mp_enter_new_playlist_name));
        alertDialog.setView(editText);

        alertDialog.setPositiveButton(
                getResources().getString(R.string.mp_update),
                (dialog, which) -> onRenameConfirmed(editText, playlistName, dialog, which));
        // A null listener still closes the dialog and leaves the playlist unchanged.
        alertDialog.setNegativeButton(getResources().getString(R.string.mp_cancel), null);

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Renames only the first stored playlist whose name matches oldName ignoring case, saves the
     * whole list, then updates the playlist object and the header. Example: oldName "Rock" matches
     * a stored "ROCK", which takes newName, and the loop stops there. With no match nothing
     * changes and the not-updated toast shows.
     */
    public final void renamePlaylist(String oldName, String newName) {
        boolean updated = false;

        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(this);
        for (MPPlaylist aPlaylist : playlists) {
            if (oldName.toLowerCase().equalsIgnoreCase(aPlaylist.getName().toLowerCase())) {
                aPlaylist.setName(newName);
                AppSettings.savePlaylists(this, playlists);
                playlist.setName(newName);
                titleText.setText(newName);
                updated = true;
                break;
            }
        }

        // Either toast is skipped when the activity is no longer valid.
        if (updated) {
            if (!PermissionUtils.isActivityInvalid(this)) {
                Toast.makeText(this, getString(R.string.mp_playlist_updated), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!PermissionUtils.isActivityInvalid(this)) {
                Toast.makeText(this, getString(R.string.mp_playlist_not_updated), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
