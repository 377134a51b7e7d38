/*
 * Tests drive the player activity, its tab pager and the album, playlist and folder screens over
 * the four tracks in the media folder, checking the service and AppSettings after each action. The
 * helpers page, show and rows read row texts from whichever tab is shown. tap, menu, typeName and
 * createPlaylist press row views, popup items and dialogs. next builds the activity that the last
 * click started. Results that arrive asynchronously are waited for with Idle.until instead of
 * being asserted at once.
 */
package com.bridetor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bridetor.musicplayer.activities.MPAlbumActivity;
import com.bridetor.musicplayer.activities.MPFolderActivity;
import com.bridetor.musicplayer.activities.MPPlaylistActivity;
import com.bridetor.musicplayer.activities.MusicPlayerActivity;
import com.bridetor.musicplayer.fragments.MPQueueFragment;
import com.bridetor.musicplayer.fragments.MusicPlayerFragment;
import com.bridetor.musicplayer.models.MPPlaylist;
import com.bridetor.musicplayer.models.MPTrack;
import com.bridetor.musicplayer.services.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.media.store.MediaLibrary;
import app.player.listener.PlayerListener;
import app.player.util.AppSettings;
import stubs.Stubs;
import testing.Dialogs;
import testing.Idle;

/**
 * M2-M6, M8: the player screen as its notification opens it, its tabs, detail screens,
 * playlists, queue and files, over the media folder of the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class MusicScreensTest {

    private MusicPlayerService service;
    private Activity player;
    /**
     * The player's tab pager. From the tests: index 1 is the queue, 2 artists, 3 albums, 4 genres
     * and 5 playlists, and the artist, album, genre and playlist tabs all use the afListViewMusic
     * id.
     */
    private ViewPager pager;

    @Before
    public void setUp() {
        Stubs.setUp();
        MediaLibrary.clearCache(RuntimeEnvironment.getApplication());
        service = Stubs.bindable(MusicPlayerService.class);
        player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        pager = player.findViewById(R.id.viewPagerContainer);
        // setUp waits until the tracks tab shows all four library tracks, so every test starts
        // from a fully loaded list.
        Idle.until(() -> rows(page(R.id.tfListViewMusic)).size() == 4);
    }

    @After
    public void tearDown() {
        service.onDestroy();
        Stubs.tearDown();
    }

    /**
     * Can return null while the page's fragment has no view yet; rows() treats null as an empty
     * list.
     */
    private RecyclerView page(int listId) {
        return pager.findViewById(listId);
    }

    /**
     * instantiateItem returns the fragment already made for that position, so its view holds the
     * list that is now on screen.
     */
    private RecyclerView show(int index, int listId) {
        pager.setCurrentItem(index);
        Idle.until(() -> pager.getCurrentItem() == index);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).requireView().findViewById(listId);
    }

    /**
     * For each row the first id in the list that exists is used, so tracks, albums, genres,
     * playlists and artists each give one text per row.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int id : new int[]{R.id.mlTitle, R.id.mlAlbum, R.id.mlGenre, R.id.mlPlaylist, R.id.mlArtist}) {
                    TextView text = list.getChildAt(i).findViewById(id);
                    if (text != null) {
                        texts.add(text.getText().toString());
                        break;
                    }
                }
            }
        }
        return texts;
    }

    private static void tap(RecyclerView list, int row, int viewId) {
        // Advances the main looper by 100 ms so delayed work posted by the previous action runs
        // before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(row).findViewById(viewId).performClick();
    }

    private static void menu(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }


    /** Types the name into the latest dialog's text field and confirms. */
    private static void typeName(String name) {
        // Searches the whole decor view because the text field has no known id; the first EditText
        // found gets the name.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        collectEditTexts(root, found);
        ((EditText) found.get(0)).setText(name);
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void collectEditTexts(View view, List<View> found) {
        if (view instanceof EditText)
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectEditTexts(((ViewGroup) view).getChildAt(i), found);
    }

    /**
     * In the add-to-playlist dialog the neutral button opens the naming dialog for a new playlist.
     */
    private static void createPlaylist(String name) {
        Dialogs.press(DialogInterface.BUTTON_NEUTRAL);
        typeName(name);
    }

    /**
     * Asserts the class of the last started activity before building it, so a wrong navigation
     * fails here rather than later.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tabsListTheLibraryAndSearchFilters() throws Exception {
        SearchView search = player.findViewById(R.id.maSearchView);
        player.findViewById(R.id.searchLayout).performClick();
        // The query "night" must leave one row; a copy of that file is then inserted as a new
        // MediaStore row, and after refresh the filter shows two "Night Drive" rows because the
        // copy carries the same title.
        search.setQuery("night", true);
        Idle.until(() -> rows(page(R.id.tfListViewMusic)).equals(List.of("Night Drive")));
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        File added = new File(music, "night_drive_live.wav");
        Files.copy(new File(music, "night_drive.wav").toPath(), added.toPath());
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Audio.Media.DATA, added.getAbsolutePath());
        player.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, scanned);
        player.findViewById(R.id.refreshLayout).performClick();
        Idle.until(() -> rows(page(R.id.tfListViewMusic)).equals(List.of("Night Drive", "Night Drive")));
        // Clearing the query shows all five tracks, the four originals plus the copy.
        search.setQuery("", false);
        Idle.until(() -> rows(page(R.id.tfListViewMusic)).size() == 5);
        RecyclerView artists = show(2, R.id.afListViewMusic);
        Idle.until(() -> rows(artists).size() == 3);
        assertTrue(rows(artists).containsAll(List.of("The Testers", "Anna Field", "Bass Unit")));
        RecyclerView genres = show(4, R.id.afListViewMusic);
        Idle.until(() -> rows(genres).size() == 3);
        assertTrue(rows(genres).containsAll(List.of("Pop", "Folk", "Electronic")));
    }

    @Test
    public void trackRowPlaysAndItsMenuQueuesAndAddsToAPlaylist() {
        RecyclerView tracks = page(R.id.tfListViewMusic);
        // Tapping a title must play that track and open MPMusicActivity.
        String first = rows(tracks).get(0);
        tap(tracks, 0, R.id.mlTitleLayout);
        Idle.until(() -> service.isPlaying());
        assertEquals(first, service.getCurrentTrack().getTitle());
        assertEquals("com.bridetor.musicplayer.activities.MPMusicActivity",
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // Starting from an empty queue, add-to-queue and play-next each add one track, giving
        // exactly two.
        service.clearPlaylist();
        tap(tracks, 1, R.id.mlOptionLayout);
        menu(R.id.action_add_to_queue);
        tap(tracks, 2, R.id.mlOptionLayout);
        menu(R.id.action_play_next);
        assertEquals(2, service.getPlaylist().size());

        tap(tracks, 3, R.id.mlOptionLayout);
        menu(R.id.action_add_to_playlist);
        createPlaylist("Road");
        List<MPPlaylist> playlists = AppSettings.getPlaylists(player);
        assertEquals("Road", playlists.get(0).getName());
        assertEquals(List.of(rowTrack(tracks, 3).getTrackId()), playlists.get(0).getTrackIds());
    }

    /**
     * Looks the track up by its row title and takes the first match.
     */
    private static MPTrack rowTrack(RecyclerView list, int row) {
        return MediaLibrary.searchTracks(list.getContext(), rows(list).get(row)).get(0);
    }

    @Test
    public void albumScreenShowsItsTracksAndPlaysThem() {
        RecyclerView albums = show(3, R.id.afListViewMusic);
        Idle.until(() -> rows(albums).size() == 3);
        // The album is found by title rather than by position, because the order of the album rows
        // is not checked.
        int daylight = rows(albums).indexOf("Daylight");
        tap(albums, daylight, R.id.mlAlbumLayout);
        MPAlbumActivity album = next(player, MPAlbumActivity.class);
        assertEquals("Daylight", ((TextView) album.findViewById(R.id.alaTitleText)).getText().toString());
        RecyclerView list = album.findViewById(R.id.alaRecyclerViewMusic);
        Idle.until(() -> rows(list).size() == 2);
        album.findViewById(R.id.alaOptionLayout).performClick();
        menu(R.id.action_play_all);
        Idle.until(() -> service.isPlaying());
        assertEquals(2, service.getPlaylist().size());
        assertEquals(service.getCurrentTrack().getTitle(), ((TextView) album.findViewById(R.id.maTitle)).getText().toString());
        album.findViewById(R.id.maPlayImageLayout).performClick();
        assertFalse(service.isPlaying());
    }

    @Test
    public void playlistIsEditedAndKeptAcrossRestarts() {
        RecyclerView tracks = page(R.id.tfListViewMusic);
        List<String> titles = rows(tracks);
        // The first add creates "Mix"; the next two press the positive button, which adds to the
        // existing playlist rather than creating one.
        tap(tracks, 0, R.id.mlOptionLayout);
        menu(R.id.action_add_to_playlist);
        createPlaylist("Mix");
        for (int row = 1; row < 3; row++) {
            tap(tracks, row, R.id.mlOptionLayout);
            menu(R.id.action_add_to_playlist);
            Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        }
        RecyclerView playlists = show(5, R.id.afListViewMusic);
        Idle.until(() -> rows(playlists).equals(List.of("Mix")));
        tap(playlists, 0, R.id.mlPlaylistLayout);
        MPPlaylistActivity screen = next(player, MPPlaylistActivity.class);
        RecyclerView list = screen.findViewById(R.id.paRecyclerViewMusic);
        Idle.until(() -> rows(list).equals(titles.subList(0, 3)));

        // Worked order: with titles t0,t1,t2, moving row 2 to first gives t2,t0,t1; removing the
        // new row 2 drops t1, leaving t2,t0, which is what the stored playlist must hold after the
        // rename.
        tap(list, 2, R.id.mlOptionLayout);
        menu(R.id.action_move_to_first);
        tap(list, 2, R.id.mlOptionLayout);
        menu(R.id.action_remove_from_playlist);
        screen.findViewById(R.id.paOptionLayout).performClick();
        menu(R.id.action_edit);
        typeName("Evening");

        MPPlaylist stored = AppSettings.getPlaylists(RuntimeEnvironment.getApplication()).get(0);
        assertEquals("Evening", stored.getName());
        List<String> kept = new ArrayList<>();
        for (MPTrack track : MediaLibrary.getTracksInOrder(screen, stored.getTrackIds()))
            kept.add(track.getTitle());
        assertEquals(List.of(titles.get(2), titles.get(0)), kept);

        screen.findViewById(R.id.paOptionLayout).performClick();
        menu(R.id.action_delete_playlist);
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppSettings.getPlaylists(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void queueTabPlaysMovesRemovesAndClears() {
        service.addTracks(MediaLibrary.getAllTracks(player));
        RecyclerView queue = show(1, R.id.maRecyclerViewMusic);
        Idle.until(() -> rows(queue).size() == 4);
        List<String> order = rows(queue);
        // Playing row 2 must also show the animation view on that row only.
        tap(queue, 2, R.id.mlTitleLayout);
        Idle.until(() -> service.isPlaying());
        assertEquals(order.get(2), service.getCurrentTrack().getTitle());
        assertEquals(View.VISIBLE, queue.getChildAt(2).findViewById(R.id.mlAnimationView).getVisibility());

        // Worked order: o3 moved to first gives o3,o0,o1,o2; moving the top row up and the bottom
        // row down must both leave it unchanged.
        tap(queue, 3, R.id.mlOptionLayout);
        menu(R.id.action_move_to_first);
        tap(queue, 0, R.id.mlOptionLayout);
        menu(R.id.action_move_up);
        tap(queue, 3, R.id.mlOptionLayout);
        menu(R.id.action_move_down);
        Idle.until(() -> rows(queue).equals(List.of(order.get(3), order.get(0), order.get(1), order.get(2))));
        // Removing row 1 drops o0, and the three rows left must match the service's queue in
        // order.
        tap(queue, 1, R.id.mlOptionLayout);
        menu(R.id.action_remove_from_queue);
        Idle.until(() -> rows(queue).size() == 3);
        assertEquals(rows(queue), titlesOf(service.getPlaylist()));

        player.findViewById(R.id.queueOptionLayout).performClick();
        menu(R.id.action_remove_all);
        Idle.until(() -> rows(queue).isEmpty());
        assertTrue(service.getPlaylist().isEmpty());

        // Once the pager leaves the queue tab, the queue fragment must no longer be registered
        // among the service's listeners.
        pager.setCurrentItem(5, false);
        ShadowLooper.idleMainLooper();
        for (PlayerListener listener : service.listeners)
            assertFalse(listener instanceof MPQueueFragment);
    }

    private static List<String> titlesOf(List<MPTrack> tracks) {
        List<String> titles = new ArrayList<>();
        for (MPTrack track : tracks)
            titles.add(track.getTitle());
        return titles;
    }

    @Test
    public void pickedFileAndBrowsedFilePlay() {
        // The folder button starts a chooser whose wrapped intent must be ACTION_OPEN_DOCUMENT;
        // the result handed back is the MediaStore content URI of the track titled Storm.
        player.findViewById(R.id.folderLayout).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        MPTrack storm = MediaLibrary.searchTracks(player, "Storm").get(0);
        shadowOf(player).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, storm.getTrackId())));
        Idle.until(() -> service.isPlaying());
        assertEquals("Storm", service.getCurrentTrack().getTitle());

        MPFolderActivity folders = Robolectric.buildActivity(MPFolderActivity.class).setup().get();
        RecyclerView list = folders.findViewById(R.id.faRecyclerViewThumbs);
        Idle.until(() -> list.getChildCount() > 0);
        // Both loops keep the index of the last row whose folder text matches.
        int music = -1;
        for (int i = 0; i < list.getChildCount(); i++)
            if ("Music".equals(((TextView) list.getChildAt(i).findViewById(R.id.mlFolder)).getText().toString()))
                music = i;
        tap(list, music, R.id.mlFolderLayout);
        MPFolderActivity musicFolder = next(folders, MPFolderActivity.class);
        RecyclerView files = musicFolder.findViewById(R.id.faRecyclerViewThumbs);
        // The Music folder must list exactly four files; tapping river_song.wav must play the
        // track titled River Song.
        Idle.until(() -> files.getChildCount() == 4);
        int river = -1;
        for (int i = 0; i < files.getChildCount(); i++)
            if ("river_song.wav".equals(((TextView) files.getChildAt(i).findViewById(R.id.mlFolder)).getText().toString()))
                river = i;
        tap(files, river, R.id.mlFolderLayout);
        Idle.until(() -> "River Song".equals(service.getCurrentTrack().getTitle()) && service.isPlaying());
    }

    @Test
    public void playlistNamesMatchIgnoringCaseAndTracksAreNotRepeated() {
        MusicPlayerFragment fragment = (MusicPlayerFragment) ((MusicPlayerActivity) player)
                .getSupportFragmentManager().findFragmentById(R.id.musicPlayerFrame);
        List<MPTrack> tracks = MediaLibrary.getAllTracks(player);
        // Names are compared without regard to case: creating "ROAD" is refused with a toast, and
        // adding tracks 0 and 1 to "road" goes into the existing playlist without a second copy of
        // track 0.
        fragment.createPlaylistWithTrack("Road", tracks.get(0));
        fragment.createPlaylistWithTrack("ROAD", tracks.get(1));
        assertEquals("A playlist named ROAD already exists", ShadowToast.getTextOfLatestToast());
        fragment.addTracksToPlaylist("road", tracks.subList(0, 2));
        List<MPPlaylist> playlists = AppSettings.getPlaylists(player);
        assertEquals(1, playlists.size());
        assertEquals(List.of(tracks.get(0).getTrackId(), tracks.get(1).getTrackId()), playlists.get(0).getTrackIds());
        // Deleting reports true once and false when the playlist is already gone.
        assertTrue(fragment.deletePlaylist(playlists.get(0)));
        assertFalse(fragment.deletePlaylist(playlists.get(0)));
    }
}
