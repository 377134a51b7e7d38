/*
 * Keeps one boolean flag in a private SharedPreferences file; init must run before isBassDrum or
 * setBassDrum, or the lateinit prefs access throws.
 */
package app.assets

import android.content.Context
import android.content.SharedPreferences

object AppPrefs {

    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        prefs = context.getSharedPreferences(
            "com.bridetor.djapp.prefs",
            Context.MODE_PRIVATE
        )
    }

    fun isBassDrum(): Boolean {
        // Returns false until setBassDrum has stored a value.
        return prefs.getBoolean("BASSDRUM", false)
    }

    fun setBassDrum(bassDrum: Boolean) {
        prefs.edit()
            .putBoolean("BASSDRUM", bassDrum)
            .apply()
    }
}
