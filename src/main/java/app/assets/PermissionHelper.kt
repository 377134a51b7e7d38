/*
 * Checks and requests the storage and audio runtime permissions for an Activity or a Fragment.
 * Each request method returns true only when everything it needs is already granted. Otherwise it
 * sends a request with code 0 and returns false, so the caller must wait for the permission result
 * callback before carrying on.
 */
package app.assets

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionHelper {

    companion object PermissionChecker {

        fun requestStoragePermission(act: Activity): Boolean {
            // Only storage is checked here, and the result reaches the Activity's permission
            // callback with request code 0.
            if (!hasStoragePermission(act)) {
                ActivityCompat.requestPermissions(
                    act,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
                )
                return false
            }
            return true
        }

        fun requestAudioPermissions(fr: Fragment): Boolean {
            // With a null context both flags fall back to false, so the method asks for both
            // permissions.
            val hasAudioPermission = fr.context?.run {
                return@run ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
            } ?: false
            val hasStoragePermission = fr.context?.run {
                return@run ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
            } ?: false

            // Asks only for what is still missing, in one request. For example, with audio granted
            // but storage denied, only WRITE_EXTERNAL_STORAGE is requested.
            if (!hasAudioPermission && !hasStoragePermission) {
                fr.requestPermissions(
                    arrayOf(
                        Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    0
                )
                return false
            } else if (!hasAudioPermission) {
                fr.requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 0)
                return false
            } else if (!hasStoragePermission) {
                fr.requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
                )
                return false
            }
            return true
        }

        fun hasStoragePermission(act: Activity): Boolean {
            return ContextCompat.checkSelfPermission(
                act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
