/*
 * Lists country names, one per row of the browse layout, and passes the country of a tapped row to
 * the listener given at construction.
 */
package app.core.radio.adapter

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.list.BaseViewHolder
import app.list.DefaultListAdapter
import com.bridetor.radio.R
import com.bridetor.radio.remote.model.Country

/**
 * The radio directory's countries, one name per row.
 */
class CountryAdapter(
    activity: FragmentActivity,
    val listener: (Country) -> Unit
) :
    DefaultListAdapter<Country, CountryAdapter.ViewHolder>(activity, R.layout.adm_radio_row_browse_list) {
    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<Country>(itemView) {
        override fun bind(activity: Activity, item: Country?, position: Int) {
            // A null item skips binding, so the row keeps whatever text and click listener it
            // already had.
            if (item != null) {
                itemView.findViewById<TextView>(R.id.tvName).text = item.countryName
                // The listener is set on every bind, so a click reports the country this row shows
                // now.
                itemView.setOnClickListener {
                    listener(item)
                }
            }
        }
    }
}
