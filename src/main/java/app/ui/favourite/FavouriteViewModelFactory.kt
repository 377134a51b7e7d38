/*
 * Builds FavouriteViewModel with the given DAO and Application, which the default factory cannot
 * supply as constructor arguments.
 */
package app.ui.favourite

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.dao.FavouriteDao

class FavouriteViewModelFactory(
    private val dataSource: FavouriteDao,
    private val application: Application
) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for a supertype such as ViewModel also passes this check, and any other class
        // throws.
        if (modelClass.isAssignableFrom(FavouriteViewModel::class.java)) {
            return FavouriteViewModel(dataSource, application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
