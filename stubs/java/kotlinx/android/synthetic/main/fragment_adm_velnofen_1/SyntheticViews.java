package kotlinx.android.synthetic.main.fragment_adm_velnofen_1;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the view lookup of the Kotlin Android Extensions plugin (no longer in Kotlin): a
 * view of the fragment's layout by id, or null while the fragment has no view. Being Java, its
 * result keeps the plugin's platform type, so callers may test it for null or use it directly.
 */
public final class SyntheticViews {

    private SyntheticViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View root = fragment.getView();
        return root == null ? null : root.findViewById(id);
    }
}
