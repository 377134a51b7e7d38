/*
 * Lists the user's Dropbox audio files and downloads a chosen one. On every resume, initAuth takes
 * a stored token or the result of the Dropbox sign-in, hands it to CloudAccess, wipes the local
 * "Dropbox" rows in CloudMusicDatabase and sends one search POST per entry of
 * CloudAccess.SEARCH_QUERIES through a shared Volley queue. Each successful response writes its
 * matches into that database, rebuilds the list from it and marks the user logged in. Any search
 * error logs out, which clears the rows, the list and the stored token. Tapping a row asks for
 * confirmation, keeps the item's location in pendingDownloadPath, makes sure storage permissions
 * are granted (possibly by way of onRequestPermissionsResult) and then runs CloudFileDownloader
 * with the current token.
 */
package com.bridetor.musicplayer.clouds.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.dropbox.core.android.Auth;

import app.core.permissions.PermissionRequester;
import app.core.player.helpers.PermissionNotifier;
import app.media.store.MediaLibrary;
import app.player.listener.ItemClickListener;
import app.core.player.cloud.CloudAccess;
import app.core.player.cloud.CloudFileDownloader;
import app.core.player.cloud.CloudMusicDatabase;
import app.core.player.cloud.CloudStorageHelper;
import app.core.player.cloud.FileAction;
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

public class DropboxActivity extends AppCompatActivity  {
    public SharedPreferences prefs;
    public CloudMusicAdapter adapter;
    public TextView loginButton;
    /**
     * Drives toggleLogin. It is set true just before sign-in starts, by initAuth when a token is
     * already stored, and by every successful search, and it is cleared by logout and logoutUser.
     */
    public Boolean loggedIn = false;
    public ProgressDialog progressDialog;
    /**
     * Serves every search of this screen; stopped when the screen is destroyed.
     */
    public RequestQueue requestQueue;
    public List<CloudMusicItem> musicItems = new ArrayList<CloudMusicItem>();
    /**
     * Carries the chosen location across a permission request, because performFileAction may only
     * run later from onRequestPermissionsResult, which has no item. Being static, it is shared by
     * every instance of the screen.
     */
    public static String pendingDownloadPath = "";
    public static void start(Context context) {
        Intent starter = new Intent(context, DropboxActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onBackPressed() {
        // Does the same cleanup as the main-activity button and finishes without calling super.
        MediaLibrary.clearCache(this);
        finish();
    }

    public void onClick(View v) {

        if (v.getId() == R.id.btn_main_activity) {
            // Cancels the loading dialog first so it is not left attached to a finishing window.
            progressDialog.cancel();
            MediaLibrary.clearCache(this);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until the first search builds the queue, so a screen destroyed before any search
        // has nothing to stop.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_google_drive);

        // Collects only the storage permissions not yet granted. CloudStorageHelper.setup runs at
        // once when none are missing, and otherwise only after the grant callback.
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() == 0) {
            CloudStorageHelper.setup();
        } else {
            // The requester takes a String array, so the list is copied into one of the same size.
            String[] listPermissions = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                listPermissions[i] = permissions.get(i);
            }
            PermissionRequester.request(this, listPermissions, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    CloudStorageHelper.setup();
                    PermissionNotifier.notifyGranted(DropboxActivity.this);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    PermissionNotifier.notifyDenied(DropboxActivity.this);
                }
            });
        }

