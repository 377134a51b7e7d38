/*
 * Lists the audio files in the user's Google Drive and downloads a chosen one into the local
 * download directory, adding it to the Android media store. Sign-in goes through loadDriveFiles,
 * which checks for Play Services, a selected account (chooseAccount, with the picker's answer
 * arriving in onActivityResult) and a network before starting FileListTask on a background thread.
 * That task fills the shared fileList table with the names and ids of up to 100 audio files.
 * refreshFileList then copies those rows into the cloud database and the list adapter. Tapping a
 * row asks for confirmation and starts DownloadFileTask, which reads the same fileList row by its
 * index. The chosen account name is kept in the activity's private preferences under "accountName"
 * and reused on the next launch.
 */
package com.bridetor.musicplayer.clouds.activities;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetor.musicplayer.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import app.core.permissions.PermissionRequester;
import app.core.player.helpers.PermissionNotifier;
import app.core.player.cloud.CloudMusicDatabase;
import app.core.player.cloud.CloudPaths;
import app.core.player.cloud.CloudStorageHelper;
import app.core.player.cloud.adapter.CloudMusicAdapter;
import app.core.player.cloud.model.CloudMusicItem;
import app.media.store.MediaLibrary;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GoogleDriveActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * OAuth2 credential built in onCreate with SCOPES. Every FileListTask and DownloadFileTask is
     * built on it. Its selected account name decides whether loadDriveFiles can list files or must
     * pick an account first.
     */
    public GoogleAccountCredential credential;
    /**
     * Follows the login button's label: true after showSignedIn, false after signOut or a failed
     * account or permission step. onLoginClicked branches on it.
     */
    public Boolean isSignedIn = false;
    public TextView loginButton;
    /**
     * Holds the id of the item last confirmed for download, as handed to onDownloadConfirmed.
     */
    public String currentFileId;
    /**
     * Table of 105 rows: [0] is a Drive file name and [1] is its Drive file id. An empty name
     * marks an unused row. FileListTask writes it on its background thread, and refreshFileList
     * and DownloadFileTask read it by row index.
     */
    public String[][] fileList;
    /**
     * Shown while FileListTask runs and hidden when it ends or is cancelled. onClick also cancels
     * it.
     */
    public ProgressDialog loadingDialog;
    /**
     * Shown while DownloadFileTask runs and hidden in both of its end callbacks.
     */
    public ProgressDialog downloadDialog;

    public RecyclerView recyclerView;
    /**
     * Backing list that refreshFileList rebuilds and hands to the adapter.
     */
    public List<CloudMusicItem> items = new ArrayList<>();
    public CloudMusicAdapter adapter;

    /**
     * Starts this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GoogleDriveActivity.class);
        context.startActivity(intent);
    }

    /**
     * Request codes that tell apart the results handled in onActivityResult and the
     * EasyPermissions request, so they must stay distinct.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * OAuth scopes passed to GoogleAccountCredential.usingOAuth2 in onCreate. They decide what
     * Drive access the user is asked to grant.
     */
    public static final String[] SCOPES = {"https://www.googleapis.com/auth/drive.metadata.readonly",
            "https://www.googleapis.com/auth/drive",
            "https://www.googleapis.com/auth/drive.readonly"};

    @Override
    public void onBackPressed() {
        // Clears the media library cache before leaving, the same as the btn_main_activity branch
        // of onClick.
        MediaLibrary.clearCache(this);
        this.finish();
    }

    private void onItemClicked(View view, int position) {
        // Ignores negative positions, such as the -1 a list reports for a row that is no longer
        // bound.
        if (position < 0) {
            return;
        }

        CloudMusicItem item = adapter.getItem(position);
        if (item == null) return;

        showDownloadDialog(item);
    }

    /**
     * When signed in, this asks for confirmation before signOut. Otherwise it sets the logout
     * label first and then runs loadDriveFiles, which may still fall back to the account picker or
     * a permission request and reset the label to login.
     */
    private void onLoginClicked(View view) {
        if (isSignedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(view.getContext().getResources().getString(R.string.mp_want_to_turnoff) + " Google Drive Cloud?").setCancelable(false)
                    .setPositiveButton(view.getContext().getResources().getString(R.string.mp_yes), this::onLogoutConfirmed)
                    .setNegativeButton(view.getContext().getResources().getString(R.string.mp_no), (dialog, which) -> dialog.cancel());
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            showSignedIn();
            loadDriveFiles();
        }
    }

    private void onDownloadConfirmed(CloudMusicItem item, DialogInterface dialog, int which) {
        currentFileId = item.getFileId();
        // The item's file id is parsed as a decimal integer and used as the fileList row index for
        // the download: "3" selects row 3. Text that is not an integer throws
        // NumberFormatException on the UI thread.
        new DownloadFileTask(credential, this.getApplicationContext(), Integer.parseInt(currentFileId)).execute();
        dialog.cancel();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        signOut();
        dialog.cancel();
    }

    public void showPlayServicesError(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The resolution dialog reports back under REQUEST_GOOGLE_PLAY_SERVICES, where RESULT_OK
        // runs loadDriveFiles again.
        Dialog dialog = apiAvailability.getErrorDialog(GoogleDriveActivity.this, connectionStatusCode, GoogleDriveActivity.REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Deletes every stored "GoogleDrive" row first, then rebuilds both the database rows and the
     * adapter's list from fileList. Calling it after clearFileList therefore empties both.
     */
    public void refreshFileList() {
        // Clear database table
        CloudMusicDatabase godb = new CloudMusicDatabase(getApplicationContext());
        godb.deleteByCloud("GoogleDrive");
        godb.close();

        // Refresh File list
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Google Drive");
        items.clear();
        CloudMusicDatabase cmdb = new CloudMusicDatabase(getApplicationContext());

        // Only rows 0 to 99 are read. FileListTask never writes past index 99, so rows 100 to 104
        // stay empty.
        for (int idx = 0; idx < 100; idx++) {
            // The row must hold a non-null name. clearFileList guarantees this, because a fresh
            // String[105][2] holds nulls and equals would throw on them.
            if (fileList[idx][0].equals(""))
                continue;
            // Passes the row index as text, so row 7 becomes "7".
            CloudMusicItem item = new CloudMusicItem(getApplication(), fileList[idx][1], "GoogleDrive", fileList[idx][0], "", "", idx + "", "", "");
            // If inserting one row fails, the error is printed and that row is left out of items.
            // The list then shows only rows that reached the database.
            try {
                cmdb.insertItem(fileList[idx][1], "GoogleDrive", fileList[idx][0], "", "", "0", "-", "-", "-");
                cmdb.close();
                items.add(item);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Replaces the adapter's contents with the rebuilt list.
        adapter.setItems(items);
    }

    /**
     * Must run after setContentView and before anything touches loginButton, the dialogs or the
     * adapter. onCreate calls it before loading any files.
     */
    public final void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Google Drive");
        Typeface typeface = Typeface.createFromAsset(getAssets(), getString(R.string.mp_cloud_font));
        // Assumes the toolbar's first child is its title TextView. Any other view type makes this
        // cast throw ClassCastException.
        TextView title = (TextView) toolbar.getChildAt(0);
        title.setTypeface(typeface);

        loginButton = findViewById(R.id.btn_login);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(this.getResources().getString(R.string.mp_loading));
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage(this.getResources().getString(R.string.mp_downloading));

        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter starts empty. Row clicks go to onItemClicked with the adapter position.
        adapter = new CloudMusicAdapter(this, new ArrayList<>(), (view, position) -> onItemClicked(view, position));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, llm.getOrientation()));

        loginButton.setOnClickListener(this::onLoginClicked);
    }

    public final void showSignedIn() {
        isSignedIn = true;
        Log.d("Google Drive", isSignedIn.toString());
        // Switches the button to logout, so the next tap goes to the sign-out confirmation.
        loginButton.setText(getResources().getString(R.string.mp_logout));
    }

    public final void signOut() {
        // Writing null removes the saved account, so the next onCreate does not sign in on its
        // own.
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accountName", null);
        editor.apply();

        isSignedIn = false;
        Log.d("Google Drive", isSignedIn.toString());
        loginButton.setText(getResources().getString(R.string.mp_login));
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle("Google Drive");
        // Empties fileList first, so refreshFileList then deletes the stored Drive rows and shows
        // an empty list.
        clearFileList();
        refreshFileList();
    }

    public final void checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // The dialog appears only for errors the user can fix. For other errors nothing is shown
        // and loadDriveFiles stops without a message.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showPlayServicesError(connectionStatusCode);
        }
    }

    public final void insertAudioRecord(Context context, String songTitle) {
        ContentValues values = new ContentValues(6);
        // The name is appended to CloudPaths.downloadDir directly. For this path to name the file
        // DownloadFileTask wrote with new File(dir, name), downloadDir must end with a separator.
        String filePath = CloudPaths.downloadDir + songTitle;
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, songTitle);
        // No tags are read from the file, so artist and album are stored empty and the title is
        // the file name.
        values.put(MediaStore.Audio.Media.ARTIST, "");
        values.put(MediaStore.Audio.Media.ALBUM, "");
        values.put(MediaStore.Audio.Media.TITLE, songTitle);
        values.put(MediaStore.Audio.Media.IS_MUSIC, Boolean.TRUE);
        values.put(MediaStore.Audio.Media.DATA, filePath);

        // add a new record with the values just set
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    public final void clearFileList() {
        // Sets all 105 rows to empty strings, including rows 100 to 104, which refreshFileList and
        // FileListTask never use.
        for (int idx = 0; idx < 105; idx++) {
            fileList[idx][1] = "";
            fileList[idx][0] = "";
        }
    }

    public final void showDownloadDialog(CloudMusicItem item) {
        if (item == null) return;

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(GoogleDriveActivity.this);
        builder.setMessage(this.getResources().getString(R.string.mp_download_question));
        // Not cancelable, so only the yes or no buttons close it.
        builder.setCancelable(false);
        builder.setPositiveButton(this.getResources().getString(R.string.mp_yes), (dialog, which) -> onDownloadConfirmed(item, dialog, which));
        builder.setNegativeButton(this.getResources().getString(R.string.mp_no), (dialog, which) -> dialog.cancel());

        builder.create().show();
    }

    /**
     * Attempt to call the API, after verifying that all the preconditions are
     * satisfied. The preconditions are: Google Play Services installed, an
     * account was selected and the device currently has online access. If any
     * of the preconditions are not satisfied, the app will prompt the user as
     * appropriate.
     */
    public final void loadDriveFiles() {
        // Stops here when Play Services is missing. A successful resolution comes back through
        // onActivityResult and runs this method again.
        if (!isPlayServicesAvailable()) {
            checkPlayServices();
        } else if (credential.getSelectedAccountName() == null || credential.getSelectedAccountName().isEmpty()) {
            // chooseAccount calls this method again once an account is set, so the flow starts
            // over instead of falling through to the network check.
            chooseAccount();
        } else if (!isNetworkAvailable()) {
            // Without a connection only a toast is shown, and the user must tap login again.
            Toast.makeText(this.getApplicationContext(), R.string.mp_no_network_connection, Toast.LENGTH_LONG).show();
        } else {
            // Runs on a background thread. Results return on the UI thread in onPostExecute or,
            // after a failure, in onCancelled.
            new FileListTask(credential).execute();
        }
    }

    /**
     * Attempts to set the account used with the API credentials. If an account
     * name was previously saved it will use that one; otherwise an account
     * picker dialog will be shown to the user. Note that the setting the
     * account to use with the credentials object requires the app to have the
     * GET_ACCOUNTS permission, which is requested here if it is not already
     * present. The AfterPermissionGranted annotation indicates that this
     * function will be rerun automatically whenever the GET_ACCOUNTS permission
     * is granted.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            String accountName = settings.getString("accountName", null);
            // Applies a saved, non-empty name and runs loadDriveFiles again. That call now finds
            // an account, so the two methods do not loop.
            if (accountName != null && !accountName.isEmpty()) {
                credential.setSelectedAccountName(accountName);
                loadDriveFiles();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // The label goes back to login until permission is granted. The annotation then runs
            // this method again.
            isSignedIn = false;
            loginButton.setText(getResources().getString(R.string.mp_login));
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    this.getResources().getString(R.string.mp_access_google_account),
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     *
     * @return true if the device has a network connection, false otherwise.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming
     *                    activity result.
     * @param data        Intent (containing result data) returned by incoming
     *                    activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode != Activity.RESULT_OK) {
                    String message = this.getResources().getString(R.string.mp_google_play_services);
                    Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } else {
                    loadDriveFiles();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // Goes ahead only on RESULT_OK with extras present. An OK result without an
                // account name does nothing.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Saving the name here is what lets onCreate sign in on its own the next
                        // time.
                        editor.putString("accountName", accountName);
                        editor.apply();
                        credential.setSelectedAccountName(accountName);
                        loadDriveFiles();
                    }
                } else {
                    // A cancelled picker leaves the user signed out.
                    isSignedIn = false;
                    loginButton.setText(getResources().getString(R.string.mp_login));
                }
                break;
            case REQUEST_AUTHORIZATION:
                // Only a granted authorization retries. It reruns the file listing even when the
                // authorization was requested by DownloadFileTask.
                if (resultCode == RESULT_OK) {
                    loadDriveFiles();
                }
                break;
        }
    }

    public void onClick(View view) {
        final int vid = view.getId();

        // Handles only btn_main_activity: it drops the loading dialog and leaves, clearing the
        // cache as onBackPressed does.
        if (vid == R.id.btn_main_activity) {
            loadingDialog.cancel();
            MediaLibrary.clearCache(this);
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp_activity_google_drive);

        List<String> permissions = new ArrayList<>();
        // Collects only the storage permissions not yet granted. CloudStorageHelper.setup runs
        // only once both are held, either now or in the grant callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.size() == 0) {
            // Permissions already granted
            CloudStorageHelper.setup();
        } else {
            // Copies the missing permissions into the array form that PermissionRequester.request
            // takes.
            String[] requirePermissions = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                requirePermissions[i] = permissions.get(i);
            }

            PermissionRequester.request(this, requirePermissions, new PermissionRequester.Callback() {
                @Override
                public void onPermissionGranted() {
                    CloudStorageHelper.setup();
                    PermissionNotifier.notifyGranted(GoogleDriveActivity.this);
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    PermissionNotifier.notifyDenied(GoogleDriveActivity.this);
                }
            });
        }

        // Order matters. Views come first, then fileList is allocated and cleared, then the
        // credential is built. loadDriveFiles below needs all three.
        initViews();
        fileList = new String[105][2];
        clearFileList();

        // Initialize credentials.
        GoogleAccountCredential gc = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        credential = gc;

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        String accountName = settings.getString("accountName", null);
        // A saved account starts the listing at once and marks the user signed in, with no login
        // tap.
        if (accountName != null) {
            credential.setSelectedAccountName(accountName);
            loadDriveFiles();
            showSignedIn();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions so the @AfterPermissionGranted annotation can
        // rerun chooseAccount when GET_ACCOUNTS is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    /**
     * Checks whether Google Play Services is available on the device.
     *
     * @return true if Google Play Services is available, false otherwise.
     */
    public final boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS, including ones the user could fix, counts as unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    /**
     * Builds its own Drive client from the credential for each run. The result is a list of text
     * lines whose only job is to tell onPostExecute whether Drive returned any file.
     */
    public class FileListTask extends AsyncTask<Void, Void, List<String>> {
        public final Drive driveService;
        public Exception exception = null;

        public FileListTask(GoogleAccountCredential credential) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            driveService = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Drive API Android Quickstart")
                    .build();
        }

        @Override
        public List<String> doInBackground(Void... voids) {
            try {
                return fetchFileList();
            } catch (Exception ex) {
                exception = ex;
                cancel(true);
                return null;
            }
        }

        /**
         * Fetches file names and IDs and records up to 100 audio files.
         *
         * @return List of Strings describing files, or an empty list if no files
         * found.
         * @throws IOException in case of error
         */
        public final List<String> fetchFileList() throws IOException {
            List<String> fileInfo = new ArrayList<>();
            Drive.Files.List fileListRequest = driveService.files().list();
            // A single request with a page size of 1000 is made. Only the files in that one
            // response are examined.
            fileListRequest.setPageSize(1000);
            FileList fileList = fileListRequest.execute();
            List<com.google.api.services.drive.model.File> files = fileList.getFiles();

            if (files != null) {
                int idx = 0;
                for (com.google.api.services.drive.model.File file : files) {
                    // Every file, audio or not, adds a line such as "song.mp3 (id)\n". So output
                    // can be non-empty even when no audio file was found.
                    fileInfo.add(String.format("%s (%s)\n", file.getName(), file.getId()));
                    // Keeps files whose MIME type starts with "audio": "audio/mpeg" gives "audio"
                    // and is kept, while "application/pdf" is skipped.
                    String[] mediaTypes = file.getMimeType().split("/");
                    if (!mediaTypes[0].equals("audio"))
                        continue;
                    // Audio files after the 100th are not recorded. idx counts only audio files,
                    // so they fill rows 0 onward without gaps.
                    if (idx < 100) {
                        // Writes the activity's shared table from the background thread. The UI
                        // thread reads it later in refreshFileList.
                        GoogleDriveActivity.this.fileList[idx][0] = file.getName();
                        GoogleDriveActivity.this.fileList[idx][1] = file.getId();
                        idx += 1;
                    }
                }
            }

            return fileInfo;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground starts.
            GoogleDriveActivity.this.loadingDialog.show();
        }

        @Override
        public void onPostExecute(List<String> output) {
            GoogleDriveActivity.this.loadingDialog.hide();
            // Null or empty means Drive returned no files at all. The current list and database
            // are then left untouched.
            if (output == null || output.size() == 0) {
                String message = GoogleDriveActivity.this.getResources().getString(R.string.mp_no_results_returned);
                Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                output.add(0, GoogleDriveActivity.this.getResources().getString(R.string.mp_data_retrieved) + "Drive API:");
                TextUtils.join("\n", output);
                // Rebuilds the database rows and the visible list from the rows filled in
                // fetchFileList.
                GoogleDriveActivity.this.refreshFileList();
            }
        }

        @Override
        public void onCancelled() {
            // With no stored exception, the task was cancelled from outside and only "request
            // canceled" is shown.
            GoogleDriveActivity.this.loadingDialog.hide();
            if (exception != null) {
                if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                    showPlayServicesError(((GooglePlayServicesAvailabilityIOException) exception).getConnectionStatusCode());
                } else if (exception instanceof UserRecoverableAuthIOException) {
                    // The sign-in approval screen returns under REQUEST_AUTHORIZATION, which runs
                    // loadDriveFiles again on success.
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) exception).getIntent(), REQUEST_AUTHORIZATION);
                } else {
                    String message = GoogleDriveActivity.this.getResources().getString(R.string.mp_following_error_occured) + exception.getMessage();
                    Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = GoogleDriveActivity.this.getResources().getString(R.string.mp_request_canceled);
                Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads the file whose name and Drive id sit in fileList row position. It reports its
     * outcome through the exception field rather than a return value.
     */
    public class DownloadFileTask extends AsyncTask<Void, Void, List<String>> {
        public final Drive driveService;
        public final Context context;
        public final int position;
        public Exception exception = null;

        public DownloadFileTask(GoogleAccountCredential credential, Context context, int position) {
            this.context = context;
            this.position = position;
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
            driveService = new Drive.Builder(transport, jsonFactory, credential)
                    .setApplicationName("Drive API Android Quickstart")
                    .build();
        }

        @Override
        public List<String> doInBackground(Void... voids) {
            // downloadFile catches IOException itself. Only other exceptions reach this catch and
            // cancel the task.
            try {
                return downloadFile();
            } catch (Exception ex) {
                exception = ex;
                cancel(true);
                return null;
            }
        }

        /**
         * Downloads the selected file into the download directory and registers
         * it in the media store.
         *
         * @return always null; failures are stored in the exception field.
         * @throws IOException in case of error
         */
        public final List<String> downloadFile() throws IOException {
            try {
                java.io.File downloadDir = new java.io.File(CloudPaths.downloadDir);
                java.io.File downloadFile = new java.io.File(downloadDir, GoogleDriveActivity.this.fileList[position][0]);
                // Checks the name before any directory is created or file opened. A name like
                // "../x.mp3" is refused with an IOException stored for onPostExecute.
                if (!isInsideDirectory(downloadDir, downloadFile)) {
                    exception = new IOException("File name resolves outside the download directory: " + GoogleDriveActivity.this.fileList[position][0]);
                    return null;
                }
                // Creates the download directory when missing. An existing non-directory at that
                // path stops the download before a stream is opened.
                if (!downloadDir.exists()) {
                    if (!downloadDir.mkdirs()) {
                        exception = new RuntimeException(GoogleDriveActivity.this.getResources().getString(R.string.mp_unable_to_create_dir) + downloadDir);
                    }
                } else if (!downloadDir.isDirectory()) {
                    exception = new IllegalStateException(GoogleDriveActivity.this.getResources().getString(R.string.mp_download_path_is_not_a_dir) + downloadDir);
                    return null;
                }

                // try-with-resources closes the stream whether or not the transfer succeeds.
                try (FileOutputStream out = new FileOutputStream(downloadFile)) {
                    // Fetches the content by the Drive id in column 1, streaming it straight into
                    // the file.
                    driveService.files().get(GoogleDriveActivity.this.fileList[position][1]).executeMediaAndDownloadTo(out);
                }
                // The media store record is written once the transfer has succeeded.
                insertAudioRecord(context, GoogleDriveActivity.this.fileList[position][0]);
            } catch (IOException ex) {
                // Stored rather than rethrown, so the task is not cancelled and onPostExecute
                // reports the failure.
                exception = ex;
            }
            return null;
        }

        /**
         * Compares canonical paths, which resolve "..", "." and links. With dir /sdcard/dl, a name
         * of "../a.mp3" resolves to /sdcard/a.mp3 and fails the prefix /sdcard/dl/. The added
         * separator also keeps /sdcard/dl2/a.mp3 from matching.
         */
        private boolean isInsideDirectory(java.io.File dir, java.io.File file) throws IOException {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(java.io.File.separator)) {
                base = base + java.io.File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }

        @Override
        public void onPreExecute() {
            GoogleDriveActivity.this.downloadDialog.show();
        }

        @Override
        public void onPostExecute(List<String> output) {
            // Success is judged only by the exception field, since downloadFile returns null in
            // every case.
            GoogleDriveActivity.this.downloadDialog.hide();
            if (exception != null) {
                Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), GoogleDriveActivity.this.getResources().getString(R.string.mp_download_failed), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), GoogleDriveActivity.this.getResources().getString(R.string.mp_download_finished), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() {
            // Reached only when something other than an IOException escaped downloadFile. The same
            // three-way handling is used as for the file listing.
            GoogleDriveActivity.this.downloadDialog.hide();
            if (exception != null) {
                if (exception instanceof GooglePlayServicesAvailabilityIOException) {
                    showPlayServicesError(((GooglePlayServicesAvailabilityIOException) exception).getConnectionStatusCode());
                } else if (exception instanceof UserRecoverableAuthIOException) {
                    startActivityForResult(
                            ((UserRecoverableAuthIOException) exception).getIntent(), REQUEST_AUTHORIZATION);
                } else {
                    String message = GoogleDriveActivity.this.getResources().getString(R.string.mp_following_error_occured) + exception.getMessage();
                    Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = GoogleDriveActivity.this.getResources().getString(R.string.mp_request_canceled);
                Toast.makeText(GoogleDriveActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
