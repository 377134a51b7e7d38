/*
 * Exposes every favourite station as LiveData taken from the DAO once at construction, which Room
 * keeps current.
 */
package app.ui.favourite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.dao.FavouriteDao
import app.database.entity.FavouriteStation

class FavouriteViewModel(
    val database: FavouriteDao, application: Application) : AndroidViewModel(application) {

    val favourites: LiveData<List<FavouriteStation>> = database.getAllLive()
}