        // Runs whatever the permission outcome, since the request answers asynchronously.
        setupViews();
    }

    private void toggleLogin(View v) {
        // When logged in, asks before logging out. Otherwise it sets the flag before leaving for
        // the Dropbox sign-in; the token is read back in initAuth on the next onResume.
        if (loggedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
            builder.setMessage(getString(R.string.mp_want_to_turnoff) + " Dropbox Cloud?")
                    .setCancelable(false)
                    .setPositiveButton(R.string.mp_yes, this::logout)
                    .setNegativeButton(R.string.mp_no, (dialog, id) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            loggedIn = true;
            Auth.startOAuth2Authentication(DropboxActivity.this, getString(R.string.mp_dropbox_app_key));
        }

    }

    private void logout(DialogInterface dialog, int id) {
            loggedIn = false;
            logoutUser();
            dialog.cancel();
    }

    /**
     * Ignores the dialog and button index; they exist only so the lambda fits the click-listener
     * shape.
     */
    private void retryWithPermission(FileAction fileAction, DialogInterface dialog, int which) {
        requestPermissions(fileAction);
    }

    public final void performFileAction(FileAction fileAction) {
        // UPLOAD is ignored silently, DOWNLOAD uses the location saved in confirmDownload, and any
        // other action is only logged.
        if (fileAction != FileAction.UPLOAD) {
            if (fileAction == FileAction.DOWNLOAD) {
                downloadFile(pendingDownloadPath);
            } else {
                Log.e("ContentValues", "Can't perform unhandled file action: " + fileAction);
            }
        }
    }

    public final void checkPermissionAndRun(FileAction fileAction) {
        // Three paths: run at once when granted, explain in a dialog first when the system
        // suggests a rationale, or request directly. Both request paths finish in
        // onRequestPermissionsResult.
        if (hasPermissions(fileAction)) {
            // We have permission, perform the file action
            performFileAction(fileAction);
        } else {
            // Need to show permission request
            if (shouldShowRationale(fileAction)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.mp_requires_storage_permission);
                builder.setPositiveButton(R.string.mp_ok, (dialog, which) -> retryWithPermission(fileAction, dialog, which))
                        .setNegativeButton(R.string.mp_cancel, null).create().show();
            } else {
                requestPermissions(fileAction);
            }
        }
    }

    public final void requestPermissions(FileAction fileAction) {
        // The action's request code lets onRequestPermissionsResult map the answer back through
        // FileAction.fromRequestCode.
        ActivityCompat.requestPermissions(this,
                fileAction.getPermissions(),
                fileAction.getRequestCode());
    }

    public final boolean shouldShowRationale(FileAction fileAction) {
        // One permission needing a rationale is enough to show the dialog.
        for (String permission : fileAction.getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only empties the list; the database rows are left as they are.
     */
    public void refreshList() {
        musicItems.clear();
        adapter.setItems(musicItems);
    }

    public final void logoutUser() {
        loggedIn = false;
        // Rows go first, then the visible list, then the stored token. Putting null removes the
        // key, so the next initAuth falls back to the Dropbox sign-in result.
        loginButton.setText("Login");
        CloudMusicDatabase db = new CloudMusicDatabase(getApplicationContext());
        db.deleteByCloud("Dropbox");
        db.close();
        refreshList();
        prefs.edit().putString("access-token", null).apply();
    }

    /**
     * Runs after each search response, so with several queries it runs once per response.
     */
    public final void onLoginSuccess() {
        loginButton.setText("Logout");
        loggedIn = true;
        Log.d("Dropbox", loggedIn.toString());
    }

    /**
     * Rebuilds the list from the "Dropbox" rows of the database. A row whose item cannot be built
     * is skipped after its stack trace is printed.
     */
    public void loadCachedItems() {
        musicItems.clear();
        CloudMusicDatabase localDB = new CloudMusicDatabase(getApplicationContext());
        ArrayList<HashMap<String, String>> cachedItems = localDB.getItemsByCloud("Dropbox");
        localDB.close();

        // With no rows the adapter is not handed the list.
        if(cachedItems.size()>0){
            for (int i = 0; i < cachedItems.size(); i++) {
                try {

                    // The argument order mirrors the values passed to insertItem in
                    // handleSearchResponse: id, cloud, name, location, url and three extra
                    // parameters.
                    CloudMusicItem temp = new CloudMusicItem(getApplicationContext(), cachedItems.get(i).get("MusicID"), cachedItems.get(i).get("Cloud"), cachedItems.get(i).get("MusicName"), cachedItems.get(i).get("Location"), cachedItems.get(i).get("Url"), cachedItems.get(i).get("Param1"), cachedItems.get(i).get("Param2"), cachedItems.get(i).get("Param3"));
                    musicItems.add(temp);
                }

                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            adapter.setItems(musicItems);

        }

    }

    public final void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        setTitle("Dropbox");

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.mp_cloud_font));
        // Relies on the title TextView being the toolbar's first child.
        TextView mTitleTextView = (TextView) toolbar.getChildAt(0);
        mTitleTextView.setTypeface(tf);

        loginButton = findViewById(R.id.btn_login);

        // Progress Dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.mp_loading_dropbox));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this/*Context*/);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Initiate List View
        adapter = new CloudMusicAdapter(
                DropboxActivity.this,
                new ArrayList<CloudMusicItem>(),
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Guards against a negative position such as RecyclerView.NO_POSITION,
                        // which is -1.
                        if (position < 0) {
                            return;
                        }

                        CloudMusicItem item = adapter.getItem(position);
                        if (item == null) {
                            return;
                        }

                        DropboxActivity.requestDownload(DropboxActivity.this, item);
                    }
                });
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, linearLayoutManager.getOrientation()));

        loginButton.setOnClickListener(v->toggleLogin(v));
    }

    public static void requestDownload(DropboxActivity inst, CloudMusicItem item) {
        inst.showDownloadDialog(item);
    }

    public final void showDownloadDialog(CloudMusicItem item) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.mp_want_to_download_music);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.mp_yes, (dialog, which) -> confirmDownload(item, dialog, which))
                .setNegativeButton(R.string.mp_no, (dialog, id) -> dialog.cancel());
        builder.create().show();
    }

    private void confirmDownload(CloudMusicItem item, DialogInterface dialog, int id)
    {
        // Saved before the permission check, because the permission path can return later without
        // access to the item.
        pendingDownloadPath = item.getLocation();
        checkPermissionAndRun(FileAction.DOWNLOAD);
        dialog.cancel();
    }

    public final void downloadFile(String location) {
        // A non-cancelable spinner that stays up until one of the downloader callbacks dismisses
        // it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.mp_downloading));
        progress.show();
        new CloudFileDownloader(
                this,
                CloudAccess.getAccessToken(this),
                new CloudFileDownloader.Callback() {
                    @Override
                    public void onDownloadComplete(File result) {
                        progress.dismiss();

                        // A null result dismisses the spinner without any message.
                        if (result != null) {

                            Toast.makeText(getApplicationContext(), R.string.mp_download_finished, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        progress.dismiss();

                        Log.e("ContentValues", "Failed to download file.", e);
                        Toast.makeText(DropboxActivity.this, R.string.mp_an_error_occurred, Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .execute(location);
    }

    public final void initAuth() {
        prefs = getSharedPreferences("dropbox-sample", MODE_PRIVATE);
        // A stored token wins. Only when none is stored is the sign-in result used and saved, and
        // in that case loggedIn stays false until a search succeeds.
        String accessToken = prefs.getString("access-token", null);


        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();

            if (accessToken != null) {

                prefs.edit().putString("access-token", accessToken).apply();
                saveAccessToken(accessToken);

            }
        } else {
            loggedIn = true;
            saveAccessToken(accessToken);
        }

        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        // Writes the user id only when it differs from the saved one.
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
        CloudMusicDatabase localDB = new CloudMusicDatabase(getApplicationContext());
        // Clears the old rows before searching so the rebuilt list holds only this round's
        // results.
        localDB.deleteByCloud("Dropbox");
        localDB.close();

        // One request per query. Each response rebuilds the whole list, so items show up as
        // responses arrive.
        for (int i = 0; i < CloudAccess.SEARCH_QUERIES.length; i++) {
            searchFiles(accessToken, CloudAccess.SEARCH_QUERIES[i]);
        }
    }

    public final void searchFiles(final String accessToken, String query) {
        // Shown for every search and hidden by whichever response or error comes back first.
        progressDialog.show();
        // Every search shares the screen's request queue, built by the first one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        RequestQueue queue = requestQueue;
        JSONObject postParameters = new JSONObject();
        try {
            // An empty path searches from the root of the Dropbox.
            postParameters.put("path", "");
            postParameters.put("query", query);
        } catch (Exception ex) {
            Log.d("Dropbox", "Failed to put parameters: " + ex.toString());
        }

        // Successes go to handleSearchResponse and failures to handleSearchError; the bearer
        // header is added in getHeaders below.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.dropboxapi.com/2/files/search", postParameters,
                response -> handleSearchResponse(response), error -> handleSearchError(error)) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + accessToken);
                headers.put("Content-Type", "application/json");

                return headers;
            }
        };

        // Adding request to request queue
        Log.d("Onedrive", "Adding HTTP GET to Queue, Request: " + jsonObjectRequest.toString());
        // Timeout of 3000 ms with one retry and a backoff multiplier of 1, so the retry waits 3000
        // + 3000 × 1 = 6000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                3000,
                1,
                1));
        queue.add(jsonObjectRequest);
    }

    private void handleSearchResponse(JSONObject response) {
        CloudMusicDatabase localDb = new CloudMusicDatabase(getApplicationContext());
        JSONArray matches = null;

        try {
            // Without a "matches" array nothing is inserted, yet the list is still reloaded and
            // the login still marked as successful.
            matches = response.getJSONArray("matches");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (matches != null) {

            for (int i = 0; i < matches.length(); i++) {

                JSONObject file = null;
                try {
                    file = matches.getJSONObject(i);
                    file.getJSONObject("metadata").get("name").toString();
                    file.getJSONObject("metadata").get("path_lower").toString();
                    // A match missing any of the read fields throws JSONException and is skipped,
                    // while the other matches are still stored.
                    CloudMusicDatabase localDB = new CloudMusicDatabase(getApplicationContext());
                    // Stores id, the "Dropbox" tag, name, path_lower twice (as location and url),
                    // size, rev and two "-" placeholders.
                    localDB.insertItem(file.getJSONObject("metadata").get("id").toString(), "Dropbox", file.getJSONObject("metadata").get("name").toString(), file.getJSONObject("metadata").get("path_lower").toString(), file.getJSONObject("metadata").get("path_lower").toString(), file.getJSONObject("metadata").get("size").toString(), file.getJSONObject("metadata").get("rev").toString(), "-", "-");
                    localDB.close();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        Log.d("Onedrive", "Response: " + response.toString());
        // The reload reads every row stored so far, including rows from earlier responses in the
        // same round.
        loadCachedItems();
        progressDialog.hide();
        Log.d("Onedrive", "Response: " + response.toString());
        onLoginSuccess();
    }

    private void handleSearchError(VolleyError error) {
        // Any failure, a timeout included, logs the user out, which wipes the rows and the stored
        // token.
        Log.d("Dropbox", "Error: " + error.toString());
        progressDialog.hide();
        logoutUser();
    }

    public final boolean hasPermissions(FileAction fileAction) {
        // Only an explicit denial fails the check, and an action with no permissions passes.
        for (String permission : fileAction.getPermissions()) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                // At least one permission is denied
                return false;
            }
        }

        return true;
    }


    /**
     * Hands the Dropbox access token to CloudAccess.
     *
     * @param accessToken Dropbox access token
     */
    public final void saveAccessToken(String accessToken) {
        CloudAccess.storeToken(accessToken);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Recovers the action from the request code sent in requestPermissions.
        FileAction fileAction = FileAction.fromRequestCode(this, requestCode);

        boolean permissionWasDenied = false;
        // Stops at the first denial, so only that permission is logged.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                permissionWasDenied = true;

                Log.w("ContentValues",
                        "User denied "
                                + permissions[i]
                                + " permission to perform file action: "
                                + fileAction);
                break;
            }
        }

        // An empty grantResults array leaves the flag false, so the action runs in that case too.
        if (!permissionWasDenied) {
            // User granted permission, perform the file action
            performFileAction(fileAction);
        } else {
            // Only UPLOAD and DOWNLOAD get a message telling the user to grant storage permission.
            switch (fileAction){
                case UPLOAD:
                    Toast.makeText(this, (getResources().getString(R.string.mp_cant_upload_file) + getResources().getString(R.string.mp_grant_storage_permission)),
                            Toast.LENGTH_LONG).show();
                    break;
                case DOWNLOAD:
                    Toast.makeText(this, (getResources().getString(R.string.mp_cant_download_file) + getResources().getString(R.string.mp_grant_storage_permission)),
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the Dropbox sign-in, so the token is
        // read and the list fetched again each time.
        initAuth();
        Log.i("Admob","ActivityDropbox onResume");

    }
}
