/*
 * Gives every player screen a bound MusicPlayerService and shared actions. doBindService binds,
 * and on connection the service is stored and this activity is registered as its PlayerListener. A
 * pending mediaUri is then played, the mini player is resynced, and a ServiceListener subclass is
 * told. Each action checks for the service first, so calls before connecting do nothing. Album,
 * artist, genre and playlist actions turn their source into a track list through MediaLibrary.
 * That list then replaces the queue, is appended to it, or goes to the add-to-playlist dialog.
 */
package com.bridetor.musicplayer.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPGenre;
import com.bridetor.musicplayer.models.MPPlaylist;
import com.bridetor.musicplayer.models.MPTrack;
import com.bridetor.musicplayer.services.MusicPlayerService;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.PermissionUtils;
import app.media.store.MediaLibrary;
import app.player.PlayerConfig;
import app.player.listener.PlayerListener;
import app.player.listener.ServiceListener;
import app.player.util.AppSettings;
import app.player.util.MediaStoreUris;

/**
 * Base of the player's screens: binds MusicPlayerService, keeps the shared mini player (the fields
 * the screens fill from their layouts) in step with it, and offers the playing, queueing and
 * playlist actions the screens call. A screen that is a ServiceListener hears of the connection.
 */
public class MPBaseMusicActivity extends AppCompatActivity implements PlayerListener {

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; each method here that
     * uses it checks for null first.
     */
    public MusicPlayerService musicPlayerService;
    /**
     * A track to play as soon as the service connects, from a VIEW intent.
     */
    public Uri mediaUri;
    /**
     * The mini player views are filled by the subclass from its layout and stay null on screens
     * without one. Only playImage and titleView are checked, so artistView and trackImage must be
     * set together with titleView.
     */
    public ImageView playImage;
    public ImageView trackImage;
    public TextView titleView;
    public TextView artistView;
    /**
     * Stays set after playing, so startPlayback can replay the same track.
     */
    public MPTrack selectedTrack;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a live binding;
     * unbindService throws for a connection that is not bound.
     */
    public boolean bound;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast only works when the service runs in this process, since LocalBinder is a
            // local Binder subclass.
            musicPlayerService = ((MusicPlayerService.LocalBinder) service).getService();
            musicPlayerService.addListener(MPBaseMusicActivity.this);
            // The pending uri is cleared before playback, so a later reconnection does not play it
            // again. If getTrackFromUri gives null, startPlayback does nothing, because it needs a
            // selected track.
            if (mediaUri != null) {
                selectTrack(MediaLibrary.getTrackFromUri(MPBaseMusicActivity.this, mediaUri));
                mediaUri = null;
                startPlayback();
            }
            // Runs after any playback start, so the bar shows the new track and its state.
            controlTrack();
            if (MPBaseMusicActivity.this instanceof ServiceListener)
                ((ServiceListener) MPBaseMusicActivity.this).onServiceConnected(musicPlayerService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the connection is lost unexpectedly, not on
            // unbindService. The binding stays in place, and onServiceConnected runs again if the
            // service comes back.
            musicPlayerService = null;
        }
    };

    public void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. A false return leaves bound
        // false, so onDestroy does not unbind.
        if (bindService(new Intent(this, MusicPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE))
            bound = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // musicPlayerService is not cleared on unbinding, so the removeListener call below still
        // reaches the service object.
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
        if (musicPlayerService != null)
            musicPlayerService.removeListener(this);
    }

    /**
     * Returns to the screen that opened this one, which then resyncs its player bar.
     */
    public void goBack() {
        setResult(RESULT_OK);
        finish();
    }

    public void openPlayerPage(MediaStoreUris.MusicTab tab) {
        PlayerConfig config = PlayerConfig.getInstance();
        // When the config hides effects, the effects screen is not opened. A missing config lets
        // it open, but MPMusicActivity then finishes itself at once.
        if (config != null && config.hideEffects)
            return;
        Intent intent = new Intent(this, MPMusicActivity.class);
        // MPMusicActivity reads this key to choose which page is visible.
        intent.putExtra("music_tabs", tab);
        startActivityForResult(intent, 1);
    }

    /**
     * Syncs the play/stop icon, title, artist and art with the service.
     */
    public void controlTrack() {
        if (musicPlayerService == null || playImage == null)
            return;
        // The icon shows the action the button takes: stop while playing, play otherwise.
        playImage.setImageResource(musicPlayerService.isPlaying() ? R.drawable.mp_ic_sp_stop : R.drawable.mp_ic_sp_play);
        MPTrack track = musicPlayerService.getCurrentTrack();
        // With no current track, the title, artist and art keep what they last showed.
        if (track != null)
            showTrack(track);
    }

    private void showTrack(MPTrack track) {
        // Skipped when PermissionUtils reports the activity invalid, since Glide.with throws for a
        // destroyed activity.
        if (titleView == null || PermissionUtils.isActivityInvalid(this))
            return;
        titleView.setText(track.getTitle());
        artistView.setText(track.getArtist());
        // Art is looked up by album id. A null uri and a failed Glide load both fall back to the
        // default music icon.
        Uri art = MediaLibrary.getAlbumArtUri(this, track.getAlbumId());
        if (art != null)
            Glide.with(this).load(art).error(R.drawable.mp_ic_music).into(trackImage);
        else
            trackImage.setImageResource(R.drawable.mp_ic_music);
    }

    public void playOrPause() {
        if (musicPlayerService == null)
            return;
        // Resumes only when the service has a current track, so on an empty queue the button just
        // resyncs the bar.
        if (musicPlayerService.isPlaying())
            musicPlayerService.pause();
        else if (musicPlayerService.getCurrentTrack() != null)
            musicPlayerService.startPlayback();
        controlTrack();
    }

    public void playPrevious() {
        if (musicPlayerService == null)
            return;
        musicPlayerService.playPrevious();
        // The bar follows whatever track the service has moved to.
        controlTrack();
    }

    public void playNext() {
        if (musicPlayerService == null)
            return;
        musicPlayerService.playNext();
        controlTrack();
    }

    /**
     * Chooses the track that startPlayback plays.
     */
    public void selectTrack(MPTrack track) {
        selectedTrack = track;
    }

    public void startPlayback() {
        // Needs both a connection and a selected track; selecting alone does not play.
        if (musicPlayerService == null || selectedTrack == null)
            return;
        musicPlayerService.playTrack(selectedTrack);
        controlTrack();
    }

    public void playTrackNext(MPTrack track) {
        if (musicPlayerService == null || track == null)
            return;
        musicPlayerService.addNext(track);
        // The toast shows only after the service call, and never when the service or track is
        // missing.
        Toast.makeText(this, getString(R.string.mp_will_be_played_next, track.getTitle()), Toast.LENGTH_SHORT).show();
    }

    public void addTrackToQueue(MPTrack track) {
        if (musicPlayerService == null || track == null)
            return;
        musicPlayerService.addTrack(track);
        Toast.makeText(this, getString(R.string.mp_is_added_to_queue, track.getTitle()), Toast.LENGTH_SHORT).show();
    }

    public void addToPlaylist(MPTrack track) {
        // Wrapped in a one-element list so a single track goes through the same dialog as album,
        // artist and genre lists.
        if (track != null)
            showAddTracksDialog(Collections.singletonList(track));
    }

    public void playAlbum(MPTrack track) {
        // The tapped track only supplies its album id; the whole album then replaces the queue
        // through playTracks.
        if (track != null)
            playTracks(MediaLibrary.getTracksByAlbum(this, track.getAlbumId()));
    }

    public void addAlbum(MPTrack track) {
        if (track != null)
            queueTracks(MediaLibrary.getTracksByAlbum(this, track.getAlbumId()), R.string.mp_album_tracks_are_added, track.getAlbum());
    }

    public void addAlbumToPlaylist(MPTrack track) {
        if (track != null)
            showAddTracksDialog(MediaLibrary.getTracksByAlbum(this, track.getAlbumId()));
    }

    public void playArtist(MPTrack track) {
        if (track != null)
            playTracks(MediaLibrary.getTracksByArtist(this, track.getArtistId()));
    }

    public void addArtist(MPTrack track) {
        if (track != null)
            queueTracks(MediaLibrary.getTracksByArtist(this, track.getArtistId()), R.string.mp_artist_tracks_are_added, track.getArtist());
    }

    public void addArtistToPlaylist(MPTrack track) {
        if (track != null)
            showAddTracksDialog(MediaLibrary.getTracksByArtist(this, track.getArtistId()));
    }

    public void playAllTracks(MPGenre genre) {
        // Genres store audio ids, which getTracksByIds resolves to tracks.
        if (genre != null)
            playTracks(MediaLibrary.getTracksByIds(this, genre.getAudioIds()));
    }

    public void addAllTracksToQueue(MPGenre genre) {
        if (genre != null)
            queueTracks(MediaLibrary.getTracksByIds(this, genre.getAudioIds()), R.string.mp_genre_tracks_are_added, genre.getName());
    }

    public void addAllTracksToPlaylist(MPGenre genre) {
        if (genre != null)
            showAddTracksDialog(MediaLibrary.getTracksByIds(this, genre.getAudioIds()));
    }

    public void playAll(MPPlaylist playlist) {
        // The playlist's stored ids are resolved through getTracksInOrder before replacing the
        // queue.
        if (playlist != null)
            playTracks(MediaLibrary.getTracksInOrder(this, playlist.getTrackIds()));
    }

    public void addAll(MPPlaylist playlist) {
        if (playlist != null)
            queueTracks(MediaLibrary.getTracksInOrder(this, playlist.getTrackIds()), R.string.mp_playlist_tracks_are_added, playlist.getName());
    }

    /**
     * Replaces the queue with the tracks and plays the first.
     */
    private void playTracks(List<MPTrack> tracks) {
        // A null or empty list returns before clearAll, so a lookup that found nothing leaves the
        // current queue in place.
        if (musicPlayerService == null || tracks == null || tracks.isEmpty())
            return;
        // The queue is cleared before the tracks are added, so they make up the whole queue that
        // playCurrent starts from.
        musicPlayerService.clearAll();
        musicPlayerService.addTracks(tracks);
        musicPlayerService.playCurrent();
        controlTrack();
    }

    private void queueTracks(List<MPTrack> tracks, int message, String name) {
        if (musicPlayerService == null || tracks == null || tracks.isEmpty())
            return;
        // Unlike playTracks, the existing queue is kept and playback is not touched.
        musicPlayerService.addTracks(tracks);
        Toast.makeText(this, getString(message, name), Toast.LENGTH_SHORT).show();
    }

    public boolean containsTrack(MPPlaylist playlist, MPTrack track) {
        // Matches by track id; a null playlist, a null track or a null id list all count as not
        // containing it.
        return playlist != null && track != null && playlist.getTrackIds() != null &&
                playlist.getTrackIds().contains(track.getTrackId());
    }

    /**
     * Removes the first stored playlist with the same name, ignoring case.
     */
    public boolean removePlaylist(MPPlaylist playlist) {
        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(this);
        for (MPPlaylist stored : playlists) {
            // A null playlist matches nothing and gives false. The method returns right after
            // remove, so the for-each never continues over the changed list, which would throw
            // ConcurrentModificationException.
            if (playlist != null && stored.getName() != null && stored.getName().equalsIgnoreCase(playlist.getName())) {
                playlists.remove(stored);
                // The whole stored list is written back without the removed entry.
                AppSettings.savePlaylists(this, playlists);
                return true;
            }
        }
        return false;
    }

    /**
     * Lets the user add the tracks to a stored playlist (tracks already in it are skipped) or to a
     * new one.
     */
    public void showAddTracksDialog(List<MPTrack> tracks) {
        // Returns with no dialog when there is nothing to add or the screen is no longer valid.
        if (tracks == null || tracks.isEmpty() || PermissionUtils.isActivityInvalid(this))
            return;
        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(this);
        ArrayAdapter<String> names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        for (MPPlaylist playlist : playlists)
            names.add(playlist.getName());
        // A one-element array lets the lambda change the choice. It starts at 0 to match the row
        // preselected below.
        int[] checked = {0};
        new AlertDialog.Builder(this)
                .setTitle(R.string.mp_add_to_playlist)
                .setSingleChoiceItems(names, 0, (dialog, which) -> checked[0] = which)
                .setNegativeButton(R.string.mp_cancel_uppercase, null)
                .setPositiveButton(R.string.mp_add_uppercase, (dialog, which) -> {
                    // With no stored playlists, Add only asks the user to create one, which the
                    // Create button does.
                    if (playlists.isEmpty()) {
                        Toast.makeText(this, R.string.mp_playlist_must_be_created, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The row index equals the index in playlists, because the adapter was filled
                    // from that list in the same order.
                    MPPlaylist playlist = playlists.get(checked[0]);
                    boolean added = false;
                    for (MPTrack track : tracks) {
                        // Ids already present are skipped, so adding the same album twice adds
                        // nothing the second time, and the toast reports that.
                        if (!containsTrack(playlist, track)) {
                            playlist.getTrackIds().add(track.getTrackId());
                            added = true;
                        }
                    }
                    // The whole list is saved even when nothing was added.
                    AppSettings.savePlaylists(this, playlists);
                    Toast.makeText(this, getString(added ? R.string.mp_tracks_added : R.string.mp_tracks_not_added,
                            playlist.getName()), Toast.LENGTH_SHORT).show();
                })
                .setNeutralButton(R.string.mp_create_uppercase, (dialog, which) -> showCreatePlaylistDialog(tracks))
                .setCancelable(false)
                .show();
    }

    private void showCreatePlaylistDialog(List<MPTrack> tracks) {
        EditText editText = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle(R.string.mp_create_a_playlist)
                .setMessage(R.string.mp_enter_playlist_name)
                .setView(editText)
                .setPositiveButton(R.string.mp_ok, (dialog, which) -> {
                    String name = String.valueOf(editText.getText());
                    // An empty name closes the dialog with nothing created.
                    if (name.isEmpty())
                        return;
                    MPPlaylist playlist = new MPPlaylist();
                    playlist.setName(name);
                    List<Long> ids = new ArrayList<>();
                    for (MPTrack track : tracks)
                        ids.add(track.getTrackId());
                    playlist.setTrackIds(ids);
                    // A false result from createPlaylist is reported to the user as a name already
                    // in use.
                    if (AppSettings.createPlaylist(this, playlist))
                        Toast.makeText(this, getString(R.string.mp_playlist_created_tracks_added, name, ids.size()), Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(this, getString(R.string.mp_playlist_exists, name), Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton(R.string.mp_cancel, null)
                .show();
    }

    /**
     * The start, pause and completion callbacks only resync the mini player; the remaining
     * callbacks do nothing here and are left for subclasses to override.
     */
    @Override
    public void onStart(MPTrack track) {
        controlTrack();
    }

    @Override
    public void onPause(MPTrack track) {
        controlTrack();
    }

    @Override
    public void onCompletion() {
        controlTrack();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public boolean onError(int what, int extra) {
        return false;
    }

    @Override
    public void shuffleChanged(boolean shuffle) {
    }

    @Override
    public void removedAll() {
    }

    @Override
    public void progressChanged(int position, long duration, long cachedDuration) {
    }

    @Override
    public void onAmplifyVolume(int progress) {
    }
}
