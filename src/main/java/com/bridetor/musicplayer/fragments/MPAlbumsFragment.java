/*
 * Shows a list of album entries read from the device media library for a filter string, after
 * checking that external storage read and write permissions are held. newInstance stores the
 * filter in the arguments, onCreate copies it into argument, onCreateView builds the list and
 * adapter, and onViewCreated then starts the permission check, so the adapter exists before any
 * load touches it. Loading runs on a background task: it posts a clear of the adapter to the UI
 * thread, queries MediaLibrary, then posts the results. Row taps and popup menu choices go to the
 * parent fragment only when it is a MusicPlayerFragment; otherwise they do nothing.
 */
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPTrack;

import app.core.permissions.PermissionRequester;
import app.ui.adapters.AlbumAdapter;
import app.core.player.helpers.PermissionNotifier;
import app.player.listener.RefreshListener;
import app.media.store.MediaLibrary;
import app.common.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MPAlbumsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MPAlbumsFragment extends Fragment implements RefreshListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";

    // TODO: Rename and change types of parameters
    public String argument;

    /**
     * Set in onCreateView. loadAlbums, playTrack and showItemMenu all dereference it, so they rely
     * on the view having been created first.
     */
    public AlbumAdapter adapter;

    public MPAlbumsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param argument Parameter 1.
     * @return A new instance of fragment MPAlbumsFragment.
     */
    public static MPAlbumsFragment newInstance(String argument) {
        MPAlbumsFragment fragment = new MPAlbumsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, argument);
        // Keeping the filter in the arguments bundle lets onCreate read it back, including when
        // the framework recreates the fragment through the empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the bare constructor was used instead of newInstance. argument
        // then stays null and is passed as is to the media search.
        if (getArguments() != null) {
            argument = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.mp_fragment_albums, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.afListViewMusic);

        // Without a context the layout manager and divider are skipped. The adapter is still
        // created below, so later code finds it non-null.
        if (getContext() != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        }

        // Starts empty and is filled later by setItems. Each row click reaches onItemClick with
        // the tapped view and its position.
        adapter = new AlbumAdapter(getContext(), new ArrayList<>(), this::onItemClick);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The check runs only after onCreateView has made the adapter, because a check with
        // nothing missing goes straight to loadAlbums, which clears and fills that adapter.
        super.onViewCreated(view, savedInstanceState);
        /** Check permissions and load tracks */
        checkPermissions();
    }

    /**
     * Collects the storage permissions not yet granted. With none missing, albums load at once on
     * AsyncTask's background executor. Otherwise only the missing ones are requested: a grant runs
     * the same load, and a denial only calls PermissionNotifier and loads nothing.
     */
    public final void checkPermissions() {
        if(PermissionUtils.isContextInvalid(getContext())) {
            return;
        }

        List<String> permissions = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(permissions.size() == 0) {
            AsyncTask.execute(this::loadAlbums);
        }
        else {
            // Copies the list into an array of the same length. For example, if only write access
            // is missing, the array holds that one entry.
            String[] permissionArray = new String[permissions.size()];
            for(int index = 0; index < permissions.size(); index++) {
                permissionArray[index] = permissions.get(index);
            }
            PermissionRequester.request(getContext(), permissionArray, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    PermissionNotifier.notifyGranted(getContext());
                    // Inside the anonymous callback, this is the callback, so the reference points
                    // at its own reload. That method reaches the fragment through
                    // MPAlbumsFragment.this.
                    AsyncTask.execute(this::reload);
                }

                private void reload() {
                    reloadAlbums(MPAlbumsFragment.this);
                }

                @Override
                public void onPermissionDenied(List<String> deniedList) {
                    PermissionNotifier.notifyDenied(getContext());
                }
            });
        }
    }

    public static void reloadAlbums(MPAlbumsFragment fragment){
        fragment.loadAlbums();
    }

    /**
     * A null or empty result leaves the adapter alone. Because loadAlbums cleared it first, the
     * list then stays empty.
     */
    private void setItems(List<MPTrack> tracks) {
        if(tracks != null && tracks.size() > 0) {
            adapter.setTracks(tracks);
        }
    }

    private void clearAdapter() {
        adapter.clear();
    }

    /**
     * The filter is replaced before the check so that the next search uses the new value. Missing
     * permissions are requested again on every refresh.
     */
    @Override
    public void refresh(String argument) {
        this.argument = argument;
        /** Check permissions and load tracks */
        checkPermissions();
    }

    /**
     * A null entry is ignored. The whole album entry is passed to the parent only when the parent
     * is a MusicPlayerFragment.
     */
    public final void addToPlaylist(MPTrack track) {
        if(track == null) {
            return;
        }

        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)fragment).addAlbumToPlaylist(track);
        }

    }

    public final void addAllToQueue(MPTrack track) {

        if(track == null) {
            return;
        }

        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)fragment).addAlbumToQueue(track);
        }

    }

    /**
     * Only the options area opens the popup menu. The image area, the artist area and any other
     * view id all open the entry through playTrack.
     */
    private void onItemClick(View view, int position) {
        int id = view.getId();
        if (id == R.id.mlTrackImageLayout) {
            playTrack(position);
        } else if (id == R.id.mlArtistLayout) {
            playTrack(position);
        } else if (id == R.id.mlOptionLayout) {
            showItemMenu(position, view);
        } else {
            playTrack(position);
        }
    }

    /**
     * Meant to run off the UI thread. The clear and the results are posted to the UI thread as two
     * tasks in that order, so the old rows go before the new ones arrive. Each post is skipped
     * when PermissionUtils reports the activity invalid.
     */
    public final void loadAlbums() {

        if(!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(this::clearAdapter);
        }

        // This blocking query reads argument at this moment, so it uses whatever filter the latest
        // refresh stored.
        final List<MPTrack> tracks = MediaLibrary.searchTracksByAlbum(getContext(), argument);

        if(!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(() -> setItems(tracks));
        }
    }

    /**
     * A negative position, such as -1, is rejected before it reaches the adapter.
     */
    public final void playTrack(int position) {

        if(position < 0){
            return;
        }

        MPTrack track = adapter.getTrack(position);
        if(track != null) {

            Fragment fragment = getParentFragment();
            if(fragment instanceof MusicPlayerFragment) {
                ((MusicPlayerFragment)fragment).openAlbum(track);
            }

        }
    }

    public final void playAll(MPTrack track) {

        if(track == null) {
            return;
        }

        Fragment fragment = getParentFragment();
        if (fragment instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)fragment).playAlbum(track);
        }

    }

    /**
     * The entry is looked up when the menu opens and captured in the listener, so play all, queue
     * and playlist act on that entry. action_open still goes back through the position.
     */
    public final void showItemMenu(int position, View view){

        if(position < 0){
            return;
        }

        final MPTrack track = adapter.getTrack(position);
        if(track == null) {
            return;
        }

        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.inflate(R.menu.mp_album_menu);
        menu.setOnMenuItemClickListener(item -> onMenuItemClick(position, track, item));
        menu.show();

    }

    /**
     * Returns true for every item, unmatched ids included, so the popup always reports the click
     * as handled.
     */
    private boolean onMenuItemClick(int position, MPTrack track, MenuItem item) {

        if(item.getItemId() == R.id.action_open){
            playTrack(position);
        }
        else if(item.getItemId() == R.id.action_play_all){
            playAll(track);
        }
        else if(item.getItemId() == R.id.action_add_all){
            addAllToQueue(track);
        }
        else if(item.getItemId() == R.id.action_add_to_playlist){
            addToPlaylist(track);
        }

        return true;

    }

}
