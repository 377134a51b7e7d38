/*
 * Checks which of the requested permissions are still missing. When none are, the callback runs at
 * once on the caller's thread. Otherwise the callback is stored under a new request number, which
 * travels in the intent with the permission list to RequestActivity. That activity asks the
 * system, takes the callback back by the same number and reports the permissions that are still
 * missing. The static pending map is the only link between a request and its result, so a waiting
 * callback lasts only as long as the process.
 */
package app.core.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions from any context and reports the outcome to a callback. Granted
 * permissions report at once; the others are asked for by a transparent activity.
 */
public class PermissionRequester {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_REQUEST = "request";

    /**
     * Callbacks waiting for an answer, by request number.
     */
    private static final Map<Integer, Callback> pending = new HashMap<>();
    /**
     * Incremented under the pending lock, so each request gets its own number, starting at 1.
     */
    private static int lastRequest;

    public interface Callback {
        void onPermissionGranted();

        void onPermissionDenied(List<String> deniedPermissions);
    }

    public static void request(Context context, String[] permissions, Callback callback) {
        if (missing(context, permissions).isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        int request;
        synchronized (pending) {
            request = ++lastRequest;
            pending.put(request, callback);
        }
        Intent intent = new Intent(context, RequestActivity.class)
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_REQUEST, request);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Shows the system permission dialog, hands the answer to the waiting callback and closes.
     */
    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Skipped when the activity is recreated, for example on rotation, so one request
            // never shows the dialog twice.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS),
                        getIntent().getIntExtra(EXTRA_REQUEST, 0));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Callback callback;
            synchronized (pending) {
                // Removed before anything else, so a second result for the same number finds no
                // callback and returns.
                callback = pending.remove(requestCode);
            }
            finish();
            if (callback == null) {
                return;
            }
            // Checks the grants again instead of reading grantResults. For example, with CAMERA
            // already held and RECORD_AUDIO refused, only RECORD_AUDIO is reported as denied.
            List<String> denied = missing(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS));
            if (denied.isEmpty()) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied(denied);
            }
        }
    }
}
