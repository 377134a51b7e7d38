/*
 * Lists radio stations with name, a Glide-loaded icon and a heart on the favourites, and reports
 * taps to the listener; the data property lets callers assign an untyped list, which is filtered
 * down to stations.
 */
package app.lib.radio.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseViewHolder
import app.list.DefaultListAdapter
import com.bridetor.radio.R
import com.bridetor.radio.remote.model.RadioStation
import com.bumptech.glide.Glide

/**
 * The stations of a station list, with their icon and a heart on the favourites.
 */
class StationAdapter(
    activity: Activity,
    val listener: (RadioStation) -> Unit
) :
    DefaultListAdapter<RadioStation, StationAdapter.ViewHolder>(activity, R.layout.adm_radio_row_station_list) {

    /**
     * The stations shown; setting it shows the new list.
     */
    var data: List<*>
        get() = items
        set(value) = setItems(value.filterIsInstance<RadioStation>())

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<RadioStation>(itemView) {
        override fun bind(activity: Activity, item: RadioStation?, position: Int) {
            // A null item is skipped, so the row keeps its earlier contents and click handler.
            if (item != null) {
                itemView.findViewById<TextView>(R.id.tvStationName).text = item.name
                Glide.with(itemView).load(item.favicon).placeholder(R.drawable.adm_radio_ic_radio_station)
                    .into(itemView.findViewById<ImageView>(R.id.ivStationIcon))
                // INVISIBLE, not GONE, keeps the heart's space in the layout when the station is
                // not favoured.
                itemView.findViewById<ImageView>(R.id.ivRowFavorIcon).visibility =
                    if (item.favored) View.VISIBLE else View.INVISIBLE
                // The listener is set on every bind, so a click reports the station this row shows
                // now.
                itemView.setOnClickListener {
                    listener(item)
                }
            }
        }
    }
}
