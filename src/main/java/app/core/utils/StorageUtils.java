package app.core.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storage roots the folder browser starts from.
 */
public class StorageUtils {

    public static String getInternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The folders under /storage, where removable volumes are mounted; "emulated" is among them
     * on most devices.
     */
    public static List<String> getExternalStoragePaths() {
        List<String> paths = new ArrayList<>();
        File[] volumes = new File("/storage").listFiles();
        if (volumes != null) {
            for (File volume : volumes) {
                paths.add(volume.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * True when both listings hold the same names, in any order.
     */
    public static boolean sameContents(String[] first, String[] second) {
        if (first == null || second == null || first.length != second.length)
            return false;
        String[] a = first.clone();
        String[] b = second.clone();
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }
}
