package app.ui.recent

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.dao.RecentDao
import app.database.entity.RecentStation

class RecentViewModel(
    val database: RecentDao, application: Application) : AndroidViewModel(application) {

    /**
     * Newest first, per the DAO query; Room updates it whenever recent_radio_station_table changes.
     */
    val recentStations : LiveData<List<RecentStation>> = database.getAllLive()

}
