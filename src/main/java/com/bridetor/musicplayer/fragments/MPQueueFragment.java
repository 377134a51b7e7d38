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
import com.bridetor.musicplayer.services.MusicPlayerService;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import app.core.permissions.PermissionRequester;
import app.ui.adapters.QueueAdapter;
import app.core.player.helpers.PermissionNotifier;
import app.player.listener.PlayerListener;
import app.player.listener.RefreshListener;
import app.common.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MPQueueFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MPQueueFragment extends Fragment implements RefreshListener, PlayerListener {
    /**
     * newInstance stores its argument under this key.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Rows mirror the service's playlist. Moves and removals change the adapter only after the
     * service reports success, so both orders stay matched.
     */
    public QueueAdapter adapter;
    /**
     * Stays null when no valid context existed in onCreateView. scrollToCurrent dereferences it.
     */
    public LinearLayoutManager layoutManager;

    public RecyclerView recyclerView;



    public MPQueueFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment MPQueueFragment.
     */
    public static MPQueueFragment newInstance(String param1) {
        MPQueueFragment fragment = new MPQueueFragment();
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
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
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
        View result = inflater.inflate(R.layout.mp_fragment_queue, container, false);

        recyclerView = result.findViewById(R.id.maRecyclerViewMusic);

        if(!PermissionUtils.isContextInvalid(getContext())) {
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), 1);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        adapter = new QueueAdapter(new ArrayList<MPTrack>(), (view, position) -> {
            onItemClick(view, position);
        });

        recyclerView.setAdapter(adapter);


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
        // Registration runs after the view exists, because loadQueue writes to the adapter.
        registerService();
    }

    /**
     * The service outlives this view, so the fragment stops listening until the next view is made.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(musicService != null) musicService.removeListener(this);
        serviceRegistered = false;
    }

    @Override
    public void onPrepared() {

    }

    /**
     * A new track changes which row is current, so rows are refreshed and then scrollToCurrent
     * runs.
     */
    @Override
    public void onStart(MPTrack track) {
        adapter.notifyDataSetChanged();
        scrollToCurrent();
    }

    @Override
    public void onPause(MPTrack track) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletion() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public boolean onError(int what, int extra) {
        return false;
    }

    @Override
    public void progressChanged(int progress, long currentPosition, long duration) {

    }

    @Override
    public void shuffleChanged(boolean enabled) {
        // Shuffling reorders the service playlist, so the whole queue is reloaded.
        registerService();
    }

    @Override
    public void onAmplifyVolume(int newVolume) {

    }

    @Override
    public void removedAll() {

    }

    /**
     * Takes the service from the parent on each call. If the parent is not a MusicPlayerFragment,
     * the service held from an earlier call is kept. Nothing happens while the service or its
     * playlist is null.
     */
    public final void registerService() {
        Fragment fragment = getParentFragment();
        if(fragment instanceof MusicPlayerFragment) {
            this.musicService = ((MusicPlayerFragment)fragment).musicService;
        }

        if(musicService != null && musicService.getPlaylist() != null) {
            // The flag stops repeated refresh or shuffle calls from adding this fragment as a
            // listener more than once, which would deliver every event several times.
            if(!serviceRegistered) musicService.addListener(this);

            serviceRegistered = true;

            // The listener is already registered at this point, so a detached fragment still
            // receives player events without loading the queue.
            if(PermissionUtils.isContextInvalid(getContext())) return;

            List<String> permissions = new ArrayList<>();

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if(permissions.size() == 0) {
                AsyncTask.execute( () -> loadQueue() );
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
                        loadQueue();
                    }
                });
            }
        }

    }

    @Override
    public void refresh(String key) {
        registerService();
    }

    /**
     * Runs on a background thread. A missing or empty playlist leaves the adapter unchanged rather
     * than clearing it.
     */
    public final void loadQueue() {
        if(musicService == null) return;

        List<MPTrack> tracks = musicService.getPlaylist();
        if(tracks == null || tracks.size() == 0) return;

        // The index is read with the tracks so the adapter can mark the current row.
        int index = musicService.getIndex();
        // With no activity the update is dropped.
        if(getActivity() != null)
            getActivity().runOnUiThread( () -> updateItems(tracks, index) );
    }

    private void updateItems(List<MPTrack> tracks, int index) {
        adapter.setTracks(tracks, index);
    }

    /**
     * Only the option view opens the menu. Every other id, including unknown ones, plays the row.
     */
    private void onItemClick(View view, int position) {
        long id = view.getId();

        if(id == R.id.mlTrackNoLayout) {
            playTrack(position);
        }else if(id == R.id.mlTrackImageLayout) {
            playTrack(position);
        }else if(id == R.id.mlTitleLayout) {
            playTrack(position);
        }else if(id == R.id.mlTotalMsecLayout) {
            playTrack(position);
        }else if(id == R.id.mlOptionLayout) {
            showTrackMenu(position, view);
        }else {
            playTrack(position);
        }
    }

    public final void showTrackMenu(int position, View view) {
        if(position < 0) return;

        MPTrack track = adapter.getTrack(position);
        if(track == null) return;

        if(getContext() == null) return;

        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.inflate(R.menu.mp_queue_track_menu);

        popupMenu.setOnMenuItemClickListener((MenuItem item) -> onMenuItemSelected(position, track, item) );
        popupMenu.show();
    }

    private boolean onMenuItemSelected(final int position, final MPTrack track, final MenuItem item) {
        if(item.getItemId() == R.id.action_play_now) {
            playTrack(position);
        }else if(item.getItemId() == R.id.action_move_to_first) {
            moveToFirst(position, track);
        }else if(item.getItemId() == R.id.action_move_to_last) {
            moveToLast(position, track);
        }else if(item.getItemId() == R.id.action_move_up) {
            moveUp(position, track);
        }else if(item.getItemId() == R.id.action_move_down) {
            moveDown(position, track);
        }else if(item.getItemId() == R.id.action_remove_from_queue) {
            removeTrack(position, track);
        }

        // Returns true for every item, so the click always counts as handled.
        return true;
    }

    /**
     * The row is removed only after the service confirms the removal. The queue may have reloaded
     * since the menu opened, so the track's row is looked up again rather than taken from position.
     */
    public final void removeTrack(int position, MPTrack track) {
        if(track == null) return;

        MusicPlayerService service = musicService;

        if(service == null) return;

        boolean removedFromPlayer = service.removeTrack(track);

        if(removedFromPlayer) {
            for(int row = 0; row < adapter.getItemCount(); row++) {
                if(adapter.getTrack(row).getTrackId() == track.getTrackId()) {
                    adapter.removeAt(row);
                    break;
                }
            }
        }
    }

    public final void moveToFirst(int position, MPTrack track) {
        // Position 0 is already first, and negative positions are invalid.
        if(position < 1) return;

        if(track == null) return;

        // With zero or one row there is nothing to move.
        if(adapter.getItemCount() <= 1) return;

        MusicPlayerService service = musicService;

        if(service == null) return;

        boolean movedOnPlayer = service.moveTrackToTop(position);
        if(movedOnPlayer) {
            adapter.moveToTop(position);
        }
    }

    public final void moveToLast(int position, MPTrack track) {
        if(position < 0) return;

        if(track == null) return;

        if(adapter.getItemCount() <= 1) return;

        // The last row is already at the end. For example, with 5 rows, position 4 returns here.
        if(position + 1 == adapter.getItemCount()) return;

        MusicPlayerService service = musicService;

        if(service == null) return;

        boolean movedOnPlayer = service.moveTrackToEnd(position);
        if(movedOnPlayer) {
            adapter.moveToBottom(position);
        }
    }

    public final void moveUp(int position, MPTrack track) {
        // The top row cannot move up.
        if(position < 1) return;

        if(track == null) return;

        if(adapter.getItemCount() <= 1) return;

        MusicPlayerService service = musicService;

        if(service == null) return;

        boolean movedOnPlayer = service.moveTrackDown(position);
        if(movedOnPlayer) {
            adapter.moveUp(position);
        }
    }

    public final void moveDown(int position, MPTrack track) {
        if(position < 0) return;

        if(track == null) return;

        if(adapter.getItemCount() <= 1) return;

        // The last row cannot move down.
        if(position + 1 == adapter.getItemCount()) return;

        MusicPlayerService service = musicService;

        if(service == null) return;

        boolean movedOnPlayer = service.moveTrackUp(position);
        if(movedOnPlayer) {
            adapter.moveDown(position);
        }
    }

    /**
     * Plays by position in the service playlist, so this relies on the adapter order matching the
     * service order.
     */
    public final void playTrack(int position) {
        if(position < 0) return;

        if(musicService == null) return;

        MPTrack track = adapter.getTrack(position);
        if(track == null) return;

        musicService.playAt(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter is cleared only when the service reports that its playlist was cleared.
     */
    public void checkPlayback() {
        if(musicService == null) return;

        boolean adapterCleared = musicService.clearPlaylist();

        if(adapterCleared)
            adapter.clear();
    }

    /**
     * Does nothing when currentIndex is negative. With firstVisibleIndex 3 and lastVisibleIndex 6,
     * which is reduced to 5, scrollToPosition is called for currentIndex 3 or less, or 8 or more, but not for 4
     * to 7.
     */
    public final void scrollToCurrent() {
        // Without a context in onCreateView the list got no layout manager.
        if(layoutManager == null) return;

        int lastVisibleIndex = layoutManager.getChildCount();
        if(lastVisibleIndex > 0) {
            lastVisibleIndex--;
        }

        int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();

        int currentIndex = adapter.findPlayingIndex();

        if(currentIndex >= 0) {
            if(currentIndex <= firstVisibleIndex) {
                recyclerView.scrollToPosition(currentIndex);
            }else if(currentIndex >= firstVisibleIndex + lastVisibleIndex) {
                recyclerView.scrollToPosition(currentIndex);
            }
        }

    }

    /**
     * Taken from the parent in registerService. While it is null, every queue action returns
     * early.
     */
    public MusicPlayerService musicService;
    /**
     * Set once this fragment has added itself as a listener to the service.
     */
    public boolean serviceRegistered;
}
