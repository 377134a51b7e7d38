/*
 * Lists, refreshes and downloads the user's OneDrive music files after a Microsoft sign-in.
 * onCreate asks for storage permissions, builds the views and a new auth client, then tries a
 * silent token when exactly one account is cached. Either sign-in path stores its result in the
 * shared CloudAuthHolder, fetches every Graph URL with Volley and switches the button to logout.
 * Each Graph response is written into CloudMusicDatabase rows tagged "Onedrive", and the list is
 * rebuilt only from those rows. Tapping a row asks for confirmation and hands the file's download
 * URL to the system DownloadManager, whose completion broadcast closes the download progress
 * dialog.
 */
package com.bridetor.musicplayer.clouds.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.AuthenticationResult;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;

import androidx.recyclerview.widget.DividerItemDecoration;

import app.core.permissions.PermissionRequester;
import app.core.player.helpers.PermissionNotifier;
import app.media.store.MediaLibrary;
import app.core.player.cloud.CloudAuthHolder;
import app.core.player.cloud.CloudMusicDatabase;
import app.core.player.cloud.CloudStorageHelper;
import app.core.player.cloud.adapter.CloudMusicAdapter;
import app.core.player.cloud.model.CloudMusicItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneDriveActivity extends AppCompatActivity {

    /**
     * Loading dialog created in setupViews and shared by showProgress, the Graph callbacks, onStop
     * and onClick, so setupViews must run before any of them.
     */
    public ProgressDialog progressDialog;
    /**
     * Chooses what the login button does: true asks to sign out, false starts interactive sign-in.
     * Set by updateSignedInViews and showSignedOutState, and cleared when no single cached account
     * is found.
     */
    public Boolean loggedIn = false;
    public CloudMusicAdapter musicAdapter;
    public TextView loginButton;

    /**
     * The same list instance is handed to the adapter on each reload; it is cleared and refilled
     * in place, never replaced.
     */
    public List<CloudMusicItem> musicItems = new ArrayList<>();

    /**
     * Opens this screen with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, OneDriveActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the MSAL client so that an interactive login started by signIn
        // can complete and reach interactiveAuthCallback.
        CloudAuthHolder.client.handleInteractiveRequestRedirect(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Clears the media library cache and closes without calling the default back handling.
        MediaLibrary.clearCache(this);
        finish();
    }

    public Activity getActivity() {
        return this;
    }

    public void onClick(View v) {
        // Only the main-activity button is handled: it cancels the loading dialog, clears the
        // cache and closes, as back does.
        if (v.getId() == R.id.btn_main_activity) {
            progressDialog.cancel();
            MediaLibrary.clearCache(this);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_google_drive);

        // Collects only the storage permissions that are still missing, so the request asks for
        // nothing already granted.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // With both granted, storage setup runs at once; otherwise it runs later from the grant
        // callback, and after a denial it does not run from this screen.
        if (permissions.size() == 0) {
            CloudStorageHelper.setup();
        } else {
            String[] permissionArray = new String[permissions.size()];
            // Copies the list into the array form the requester takes, for example one missing
            // write permission gives a one-element array.
            for (int i = 0; i < permissions.size(); i++) {
                permissionArray[i] = permissions.get(i);
            }
            PermissionRequester.request(
                    this,
                    permissionArray,
                    new PermissionRequester.Callback() {
                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            PermissionNotifier.notifyDenied(OneDriveActivity.this);
                        }

                        @Override
                        public void onPermissionGranted() {
                            CloudStorageHelper.setup();
                            PermissionNotifier.notifyGranted(OneDriveActivity.this);
                        }
                    });
        }

        // Views and auth start at once, without waiting for the permission answer.
        setupViews();
        initAuthClient();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides rather than dismisses, so the same dialog can be shown again when the screen
        // returns.
        progressDialog.hide();
    }

    private void onMusicItemClick(View view, int position) {
        // A negative position, such as -1 for a row that is no longer bound, is ignored, as is a
        // position that has no item.
        if (position < 0) {
            return;
        }
        CloudMusicItem item = musicAdapter.getItem(position);
        if (item == null) {
            return;
        }
        confirmDownload(item.getUrl(), item.getName());
    }

    private void onLoginButtonClick(View view) {
        // When signed in, the button asks before signing out; the dialog can't be cancelled by
        // tapping outside it, so one of the two buttons must be chosen.
        if (loggedIn) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
            alertDialogBuilder
                    .setMessage(
                            view.getContext().getResources().getString(R.string.mp_want_to_turnoff)
                                    + " OneDrive Cloud?")
                    .setCancelable(false)
                    .setPositiveButton(
                            view.getContext().getResources().getString(R.string.mp_yes),
                            (DialogInterface.OnClickListener)
                                    (dialog, id) -> onSignOutConfirmed(dialog, id))
                    .setNegativeButton(
                            view.getContext().getResources().getString(R.string.mp_no),
                            (DialogInterface.OnClickListener) (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            signIn();
        }
    }

    /**
     * Handles one Graph response: each entry in its "value" array becomes a database row, then
     * stale Onedrive entries are removed and the list is rebuilt from the database.
     */
    private void saveGraphFiles(JSONObject response) {
        CloudMusicDatabase database = new CloudMusicDatabase(getApplicationContext());
        JSONArray cloudDbArray = null;
        try {
            cloudDbArray = response.getJSONArray("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A response without "value" inserts nothing, but the stale removal, list reload and
        // dialog hide below still run.
        if (cloudDbArray != null) {
            for (int j = 0; j < cloudDbArray.length(); j++) {
                try {
                    JSONObject item = cloudDbArray.getJSONObject(j);
                    CloudMusicDatabase itemDatabase = new CloudMusicDatabase(getApplicationContext());
                    // Stores id, the "Onedrive" tag, name, parent path, the Graph download URL and
                    // size, with "-" for the three unused fields; the URL saved here is what a
                    // later tap downloads.
                    itemDatabase.insertItem(
                            item.get("id").toString(),
                            "Onedrive",
                            item.get("name").toString(),
                            item.getJSONObject("parentReference").get("path").toString(),
                            item.get("@microsoft.graph.downloadUrl").toString(),
                            item.get("size").toString(),
                            "-",
                            "-",
                            "-");
                    itemDatabase.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        database.removeStaleEntries("Onedrive");
        database.close();
        reloadMusicList();
        // Runs once per response, so when several Graph URLs are queued the dialog is hidden by
        // whichever answers first.
        progressDialog.hide();
    }

    private void onGraphError(VolleyError error) {
        // Only logs and hides the dialog; the list keeps whatever the database held, which
        // requestGraphFiles has already emptied for Onedrive.
        Log.d("Onedrive", "Error: " + error.toString());
        progressDialog.hide();
    }

    /**
     * Enqueues the file with the system DownloadManager and keeps a progress dialog up until the
     * completion broadcast for this exact download arrives.
     */
    private void startDownload(
            String downloadUrl, String fileName, DialogInterface dialog, int id) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getResources().getString(R.string.mp_downloading));
        progress.show();
        // Trimmed because the URL comes from stored text, and surrounding whitespace would break
        // the parse.
        Uri mUri = Uri.parse(downloadUrl.trim());
        DownloadManager.Request request = new DownloadManager.Request(mUri);
        request.allowScanningByMediaScanner();
        // Saves under the public Music folder, for example fileName "song.mp3" becomes
        // Music/CloudMusicDownload/song.mp3, and the media scanner may index it.
        request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_MUSIC,
                "CloudMusicDownload" + File.separator + fileName);
        DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // The id returned here is what the receiver compares against to recognise its own
        // completion.
        final long enqueued = mgr.enqueue(request);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Other downloads' completions are left to their own receivers.
                if (downloadId != enqueued) {
                    return;
                }
                // Unregisters before the toast so a later broadcast can't reach this receiver
                // again.
                unregisterReceiver(this);
                Toast.makeText(
                                context,
                                context.getResources().getString(R.string.mp_download_finished),
                                Toast.LENGTH_SHORT)
                        .show();
                progress.hide();
                progress.cancel();
            }
        };
        // A new receiver is registered for each download started from this screen; it goes once
        // its own download completes.
        registerReceiver(receiver, filter);
        // Closes the confirmation dialog only after the download is queued and its receiver is
        // registered.
        dialog.cancel();
    }

    private void onSignOutConfirmed(DialogInterface dialog, int id) {
        // Signs out first, then closes the confirmation dialog.
        signOut();
        dialog.cancel();
    }

    /**
     * Removes cached MSAL accounts; the list is cleared and the button reset only on the branch
     * where exactly one account was found.
     */
    public final void signOut() {
        try {
            List<IAccount> accounts = CloudAuthHolder.client.getAccounts();
            if (accounts != null) {
                if (accounts.size() == 1) {
                    CloudAuthHolder.client.removeAccount(accounts.get(0));
                    showSignedOutState();
                } else {
                    for (int i = 0; i < accounts.size(); i++) {
                        CloudAuthHolder.client.removeAccount(accounts.get(i));
                    }
                }
            }
            // The toast is shown even when no accounts were returned.
            Toast.makeText(
                            getBaseContext(),
                            getResources().getString(R.string.mp_signed_out),
                            Toast.LENGTH_SHORT)
                    .show();
        } catch (IndexOutOfBoundsException e) {
            Log.d("Onedrive", "User at this position does not exist: " + e.toString());
        }
    }

    /**
     * A new client is built from the client id resource on every call and stored in the shared
     * holder that signIn, signOut and onActivityResult all use.
     */
    public final void initAuthClient() {
        CloudAuthHolder.client = null;
        if (CloudAuthHolder.client == null) {
            CloudAuthHolder.client =
                    new PublicClientApplication(
                            this.getApplicationContext(),
                            getString(R.string.mp_one_drive_client_id));
        }
        try {
            List<IAccount> accounts = CloudAuthHolder.client.getAccounts();
            // A silent token is tried only for exactly one cached account; with none or several,
            // the user must press login.
            if (accounts != null && accounts.size() == 1) {
                CloudAuthHolder.client.acquireTokenSilentAsync(
                        CloudAuthHolder.scopes,
                        accounts.get(0),
                        silentAuthCallback());
            } else {
                loggedIn = false;
            }
        } catch (IndexOutOfBoundsException e) {
            Log.d("Onedrive", "User at this position does not exist: " + e.toString());
        }
    }

    public final void showSignedOutState() {
        // Also deletes every Onedrive row, so the reload leaves the list empty.
        loggedIn = false;
        Log.d("Onedrive", loggedIn.toString());
        loginButton.setText(getResources().getString(R.string.mp_login));
        CloudMusicDatabase db = new CloudMusicDatabase(getApplicationContext());
        db.deleteByCloud("Onedrive");
        db.close();
        reloadMusicList();
    }

    /**
     * Sets the button label and the flag together so the next click offers sign-out.
     */
    public final void updateSignedInViews() {
        loginButton.setText(getResources().getString(R.string.mp_logout));
        loggedIn = true;
        Log.d("Onedrive", loggedIn.toString());
    }

    /**
     * Rebuilds the visible list from the Onedrive rows in the database, reading each column by its
     * stored key name.
     */
    public void reloadMusicList() {
        musicItems.clear();
        CloudMusicDatabase db = new CloudMusicDatabase(this.getApplicationContext());
        ArrayList<HashMap<String, String>> userList = db.getItemsByCloud("Onedrive");
        db.close();
        if (userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                try {
                    CloudMusicItem item =
                            new CloudMusicItem(
                                    this.getApplicationContext(),
                                    userList.get(i).get("MusicID"),
                                    userList.get(i).get("Cloud"),
                                    userList.get(i).get("MusicName"),
                                    userList.get(i).get("Location"),
                                    userList.get(i).get("Url"),
                                    userList.get(i).get("Param1"),
                                    userList.get(i).get("Param2"),
                                    userList.get(i).get("Param3"));
                    musicItems.add(item);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter gets the refilled list even when it is empty, which clears the rows on
        // screen.
        musicAdapter.setItems(musicItems);
    }

    /**
     * Must run before initAuthClient's callbacks, because they use loginButton, progressDialog and
     * musicAdapter.
     */
    public final void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Onedrive");
        }
        Typeface cloudFontTF =
                Typeface.createFromAsset(getAssets(), getString(R.string.mp_cloud_font));
        // Takes the toolbar's first child as its title view; the cast relies on that child being
        // the TextView created for the title.
        TextView titleTextView = (TextView) toolbar.getChildAt(0);
        titleTextView.setTypeface(cloudFontTF);

        loginButton = findViewById(R.id.btn_login);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.mp_loading));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty; rows arrive only through reloadMusicList.
        musicAdapter = new CloudMusicAdapter(
                this,
                new ArrayList<>(),
                (v, position) -> onMusicItemClick(v, position));
        recyclerView.setAdapter(musicAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));

        // The click is routed through onLoginButtonClick, which reads loggedIn to decide between
        // sign-in and sign-out.
        loginButton.setOnClickListener(v -> onLoginButtonClick(v));
    }

    public final void showProgress() {
        // Any exception from show is only printed, so a failed dialog does not stop the Graph
        // fetch.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored Onedrive rows and queues one authorised GET per Graph URL; each response
     * is saved and each error is logged separately.
     */
    public final void requestGraphFiles() {
        Log.d("Onedrive", "Starting volley request to graph");
        // Nothing is deleted or fetched when the stored result has no access token.
        if (CloudAuthHolder.authResult.getAccessToken() == null) {
            return;
        }
        CloudMusicDatabase database = new CloudMusicDatabase(getApplicationContext());
        database.deleteByCloud("Onedrive");
        database.close();
        showProgress();
        // A new Volley queue is made on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        JSONObject body = new JSONObject();
        try {
            body.put("key", "value");
        } catch (Exception e) {
            Log.d("Onedrive", "Failed to put parameters: " + e.toString());
        }
        for (int i = 0; i < CloudAuthHolder.graphUrls.length; i++) {
            JsonObjectRequest request =
                    new JsonObjectRequest(
                            Request.Method.GET,
                            CloudAuthHolder.graphUrls[i],
                            body,
                            response -> saveGraphFiles(response),
                            error -> onGraphError(error)) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<>();
                            headers.put(
                                    "Authorization",
                                    "Bearer " + CloudAuthHolder.authResult.getAccessToken());
                            return headers;
                        }
                    };
            Log.d("Onedrive", "Adding HTTP GET to Queue, Request: " + request.toString());
            // A 3000 ms timeout, Volley's default retry count and a backoff multiplier of 1, which
            // doubles the timeout for each retry: 3000 ms, then 6000 ms.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
            queue.add(request);
        }
    }

    /**
     * Asks before downloading; only the Yes button passes the URL and name on to startDownload.
     */
    public final void confirmDownload(String downloadUrl, String fileName) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = builder;
        alertDialogBuilder.setMessage(getResources().getString(R.string.mp_download_question));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(
                getResources().getString(R.string.mp_yes),
                (DialogInterface.OnClickListener)
                        (dialog, id) -> startDownload(downloadUrl, fileName, dialog, id));
        alertDialogBuilder.setNegativeButton(
                getResources().getString(R.string.mp_no),
                (DialogInterface.OnClickListener)
                        (dialog, id) -> dialog.cancel());
        alertDialogBuilder.create().show();
    }

    /**
     * Callback for interactive sign-in; on success it stores the result, fetches files and updates
     * the button, in that order.
     */
    public final AuthenticationCallback interactiveAuthCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onCancel() {
                Log.d("Onedrive", "User cancelled login.");
            }

            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                Log.d("Onedrive", "Successfully authenticated");
                // Stored in the shared holder because requestGraphFiles and its request headers
                // read the token from there.
                CloudAuthHolder.authResult = authenticationResult;
                loadFilesAfterLogin(OneDriveActivity.this);
                notifySignedIn(OneDriveActivity.this);
            }

            @Override
            public void onError(MsalException exception) {
                Log.d("Onedrive", "Authentication failed: " + exception.toString());
                if (exception instanceof MsalClientException) {
                    return;
                } else if (exception instanceof MsalServiceException) {
                }
            }
        };
    }

    public final void signIn() {
        // Opens the MSAL sign-in flow; its result comes back through onActivityResult.
        CloudAuthHolder.client.acquireToken(getActivity(), CloudAuthHolder.scopes, interactiveAuthCallback());
    }

    /**
     * Callback for the silent token attempt from initAuthClient; its success path is the same as
     * the interactive one.
     */
    public final AuthenticationCallback silentAuthCallback() {
        return new AuthenticationCallback() {
            @Override
            public void onCancel() {
                Log.d("Onedrive", "User cancelled login.");
            }

            @Override
            public void onSuccess(AuthenticationResult authenticationResult) {
                Log.d("Onedrive", "Successfully authenticated");
                CloudAuthHolder.authResult = authenticationResult;
                loadFilesAfterLogin(OneDriveActivity.this);
                notifySignedIn(OneDriveActivity.this);
            }

            @Override
            public void onError(MsalException exception) {
                // Every failure is logged; no state changes, so loggedIn stays false and the user
                // can still sign in by hand.
                Log.d("Onedrive", "Authentication failed: " + exception.toString());
                if (exception instanceof MsalClientException) {
                    return;
                } else if (exception instanceof MsalServiceException) {
                    return;
                } else if (exception instanceof MsalUiRequiredException) {
                }
            }
        };
    }

    /**
     * Static entry point used by both callbacks to start the Graph fetch.
     */
    public static void loadFilesAfterLogin(OneDriveActivity activity) {
        activity.requestGraphFiles();
    }

    /**
     * Static entry point used by both callbacks to switch the button to sign-out.
     */
    public static void notifySignedIn(OneDriveActivity activity) {
        activity.updateSignedInViews();
    }
}
