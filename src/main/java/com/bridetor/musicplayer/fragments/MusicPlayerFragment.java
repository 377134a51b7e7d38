/*
 * Runs the music player screen: a seven-page tabbed library with a search bar, a mini player bar
 * with play, previous and next controls, and menus for cloud sources, queue actions and playlists.
 * onViewCreated starts the player service and binds to it. When serviceConnection delivers the
 * service, the fragment registers itself as a player listener, syncs the mini player and applies
 * the saved equalizer settings. Library actions called from the pages do one of three things:
 * replace the service queue and play it, add tracks to the queue, or read and write the playlists
 * kept in AppSettings. Activities launched with request codes 1 to 7 report back through
 * onActivityResult, which refreshes the player bar and the visible page.
 */
package com.bridetor.musicplayer.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.activities.MPAlbumActivity;
import com.bridetor.musicplayer.activities.MPArtistActivity;
import com.bridetor.musicplayer.activities.MPFolderActivity;
import com.bridetor.musicplayer.activities.MPGenreActivity;
import com.bridetor.musicplayer.activities.MPMusicActivity;
import com.bridetor.musicplayer.activities.MPPlaylistActivity;
import com.bridetor.musicplayer.activities.MusicPlayerActivity;
import com.bridetor.musicplayer.clouds.activities.DropboxActivity;
import com.bridetor.musicplayer.clouds.activities.GoogleDriveActivity;
import com.bridetor.musicplayer.clouds.activities.OneDriveActivity;
import com.bridetor.musicplayer.models.MPGenre;
import com.bridetor.musicplayer.models.MPPlaylist;
import com.bridetor.musicplayer.models.MPPreset;
import com.bridetor.musicplayer.models.MPTrack;
import com.bridetor.musicplayer.services.MusicPlayerService;
import com.google.android.material.tabs.TabLayout;

import app.common.PermissionUtils;
import app.core.permissions.PermissionRequester;
import app.core.player.helpers.PermissionNotifier;
import app.player.PlayerConfig;
import app.player.listener.PlayerListener;
import app.player.listener.RefreshListener;
import app.player.listener.ServiceListener;
import app.media.store.MediaLibrary;
import app.player.util.AppSettings;
import app.player.util.MediaStoreUris;
import app.player.util.PlayerActions;

import androidx.viewpager.widget.PagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServiceListener so it can be its own default callback, and PlayerListener so the
 * service can push start, pause, completion and queue-cleared events, which only switch the play
 * icon or the now-playing text.
 */
public class MusicPlayerFragment extends Fragment implements ServiceListener, PlayerListener {

    /**
     * Null until serviceConnection connects, and null again after a disconnect or onDestroy; the
     * methods that call into it check for null first.
     */
    public MusicPlayerService musicService;
    public ImageView playImage;
    public ImageView trackImage;
    public TextView titleView;
    public TextView artistView;
    public ViewPager viewPager;
    public SearchView searchView;
    public View toolbar;
    public View searchToolbar;
    public TabLayout tabLayout;
    public ServiceListener callback;
    /**
     * True only after bindService accepted the bind, so unbindMusicService never unbinds a
     * connection that was not made; Android throws IllegalArgumentException for that.
     */
    public boolean bound;
    /**
     * Current filter text, handed to every page when the pager creates it and again on each
     * refresh.
     */
    public String searchQuery = "";
    public View queueOptionLayout;
    /**
     * Static, so it is shared by every instance in the process: only the first showSearch call
     * requests touch focus, and later calls request ordinary focus.
     */
    public static boolean searchFocusShown;
    /**
     * Row checked in whichever add-to-playlist dialog is open; both dialogs reset it to 0 and
     * write it from their choice listeners, and their Add buttons read it.
     */
    public int selectedIndex = 0;
    public View downloadLayout;
    public View backLayout;
    public View equalizerLayout;
    public ImageView downloadImage;
    public View playerLayout;
    public View rootContainer;

    /**
     * Matches by name ignoring case, removes the first match and saves the shortened list. A null
     * playlist or a null name never matches, so a null argument returns false and shows no toast.
     */
    public boolean deletePlaylist(MPPlaylist playlist) {
        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(getContext());
        boolean found = false;
        for (MPPlaylist mpPlaylist : playlists) {
            if (playlist != null && mpPlaylist != null && playlist.getName() != null && mpPlaylist.getName() != null &&
                    playlist.getName().toLowerCase().equalsIgnoreCase(mpPlaylist.getName().toLowerCase())) {
                found = true;
                playlists.remove(mpPlaylist);
                AppSettings.savePlaylists(getContext(), playlists);
                // Stopping right after the removal is required, because the for-each iterator
                // would throw ConcurrentModificationException on its next step over the changed
                // list.
                break;
            }
        }

        if (found) {
            if(!PermissionUtils.isContextInvalid(getContext()) && playlist != null)
                Toast.makeText(getContext(), getString(R.string.mp_playlist_deleted, playlist.getName()), Toast.LENGTH_SHORT).show();
        } else {
            if(!PermissionUtils.isContextInvalid(getContext()) && playlist != null)
                Toast.makeText(getContext(), getString(R.string.mp_playlist_not_deleted, playlist.getName()), Toast.LENGTH_SHORT).show();
        }

        return found;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running; bound records whether the bind
     * was accepted, and the service itself arrives later through serviceConnection.
     */
    public void bindMusicService() {
        if(PermissionUtils.isActivityInvalid(getActivity()))
            return;

        Intent intent = new Intent(getActivity(), MusicPlayerService.class);
        if (getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE))
            bound = true;
    }

