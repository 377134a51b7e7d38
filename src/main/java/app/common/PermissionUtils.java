package app.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.billing.PurchaseState;

/**
 * Guards that callers check before touching a context, an activity or a fragment, and the
 * network, media-access and premium checks that sit beside them.
 */
public class PermissionUtils {

    /**
     * True when there is no context, or when it belongs to an activity that is finishing or
     * destroyed, so toasts, dialogs and image loads must be skipped.
     */
    public static boolean isContextInvalid(Context context) {
        return context == null || (context instanceof Activity && isActivityInvalid((Activity) context));
    }

    /**
     * True when the activity is missing, finishing or destroyed.
     */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * True when the fragment is missing, not added to a live activity, or has no view yet, so
     * requireView() and requireContext() would throw.
     */
    public static boolean isFragmentInvalid(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isDetached()
                || fragment.getView() == null || isActivityInvalid(fragment.getActivity());
    }

    /**
     * True when a network connection is up.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the media library must not be queried: no usable context, or no
     * READ_EXTERNAL_STORAGE grant.
     */
    public static boolean isMediaAccessRestricted(Context context) {
        return isContextInvalid(context)
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user bought premium, as the app store reports it.
     */
    public static boolean isPremium(Context context) {
        return PurchaseState.isPurchased();
    }
}
