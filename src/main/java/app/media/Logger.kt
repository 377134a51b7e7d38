/*
 * Debug logging tagged with the receiver's runtime simple class name.
 */
package app.media

import android.util.Log

fun Any.logd(message: String) {
    Log.d(this::class.java.simpleName, message)
}
