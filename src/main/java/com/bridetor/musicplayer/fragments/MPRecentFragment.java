package com.bridetor.musicplayer.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPTrack;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.core.permissions.PermissionRequester;
import app.ui.adapters.TrackAdapter;
import lib.base.player.prefs.PlaybackSettings;
import app.core.player.helpers.PermissionNotifier;
import app.player.util.MediaStoreUris;
import app.player.listener.RefreshListener;
import app.common.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MPRecentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MPRecentFragment extends Fragment implements RefreshListener {
    private static final String ARG_PARAM1 = "param1";

    /**
     * Passed to MusicDataHelper.getRecentTracks. It is set from the arguments in onCreate and
     * replaced by refresh.
     */
    public String sourceKey;

    public TrackAdapter adapter;

    public MPRecentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MPRecentFragment.
     */
    public static MPRecentFragment newInstance(String param1) {
        MPRecentFragment fragment = new MPRecentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called to do initial creation of a fragment.  This is called after
     * {@link #onAttach(Context)} and before
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * <p>
     * <p>Note that this can be called while the fragment's activity is
     * still in the process of being created.  As such, you can not rely
     * on things like the activity's content view hierarchy being initialized
     * at this point.  If you want to do work once the activity itself is
     * created, see {@link #onActivityCreated(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Arguments are null when the fragment is built directly, and then sourceKey stays
            // null until refresh sets it.
            sourceKey = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     *
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.mp_fragment_recent, container, false);

        RecyclerView list = result.findViewById(R.id.rfListViewMusic);
        // The layout manager and divider are set only when a context is available. The adapter is
        // attached either way.
        if(getContext() != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        }
        adapter = new TrackAdapter(getContext(), new ArrayList<MPTrack>(), (itemView, position) -> onItemClick(itemView, position));
        list.setAdapter(adapter);

        return result;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because loadTracks writes to the adapter
        // created above.
        requestPermissionsAndLoad();
    }

    @Override
    public void refresh(String key) {
        // The key is stored even when the load below returns early, so the next load uses it.
        sourceKey = key;
        requestPermissionsAndLoad();
    }

    public final void requestPermissionsAndLoad() {

        // Before onCreateView there is no adapter, so a refresh arriving earlier only updates the
        // key.
        if(adapter == null) return;

        if(PermissionUtils.isContextInvalid(getContext())) return;

        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissions.size() == 0) {
            AsyncTask.execute( () -> loadTracks() );
        }else {
            String[] permArray = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                permArray[i] = permissions.get(i);
            }

            PermissionRequester.request(getContext(), permArray, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    PermissionNotifier.notifyGranted(getContext());

                    AsyncTask.execute( () -> loadInBackground() );
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    PermissionNotifier.notifyDenied(getContext());
                }

                private void loadInBackground() {
                    loadTracks();
                }
            });
        }

    }

    /**
     * Runs on a background thread. Clear, query and show happen in that order, and both UI updates
     * are posted through runOnUiThread. If the activity is invalid, tracks stays the empty list
     * and nothing is shown.
     */
    public final void loadTracks() {

        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(() -> clearAdapterItems());
        }

        List<MPTrack> tracks = new ArrayList<>();

        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            tracks = PlaybackSettings.getRecentTracks(getActivity(), sourceKey);
            // Reverses the order returned by getRecentTracks, for example [A, B, C] becomes [C, B,
            // A]. The reversal happens in place, so the returned list must be modifiable, and an
            // unmodifiable list throws UnsupportedOperationException.
            Collections.reverse(tracks);
        }

        // The lambda below needs an effectively final variable, and tracks is reassigned above.
        List<MPTrack> finalTracks = tracks;

        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(() -> showItems(finalTracks));
        }

    }

    private void clearAdapterItems() {
        adapter.clear();
    }

    private void showItems(List<MPTrack> tracks) {
        // An empty result leaves the list empty, because the clear posted earlier has already run.
        if(tracks != null && tracks.size() > 0)
            adapter.setTracks(tracks);
    }

    /**
     * Only the option view opens the menu. Every other id, including unknown ones, plays the
     * track.
     */
    private void onItemClick(View view, int position) {
        long id = view.getId();

        if(id == R.id.mlTrackImageLayout) {
            playTrack(position);
        }else if(id == R.id.mlArtistLayout) {
            playTrack(position);
        }else if(id == R.id.mlOptionLayout) {
            showTrackMenu(position, view);
        }else {
            playTrack(position);
        }
    }

    public final void showTrackMenu(int position, View view) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if(position < 0) return;

        MPTrack track = adapter.getTrack(position);
        if(track == null) return;

        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.mp_track_menu);

        popupMenu.setOnMenuItemClickListener((MenuItem item) -> onMenuItemSelected(position, track, item) );
        popupMenu.show();
    }

    private boolean onMenuItemSelected(final int position, final MPTrack track, final MenuItem item) {
        if(item.getItemId() == R.id.action_play_now) {
            playTrack(position);
        }else if(item.getItemId() == R.id.action_play_next) {
            playNext(track);
        }else if(item.getItemId() == R.id.action_add_to_queue) {
            addToQueue(track);
        }else if(item.getItemId() == R.id.action_add_to_playlist) {
            addToPlaylist(track);
        }

        // Returns true for every item, so the click always counts as handled.
        return true;
    }

    /**
     * Starts the track and opens the music activity with MediaStoreUris.MusicTab.VOLUME, both only when the
     * parent is a MusicPlayerFragment.
     */
    public final void playTrack(int position) {
        MPTrack track = adapter.getTrack(position);
        if(track == null) return;

        Fragment parent = getParentFragment();

        if(parent instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)parent).playTrack(track);
            ((MusicPlayerFragment)parent).openMusicActivity(MediaStoreUris.MusicTab.VOLUME);
        }
    }

    /**
     * This and the next two actions forward to the parent and do nothing under any other parent or
     * with a null track.
     */
    public final void playNext(MPTrack track) {
        if(track == null) return;

        Fragment parent = getParentFragment();

        if(parent instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)parent).queueNext(track);
        }
    }

    public final void addToQueue(MPTrack track) {
        if(track == null) return;

        Fragment parent = getParentFragment();

        if(parent instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)parent).addToQueue(track);
        }
    }

    public final void addToPlaylist(MPTrack track) {
        if(track == null) return;

        Fragment parent = getParentFragment();

        if(parent instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)parent).showAddToPlaylistDialog(track);
        }
    }

}