    /**
     * Does nothing unless a bind succeeded, and it clears bound, so a second call is a no-op.
     */
    public final void unbindMusicService() {
        if (bound && !PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Linear scan that compares the track's id with each stored id and keeps going after a hit; an
     * empty list gives false. addTracksToPlaylist passes the playlist's own id list, which grows
     * while it runs.
     */
    public final boolean containsTrack(MPTrack selectedTrack, List<Long> tracks) {
        boolean found = false;
        for (Long track : tracks) {
            if (selectedTrack.getTrackId() == track) {
                found = true;
            }
        }

        return found;
    }

    /**
     * The track travels as a Parcelable inside a nested bundle under "bundle", with the class
     * loader set so the extras can rebuild MPTrack. Request code 2 brings the result back to
     * onActivityResult.
     */
    public void openAlbum(MPTrack track) {
        Intent intent = new Intent(getContext(), MPAlbumActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("track_object", track);
        intent.setExtrasClassLoader(MPTrack.class.getClassLoader());
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Same packaging as openAlbum, sent to the artist screen with request code 3.
     */
    public void openArtist(MPTrack track) {
        Intent intent = new Intent(getContext(), MPArtistActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("track_object", track);
        intent.setExtrasClassLoader(MPTrack.class.getClassLoader());
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 3);
    }

    /**
     * On Android 10 and later, it gathers whichever of the read and write storage permissions are
     * still missing. With none missing, the document picker opens at once; otherwise the picker
     * opens only after the request is granted. Earlier versions open the in-app folder browser
     * with request code 6 instead.
     */
    public final void requestStoragePermission() {
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<String> permissions = new ArrayList<String>();

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissions.size() == 0) {
                openFilePicker();
            } else {
                // The list is copied into an array because the requester takes String[].
                String[] permissionsArray = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++) {
                    permissionsArray[i] = permissions.get(i);
                }

                PermissionRequester.request(getContext(), permissionsArray,
                        new PermissionRequester.Callback() {
                            @Override
                            public void onPermissionGranted() {
                                PermissionNotifier.notifyGranted(getContext());
                                openFilePicker();
                            }

                            // A denial only shows the shared denied notice; no picker opens.
                            @Override
                            public void onPermissionDenied(List<String> grantedPermissions) {
                                PermissionNotifier.notifyDenied(getContext());
                            }
                        });
            }
        } else {
            startActivityForResult(new Intent(getContext(), MPFolderActivity.class), 6);
        }
    }

    /**
     * The genre goes in the nested bundle under "genre_object" and returns on request code 4.
     */
    public void openGenre(MPGenre genre) {
        Intent intent = new Intent(getContext(), MPGenreActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("genre_object", genre);
        intent.setExtrasClassLoader(MPTrack.class.getClassLoader());
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 4);
    }

    /**
     * Runs only with a bound service, a live context and the equalizer switched on. It clears the
     * applied flag first. It then looks for a saved custom preset whose name matches the stored
     * preset name, ignoring case.
     */
    public final void applyEqualizerPreset() {
        if (musicService == null)
            return;
        if(PermissionUtils.isContextInvalid(getContext()))
            return;
        if(!AppSettings.isEqualizerEnabled(getContext()))
            return;

        AppSettings.setEqualizerApplied(getContext(), false);

        ArrayList<MPPreset> presets = AppSettings.getPresets(getContext());
        String presetName = AppSettings.getPresetName(getContext());
        int presetNumber = AppSettings.getPresetNumber(getContext());

        MPPreset selectedPreset = null;
        boolean found = false;
        // The loop does not stop at a match, so if several presets share a name the last one in
        // the list is used.
        for (MPPreset preset : presets) {
            if (preset.getPresetName().toLowerCase().equalsIgnoreCase(presetName.toLowerCase())) {
                selectedPreset = preset;
                found = true;
            }
        }

        if (found) {
            // A custom preset writes its levels band by band, band i taking the i-th stored level.
            // A band the equalizer rejects throws and is skipped, so the remaining bands are still
            // set.
            List<Short> presetBands = selectedPreset.getBandLevels();
            for (short i = 0; i < presetBands.size(); i++) {
                try {
                    musicService.equalizer.setBandLevel(i, presetBands.get(i));
                } catch (RuntimeException ignored) {
                }
            }
        } else {
            // With no custom match, the stored number picks one of the equalizer's built-in
            // presets; a number the equalizer rejects is ignored.
            try {
                musicService.equalizer.usePreset((short) presetNumber);
            } catch (RuntimeException ignored) {
            }
        }

        // The stored strength is multiplied by 10 before it reaches the service, so a setting of
        // 50 is sent as 500.
        if (AppSettings.isBassBoostEnabled(getContext())) {
            int strength = AppSettings.getBassBoostStrength(getContext());
            musicService.setBassBoostStrength((short) (strength * 10));
        }
    }

    /**
     * Opens MPMusicActivity on the given tab with request code 1; the equalizer button passes the
     * equalizer tab.
     */
    public void openMusicActivity(MediaStoreUris.MusicTab tab) {
        PlayerConfig config = PlayerConfig.getInstance();
        // With config.hideEffects set nothing opens, including the volume screen reached from the
        // track image and the title.
        if(config != null && config.hideEffects)
            return;

        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        Intent intent = new Intent(getContext(), MPMusicActivity.class);
        intent.putExtra("music_tabs", tab);

        startActivityForResult(intent, 1);
    }

    /**
     * Replaces the whole queue: it clears the service queue, fills it with every track of this
     * track's album, and starts playback from the current entry. playArtist, playGenre and
     * playPlaylist follow the same three steps.
     */
    public void playAlbum(MPTrack track) {
        if (track == null)
            return;
        if (musicService == null)
            return;
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        List<MPTrack> tracks = MediaLibrary.getTracksByAlbum(getContext(), track.getAlbumId());

        musicService.clearAll();
        musicService.addTracks(tracks);
        musicService.playCurrent();
    }

    public void openPlaylist(MPPlaylist playlist) {
        Intent intent = new Intent(getContext(), MPPlaylistActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("playlist_object", playlist);
        intent.setExtrasClassLoader(MPPlaylist.class.getClassLoader());
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 5);
    }

    /**
     * Queue replacement as in playAlbum, using every track with this track's artist id.
     */
    public void playArtist(MPTrack track) {
        if (track == null)
            return;
        if (musicService == null)
            return;
        List<MPTrack> tracks = MediaLibrary.getTracksByArtist(getContext(), track.getArtistId());

        musicService.clearAll();
        musicService.addTracks(tracks);
        musicService.playCurrent();
    }

    /**
     * Only Android 10 and later get a picker. It offers openable audio files through a chooser
     * with read and persistable grant flags, and it returns on request code 7. On earlier versions
     * the call does nothing.
     */
    public final void openFilePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("audio/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.mp_select_a_music)), 7);
        }
    }

