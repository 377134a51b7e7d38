/*
 * Shows each favourite station's name and icon in the recent-station row layout and passes a
 * tapped station to the listener given at construction; Glide fetches the icons into each row's
 * image view.
 */
package app.core.radio.adapter

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.database.entity.FavouriteStation
import app.list.BaseViewHolder
import app.list.DefaultListAdapter
import com.bridetor.radio.R
import com.bumptech.glide.Glide

/**
 * The favourite stations, in the same row as the station lists.
 */
class FavouriteStationAdapter(
    activity: FragmentActivity,
    val listener: (FavouriteStation) -> Unit
) :
    DefaultListAdapter<FavouriteStation, FavouriteStationAdapter.ViewHolder>(activity, R.layout.adm_radio_row_recent_radio_station_list) {
    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<FavouriteStation>(itemView) {
        override fun bind(activity: Activity, item: FavouriteStation?, position: Int) {
            // A null item binds nothing, so the row keeps its earlier name, icon and click
            // handler.
            if (item != null) {
                itemView.findViewById<TextView>(R.id.tvStationName).text = item.name
                // Glide loads favIcon into the row's image and shows the station placeholder
                // drawable while the load runs.
                Glide.with(itemView).load(item.favIcon).placeholder(R.drawable.adm_radio_ic_radio_station)
                    .into(itemView.findViewById<ImageView>(R.id.ivStationIcon))
                itemView.setOnClickListener {
                    listener(item)
                }
            }
        }
    }
}
