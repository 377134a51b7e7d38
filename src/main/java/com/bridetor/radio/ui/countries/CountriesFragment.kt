/*
 * Shows a searchable list of countries and opens the station list for a tapped one. onViewCreated
 * puts a CountryAdapter into the RecyclerView, requests the countries once from RadioApi and keeps
 * the full result in countries. Every later edit of the search box re-filters that kept list into
 * the adapter. Because filtering always starts from the full list, widening a query brings back
 * matches that an earlier, narrower query hid.
 */
package com.bridetor.radio.ui.countries

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.radio.adapter.CountryAdapter
import app.radio.api.RadioApi
import app.common.PermissionUtils
import com.bridetor.radio.R
import com.bridetor.radio.activity.StationListActivity
import com.bridetor.radio.remote.model.Country

class CountriesFragment : Fragment() {

    private lateinit var adapter: CountryAdapter
    /**
     * Holds the full, unfiltered result of the fetch. It stays empty until the callback runs, so
     * typing before then shows no countries.
     */
    private var countries: List<Country> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.adm_radio_fragment_countries, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let {
            val handler = CountryClickHandler(it, this)
            adapter = CountryAdapter(it, handler)
            requireView().findViewById<RecyclerView>(R.id.rvCountryList).apply {
                adapter = this@CountriesFragment.adapter
            }

            RadioApi.fetchCountries(it) { fetchedCountries ->
                countries = fetchedCountries
                // The list is stored before this check, but the view and adapter are touched only
                // while the fragment is still valid. The filter uses whatever is already typed, so
                // a query entered during loading applies to the result.
                if (PermissionUtils.isFragmentInvalid(this)) return@fetchCountries
                adapter.setItems(countries.filterCountries(requireView().findViewById<EditText>(R.id.etSearchBox).text.toString()))
            }
        }

        requireView().findViewById<EditText>(R.id.etSearchBox).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { countries.filterCountries(it).let { filtered -> adapter.setItems(filtered) } }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class CountryClickHandler(private val activity: FragmentActivity, private val fragment: CountriesFragment) :
        (Country) -> Unit {
        override fun invoke(country: Country) {
            // Launched from the fragment, with the browse mode passed as the enum constant's name
            // string and the tapped country as a separate extra.
            fragment.startActivity(Intent(activity, StationListActivity::class.java).apply {
                putExtra("browse_type", StationListActivity.BrowseType.COUNTRY.name)
                putExtra("country", country)
            })
        }
    }


    /**
     * Matching is a case-insensitive substring test, so the query "ger" keeps both "Germany" and
     * "Niger", and an empty query keeps every country.
     */
    private fun List<Country>.filterCountries(name: CharSequence): List<Country> =
        ArrayList(this.filter { it.countryName.contains(name, ignoreCase = true) })

    companion object {
        fun createInstance() = CountriesFragment()
    }
}
