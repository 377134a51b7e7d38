/*
 * Lists languages as rows of the shared browse layout, each row showing the language's name. Taps
 * go to the listener passed in. The layout id goes to DefaultListAdapter. createViewHolder wraps
 * each row view in a ViewHolder, whose bind fills tvName and attaches the click handler for that
 * row's language.
 */
package app.base.radio.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.list.BaseViewHolder
import app.list.DefaultListAdapter
import com.bridetor.radio.R
import com.bridetor.radio.remote.model.Language

/**
 * The radio directory's languages, one name per row.
 */
class LanguageAdapter(
    activity: FragmentActivity,
    val listener: (Language) -> Unit
) :
    DefaultListAdapter<Language, LanguageAdapter.ViewHolder>(activity, R.layout.adm_radio_row_browse_list) {
    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<Language>(itemView) {
        override fun bind(activity: Activity, item: Language?, position: Int) {
            // A null item leaves the row untouched.
            if (item != null) {
                itemView.findViewById<TextView>(R.id.tvName).text = item.name
                // The handler is set again on every bind, so a recycled row reports the language
                // it now shows.
                itemView.setOnClickListener {
                    listener(item)
                }
            }
        }
    }
}