    /**
     * The genre carries its audio ids, which are resolved to tracks before the queue is replaced.
     */
    public void playGenre(MPGenre genre) {
        if (genre == null)
            return;
        if (musicService == null)
            return;
        List<MPTrack> tracks = MediaLibrary.getTracksByIds(getContext(), genre.getAudioIds());

        musicService.clearAll();
        musicService.addTracks(tracks);
        musicService.playCurrent();
    }

    /**
     * controlTrack afterwards brings the play icon and the now-playing text in line with the track
     * the service moved to.
     */
    public void playNextTrack() {
        if (musicService == null)
            return;

        musicService.playNext();
        controlTrack();
    }

    /**
     * Hands the track to the service's addNext, then confirms with a toast naming its title if the
     * context is still alive.
     */
    public void queueNext(MPTrack track) {
        if (track == null)
            return;

        if (musicService == null)
            return;

        musicService.addNext(track);

        if(!PermissionUtils.isContextInvalid(getContext()))
            Toast.makeText(getContext(), getString(R.string.mp_will_be_played_next, track.getTitle()), Toast.LENGTH_SHORT).show();
    }

    /**
     * The stop drawable is shown while playing and the play drawable while paused. With no current
     * track in the service, a tap while paused changes nothing.
     */
    public void togglePlayback() {
        if (musicService == null)
            return;

        if (musicService.isPlaying()) {
            musicService.pause();
            playImage.setImageResource(R.drawable.mp_ic_sp_play);
        } else {
            if (musicService.getCurrentTrack() != null) {
                musicService.startPlayback();
                playImage.setImageResource(R.drawable.mp_ic_sp_stop);
            }
        }
    }

    /**
     * The playlist's stored ids are resolved through the library before the queue is replaced.
     */
    public void playPlaylist(MPPlaylist playlist) {
        if (playlist == null)
            return;
        if (musicService == null)
            return;
        List<Long> tracksIds = playlist.getTrackIds();
        List<MPTrack> tracks = MediaLibrary.getTracksInOrder(getContext(), tracksIds);

        musicService.clearAll();
        musicService.addTracks(tracks);
        musicService.playCurrent();
    }

    /**
     * Mirror of playNextTrack: step back in the service, then resync the bar.
     */
    public void playPreviousTrack() {
        if (musicService == null)
            return;

        musicService.playPrevious();
        controlTrack();
    }

    /**
     * Returns false without touching the views when either the service or the track is missing.
     * Otherwise it starts the track and sets the icon and now-playing text itself.
     */
    public boolean playTrack(MPTrack track) {
        if (musicService != null && track != null) {
            musicService.playTrack(track);
            playImage.setImageResource(R.drawable.mp_ic_sp_stop);
            updateNowPlayingInfo(track);
            return true;
        }
        return false;
    }

    /**
     * Guarded on the adapter because the pager has none when onCreateView found no live activity.
     */
    public final void refreshCurrentFragment() {
        if (viewPager.getAdapter() != null) {
            refreshFragment(viewPager.getCurrentItem());
        }
    }

