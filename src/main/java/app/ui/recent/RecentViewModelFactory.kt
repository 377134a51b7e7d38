/*
 * Lets ViewModelProvider create RecentViewModel with a RecentDao and Application, which it cannot
 * pass on its own.
 */
package app.ui.recent

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.dao.RecentDao

class RecentViewModelFactory(
    private val dataSource: RecentDao,
    private val application: Application
) : ViewModelProvider.Factory {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A requested class that is RecentViewModel or a supertype passes, and anything else
        // throws.
        if (modelClass.isAssignableFrom(RecentViewModel::class.java)) {
            return RecentViewModel(dataSource, application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
