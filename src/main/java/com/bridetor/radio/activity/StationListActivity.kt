/*
 * Lists the stations for one country, genre or language named by the launching intent, and lets
 * the user filter them by name. The chosen RadioApi fetch hands its list to applyStations. That
 * method marks favorites from the local database on the disk executor, then on the main thread
 * stores the full list in stations and shows the part that matches the current search text. The
 * search listener always filters stations, never the shown list, so widening the query brings rows
 * back. Tapping a row starts PlayService with that station and runs the rating and ad flow;
 * favorite events update the matching visible row.
 */
package com.bridetor.radio.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import lib.core.ads.AdLoader
import app.lib.radio.RadioApplication
import app.lib.radio.adapter.StationAdapter
import app.radio.event.RadioFavorEvent
import app.radio.api.RadioApi
import app.database.entity.FavouriteStation
import app.rating.callback.RateCompletedListener
import app.lib.rating.dialog.RateDialog
import com.bridetor.radio.R
import com.bridetor.radio.remote.model.Country
import com.bridetor.radio.remote.model.Genre
import com.bridetor.radio.remote.model.Language
import com.bridetor.radio.remote.model.RadioStation
import com.bridetor.radio.room.RadioDatabase
import com.bridetor.radio.service.PlayService

class StationListActivity : PlayerHousingBaseActivity() {

    /**
     * Stays null when the application instance or its ad factory is missing, which makes each show
     * call do nothing.
     */
    private var adManager: AdLoader? = null

    private lateinit var adapter: StationAdapter

    /**
     * Full unfiltered result of the last load, written only on the main thread; it is empty until
     * a fetch completes.
     */
    private var stations: List<RadioStation> = emptyList()

    private lateinit var browseType: BrowseType

    override fun onFavoriteChanged(event: RadioFavorEvent) {
        // Searches only the rows currently shown, so a station hidden by the search text gets
        // index -1 and no row is updated.
        val index = adapter.data.indexOfFirst {
            (it as RadioStation).uniqueId == event.radioStation.uniqueId
        }

        if (index >= 0) {
            (adapter.data[index] as RadioStation).favored = event.isFavorite
            adapter.notifyItemChanged(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adm_radio_activity_station_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }

        // Each tap sends the station to PlayService under the extra key radio_station, then runs
        // the same ad flow as menu clicks.
        adapter = StationAdapter(this, {
            val intent = Intent(this, PlayService::class.java)
            intent.putExtra("radio_station", it)
            startService(intent)
            trackMenuClick()
        })

        findViewById<RecyclerView>(R.id.rvStationList).adapter = adapter

        // A missing browse_type extra falls back to COUNTRY; a name outside the enum makes valueOf
        // throw.
        browseType = BrowseType.valueOf(
            intent.getStringExtra("browse_type")
                ?: BrowseType.COUNTRY.name
        )

        // If the extra that matches the browse type is absent, no fetch starts and the list stays
        // empty.
        when (browseType) {
            BrowseType.COUNTRY -> {
                intent.getParcelableExtra<Country>("country")?.let {
                    loadCountryStations(it)
                }
            }
            BrowseType.GENRE -> {
                intent.getParcelableExtra<Genre>("genre")?.let {
                    loadGenreStations(it)
                }
            }
            BrowseType.LANGUAGE -> {
                intent.getParcelableExtra<Language>("language")?.let {
                    loadLanguageStations(it)
                }
            }
        }

        val editTextSearch: EditText = findViewById(R.id.etSearchBox)
        editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
                // no-op
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                if (s == null) return
                val filteredList = ArrayList<RadioStation>()
                stations.forEach {
                    // Case-insensitive substring match on the name; for example, typing jazz keeps
                    // a station named Smooth JAZZ FM.
                    if (it.name.contains(s, true)) {
                        filteredList.add(it)
                    }
                }
                adapter.data = filteredList
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        })

        loadAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    fun loadAds() {
        adManager = RadioApplication
            .instance
            ?.adFactory
            ?.createAdManagerBuilder(this)
            ?.build()
        RadioApplication
            .instance
            ?.bannerLoader
            ?.loadTop(
                this,
                findViewById<LinearLayout>(R.id.topBanner1)
            )
        RadioApplication
            .instance
            ?.bannerLoader
            ?.loadBottom(
                this,
                findViewById<LinearLayout>(R.id.bottomBanner)
            )
    }

    fun trackMenuClick() {
        // When rate settings exist, the ad waits for the rating dialog to complete, whatever the
        // user chose; otherwise it shows immediately.
        if (RadioApplication
                .instance
                ?.rateSettings != null
        ) {
            RateDialog(this, object : RateCompletedListener {
                override fun onRateCompleted(
                    rated: Boolean,
                    later: Boolean,
                    line: Int
                ) {
                    adManager?.show(
                        RadioApplication
                            .instance
                            ?.adListener
                    )
                }
            }).show("menu_click", 8)
        } else {
            adManager?.show(
                RadioApplication
                    .instance
                    ?.adListener
            )
        }
    }

    fun loadCountryStations(country: Country) {
        findViewById<TextView>(R.id.toolbarTitle).text = country.countryName
        // The toolbar title is set before the fetch, so it is already shown while stations load.
        RadioApi.fetchStationsByCountryCode(country.code) {
            applyStations(it)
        }
    }

    fun loadGenreStations(genre: Genre) {
        findViewById<TextView>(R.id.toolbarTitle).text = genre.name
        RadioApi.fetchStationsByGenre(genre) {
            applyStations(it)
        }
    }

    fun loadLanguageStations(
        language: Language
    ) {
        findViewById<TextView>(R.id.toolbarTitle).text = language.name
        RadioApi.fetchStationsByLanguage(language) {
            applyStations(it)
        }
    }

    fun applyStations(
        loaded: List<RadioStation>
    ) {
        // Favorites are read on the disk executor, which keeps database work off the main thread;
        // the application instance must exist here.
        RadioApplication
            .instance!!
            .executors
            .diskIO()
            .execute {
                val favorites: List<FavouriteStation> =
                    RadioDatabase
                        .getDatabase(this)
                        .getStationDao()
                        .getAll()
                // A station counts as favored when any stored favourite shares its uniqueId, so
                // the check scans the favorites once per station.
                loaded.forEach { station ->
                    station.favored = favorites.any {
                        it.uniqueId == station.uniqueId
                    }
                }
                RadioApplication
                    .instance!!
                    .executors
                    .mainThread()
                    .execute {
                        // Assigned on the main thread, where the search listener reads it, and
                        // shown through the search text typed while it loaded.
                        stations = loaded
                        // Uses the same case-insensitive name match as the search listener, so the
                        // list looks as if the listener had just run on the new data.
                        adapter.data = stations.filter {
                            it.name.contains(findViewById<EditText>(R.id.etSearchBox).text, true)
                        }
                    }
            }
    }

    /**
     * Names match the string values of the browse_type extra, which onCreate reads through
     * valueOf.
     */
    enum class BrowseType {
        COUNTRY, GENRE, LANGUAGE
    }
}
