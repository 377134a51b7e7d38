/*
 * Each cloud screen is reached the way a user reaches it. open() clicks the player's download
 * layout, fires the chosen popup item, checks which activity was started and builds that activity
 * from the captured intent. The three flow tests then sign in, wait with Idle.until until the file
 * list fills, download the first row through its confirm dialog, wait for the finish toast, look
 * the new track up in MediaLibrary and sign out again. Stubs.setUp and Stubs.tearDown bracket
 * every test. Two tests call Stubs.tearDown early so that the listing fails, and one test drives
 * CloudMusicDatabase directly.
 */
package com.bridetor.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.activities.MusicPlayerActivity;
import com.bridetor.musicplayer.clouds.activities.DropboxActivity;
import com.bridetor.musicplayer.clouds.activities.GoogleDriveActivity;
import com.bridetor.musicplayer.clouds.activities.OneDriveActivity;
import com.bridetor.musicplayer.services.MusicPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import app.core.player.cloud.CloudMusicDatabase;
import app.media.store.MediaLibrary;
import stubs.Stubs;
import testing.Dialogs;
import testing.Idle;

/**
 * M9: each cloud screen, opened from the player's cloud menu, signs in through its stand-in,
 * lists its folder on the local server, downloads a file into Music and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {

    /**
     * Bound in setUp before the player activity is built and destroyed in tearDown before
     * Stubs.tearDown, the reverse of the setup order.
     */
    private MusicPlayerService service;
    private Activity player;

    @Before
    public void setUp() {
        Stubs.setUp();
        service = Stubs.bindable(MusicPlayerService.class);
        player = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.onDestroy();
        Stubs.tearDown();
    }

    /**
     * Returns a controller that is only created, started and post-created, not resumed, so each
     * test decides when resume() happens relative to its login click.
     */
    private <T extends Activity> ActivityController<T> open(int menuItem, Class<T> type) {
        player.findViewById(R.id.downloadLayout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow popup does not dispatch clicks by itself, so the registered listener is
        // called directly with the menu item looked up by id.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItem));
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).create().start().postCreate(null);
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    /**
     * Position is a child index of the RecyclerView, so it counts only rows currently laid out;
     * the one-row lists here fit that.
     */
    private static String row(Activity screen, int position) {
        return ((TextView) list(screen).getChildAt(position).findViewById(R.id.TxtMusicName)).getText().toString();
    }


    /**
     * Tapping a row opens a confirm dialog, and the positive button is what starts the download.
     */
    private static void downloadFirstRow(Activity screen) {
        list(screen).getChildAt(0).performClick();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
    }

    private void assertInLibrary(String title) {
        // Clearing the cache makes the search below query the library again rather than reuse
        // earlier results; Idle.until keeps polling until the title is found.
        MediaLibrary.clearCache(player);
        Idle.until(() -> !MediaLibrary.searchTracks(player, title).isEmpty());
    }

    @Test
    public void dropboxSignsInListsDownloadsAndSignsOut() {
        ActivityController<DropboxActivity> controller = open(R.id.action_dropbox, DropboxActivity.class);
        DropboxActivity screen = controller.get();
        TextView login = screen.findViewById(R.id.btn_login);
        // The login click comes while the activity is only started; resume() and visible() follow,
        // and the wait then needs both one listed row and the button text switched to Logout.
        login.performClick();
        controller.resume().visible();
        Idle.until(() -> list(screen).getChildCount() == 1 && "Logout".contentEquals(login.getText()));
        assertEquals("beach_party.wav", row(screen, 0));

        downloadFirstRow(screen);
        Idle.until(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        assertInLibrary("Beach Party");

        // With the user signed in, the same button signs out behind a confirm dialog; afterwards
        // the list is empty and no Dropbox rows remain in the database.
        login.performClick();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, list(screen).getChildCount());
        assertTrue(new CloudMusicDatabase(screen).getItemsByCloud("Dropbox").isEmpty());
    }

    @Test
    public void googleDriveSignsInListsDownloadsAndSignsOut() {
        GoogleDriveActivity screen = open(R.id.action_google_drive, GoogleDriveActivity.class).resume().visible().get();
        TextView login = screen.findViewById(R.id.btn_login);
        login.performClick();
        // Google Drive sign-in starts an account picker for a result; the test answers it with
        // RESULT_OK and an account name extra, as the picker would.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "listener@example.com"));
        Idle.until(() -> list(screen).getChildCount() == 1);
        assertEquals("city_lights.wav", row(screen, 0));

        downloadFirstRow(screen);
        Idle.until(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        assertInLibrary("City Lights");

        login.performClick();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Login", login.getText().toString());
        assertEquals(0, list(screen).getChildCount());
    }

    @Test
    public void oneDriveSignsInListsDownloadsAndSignsOut() throws Exception {
        OneDriveActivity screen = open(R.id.action_one_drive, OneDriveActivity.class).resume().visible().get();
        TextView login = screen.findViewById(R.id.btn_login);
        login.performClick();
        Idle.until(() -> list(screen).getChildCount() == 1);
        assertEquals("old_piano.wav", row(screen, 0));

        downloadFirstRow(screen);
        // Unlike the other two screens, the OneDrive download only finishes after
        // Stubs.finishDownloads, so the toast wait must come after that call.
        Stubs.finishDownloads();
        Idle.until(() -> "Download finished".equals(ShadowToast.getTextOfLatestToast()));
        assertInLibrary("Old Piano");

        login.performClick();
        Dialogs.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(screen).getChildCount());
    }

    @Test
    public void failedOneDriveListingHidesItsProgress() {
        OneDriveActivity screen = open(R.id.action_one_drive, OneDriveActivity.class).resume().visible().get();
        // Tearing the stubs down before login makes the listing fail; the test waits for an
        // "Error:" log under the "Onedrive" tag and then requires the progress dialog to be
        // closed.
        Stubs.tearDown();
        screen.findViewById(R.id.btn_login).performClick();
        Idle.until(() -> ShadowLog.getLogsForTag("Onedrive").stream().anyMatch(log -> log.msg.startsWith("Error:")));
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void rowsOfOneCloudAreReplacedWithoutTouchingAnother() {
        // Worked case: one Dropbox row, then the same Onedrive row inserted twice; after
        // removeStaleEntries("Onedrive") and deleteByCloud("Dropbox") exactly one Onedrive row
        // named b.mp3 must remain and no Dropbox row at all.
        CloudMusicDatabase db = new CloudMusicDatabase(RuntimeEnvironment.getApplication());
        db.insertItem("1", "Dropbox", "a.mp3", "/a.mp3", "/a.mp3", "1", "r", "-", "-");
        db.insertItem("2", "Onedrive", "b.mp3", "/b", "u", "1", "-", "-", "-");
        db.insertItem("2", "Onedrive", "b.mp3", "/b", "u", "1", "-", "-", "-");
        db.removeStaleEntries("Onedrive");
        db.deleteByCloud("Dropbox");
        List<HashMap<String, String>> onedrive = db.getItemsByCloud("Onedrive");
        assertEquals(1, onedrive.size());
        assertEquals("b.mp3", onedrive.get(0).get("MusicName"));
        assertTrue(db.getItemsByCloud("Dropbox").isEmpty());
    }

    @Test
    public void failedDropboxListingSignsOut() {
        ActivityController<DropboxActivity> controller = open(R.id.action_dropbox, DropboxActivity.class);
        DropboxActivity screen = controller.get();
        // A stored access token is put in place before resume and the stubs are torn down, so the
        // listing on resume fails; the test expects the token to be removed and the button to read
        // Login again.
        screen.getSharedPreferences("dropbox-sample", Activity.MODE_PRIVATE).edit().putString("access-token", "expired").apply();
        Stubs.tearDown();
        controller.resume().visible();
        TextView login = screen.findViewById(R.id.btn_login);
        Idle.until(() -> screen.getSharedPreferences("dropbox-sample", Activity.MODE_PRIVATE).getString("access-token", null) == null);
        assertEquals("Login", login.getText().toString());
    }
}
