/*
 * Static helpers for media files: a file's SHA-256 as lowercase hex, a file name's extension, a
 * new audio entry in MediaStore, and toasts shown from any thread. saveToMediaStore uses
 * getExtension for the MIME type and showToast for its result messages. Failures are swallowed and
 * returned as null instead of thrown.
 */
package app.media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast
import com.bridetor.utils.R
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.security.MessageDigest

@Suppress("unused")
class MediaUtils {
    companion object {
        private fun toHex(bs: ByteArray): String {
            var s = ""
            // Adding 0x100 forces three hex digits, so dropping the first keeps the leading zero:
            // byte 0x0A becomes 266, then "10a", then "0a".
            bs.forEach { b ->
                s += "${Integer.toString((b.toInt() and 0xff) + 0x100, 16).substring(1)}"
            }
            return s
        }

        /**
         * Reads the file in 1 KB chunks into the digest. Any exception, including a null or
         * missing file, leaves hash null, and the stream is closed either way.
         */
        fun sha256(file: File?): String? {

            var hash: String? = null
            var fileStream: FileInputStream? = null

            try {
                fileStream = FileInputStream(file)
                val buf = ByteArray(1024)
                var bytesRead = 0
                val sha256 = MessageDigest.getInstance("SHA-256")

                // read returns -1 at end of file, which ends the loop, and the check below keeps
                // that final -1 out of the digest.
                while (bytesRead != -1) {
                    bytesRead = fileStream.read(buf)
                    if (bytesRead > 0) {
                        sha256.update(buf, 0, bytesRead)
                    }
                }
                hash = toHex(sha256.digest())
            } catch (e: Exception) {
                // ignore
            } finally {
                try {
                    fileStream?.close()
                } catch (e: Exception) {
                    // ignore
                }
            }

            return hash
        }

        /**
         * Takes everything after the last dot: "song.live.mp3" gives "mp3". No dot, or a leading
         * dot alone, gives "*".
         */
        fun getExtension(name: String): String {
            val idx = name.lastIndexOf('.')
            return if (idx > 0) {
                name.substring(idx + 1)
            } else {
                "*"
            }
        }

        private class ToastRunnable(private val context: Context, private val messageId: Int) : Runnable {
            override fun run() {
                Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Creates an audio record for [displayName] in MediaStore and returns its Uri, or null on
         * failure. If [showToast] is set, a Toast message reports the result.
         */
        fun saveToMediaStore(
            context: Context,
            showToast: Boolean,
            displayName: String,
            relativeLocation: String
        ): Uri? {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
                put(MediaStore.MediaColumns.MIME_TYPE, "audio/${getExtension(displayName)}")
                // DATE_ADDED is in seconds, while DATE_TAKEN below is in milliseconds.
                put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)

                try {
                    put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis())
                } catch (e: Exception) {
                    // ignore
                }

                // RELATIVE_PATH exists only from Android 10 (API 29), so on older versions
                // relativeLocation is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation)
                }
            }

            val resolver = context.contentResolver
            var outputStream: OutputStream? = null
            var uri: Uri? = null

            // Any exception after a successful insert reaches the catch, which deletes the record
            // just created.
            try {
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues)

                if (uri == null) {
                    logd("Failed to create new MediaStore record.")
                    return null
                }
                val outputFile = File(DocumentUtils.getPath(context, uri))

                outputStream = resolver.openOutputStream(uri)
                // On this path the inserted record stays in MediaStore, because only exceptions
                // reach the delete in the catch.
                if (outputStream == null) {
                    logd("Failed to get output stream.")
                    return null
                }

                if (showToast) {
                    showToast(context, R.string.adm_utils_saved_to_gallery)
                }
            } catch (e: Exception) {
                if (uri != null) {
                    // Remove the record created above
                    resolver.delete(uri, null, null)
                }

                e.printStackTrace()

                if (showToast) {
                    showToast(context, R.string.adm_utils_saved_to_gallery_error)
                }
                return null
            } finally {
                // Runs on every path, including the early returns inside the try.
                outputStream?.close()
            }

            return uri
        }

        /** Shows a toast from any thread. */
        fun showToast(context: Context, messageId: Int) {
            // Toast needs a Looper thread, so posting to the main looper lets background callers
            // show one.
            val handler = Handler(Looper.getMainLooper())
            handler.post(ToastRunnable(context, messageId))
        }
    }
}
