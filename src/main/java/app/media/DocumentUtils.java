package app.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves the file behind a content, document or file URI through MediaStore's _data column.
 */
public class DocumentUtils {

    private static final String DATA = MediaStore.MediaColumns.DATA;

    /**
     * The absolute path of the file behind the URI, or null when it cannot be resolved.
     */
    public static String getPath(Context context, Uri uri) {
        return uri == null ? null : getDataPath(context, uri);
    }

    public static String getDataPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] parts = DocumentsContract.getDocumentId(uri).split(":");
            if (parts.length > 1 && "primary".equalsIgnoreCase(parts[0])) {
                return Environment.getExternalStorageDirectory() + "/" + parts[1];
            }
        }
        return queryDocument(context, uri, null, null);
    }

    /**
     * The document id of a document URI, e.g. "msf:123", else the URI's last path segment.
     */
    public static String getDocumentId(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri)
                ? DocumentsContract.getDocumentId(uri) : uri.getLastPathSegment();
    }

    /**
     * The _data value of the first row the query finds, or null.
     */
    public static String queryDocument(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The MediaStore table that holds the rows of a media document id ("audio:12", "msf:12"), or
     * null for other documents.
     */
    public static Uri getDocumentUri(Context context, String docId) {
        String type = docId.split(":")[0];
        return "audio".equals(type) || "msf".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
    }
}
