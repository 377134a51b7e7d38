/*
 * Lists the stored favourite stations and starts playback of a tapped one. onAttach keeps the host
 * as a RadioActivity, and onViewCreated creates the adapter and wires the browse button.
 * onActivityCreated runs after both, builds the FavouriteViewModel over the database DAO and
 * observes its favourites. Each emitted list goes to the adapter, and an empty list also reveals a
 * message layout whose button switches the host to its first tab.
 */
package com.bridetor.radio.ui.favorite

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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.core.radio.adapter.FavouriteStationAdapter
import app.database.entity.FavouriteStation
import app.ui.favourite.FavouriteViewModel
import app.ui.favourite.FavouriteViewModelFactory
import com.bridetor.radio.R
import com.bridetor.radio.activity.RadioActivity
import com.bridetor.radio.remote.model.RadioStation
import com.bridetor.radio.room.RadioDatabase
import com.bridetor.radio.service.PlayService

class FavoriteStationsFragment : Fragment() {

    private lateinit var adapter: FavouriteStationAdapter
    private lateinit var viewModel: FavouriteViewModel
    private lateinit var radioActivity: RadioActivity

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val application = requireNotNull(activity).application
        val dao = RadioDatabase.getDatabase(application).getStationDao()
        val viewModelFactory = FavouriteViewModelFactory(dao, application)
        // The view model is scoped to this fragment, so it survives view recreation. The observer
        // below is bound to viewLifecycleOwner, so it stops when the view is destroyed.
        viewModel = ViewModelProvider(this, viewModelFactory)[FavouriteViewModel::class.java]
        viewModel.favourites.observe(viewLifecycleOwner) { favourites ->
            if (favourites.isEmpty()) {
                requireView().findViewById<TextView>(R.id.tvEmptyMessage).setText(R.string.adm_radio_empty_favorite_message)
                requireView().findViewById<ConstraintLayout>(R.id.emptyListLayout).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.emptyListLayout).visibility = View.GONE
            }
            // This runs in both branches, so the adapter also receives the list when it is empty.
            adapter.setItems(favourites)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be a RadioActivity; any other host throws
        // ClassCastException here. The browse button and StationClickHandler both rely on this
        // field.
        radioActivity = context as RadioActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.adm_radio_fragment_favorite_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val stationClickHandler = StationClickHandler(it, this)
            adapter = FavouriteStationAdapter(it, stationClickHandler)
            requireView().findViewById<RecyclerView>(R.id.rvStationList).apply {
                adapter = this@FavoriteStationsFragment.adapter
            }
        }
        requireView().findViewById<Button>(R.id.btnStartBrowsing).setOnClickListener {
            radioActivity.selectFirstTab()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class StationClickHandler(private val activity: FragmentActivity, private val fragment: FavoriteStationsFragment) :
        (FavouriteStation) -> Unit {
        override fun invoke(favouriteStation: FavouriteStation) {
            // Converts the favourite into a RadioStation and hands it to PlayService under
            // "radio_station". Fields the favourite does not store are filled with empty strings
            // and 0.
            activity.startService(Intent(activity, PlayService::class.java).apply {
                putExtra(
                    "radio_station", RadioStation(
                        favouriteStation.uniqueId,
                        favouriteStation.name,
                        "",
                        favouriteStation.urlResolved,
                        "",
                        favouriteStation.favIcon,
                        favouriteStation.tags,
                        "",
                        favouriteStation.countryCode,
                        "",
                        favouriteStation.language,
                        0,
                        ""
                    )
                )
            })
            // Records the tap through the host activity after the service request has been sent.
            fragment.radioActivity.trackMenuClick("radio_station_click")
        }
    }

    companion object {
        fun createInstance() = FavoriteStationsFragment()
    }
}