    /**
     * On a FragmentPagerAdapter, instantiateItem returns the fragment already attached at that
     * index or creates it. Every page class must therefore implement RefreshListener, or the cast
     * throws ClassCastException.
     */
    public final void refreshFragment(int index) {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            ((RefreshListener) adapter.instantiateItem(viewPager, index)).refresh(searchQuery);
        }
    }

    /**
     * Only the visible page reloads now; other pages get the stored query when onPageSelected
     * refreshes them.
     */
    public final void applySearchQuery(String query) {
        searchQuery = query;
        refreshCurrentFragment();
    }

    /**
     * With album art, Glide loads it center-cropped, caches it on disk in both original and
     * transformed form, shows no fade, and falls back to the music icon if loading fails. Without
     * art the icon is set directly. The title and artist text is set in both cases.
     */
    public final void updateNowPlayingInfo(MPTrack track) {
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        Uri icon = MediaLibrary.getAlbumArtUri(getContext(), track.getAlbumId());
        if (icon != null) {
            RequestOptions options =  new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate();
            com.bumptech.glide.Glide.with(this)
                    .load(icon)
                    .apply(options)
                    .error(R.drawable.mp_ic_music)
                    .into(trackImage);
        } else {
            trackImage.setImageResource(R.drawable.mp_ic_music);
        }

        titleView.setText(track.getTitle());
        artistView.setText(track.getArtist());
    }

    /**
     * Popup anchored to the download button; item clicks go to onCloudMenuItemClick.
     */
    public final void showCloudMenu() {
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        PopupMenu popupMenu = new PopupMenu(getContext(), downloadLayout);
        popupMenu.inflate(R.menu.mp_cloud);
        popupMenu.setOnMenuItemClickListener(item -> onCloudMenuItemClick(item));
        popupMenu.show();
    }

    /**
     * Each known item starts the matching cloud browser and consumes the click. Any other id
     * returns false, leaving the click unhandled.
     */
    private boolean onCloudMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_google_drive) {
            GoogleDriveActivity.start(getContext());
            return true;
        } else if (itemId == R.id.action_one_drive) {
            OneDriveActivity.start(getContext());
            return true;
        } else if (itemId == R.id.action_dropbox) {
            DropboxActivity.start(getContext());
            return true;
        }
        return false;
    }

    /**
     * Anchored to queueOptionLayout, which onPageSelected shows only while the Queue tab is
     * selected.
     */
    public final void showQueueMenu() {
        PopupMenu popupMenu = new PopupMenu(getContext(), queueOptionLayout);
        popupMenu.inflate(R.menu.mp_queue_track_menu_2);
        popupMenu.setOnMenuItemClickListener(item -> onQueueMenuItemClick(item));
        popupMenu.show();
    }

    /**
     * Remove all goes to the page at index 1, the Queue tab, through checkPlayback. Every item,
     * handled or not, reports the click as consumed.
     */
    private boolean onQueueMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_remove_all) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                ((MPQueueFragment) adapter.instantiateItem(viewPager, 1)).checkPlayback();
            }
        }
        return true;
    }

    /**
     * Swaps the normal toolbar for the search toolbar, then always asks the SearchView for focus.
     */
    public final void showSearch() {
        toolbar.setVisibility(View.GONE);
        searchToolbar.setVisibility(View.VISIBLE);

        if (!searchFocusShown) {
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
            searchFocusShown = true;
        }

        searchView.requestFocus();
    }

    /**
     * Swaps the toolbars back but leaves searchQuery untouched, so the pages stay filtered.
     */
    public final void hideSearch() {
        toolbar.setVisibility(View.VISIBLE);
        searchToolbar.setVisibility(View.GONE);
    }

    public final void showFileReadError() {
        if(PermissionUtils.isContextInvalid(getContext()))
            return;
        Toast.makeText(getContext(), R.string.mp_music_file_not_read, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the play state and current track from the service and redraws the icon and the
     * now-playing text. It is the resync used after next or previous, after returning activities
     * and when the service connects.
     */
    public void controlTrack() {
        if(musicService == null)
            return;
        if(musicService.isPlaying())
            playImage.setImageResource(R.drawable.mp_ic_sp_stop);
        else
            playImage.setImageResource(R.drawable.mp_ic_sp_play);
        MPTrack track = musicService.getCurrentTrack();
        if (track != null) {
            updateNowPlayingInfo(track);
        }
    }

    /**
     * Collects the album's tracks for the playlist picker; an empty album shows no dialog because
     * showAddTracksDialog returns early.
     */
    public void addAlbumToPlaylist(MPTrack selectedTrack) {
        if(selectedTrack == null)
            return;
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        List<MPTrack> tracks = MediaLibrary.getTracksByAlbum(getContext(), selectedTrack.getAlbumId());
        showAddTracksDialog(tracks);
    }

    /**
     * Unlike playAlbum, it neither clears the queue nor starts playback; it adds the album's
     * tracks and confirms with a toast naming the album.
     */
    public void addAlbumToQueue(MPTrack selectedTrack) {
        if (selectedTrack == null)
            return;
        if (musicService == null)
            return;
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        List<MPTrack> tracks = MediaLibrary.getTracksByAlbum(getContext(), selectedTrack.getAlbumId());

        musicService.addTracks(tracks);
        if(!PermissionUtils.isFragmentInvalid(this))
            Toast.makeText(getContext(), getContext().getString(R.string.mp_album_tracks_are_added, selectedTrack.getAlbum()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Artist version of addAlbumToPlaylist, keyed by the track's artist id.
     */
    public void addArtistToPlaylist(MPTrack selectedTrack) {
        if(selectedTrack == null)
            return;
        List<MPTrack> tracks = MediaLibrary.getTracksByArtist(getContext(), selectedTrack.getArtistId());
        showAddTracksDialog(tracks);
    }

    /**
     * Adds the artist's tracks to the queue without clearing it, then confirms with a toast.
     */
    public void addArtistToQueue(MPTrack selectedTrack) {
        if (selectedTrack == null)
            return;
        if (musicService == null)
            return;
        List<MPTrack> tracks = MediaLibrary.getTracksByArtist(getContext(), selectedTrack.getArtistId());

        musicService.addTracks(tracks);
        if(!PermissionUtils.isFragmentInvalid(this))
            Toast.makeText(getContext(), getString(R.string.mp_artist_tracks_are_added, selectedTrack.getArtist()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the genre's audio ids into tracks for the playlist picker.
     */
    public void addGenreToPlaylist(MPGenre genre) {
        if(genre == null)
            return;
        List<MPTrack> tracks = MediaLibrary.getTracksByIds(getContext(), genre.getAudioIds());
        showAddTracksDialog(tracks);
    }

    /**
     * Adds the genre's tracks to the queue without clearing it, then confirms with the genre name.
     */
    public void addGenreToQueue(MPGenre genre) {
        if (genre == null)
            return;
        if (musicService == null)
            return;
        List<MPTrack> tracks = MediaLibrary.getTracksByIds(getContext(), genre.getAudioIds());

        musicService.addTracks(tracks);
        if(!PermissionUtils.isContextInvalid(getContext()))
            Toast.makeText(getContext(), getString(R.string.mp_genre_tracks_are_added, genre.getName()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Codes 1 to 6 come from the library and folder activities and matter only on RESULT_OK, when
     * the player bar and visible page are refreshed. Code 7 is the document picker.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 || requestCode == 2 || requestCode == 3 || requestCode == 4 ||
                requestCode == 5 || requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                controlTrack();
                refreshCurrentFragment();
            }
        } else if (requestCode == 7) {
            // A cancelled picker chose nothing, so nothing is reported.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // A missing intent, a missing URI or an unreadable file each shows the same read-error
            // toast and stops.
            if (data == null) {
                showFileReadError();
                return;
            }

            Uri uri = data.getData();
            if (uri == null) {
                showFileReadError();
                return;
            }

            // The library turns the picked URI into a track; null means it could not be read.
            MPTrack track = MediaLibrary.getTrackFromUri(getContext(), uri);
            if (track == null) {
                showFileReadError();
                return;
            }

            // The picked track replaces what is playing straight away, and then the bar and the
            // visible page are resynced.
            playTrack(track);
            controlTrack();
            refreshCurrentFragment();
        }
    }

    /**
     * Playback reached its end, so the bar shows the play drawable again.
     */
    @Override
    public void onCompletion() {
        playImage.setImageResource(R.drawable.mp_ic_sp_play);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout, wires every button to its private handler and builds the pager. The
     * views are looked up here because onViewCreated and the listener callbacks use them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mp_fragment_music_player, container, false);

        // Pan mode shifts the window instead of resizing it when the keyboard opens for the search
        // box.
        if(!PermissionUtils.isActivityInvalid(getActivity()) && getActivity().getWindow() != null)
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        rootContainer = view.findViewById(R.id.mpRootContainer);
        toolbar = view.findViewById(R.id.toolbarLayout);

        playerLayout = view.findViewById(R.id.mpPlayerLayout);
        playImage = view.findViewById(R.id.maPlayImage);
        trackImage = view.findViewById(R.id.maTrackImage);
        titleView = view.findViewById(R.id.maTitle);
        artistView = view.findViewById(R.id.maArtist);
        backLayout = view.findViewById(R.id.backImageLayout);
        TextView title = view.findViewById(R.id.titleTextView);

        queueOptionLayout = view.findViewById(R.id.queueOptionLayout);
        queueOptionLayout.setOnClickListener(v -> onQueueOptionClick(v));

        view.findViewById(R.id.refreshLayout).setOnClickListener(v -> onRefreshClick(v));
        view.findViewById(R.id.searchLayout).setOnClickListener(v -> onSearchClick(v));
        view.findViewById(R.id.folderLayout).setOnClickListener(v -> onFolderClick(v));

        downloadImage = view.findViewById(R.id.downloadImage);
        downloadLayout = view.findViewById(R.id.downloadLayout);
        downloadLayout.setOnClickListener(v -> onDownloadClick(v));

        view.findViewById(R.id.maTrackImageLayout).setOnClickListener(v -> onTrackImageClick(v));
        view.findViewById(R.id.maTitleArtistLayout).setOnClickListener(v -> onTitleClick(v));
        equalizerLayout = view.findViewById(R.id.maEqualizerLayout);
        equalizerLayout.setOnClickListener(v -> onEqualizerClick(v));
        view.findViewById(R.id.maPlayImageLayout).setOnClickListener(v -> onPlayClick(v));
        view.findViewById(R.id.maPlayPreviousImageLayout).setOnClickListener(v -> onPreviousClick(v));
        view.findViewById(R.id.maPlayNextImageLayout).setOnClickListener(v -> onNextClick(v));

        toolbar = view.findViewById(R.id.toolbarLayout);
        searchToolbar = view.findViewById(R.id.mptoolbarSearch);
        view.findViewById(R.id.maCloseSearch).setOnClickListener(v -> onCloseSearchClick(v));

        searchView = view.findViewById(R.id.maSearchView);
        // Clearing the text submits an empty query, which removes the filter without the user
        // pressing search. Both handlers return false so SearchView still runs its default
        // handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (TextUtils.isEmpty(newText))
                    onQueryTextSubmit("");
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                PlayerActions.onSearchSubmit(getActivity());
                applySearchQuery(newText);
                return false;
            }
        });

        // The pager and tabs are built only with a live activity.
        if(!PermissionUtils.isActivityInvalid(getActivity())) {
            MusicPagerAdapter pagerAdapter = new MusicPagerAdapter(getChildFragmentManager());
            viewPager = view.findViewById(R.id.viewPagerContainer);
            viewPager.setAdapter(pagerAdapter);
            tabLayout = view.findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                // Selecting a page refreshes it with the current query, and the queue options
                // button appears only on index 1, the Queue tab.
                @Override
                public void onPageSelected(int position) {
                    if (viewPager.getAdapter() != null) {
                        refreshFragment(position);
                    }

                    if (position == 1) {
                        queueOptionLayout.setVisibility(View.VISIBLE);
                    } else {
                        queueOptionLayout.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Set here so the callback is in place before onViewCreated binds the service and
        // serviceConnection calls it.
        setCallback(this);

        return view;
    }

    /**
     * Unbinds first, then removes itself from the service's listeners and drops the reference, so
     * later null checks treat the service as gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindMusicService();
        if (musicService != null) {
            musicService.removeListener(this);
            musicService = null;
        }
    }

    /**
     * The service paused, so the bar shows the play drawable.
     */
    @Override
    public void onPause(MPTrack track) {
        playImage.setImageResource(R.drawable.mp_ic_sp_play);
    }

    /**
     * A track started, so the bar shows its art, title and artist, and the stop drawable.
     */
    @Override
    public void onStart(MPTrack track) {
        updateNowPlayingInfo(track);
        playImage.setImageResource(R.drawable.mp_ic_sp_stop);
    }

    /**
     * Applies the app-wide PlayerConfig, starts the blinking download icon, selects the first tab,
     * and then starts and binds the player service. Without a PlayerConfig it logs and returns
     * early, so the service is neither started nor bound.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PlayerConfig config = PlayerConfig.getInstance();
        if(config == null) {
            Log.e("ADM", "init Music Player module in Application class");
            return;
        }

        // A value of 0 for backgroundColor or toolbarColor leaves the layout's own colour in place.
        if(config.backgroundColor != 0 && !PermissionUtils.isContextInvalid(getContext()))
            rootContainer.setBackgroundColor(ContextCompat.getColor(getContext(), config.backgroundColor));

        // A toolbar colour is applied only when it is not 0, in the same way as the background
        // colour.
        if(config.toolbarColor != 0 && !PermissionUtils.isContextInvalid(getContext()))
            toolbar.setBackgroundColor(ContextCompat.getColor(getContext(), config.toolbarColor));

        // When config.hideEffects is set, the equalizer button is hidden, and openMusicActivity also
        // refuses to open anything in this mode.
        if(config.hideEffects) {
            // The equalizer button is hidden, and openMusicActivity refuses to open anything in
            // this mode.
            equalizerLayout.setVisibility(View.GONE);
        }

        // hidePlayer removes the whole mini player bar from the layout.
        if(config.hidePlayer)
            playerLayout.setVisibility(View.GONE);

        // The back button is shown and wired only when the host is MusicPlayerActivity, where it
        // finishes that activity.
        if(getActivity() instanceof MusicPlayerActivity) {
            backLayout.setVisibility(View.VISIBLE);
            backLayout.setOnClickListener(v -> finishActivity(v));
        }

        // Alpha 0 to 1 over 250 ms, reversing and repeating forever, so the download icon blinks;
        // one full fade in and out takes 500 ms.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(250);
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        downloadImage.startAnimation(anim);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager.setCurrentItem(0);

        if(!PermissionUtils.isContextInvalid(getContext()) && AppSettings.isFirstLaunch(getContext())) {
            // The flag is cleared before the library reload runs, so it happens at most once
            // even if it fails.
            AppSettings.setFirstLaunch(getContext(), false);
            MediaLibrary.clearCache(getContext());
        }

        // On Android 8 and later the service is started with startForegroundService, and the
        // action string tells it to enter the foreground. Binding follows so the controls work as
        // soon as serviceConnection fires.
        if(!PermissionUtils.isActivityInvalid(getActivity())) {
            Intent playerIntent = new Intent(getActivity(), MusicPlayerService.class);
            playerIntent.setAction(MusicPlayerService.getStartForegroundAction(getContext()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(playerIntent);
            } else {
                getActivity().startService(playerIntent);
            }

            bindMusicService();
        }
    }

    /**
     * Resolves the playlist's stored ids and adds those tracks to the queue without clearing it,
     * then confirms with the playlist name.
     */
    public void addPlaylistToQueue(MPPlaylist playlistItem) {
        if (playlistItem == null)
            return;
        if (musicService == null)
            return;
        List<Long> tracksIds = playlistItem.getTrackIds();
        List<MPTrack> tracks = MediaLibrary.getTracksInOrder(getContext(), tracksIds);
        musicService.addTracks(tracks);

        if(!PermissionUtils.isContextInvalid(getContext()))
            Toast.makeText(getContext(), getString(R.string.mp_playlist_tracks_are_added, playlistItem.getName()),
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the listener that serviceConnection notifies once the service is available.
     */
    public void setCallback(ServiceListener callback) {
        this.callback = callback;
    }

    /**
     * Lists the saved playlist names as single-choice rows with Cancel, Add and Create buttons.
     * Back presses do not close it, so one of the buttons ends it. With no playlists the list is
     * empty, and Add only shows the must-create toast.
     */
    public void showAddToPlaylistDialog(MPTrack selectedTrack) {
        if (selectedTrack == null)
            return;
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.mp_add_to_playlist));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice);

        List<MPPlaylist> playlists = AppSettings.getPlaylists(getContext());
        if (playlists != null && playlists.size() > 0) {
            for (MPPlaylist playlist : playlists) {
                arrayAdapter.add(playlist.getName());
            }
        }

        builder.setNegativeButton(getResources().getString(R.string.mp_cancel_uppercase),
                (dialog, which) -> dialog.dismiss());

        // the list opens with the first item checked
        selectedIndex = 0;
        // Tapping a row records it in selectedIndex through onPlaylistChoice, and Add reads that
        // value, so the shared field is reset before the dialog shows.
        builder.setSingleChoiceItems(arrayAdapter, 0,
                (dialog, which) -> onPlaylistChoice(dialog, which));

        builder.setPositiveButton(getResources().getString(R.string.mp_add_uppercase),
                (dialog, which) -> onAddToPlaylistClick(arrayAdapter, selectedTrack, dialog, which));

        builder.setNeutralButton(getResources().getString(R.string.mp_create_uppercase),
                (dialog, which) -> onCreatePlaylistClick(selectedTrack, dialog, which));

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The service emptied its queue, so the bar shows the play drawable.
     */
    @Override
    public void removedAll() {
        playImage.setImageResource(R.drawable.mp_ic_sp_play);
    }

    /**
     * Finds the first playlist whose name matches, ignoring case, and appends the track id unless
     * it is already there, saving only when something was added. The search stops at that first
     * match even when nothing was added, and a null id list adds nothing. Example: ids [4, 9] with
     * track 9 reports not added; with track 7 they become [4, 9, 7] and are saved.
     */
    public final void addTrackToPlaylist(String playlistName, MPTrack selectedTrack) {
        boolean added = false;
        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(getContext());
        if (playlists != null && playlists.size() > 0) {
            if (selectedTrack != null) {
                for (MPPlaylist playlist : playlists) {
                    if (playlist.getName().toLowerCase().equalsIgnoreCase(playlistName.toLowerCase())) {
                        List<Long> ids = playlist.getTrackIds();
                        if (ids != null) {
                            boolean availableTrack = false;
                            for (Long id : ids) {
                                if (id == selectedTrack.getTrackId()) {
                                    availableTrack = true;
                                }
                            }

                            if (!availableTrack) {
                                ids.add(selectedTrack.getTrackId());
                                AppSettings.savePlaylists(getContext(), playlists);
                                added = true;
                            }
                        }
                        break;
                    }
                }
            }
        }

        if (added) {
            if(!PermissionUtils.isContextInvalid(getContext()) && selectedTrack != null)
                Toast.makeText(getContext(), getString(R.string.mp_track_added_to_playlist, selectedTrack.getTitle(), playlistName),
                        Toast.LENGTH_SHORT).show();
        } else {
            if(!PermissionUtils.isContextInvalid(getContext()) && selectedTrack != null)
                Toast.makeText(getContext(), getString(R.string.mp_track_not_added_to_playlist, selectedTrack.getTitle(), playlistName),
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Appends each non-null track whose id the playlist lacks. Each check runs against the growing
     * id list, so a track repeated in the input is added once. Example: ids [1, 2] with tracks 2,
     * 3, 3 end as [1, 2, 3], with added true. Once a name matches, the list is saved whether or
     * not anything changed.
     */
    public final void addTracksToPlaylist(String playlistName, List<MPTrack> selectedTracks) {
        boolean added = false;
        ArrayList<MPPlaylist> playlists = AppSettings.getPlaylists(getContext());
        if (playlists != null && playlists.size() > 0) {
            if (selectedTracks != null && selectedTracks.size() > 0) {
                for (MPPlaylist playlist : playlists) {
                    if (playlist.getName().toLowerCase().equalsIgnoreCase(playlistName.toLowerCase())) {
                        List<Long> ids = playlist.getTrackIds();
                        for (MPTrack track : selectedTracks) {
                            if (track != null) {
                                if (!containsTrack(track, ids)) {
                                    ids.add(track.getTrackId());
                                    added = true;
                                }
                            }
                        }

                        AppSettings.savePlaylists(getContext(), playlists);
                        break;
                    }
                }
            }
        }

        if (added) {
            if(!PermissionUtils.isContextInvalid(getContext()) && selectedTracks != null && selectedTracks.size() > 0)
                Toast.makeText(getContext(), getString(R.string.mp_tracks_added, playlistName), Toast.LENGTH_SHORT).show();
        } else {
            if(!PermissionUtils.isContextInvalid(getContext()) && selectedTracks != null && selectedTracks.size() > 0)
                Toast.makeText(getContext(), getString(R.string.mp_tracks_not_added, playlistName), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hands the single track to the service's addTrack and confirms with its title.
     */
    public void addToQueue(MPTrack selectedTrack) {
        if (selectedTrack == null)
            return;

        if (musicService == null)
            return;

        musicService.addTrack(selectedTrack);

        if(!PermissionUtils.isContextInvalid(getContext()))
            Toast.makeText(getContext(), getString(R.string.mp_is_added_to_queue, selectedTrack.getTitle()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Same dialog as showAddToPlaylistDialog but for a list of tracks. A null or empty list
     * returns before any dialog appears, so albums, artists or genres with no tracks show nothing.
     */
    public void showAddTracksDialog(List<MPTrack> tracksList) {
        if(tracksList == null || tracksList.size() == 0)
            return;
        if(PermissionUtils.isContextInvalid(getContext()))
            return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.mp_add_to_playlist));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice);

        List<MPPlaylist> playlists = AppSettings.getPlaylists(getContext());
        if (playlists != null && playlists.size() > 0) {
            for (MPPlaylist playlist : playlists) {
                arrayAdapter.add(playlist.getName());
            }
        }

        builder.setNegativeButton(getString(R.string.mp_cancel_uppercase), (dialog, which) -> dialog.dismiss());

        // the list opens with the first item checked
        selectedIndex = 0;
        // Row taps go to onChoiceSelected, which writes the same shared selectedIndex that Add
        // reads.
        builder.setSingleChoiceItems(arrayAdapter, 0,
                (dialog, which) -> onChoiceSelected(dialog, which));

        builder.setPositiveButton(getString(R.string.mp_add_uppercase),
                (dialog, which) -> onAddTracksClick(arrayAdapter, tracksList, dialog, which));

        builder.setNeutralButton(getString(R.string.mp_create_uppercase),
                (dialog, which) -> onCreateWithTracksClick(tracksList, dialog, which));

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Asks for a name in a plain EditText. OK passes the raw text to createPlaylistWithTrack, and
     * Cancel just closes. Unlike the add dialogs, this one keeps the default cancelable behaviour.
     */
    public final void showCreatePlaylistDialog(MPTrack selectedTrack) {
        if(PermissionUtils.isFragmentInvalid(this))
            return;

        EditText editText = new EditText(getContext());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.requestFocus();

        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.mp_create_a_playlist))
                .setMessage(getResources().getString(R.string.mp_enter_playlist_name))
                .setView(editText)
                .setPositiveButton(getResources().getString(R.string.mp_ok),
                        (dialog, which) -> onNewPlaylistNamed(editText, selectedTrack, dialog, which))
                .setNegativeButton(getResources().getString(R.string.mp_cancel), null)
                .create()
                .show();
    }

    /**
     * Builds a one-id playlist. A false result from AppSettings.createPlaylist is reported with
     * the playlist-exists message.
     */
    public void createPlaylistWithTrack(String playlistName, MPTrack selectedTrack) {
        // As with several tracks, an empty name saves nothing.
        if(TextUtils.isEmpty(playlistName))
            return;
        MPPlaylist playlist = new MPPlaylist();
        playlist.setName(playlistName);
        List<Long> ids = new ArrayList<Long>();
        ids.add(selectedTrack.getTrackId());
        playlist.setTrackIds(ids);

        if (AppSettings.createPlaylist(getContext(), playlist)) {
            if(!PermissionUtils.isContextInvalid(getContext()))
                Toast.makeText(getContext(), getString(R.string.mp_playlist_added_one_track_add, playlistName),
                        Toast.LENGTH_SHORT).show();
        } else {
            if(!PermissionUtils.isContextInvalid(getContext()))
                Toast.makeText(getContext(), getString(R.string.mp_playlist_exists, playlistName),
                        Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns silently on an empty name or when there are no tracks. Ids are copied in input
     * order, repeats included. The success toast reports tracks.size(), so three tracks report
     * three.
     */
    public void createPlaylistWithTracks(String playlistName, List<MPTrack> tracks) {
        if(TextUtils.isEmpty(playlistName))
            return;
        if(tracks == null || tracks.size() == 0)
            return;

        MPPlaylist playlist = new MPPlaylist();
        playlist.setName(playlistName);
        List<Long> ids = new ArrayList<Long>();
        for (MPTrack selectedTrack : tracks) {
            ids.add(selectedTrack.getTrackId());
        }
        playlist.setTrackIds(ids);

        if (AppSettings.createPlaylist(getContext(), playlist)) {
            if(!PermissionUtils.isContextInvalid(getContext()))
                Toast.makeText(getContext(), getString(R.string.mp_playlist_created_tracks_added,
                        playlistName, tracks.size()), Toast.LENGTH_SHORT).show();
        } else {
            if(!PermissionUtils.isContextInvalid(getContext()))
                Toast.makeText(getContext(), getString(R.string.mp_playlist_exists, playlistName), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same name prompt as showCreatePlaylistDialog, but OK creates the playlist from the whole
     * track list.
     */
    public final void showCreatePlaylistWithTracksDialog(List<MPTrack> tracks) {
        if(PermissionUtils.isFragmentInvalid(this))
            return;

        EditText editText = new EditText(getContext());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.requestFocus();

        new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.mp_create_a_playlist))
                .setMessage(getResources().getString(R.string.mp_enter_playlist_name))
                .setView(editText)
                .setPositiveButton(getResources().getString(R.string.mp_ok),
                        (dialog, which) -> onNewPlaylistWithTracks(editText, tracks, dialog, which))
                .setNegativeButton(getResources().getString(R.string.mp_cancel), null)
                .create()
                .show();
    }

    /**
     * Seven fixed pages whose order other code relies on: index 1 must stay Queue for
     * onPageSelected and for the remove-all queue action. It is an inner class so getItem can read
     * the fragment's current searchQuery.
     */
    public class MusicPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab labels; getCount and getPageTitle both follow this array, so its length sets the
         * page count.
         */
        public final String[] titles = {"Tracks", "Queue", "Artists", "Albums", "Genres", "Playlists", "Recent"};

        public MusicPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for a position, so the
         * query passed here is just the initial filter, and later changes arrive through refresh.
         * Positions outside 0 to 6 fall back to the recent page.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return MPTracksFragment.newInstance(searchQuery);
            } else if (position == 1) {
                return MPQueueFragment.newInstance(searchQuery);
            } else if (position == 2) {
                return MPArtistsFragment.newInstance(searchQuery);
            } else if (position == 3) {
                return MPAlbumsFragment.newInstance(searchQuery);
            } else if (position == 4) {
                return MPGenresFragment.newInstance(searchQuery);
            } else if (position == 5) {
                return MPPlaylistsFragment.newInstance(searchQuery);
            } else if (position == 6) {
                return MPRecentFragment.newInstance(searchQuery);
            }

            return MPRecentFragment.newInstance(searchQuery);
        }
    }

    //Listeners
    private void onQueueOptionClick(View v) {
        showQueueMenu();
    }

    /**
     * Stores the tapped row for onAddToPlaylistClick.
     */
    private void onPlaylistChoice(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * An empty list leaves nothing to add to, so it tells the user to create a playlist first; the
     * toast is skipped when the track is null. Otherwise the name at selectedIndex goes to
     * addTrackToPlaylist.
     */
    private void onAddToPlaylistClick(ArrayAdapter<String> arrayAdapter, MPTrack selectedTrack, DialogInterface dialog, int which) {
        if(arrayAdapter == null || arrayAdapter.getCount() <= 0 || selectedIndex < 0){
            if(!PermissionUtils.isContextInvalid(getContext()) && selectedTrack != null)
                Toast.makeText(getContext(), getResources().getString(R.string.mp_playlist_must_be_created),
                        Toast.LENGTH_SHORT).show();

            return;
        }

        String playlistName = arrayAdapter.getItem(selectedIndex);
        addTrackToPlaylist(playlistName, selectedTrack);
    }

    private void onCreatePlaylistClick(MPTrack selectedTrack, DialogInterface dialog, int which) {
        showCreatePlaylistDialog(selectedTrack);
    }

    private void onChoiceSelected(DialogInterface dialog, int which) {
        selectedIndex = which;
    }

    /**
     * Same check as onAddToPlaylistClick, then the chosen name and the whole list go to
     * addTracksToPlaylist.
     */
    private void onAddTracksClick(ArrayAdapter<String> arrayAdapter, List<MPTrack> tracksList, DialogInterface dialog, int which) {
        if(arrayAdapter == null || arrayAdapter.getCount() <= 0 || selectedIndex < 0){
            if(!PermissionUtils.isContextInvalid(getContext()))
                Toast.makeText(getContext(), getString(R.string.mp_playlist_must_be_created), Toast.LENGTH_SHORT).show();

            return;
        }

        String playlistName = arrayAdapter.getItem(selectedIndex);
        addTracksToPlaylist(playlistName, tracksList);
    }

    private void onCreateWithTracksClick(List<MPTrack> tracksList, DialogInterface dialog, int which) {
        showCreatePlaylistWithTracksDialog(tracksList);
    }

    /**
     * String.valueOf turns the editable text into a plain string; createPlaylistWithTrack checks
     * it for emptiness.
     */
    private void onNewPlaylistNamed(EditText editText, MPTrack selectedTrack, DialogInterface dialog, int which) {
        String playlistName = String.valueOf(editText.getText());
        createPlaylistWithTrack(playlistName, selectedTrack);
    }

    private void onNewPlaylistWithTracks(EditText editText, List<MPTrack> tracksList, DialogInterface dialog, int which) {
        String playlistName = String.valueOf(editText.getText());
        createPlaylistWithTracks(playlistName, tracksList);
    }

    /**
     * Asks PlayerActions to refresh, then reloads the visible page with the current query.
     */
    private void onRefreshClick(View view) {
        PlayerActions.refresh(getContext());
        refreshCurrentFragment();
    }

    private void onSearchClick(View view) {
        showSearch();
    }

    /**
     * Goes through the permission check, which opens either the picker or the folder browser
     * depending on the Android version.
     */
    private void onFolderClick(View view) {
        requestStoragePermission();
    }

    private void onDownloadClick(View view) {
        showCloudMenu();
    }

    private void onTrackImageClick(View view) {
        openMusicActivity(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onTitleClick(View view) {
        openMusicActivity(MediaStoreUris.MusicTab.VOLUME);
    }

    private void onEqualizerClick(View view) {
        openMusicActivity(MediaStoreUris.MusicTab.EQUALIZER);
    }

    private void onPlayClick(View view) {
        togglePlayback();
    }

    private void onPreviousClick(View view) {
        playPreviousTrack();
    }

    private void onNextClick(View view) {
        playNextTrack();
    }

    private void onCloseSearchClick(View view) {
        hideSearch();
    }

    /**
     * Wired only when the host is MusicPlayerActivity; it finishes that activity if it is still
     * alive.
     */
    private void finishActivity(View view) {
        if(!PermissionUtils.isActivityInvalid(getActivity()))
            getActivity().finish();
    }

    /**
     * Order matters here: musicService is assigned before addListener, controlTrack and
     * applyEqualizerPreset, which all read it.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = ((MusicPlayerService.LocalBinder) service).getService();
            musicService.addListener(MusicPlayerFragment.this);
            controlTrack();
            applyEqualizerPreset();

            // callback defaults to this fragment (see onCreateView), whose onServiceConnected is
            // empty. setCallback lets another listener receive the service instead.
            if (callback != null)
                callback.onServiceConnected(musicService);
        }

        // Only drops the reference; bound stays true, so unbindMusicService still unbinds later.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    /**
     * This and the following listener methods are required by the interfaces and do nothing here;
     * onError returns false.
     */
    @Override
    public void progressChanged(int progress, long currentTime, long songTime) {
    }

    @Override
    public void onServiceConnected(MusicPlayerService musicService) {
    }

    @Override
    public void onAmplifyVolume(int bufferPercentage) {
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
}
