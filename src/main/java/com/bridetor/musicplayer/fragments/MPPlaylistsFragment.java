package com.bridetor.musicplayer.fragments;

import android.Manifest;
import android.content.DialogInterface;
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
import com.bridetor.musicplayer.models.MPPlaylist;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.core.permissions.PermissionRequester;
import app.ui.adapters.PlaylistAdapter;
import app.player.util.AppSettings;
import app.core.player.helpers.PermissionNotifier;
import app.player.listener.RefreshListener;
import app.common.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MPPlaylistsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MPPlaylistsFragment extends Fragment implements RefreshListener {
    /**
     * Key under which newInstance stores the playlist key and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Passed to MusicDataHelper.getPlaylists on every load. It is set from the arguments in
     * onCreate and replaced by refresh.
     */
    public String playlistKey;

    /**
     * Created in onCreateView and null before it. fetchPlaylists and the menu actions dereference
     * it, so they assume the view exists.
     */
    public PlaylistAdapter adapter;

    public MPPlaylistsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MPPlaylistsFragment.
     */
    public static MPPlaylistsFragment newInstance(String param1) {
        // Arguments go in a Bundle so the key survives when the framework re-creates the fragment
        // through the empty constructor.
        MPPlaylistsFragment fragment = new MPPlaylistsFragment();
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
        // Arguments are null when the fragment is built directly rather than through newInstance.
        // playlistKey then stays null until refresh sets it.
        if (getArguments() != null) {
            playlistKey = getArguments().getString(ARG_PARAM1);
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
        View result = inflater.inflate(R.layout.mp_fragment_playlists, container, false);

        RecyclerView list = result.findViewById(R.id.afListViewMusic);
        // The layout manager and divider are set only when a context is available. The adapter is
        // attached either way.
        if(getContext() != null) {
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        }
        // The adapter starts empty. Rows arrive later from fetchPlaylists on the UI thread.
        adapter = new PlaylistAdapter(new ArrayList<>(), (view, position) -> onItemClick(view, position) );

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
        // Loading starts only once the view exists, because fetchPlaylists writes to the adapter
        // created above.
        loadPlaylists();
    }

    /**
     * Checks both storage permissions and queries on a background thread when both are granted,
     * otherwise asks for the missing ones first. On denial nothing is loaded and the list keeps
     * whatever it showed before.
     */
    public final void loadPlaylists() {

        // Without a context the fragment is detached, so neither the checks nor the request can
        // run.
        if(PermissionUtils.isContextInvalid(getContext())) return;

        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissions.size() == 0) {
            // The query touches storage, so it is kept off the calling thread.
            AsyncTask.execute( () -> fetchPlaylists() );
        }else {
            String[] permArray = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                permArray[i] = permissions.get(i);
            }

            PermissionRequester.request(getContext(), permArray, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    PermissionNotifier.notifyGranted(getContext());

                    // The granted path also moves the query off the callback's thread, the same as
                    // the already-granted path.
                    AsyncTask.execute( () -> loadInBackground() );
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    PermissionNotifier.notifyDenied(getContext());
                }

                private void loadInBackground() {
                    fetchPlaylists();
                }
            });
        }

    }

    /**
     * The new key is stored before reloading, so the reload queries with it.
     */
    @Override
    public void refresh(String key) {
        playlistKey = key;
        loadPlaylists();
    }

    /**
     * Runs on a background thread and touches the adapter only through runOnUiThread. Clear is
     * posted before the query and show after it, so the UI thread always empties the list before
     * filling it. If the activity is gone, either post is skipped.
     */
    public final void fetchPlaylists() {

        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(() -> clearAdapterItems());
        }

        // The query runs even when the activity is no longer valid. Its result is then dropped by
        // the check below.
        List<MPPlaylist> favorites = AppSettings.getPlaylists(getContext(), playlistKey);

        if (!PermissionUtils.isActivityInvalid(getActivity())) {
            getActivity().runOnUiThread(() -> showItems(favorites));
        }

    }

    private void clearAdapterItems() {
        adapter.clear();
    }

    private void showItems(List<MPPlaylist> playlists) {
        // A null or empty result leaves the list empty, because the clear posted earlier has
        // already run.
        if(playlists != null && playlists.size() > 0)
            adapter.setPlaylists(playlists);
    }

    /**
     * Only the option view opens the menu. Every other id, including unknown ones, opens the
     * playlist.
     */
    private void onItemClick(View view, int position) {
        long id = view.getId();

        if(id == R.id.mlTrackImageLayout) {
            openPlaylist(position);
        }else if(id == R.id.mlArtistLayout) {
            openPlaylist(position);
        }else if(id == R.id.mlOptionLayout) {
            showOptionsMenu(position, view);
        }else {
            openPlaylist(position);
        }
    }

    public final void showOptionsMenu(final int position, View view) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if(position < 0) return;

        final MPPlaylist playlist = adapter.getPlaylist(position);
        if(playlist == null) return;

        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.mp_playlist_menu);

        // Position and playlist are captured when the menu opens. Open and delete look the row up
        // again by position, while play and add use the captured object.
        popupMenu.setOnMenuItemClickListener((MenuItem item) -> onMenuItemSelected(position, playlist, item) );
        popupMenu.show();
    }

    private boolean onMenuItemSelected(final int position, final MPPlaylist playlist, final MenuItem item) {

        if(item.getItemId() == R.id.action_open) {
            openPlaylist(position);
        }else if(item.getItemId() == R.id.action_play_all) {
            playAll(playlist);
        }else if(item.getItemId() == R.id.action_add_all) {
            addAllTracks(playlist);
        }else if(item.getItemId() == R.id.action_delete_playlist) {
            confirmDelete(position);
        }

        // Returns true for every item, including unrecognised ones, so the click always counts as
        // handled.
        return true;
    }

    /**
     * Forwards to the parent only when it is a MusicPlayerFragment. Under any other parent the
     * action does nothing.
     */
    public final void openPlaylist(final int position) {
        if(position < 0) return;

        MPPlaylist playlist = adapter.getPlaylist(position);
        if(playlist != null) {
            Fragment parent = getParentFragment();
            if(parent instanceof MusicPlayerFragment) {
                ((MusicPlayerFragment)parent).openPlaylist(playlist);
            }
        }
    }

    public final void playAll(MPPlaylist playlist) {
        if(playlist == null) return;

        Fragment parent = getParentFragment();
        if(parent instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)parent).playPlaylist(playlist);
        }
    }

    public final void addAllTracks(MPPlaylist playlist) {
        if(playlist == null) return;

        Fragment parent = getParentFragment();
        if(parent instanceof MusicPlayerFragment) {
            ((MusicPlayerFragment)parent).addPlaylistToQueue(playlist);
        }
    }

    public final void confirmDelete(final int position) {
        if(position < 0) return;

        final MPPlaylist playlist = adapter.getPlaylist(position);

        // Checked before building the dialog, because the builder and the string lookups need a
        // context.
        if (PermissionUtils.isContextInvalid(getContext())) return;

        if (playlist == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.mp_delete_playlist));
        builder.setMessage(getString(R.string.mp_are_you_sure_delete_playlist, playlist.getName()));
        builder.setPositiveButton(getResources().getString(R.string.mp_yes), (DialogInterface dialogInterface, int i) -> onDeleteConfirmed(playlist, dialogInterface, i));
        builder.setNegativeButton(getResources().getString(R.string.mp_no), (DialogInterface dialogInterface, int i) -> {
            // "No" only closes the dialog. Nothing is deleted.
            if(dialogInterface != null) dialogInterface.dismiss();
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void onDeleteConfirmed(MPPlaylist playlist, DialogInterface dialogInterface, int i) {
        deletePlaylist(playlist);
    }

    /**
     * The list is reloaded only when the parent reports the deletion succeeded. Otherwise the rows
     * stay unchanged.
     */
    public final void deletePlaylist(MPPlaylist playlist) {
        Fragment parent = getParentFragment();

        if(parent instanceof MusicPlayerFragment) {
            boolean deleted = ((MusicPlayerFragment)parent).deletePlaylist(playlist);
            if(deleted) {
                // Reloading repeats the permission check and queries again with the current
                // playlistKey.
                loadPlaylists();
            }
        }
    }

}
