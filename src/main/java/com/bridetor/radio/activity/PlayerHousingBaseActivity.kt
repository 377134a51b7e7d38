/*
 * Shows a mini player bar for a radio station and forwards play and pause taps to a bound
 * PlayService. onStart binds the service, registers with EventBus and wires the play and favourite
 * buttons, and onStop unbinds and unregisters. Play, buffer and favourite events arrive on the
 * main thread and update the bar, the playing flag and the current station. Each station shown
 * starts a favourites-table lookup on the disk thread, and its result is applied back on the main
 * thread. A favourite tap inserts or deletes a row on the disk thread and posts a RadioFavorEvent,
 * which updates the heart icon and reaches subclasses through onFavoriteChanged.
 */
package com.bridetor.radio.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import app.lib.radio.RadioApplication
import app.database.entity.FavouriteStation
import app.radio.event.RadioBufferEvent
import app.radio.event.RadioFavorEvent
import app.radio.event.RadioPlayEvent

import com.bridetor.radio.R
import com.bridetor.radio.remote.model.RadioStation
import com.bridetor.radio.room.RadioDatabase
import com.bridetor.radio.service.PlayService

import com.bumptech.glide.Glide

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class PlayerHousingBaseActivity : AppCompatActivity() {
    /**
     * This is set only in onServiceConnected. Tapping play before the binding completes does
     * nothing.
     */
    private var playService: PlayService? = null
    /**
     * Last station received from a play or buffer event; while it is null, a favourite tap does
     * nothing.
     */
    private var station: RadioStation? = null
    /**
     * Whether the current station has a favourites row, set by the lookup in showStation and by
     * matching RadioFavorEvents; it decides whether a tap adds or removes.
     */
    private var favorite = false
    /**
     * Taken from the last RadioPlayEvent; it decides whether a tap pauses or resumes.
     */
    private var playing = false

    /**
     * Called on the main thread for every RadioFavorEvent, including events for stations other
     * than the one shown.
     */
    abstract fun onFavoriteChanged(event: RadioFavorEvent)

    inner class PlayerServiceConnection : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val radioBinder = service as PlayService.LocalBinder
            playService = radioBinder.getService()
        }

        override fun onServiceDisconnected(className: ComponentName) {}
    }

    private val serviceConnection = PlayerServiceConnection()

    /**
     * Bind player controls for service interactions
     */
    private fun bindControls() {
        // The click changes neither the icon nor the playing flag; both change only when a later
        // RadioPlayEvent arrives.
        findViewById<ImageView>(R.id.maPlayImage).setOnClickListener {
            if (playing) {
                playService?.pausePlayback()
            } else
                playService?.resumePlayback()
        }
        findViewById<ImageView>(R.id.ivFavorIcon).setOnClickListener(FavoriteClickListener(this))
    }

    /**
     * Holds the activity so the nested tasks can read its private station and favorite fields and
     * use it as the database context.
     */
    private class FavoriteClickListener(private val activity: PlayerHousingBaseActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // When favorite is true the row is deleted; otherwise a new row is built from the
            // station, stamped with the current time.
            activity.station?.let { station ->
                if (activity.favorite)
                    RadioApplication.getInstance()!!.executors.diskIO().execute(RemoveFavoriteTask(station, this))
                else {
                    val favouriteStation = FavouriteStation(station.uniqueId,
                            System.currentTimeMillis(), station.name, station.urlResolved,
                            station.favicon, station.tags, station.countryCode, station.language)
                    RadioApplication.getInstance()!!.executors.diskIO()
                            .execute(AddFavoriteTask(favouriteStation, station, this))
                }
            }
        }

        /**
         * Runs on the disk executor, and the event is posted only after insert returns, so
         * subscribers run after the row is written.
         */
        class AddFavoriteTask(private val favouriteStation: FavouriteStation,
                              private val station: RadioStation, private val listener: FavoriteClickListener) : Runnable {
            override fun run() {
                RadioDatabase.getDatabase(listener.activity).getStationDao().insert(favouriteStation)
                EventBus.getDefault().post(RadioFavorEvent(station, true))
            }
        }

        /**
         * Same pattern as AddFavoriteTask, but it deletes by uniqueId and posts false.
         */
        class RemoveFavoriteTask(private val station: RadioStation,
                                 private val listener: FavoriteClickListener) : Runnable {
            override fun run() {
                RadioDatabase.getDatabase(listener.activity).getStationDao().deleteById(station.uniqueId)
                EventBus.getDefault().post(RadioFavorEvent(station, false))
            }
        }
    }

    /**
     * Only an event for the station shown changes the flag and the icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RadioFavorEvent) {
        station?.let {
            if (it.uniqueId == event.radioStation.uniqueId) {
                favorite = event.isFavorite
                findViewById<ImageView>(R.id.ivFavorIcon).setImageResource(if (favorite) R.drawable.adm_radio_heart_full else
                    R.drawable.adm_radio_white_heart)
            }
        }
        onFavoriteChanged(event)
    }

    /**
     * Queries the database off the main thread, then sets favorite and the icon through the
     * main-thread executor, because views are touched only there.
     */
    private fun showStation(station: RadioStation) {
        this.station = station
        RadioApplication.getInstance()!!.executors
                .diskIO().execute {
                    val favouriteStation = RadioDatabase.getDatabase(this).getStationDao()
                            .get(station.uniqueId)
                    RadioApplication.getInstance()!!.executors
                            .mainThread().execute {
                                favorite = favouriteStation != null
                                findViewById<ImageView>(R.id.ivFavorIcon).setImageResource(if (favouriteStation != null)
                                    R.drawable.adm_radio_heart_full else R.drawable.adm_radio_white_heart)
                            }
                }
    }

    /**
     * Sticky, so the most recent play event is delivered as soon as onStart registers, and the bar
     * is restored when the activity comes back.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RadioPlayEvent) {
        findViewById<TextView>(R.id.maTitle).text = event.radioStation.name
        // For example, country DE and tags rock give "DE - rock".
        findViewById<TextView>(R.id.maInfo).text = event.radioStation.country + " - " +
                event.radioStation.tags
        Glide.with(this).load(event.radioStation.favicon)
                .placeholder(R.drawable.adm_radio_pop_up).into(findViewById<ImageView>(R.id.ivStationIcon))
        findViewById<ImageView>(R.id.maPlayImage).setImageResource(if (event.isPlaying) R.drawable.adm_radio_pause_button
        else R.drawable.adm_radio_play_button)
        findViewById<ConstraintLayout>(R.id.playerLayout).visibility = View.VISIBLE
        playing = event.isPlaying
        showStation(event.radioStation)
    }

    override fun onStart() {
        super.onStart()
        val intent = Intent(this, PlayService::class.java)
        // BIND_AUTO_CREATE creates the service if needed, and playService stays null until
        // onServiceConnected runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        EventBus.getDefault().register(this)
        // Runs at every start, so the click listeners are set again each time.
        bindControls()
    }

    override fun onStop() {
        super.onStop()
        unbindService(serviceConnection)
        EventBus.getDefault().unregister(this)
    }

    /**
     * While buffering, a spinner replaces the play button; the bar becomes visible in either
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RadioBufferEvent) {
        findViewById<ConstraintLayout>(R.id.playerLayout).visibility = View.VISIBLE
        if (event.isBuffering) {
            findViewById<ImageView>(R.id.maPlayImage).visibility = View.GONE
            findViewById<ProgressBar>(R.id.pbLoading).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.maPlayImage).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pbLoading).visibility = View.GONE
        }
        showStation(event.radioStation)
    }
}
