/*
 * Shows a searchable list of languages and opens StationListActivity for the one tapped, with the
 * browse type LANGUAGE and the language as extras. onViewCreated attaches a LanguageAdapter to the
 * RecyclerView, then starts a RadioApi fetch whose result is kept in languages. The fetch callback
 * and every search box edit feed the whole stored list through filter, using the current query,
 * and then call setItems.
 */
package com.bridetor.radio.ui.languages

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

import app.base.radio.adapter.LanguageAdapter
import app.radio.api.RadioApi
import app.common.PermissionUtils
import com.bridetor.radio.R
import com.bridetor.radio.activity.StationListActivity
import com.bridetor.radio.remote.model.Language

class LanguagesFragment : Fragment() {

    private lateinit var adapter: LanguageAdapter
    /**
     * Holds the complete list from the last fetch and is never narrowed by a query. It is empty
     * until the fetch returns, so early queries match nothing.
     */
    private var languages: List<Language> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adm_radio_fragment_languages, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { context ->
            adapter = LanguageAdapter(context) { language ->
                val intent = Intent(context, StationListActivity::class.java).apply {
                    // StationListActivity receives the enum name as a String under "browse_type".
                    putExtra("browse_type", StationListActivity.BrowseType.LANGUAGE.name)
                    putExtra("language", language)
                }
                startActivity(intent)
            }
            requireView().findViewById<RecyclerView>(R.id.rvLanguageList).adapter = adapter

            // Applying the box's current text here keeps a query entered before the fetch
            // finished.
            RadioApi.fetchLanguages(context) { list ->
                languages = list
                // Items reach the adapter only when PermissionUtils.isFragmentInvalid(this) is false,
                // yet languages is already updated for later queries.
                if (!PermissionUtils.isFragmentInvalid(this)) {
                    val et = requireView().findViewById<EditText>(R.id.etSearchBox)
                    adapter.setItems(filter(languages, et.text.toString()))
                }
            }
        }

        requireView().findViewById<EditText>(R.id.etSearchBox).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Every edit filters the full languages list from scratch, so removing letters
                    // brings earlier matches back.
                    adapter.setItems(filter(languages, s))
                }
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    /**
     * Matches any language whose name contains the query, ignoring case. For example, "eng" keeps
     * "English", and an empty query keeps all items.
     */
    private fun filter(list: List<Language>, query: CharSequence): List<Language> {
        return list.filter { it.name.contains(query, ignoreCase = true) }
    }

    companion object {
        fun newInstance() = LanguagesFragment()
    }
}
