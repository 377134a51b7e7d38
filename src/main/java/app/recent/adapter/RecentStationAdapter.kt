/*
 * Shows recently played stations as rows of the adm_radio_row_recent_radio_station_list layout.
 * Each ViewHolder sets the station name, loads its favIcon with Glide into the icon view and
 * forwards row clicks to the listener given to the adapter; ViewHolder is inner so it can reach
 * that listener.
 */
package app.recent.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.list.BaseViewHolder
import app.list.DefaultListAdapter
import app.database.entity.RecentStation
import com.bridetor.radio.R
import com.bumptech.glide.Glide

class RecentStationAdapter(
    activity: Activity,
    val listener: (RecentStation) -> Unit
) :
    DefaultListAdapter<RecentStation, RecentStationAdapter.ViewHolder>(activity, R.layout.adm_radio_row_recent_radio_station_list) {
    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<RecentStation>(itemView) {
        override fun bind(activity: Activity, item: RecentStation?, position: Int) {
            // For a null item nothing is bound, so the row keeps whatever text, image and click
            // handler it had before.
            if (item != null) {
                itemView.findViewById<TextView>(R.id.tvStationName).text = item.name
                Glide.with(itemView).load(item.favIcon).into(itemView.findViewById<ImageView>(R.id.ivStationIcon))
                itemView.setOnClickListener {
                    listener(item)
                }
            }
        }
    }
}
