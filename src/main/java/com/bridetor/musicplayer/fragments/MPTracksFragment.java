/*
 * Shows device tracks in a RecyclerView list, filtered by a string from the fragment arguments or
 * from refresh. Loading checks the read and write external-storage permissions, asks for any that
 * are missing, then runs queryTracks on a background thread. queryTracks clears the adapter on the
 * UI thread, searches MediaLibrary with filterValue, and posts the results back to the UI thread.
 * Row taps either play the track or open a popup menu. Each playback or queue action is forwarded
 * only when the parent fragment is a MusicPlayerFragment.
 */
package com.bridetor.musicplayer.fragments;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPTrack;

import app.core.permissions.PermissionRequester;
import app.ui.adapters.TrackAdapter;
import app.player.listener.RefreshListener;
import app.media.store.MediaLibrary;
import app.core.player.helpers.PermissionNotifier;
import app.player.util.MediaStoreUris;

import app.common.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class MPTracksFragment extends Fragment implements RefreshListener {

    private static final String ARG_PARAM1 = "param1";

    public MPTracksFragment() {
    }

    /**
     * Created in onCreateView with an empty list; the loading, display and click paths all read
     * it, so they depend on the view having been created first.
     */
    public TrackAdapter adapter;
    /**
     * Filter handed to MediaLibrary.searchTracks; set from the arguments in onCreate and replaced
     * on each refresh.
     */
    public String filterValue;

    public static MPTracksFragment newInstance(String param1) {
        MPTracksFragment fragment = new MPTracksFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments filterValue stays null, and that null is what the search receives.
        if (getArguments() != null) {
            filterValue = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mp_fragment_tracks, container, false);
        RecyclerView listViewTracks = rootView.findViewById(R.id.tfListViewMusic);
        if (getContext() != null) {
            listViewTracks.setLayoutManager(new LinearLayoutManager(getContext()));
            listViewTracks.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }
        adapter = new TrackAdapter(getContext(), new ArrayList<>(), this::handleItemClick);
        listViewTracks.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load starts here, after onCreateView, so the adapter already exists when
        // results are posted.
        loadTracks();
    }

    @Override
    public void refresh(String filterValue) {
        // The new filter is stored before reloading so the background query reads it, and the
        // permission check runs again on every refresh.
        this.filterValue = filterValue;
        loadTracks();
    }

    public final void loadTracks() {
        if (PermissionUtils.isContextInvalid(this.getContext())) return;
        // Initialize an empty list
        List<String> permissionsNeededList = new ArrayList<>();
        // Check READ permission
        if (ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeededList.add(READ_EXTERNAL_STORAGE);
        }

        // Check WRITE permission
        if (ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeededList.add(WRITE_EXTERNAL_STORAGE);
        }

        // Check if required permissions exists
        if (permissionsNeededList.size() == 0) {
            // With both permissions held, the search runs on AsyncTask's serial background
            // executor, so overlapping loads run one after another and off the UI thread.
            AsyncTask.execute(this::queryTracks);
        } else {
            // Copies the missing permissions into an array; for example, if only WRITE is missing
            // the array holds just WRITE_EXTERNAL_STORAGE.
            String[] permissionsNeeded = new String[permissionsNeededList.size()];
            for (int i = 0; i < permissionsNeededList.size(); i++) {
                permissionsNeeded[i] = permissionsNeededList.get(i);
            }
            PermissionRequester.request(getContext(), permissionsNeeded, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    PermissionNotifier.notifyGranted(getContext());
                    AsyncTask.execute(MPTracksFragment.this::queryTracks);
                }

                @Override
                public void onPermissionDenied(List<String> deniedList) {
                    // On denial no query runs, so the list keeps whatever it showed before.
                    PermissionNotifier.notifyDenied(getContext());
                }
            });
        }
    }

    /**
     * Runs off the UI thread: the clear is posted first, the search blocks this thread, and the
     * results are posted after it. The activity is checked again after the search because it can
     * go away while the search runs.
     */
    public final void queryTracks() {
        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(this::showProgress);
        }
        List<MPTrack> resultSet = MediaLibrary.searchTracks(getContext(), filterValue);
        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(() -> showTracks(resultSet));
        }
    }

    private void showProgress() {
        adapter.clear();
    }

    private void showTracks(List<MPTrack> trackList) {
        // A null or empty result is not applied, leaving the list that showProgress cleared, so a
        // filter with no match shows an empty list.
        if (trackList != null && trackList.size() > 0) {
            adapter.setTracks(trackList);
        }
    }

    /**
     * The id of the clicked child view picks the action: only the option layout opens the menu,
     * and every other view plays the track.
     */
    private void handleItemClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.mlTrackImageLayout) {
            playNow(position);
        } else if (id == R.id.mlArtistLayout) {
            playNow(position);
        } else
            if (id == R.id.mlOptionLayout) {
            showTrackMenu(position, view);
        } else {
            playNow(position);
        }
    }

    public final void playNow(int position) {
        // Negative positions are ignored, as is a null track returned by the adapter.
        if (position < 0) return;
        MPTrack track = adapter.getTrack(position);
        if (track == null) return;
        // Playback starts and the music screen opens on the VOLUME tab only when the parent is a
        // MusicPlayerFragment; otherwise the tap does nothing.
        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            MusicPlayerFragment musicPlayerFragment = (MusicPlayerFragment) fragment;
            musicPlayerFragment.playTrack(track);
            musicPlayerFragment.openMusicActivity(MediaStoreUris.MusicTab.VOLUME);
        }
    }

    public final void showTrackMenu(int position, View view) {
        if (position < 0) return;
        MPTrack track = adapter.getTrack(position);
        if (track == null) return;
        // The menu is anchored to the tapped view, and its listener keeps this position and track
        // as they were when the menu opened.
        PopupMenu popup = new PopupMenu(getContext(), view);
        //inflating menu from xml resource
        popup.inflate(R.menu.mp_track_menu);
        //adding click listener
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(position, track, item));
        //displaying the popup
        popup.show();
    }

    private boolean onMenuItemSelected(int position, MPTrack track, MenuItem item) {
        if (item.getItemId() == R.id.action_play_now) {
            // Play now looks the track up again through the adapter by position, while the other
            // actions use the track captured when the menu opened.
            playNow(position);
        } else if (item.getItemId() == R.id.action_play_next) {
            playNext(track);
        } else if (item.getItemId() == R.id.action_add_to_queue) {
            addToQueue(track);
        } else if (item.getItemId() == R.id.action_add_to_playlist) {
            addToPlaylist(track);
        }
        // Returns true for every item, so the click counts as handled even for an id that no
        // branch matches.
        return true;
    }

    /**
     * playNext, addToQueue and addToPlaylist each ignore a null track and do nothing unless the
     * parent fragment is a MusicPlayerFragment.
     */
    public final void playNext(MPTrack track) {
        if (track == null) return;
        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            MusicPlayerFragment musicPlayerFragment = (MusicPlayerFragment) fragment;
            musicPlayerFragment.queueNext(track);
        }
    }

    public final void addToQueue(MPTrack track) {
        if (track == null) return;
        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            MusicPlayerFragment musicPlayerFragment = (MusicPlayerFragment) fragment;
            musicPlayerFragment.addToQueue(track);
        }
    }

    public final void addToPlaylist(MPTrack track) {
        if (track == null) return;
        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            MusicPlayerFragment musicPlayerFragment = (MusicPlayerFragment) fragment;
            musicPlayerFragment.showAddToPlaylistDialog(track);
        }
    }

}
