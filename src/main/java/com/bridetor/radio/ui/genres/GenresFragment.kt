/*
 * Shows a searchable list of genres and opens the station list for the genre the user taps.
 * onViewCreated puts a GenreAdapter into the RecyclerView, asks RadioApi for the genres and stores
 * the result in genres. Both the fetch callback and the search box's text watcher run filter over
 * that whole stored list and pass the matches to the adapter. Tapping a row starts
 * StationListActivity with the browse type GENRE and the chosen genre as extras.
 */
package com.bridetor.radio.ui.genres

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import app.base.radio.adapter.GenreAdapter
import app.radio.api.RadioApi
import app.common.PermissionUtils
import com.bridetor.radio.R
import com.bridetor.radio.activity.StationListActivity
import com.bridetor.radio.remote.model.Genre

class GenresFragment : Fragment() {

    private lateinit var adapter: GenreAdapter
    /**
     * Holds the full, unfiltered result of the last fetch. It stays empty until RadioApi answers,
     * so typing before then gives the adapter an empty list.
     */
    private var genres: List<Genre> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adm_radio_fragment_genres, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { context ->
            adapter = GenreAdapter(context) { genre ->
                val intent = Intent(context, StationListActivity::class.java).apply {
                    // The browse type is sent as the enum constant's name string, not as the enum
                    // value.
                    putExtra("browse_type", StationListActivity.BrowseType.GENRE.name)
                    putExtra("genre", genre)
                }
                startActivity(intent)
            }
            requireView().findViewById<RecyclerView>(R.id.rvGenreList).adapter = adapter

            // The callback reads the search box's current text, so a query typed while the fetch
            // was pending still filters the fresh list.
            RadioApi.fetchGenres(context) { list ->
                genres = list
                // The list reaches the adapter only while PermissionUtils.isFragmentInvalid(this) is
                // false. genres is stored either way, so later typing still filters it.
                if (!PermissionUtils.isFragmentInvalid(this)) {
                    val et = requireView().findViewById<EditText>(R.id.etSearchBox)
                    adapter.setItems(filter(genres, et.text.toString()))
                }
            }
        }

        requireView().findViewById<EditText>(R.id.etSearchBox).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Each change filters the full genres list, not the previous matches, so
                    // deleting characters widens the results again.
                    adapter.setItems(filter(genres, s))
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    /**
     * Case-insensitive substring match on name. An empty query keeps every item, and the query
     * "roc" keeps both "Rock" and "Hard Rock".
     */
    private fun filter(list: List<Genre>, query: CharSequence): List<Genre> {
        return list.filter { it.name.contains(query, ignoreCase = true) }
    }

    companion object {
        fun newInstance() = GenresFragment()
    }
}
