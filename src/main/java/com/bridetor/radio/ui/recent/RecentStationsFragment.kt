/*
 * Shows the stations recorded in the history database as a list and starts playback when one is
 * tapped. The view is inflated, and the list adapter and browse button are wired up, in
 * onViewCreated. onActivityCreated then builds RecentViewModel from the database's history DAO and
 * observes its recentStations, feeding each emitted list into the adapter and toggling an
 * empty-state layout. Taps go through StationClickHandler, which sends the station to PlayService
 * and reports the click to the hosting RadioActivity, so the fragment must be attached to a
 * RadioActivity.
 */
package com.bridetor.radio.ui.recent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.recent.adapter.RecentStationAdapter
import app.database.entity.RecentStation
import app.ui.recent.RecentViewModel
import app.ui.recent.RecentViewModelFactory
import com.bridetor.radio.R
import com.bridetor.radio.activity.RadioActivity
import com.bridetor.radio.remote.model.RadioStation
import com.bridetor.radio.room.RadioDatabase
import com.bridetor.radio.service.PlayService

class RecentStationsFragment : Fragment() {

    /**
     * Builds a fresh instance with no arguments; nothing is passed in through a Bundle.
     */
    companion object Factory {
        fun create(): RecentStationsFragment {
            return RecentStationsFragment()
        }
    }

    lateinit var viewModel: RecentViewModel
    lateinit var adapter: RecentStationAdapter
    /**
     * Set in onAttach; used by the browse button and by StationClickHandler for tab switching and
     * click tracking.
     */
    lateinit var radioActivity: RadioActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity is not a RadioActivity.
        radioActivity = context as RadioActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adm_radio_fragment_recent_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val clickHandler = StationClickHandler(it, this)
            // The adapter is only created when the fragment has an activity; the observer set up
            // in onActivityCreated, which runs after this, relies on it being initialised.
            adapter = RecentStationAdapter(it) { station -> clickHandler(station) }

            requireView().findViewById<RecyclerView>(R.id.rvStationList).let {
                it.adapter = adapter
            }
        }

        view.findViewById<Button>(R.id.btnStartBrowsing).let {
            it.setOnClickListener {
                radioActivity.selectFirstTab()
            }
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val currentActivity = requireNotNull(activity)
        val application = currentActivity.application
        val historyDao = RadioDatabase.getDatabase(application).getHistoryDao()

        val viewModelFactory = RecentViewModelFactory(historyDao, application)

        val viewModel = ViewModelProvider(this, viewModelFactory).get(RecentViewModel::class.java)

        this.viewModel = viewModel
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // requireView calls inside never run without a view.
        viewModel.recentStations.observe(viewLifecycleOwner, Observer { recentStations ->

            if (recentStations.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvEmptyMessage).setText(R.string.adm_radio_empty_recent_message)
                requireView().findViewById<ConstraintLayout>(R.id.emptyListLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.emptyListLayout).visibility = View.GONE
            }

            // Runs for empty lists too, so the adapter always receives the latest list.
            adapter.setItems(recentStations)
        })
    }

    // Starts playback of the clicked station and reports the click to the activity.
    private class StationClickHandler(private val activity: FragmentActivity, private val fragment: RecentStationsFragment) : (RecentStation) -> Unit {
        override fun invoke(recentStation: RecentStation) {
            val intent = Intent(activity, PlayService::class.java).apply {
                // RecentStation carries only some of RadioStation's constructor values; the other
                // positions get empty strings and 0.
                putExtra("radio_station", RadioStation(
                        recentStation.uniqueId,
                        recentStation.name,
                        "",
                        recentStation.urlResolved,
                        "",
                        recentStation.favIcon,
                        recentStation.tags,
                        "",
                        recentStation.countryCode,
                        "",
                        recentStation.language,
                        0,
                        ""
                ))
            }
            activity.startService(intent)
            fragment.radioActivity.trackMenuClick("radio_station_click")
        }
    }
}
