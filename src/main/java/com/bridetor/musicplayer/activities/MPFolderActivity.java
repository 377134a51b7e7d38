/*
 * Lets the user browse the device's storage for music. Browsing starts at a list of storage roots:
 * internal storage plus each external volume whose contents differ from those already listed.
 * Opening a directory starts a new instance of this activity with that folder in the intent's
 * "bundle" extra, while opening an audio file looks up the library track with the same title and
 * plays it. onCreate wires the mini-player controls, reads the passed folder, binds the playback
 * service and builds the list, then asks for storage permissions. Once both permissions are held,
 * loadFolderList fills the list. currentFolder holds the shared state, and null means the root
 * list of storages is shown.
 */
package com.bridetor.musicplayer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.bridetor.musicplayer.models.MPFileObject;
import com.bridetor.musicplayer.models.MPTrack;

import app.player.PlayerConfig;
import app.ui.adapters.FolderAdapter;
import app.media.store.MediaLibrary;
import app.core.player.util.StorageAccessHelper;
import app.player.util.MediaStoreUris;
import app.core.permissions.PermissionRequester;
import app.core.player.helpers.PermissionNotifier;
import app.core.utils.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MPFolderActivity extends MPBaseMusicActivity {

    public View rootContainer;
    public View toolbarLayout;

    public TextView titleText;
    public FolderAdapter thumbsAdapter;
    public TextView warningText;

    /**
     * Null means the storage root list is shown. It is set from the intent bundle in onCreate, or
     * by loadFolderList when exactly one storage root is found.
     */
    public MPFileObject currentFolder;

    /**
     * Returns true for every item, so the click is treated as handled even for an id not matched
     * below.
     */
    private boolean onTrackMenuItem(MPTrack track, MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_play_now) {
            playSelectedTrack(track);
        } else if (menuItem.getItemId() == R.id.action_play_next) {
            playTrackNext(track);
        } else if (menuItem.getItemId() == R.id.action_add_to_queue) {
            addTrackToQueue(track);
        } else if (menuItem.getItemId() == R.id.action_add_to_playlist) {
            addToPlaylist(track);
        }
        return true;
    }

    private void showRootTitle() {
        titleText.setText("root");
    }

    /**
     * A null or empty list only shows the warning text and leaves the adapter's previous items in
     * place.
     */
    private void showFolderItems(final List<MPFileObject> items) {
        if (items != null && items.size() > 0) {
            thumbsAdapter.setFolders(items);
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setVisibility(View.VISIBLE);
        }
    }

    private void showFolderTitle() {
        titleText.setText(currentFolder.getName());
    }

    private void onBackClicked(View v) {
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

    private void onPlayClicked(View v) {
        playOrPause();
    }

    private void onPreviousClicked(View v) {
        playPrevious();
    }

    private void onNextClicked(View v) {
        playNext();
    }

    /**
     * Only the option area opens the popup menu. Every other view, including the image and folder
     * rows, opens the item, so the first two branches act the same as the fallback.
     */
    private void onThumbItemClicked(View v, int position) {
        long id = v.getId();
        if (id == R.id.mlFolderImageLayout) {
            openItem(position);
        } else if (id == R.id.mlFolderLayout) {
            openItem(position);
        } else if (id == R.id.mlOptionLayout) {
            showTrackOptions(position, v);
        } else {
            openItem(position);
        }
    }

    /**
     * Only permissions not yet granted are requested. If none are missing, the folder list loads
     * at once with no prompt. On denial the callback only notifies, so no folder list is loaded.
     */
    public final void requestStoragePermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissions.size() == 0) {
            loadFolderList();
            return;
        }

        // The missing permissions are copied into an array because PermissionRequester.request
        // takes a String[].
        String[] permission = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            permission[i] = permissions.get(i);
        }
        PermissionRequester.request(this, permission, new PermissionRequester.Callback() {
            @Override
            public void onPermissionGranted() {
                PermissionNotifier.notifyGranted(MPFolderActivity.this);
                loadFolderList();
            }

            @Override
            public void onPermissionDenied(List<String> permissions) {
                PermissionNotifier.notifyDenied(MPFolderActivity.this);
            }
        });
    }

    /**
     * Builds the items for currentFolder, or for the storage roots when it is null. Title and list
     * updates go through runOnUiThread, because this may be called from the permission callback.
     */
    public final void loadFolderList() {
        List<MPFileObject> children = new ArrayList<>();
        MPFileObject folder;
        if (currentFolder == null) {
            folder = new MPFileObject();
            folder.setFilePath(StorageUtils.getInternalStoragePath());
            folder.setName("Internal Storage");
            children.add(folder);
            // An external path is skipped if it is named "emulated", cannot be listed, or is
            // empty.
            List<String> paths = StorageUtils.getExternalStoragePaths();
            if (paths != null && paths.size() > 0) {
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    File file = new File(path);
                    String[] names = file.list();
                    if (!"emulated".equals(file.getName()) && names != null && names.length > 0) {
                        // check if folder already exists
                        boolean added = true;
                        // A volume counts as a duplicate when its directory listing matches that
                        // of any root already added, according to StorageUtils.sameContents. For
                        // example, internal [Music, DCIM] against external [Music, DCIM] means the
                        // external path is skipped as the same storage seen twice.
                        for (int j = 0; j < children.size(); j++) {
                            MPFileObject child = children.get(j);
                            String[] existingNames = new File(child.getFilePath()).list();
                            if (existingNames != null && StorageUtils.sameContents(names, existingNames)) {
                                added = false;
                                break;
                            }
                        }
                        if (added) {
                            folder = new MPFileObject();
                            folder.setFilePath(path);
                            // The number comes from the position in the path list, not from the
                            // count of roots kept. If the first path is skipped, the second one
                            // kept is still named "External Storage 2".
                            folder.setName("External Storage " + (i + 1));
                            // don't add folder if it is exact same as internal folder
                            if (!folder.getFilePath().equalsIgnoreCase(children.get(0).getFilePath())) {
                                children.add(folder);
                            }
                        }
                    }
                }
            }

            // a single storage is opened directly
            if (children.size() == 1) {
                currentFolder = children.get(0);
                runOnUiThread(this::showFolderTitle);
                children = new ArrayList<>(listChildren(currentFolder));
            } else if (children.size() > 1) {
                runOnUiThread(this::showRootTitle);
            }
        } else {
            children.addAll(listChildren(currentFolder));
        }

        // children may be reassigned above, so an unchanging reference is needed for the lambda.
        List<MPFileObject> items = children;
        runOnUiThread(() -> showFolderItems(items));
    }

    public final void playSelectedTrack(MPTrack track) {
        if (track == null) return;
        selectTrack(track);
        startPlayback();
    }

    /**
     * Paths that no longer exist are ignored. A directory opens a child screen with request code
     * 2. A file is matched to a library track by its file name, and a null result is dropped
     * inside playSelectedTrack.
     */
    public final void openItem(int position) {
        MPFileObject item = thumbsAdapter.getFolder(position);
        File file = new File(item.getFilePath());
        if (file.exists()) {
            if (file.isDirectory()) {
                Intent intent = new Intent(this, MPFolderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("file_object", item);
                // Sets the class loader used when the extras are unpacked, so the MPFileObject
                // parcelable in the bundle can be read back.
                intent.setExtrasClassLoader(MPFileObject.class.getClassLoader());
                intent.putExtra("bundle", bundle);
                startActivityForResult(intent, 2);
            } else {
                MPTrack track = MediaLibrary.findTrackByTitle(this, file.getName());
                playSelectedTrack(track);
            }
        }
    }

    /**
     * The menu only appears for an existing, non-directory file that has a matching library track.
     * Otherwise the tap does nothing.
     */
    public final void showTrackOptions(int position, View view) {
        MPFileObject item = thumbsAdapter.getFolder(position);
        File file = new File(item.getFilePath());
        if (!file.exists() || file.isDirectory()) return;
        MPTrack track = MediaLibrary.findTrackByTitle(this, file.getName());
        if (track == null) return;
        PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.mp_track_menu);
        popup.setOnMenuItemClickListener((MenuItem menuItem)  -> onTrackMenuItem(track, menuItem));
        popup.show();
    }

    /**
     * Keeps subdirectories and files that StorageAccessHelper accepts as audio. The result is
     * sorted by lowercase name, so "b.mp3" comes before "C.mp3". If listFiles returns null, for
     * example on an unreadable path, the result is an empty list.
     */
    public final List<MPFileObject> listChildren(MPFileObject parent) {
        List<MPFileObject> items = new ArrayList<>();
        FileFilter filter = (File pathname) -> pathname.isDirectory() || StorageAccessHelper.isSupportedAudioFile(pathname);
        File[] files = new File(parent.getFilePath()).listFiles(filter);
        if (files != null && files.length > 1) {
            Arrays.sort(files, (f1, f2) -> f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()));
        }
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                MPFileObject item = new MPFileObject();
                item.setFilePath(file.getPath());
                item.setName(file.getName());
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Request code 2 is the child folder screen started by openItem. When code 1 or 2 returns
     * RESULT_OK, controlTrack is called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK) {
            controlTrack();
        }
    }

    /**
     * The bundle is read before requestStoragePermissions, because loadFolderList relies on
     * currentFolder. The adapter is created first as well, because showFolderItems writes into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_folder);

        rootContainer = findViewById(R.id.mpRootContainer);
        toolbarLayout = findViewById(R.id.toolbarLayout);

        // A missing configuration closes the activity before any listener or service binding is
        // set up.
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

        // A value of 0 means no colour resource is configured, and the layout's own background is
        // kept.
        if (mlConfig.backgroundColor != 0) {
            int color = ContextCompat.getColor(this, mlConfig.backgroundColor);
            rootContainer.setBackgroundColor(color);
        }
        if (mlConfig.toolbarColor != 0) {
            int color = ContextCompat.getColor(this, mlConfig.toolbarColor);
            toolbarLayout.setBackgroundColor(color);
        }


        titleText = findViewById(R.id.faTitleText);
        warningText = findViewById(R.id.faWarningText);

        View backLayoutView = findViewById(R.id.faBackLayout);
        backLayoutView.setOnClickListener((View v) -> onBackClicked(v));

        playImage = findViewById(R.id.maPlayImage);
        trackImage = findViewById(R.id.maTrackImage);
        titleView = findViewById(R.id.maTitle);
        artistView = findViewById(R.id.maArtist);

        findViewById(R.id.maTrackImageLayout).setOnClickListener((View v) -> onTrackImageClicked(v));
        findViewById(R.id.maTitleArtistLayout).setOnClickListener((View v) -> onTitleArtistClicked(v));
        findViewById(R.id.maEqualizerLayout).setOnClickListener((View v) -> onEqualizerClicked(v));
        findViewById(R.id.maPlayImageLayout).setOnClickListener((View v) -> onPlayClicked(v));
        findViewById(R.id.maPlayPreviousImageLayout).setOnClickListener((View v) -> onPreviousClicked(v));
        findViewById(R.id.maPlayNextImageLayout).setOnClickListener((View v) -> onNextClicked(v));

        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            currentFolder = bundle.getParcelable("file_object");
            if (currentFolder != null) {
                titleText.setText(currentFolder.getName());
            }
        }

        // The playback service is bound before any item can be tapped, since playback and queue
        // actions go through the base class.
        doBindService();

        RecyclerView recyclerViewThumbs = findViewById(R.id.faRecyclerViewThumbs);
        recyclerViewThumbs.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewThumbs.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        thumbsAdapter = new FolderAdapter(new ArrayList<>(), (View v, int position) -> onThumbItemClicked(v, position));
        recyclerViewThumbs.setAdapter(thumbsAdapter);

        requestStoragePermissions();
    }
}
