/*
 * Plays a radio station stream through ExoPlayer and keeps a media notification that holds the
 * service in the foreground. A station arrives through onStartCommand's "radio_station" extra or
 * through a bound client calling loadStationArtwork. Glide then loads the station's favicon, and
 * either its success or its failure leads to showNotification, then startPlayer, which prepares
 * the stream and records it in history, then resumePlayback. One player is created lazily and
 * reused across stations, while each station gets a fresh notification manager. The player
 * listener publishes play and buffering events over EventBus, naming whatever station is in
 * currentStation.
 */
package com.bridetor.radio.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import app.lib.radio.RadioApplication
import app.database.entity.RecentStation
import app.radio.event.RadioBufferEvent
import app.radio.event.RadioPlayEvent
import com.bridetor.radio.R
import com.bridetor.radio.activity.RadioActivity
import com.bridetor.radio.remote.model.RadioStation
import com.bridetor.radio.room.RadioDatabase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import org.greenrobot.eventbus.EventBus

class PlayService : Service() {
    /**
     * Created by the first startPlayer call, reused for every later station, and released and
     * cleared in onDestroy.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * The manager currently attached to the player; startPlayer detaches the old one before
     * storing a new one.
     */
    private var notificationManager: PlayerNotificationManager? = null
    /**
     * The same id is used when creating the channel and when building each
     * PlayerNotificationManager, so notifications land on this channel.
     */
    private val channelId = "radio_2_notif_channel_id"
    private val notificationId = 1
    private val binder = LocalBinder()

    /**
     * Setting the channel's sound to null makes its notifications silent; onCreate calls this only
     * on API 26 and above.
     */
    private fun createNotificationChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationChannel(channelId, "Radio Service", NotificationManager.IMPORTANCE_DEFAULT)
        channel.setSound(null, null)
        manager.createNotificationChannel(channel)
    }

    /**
     * Uses the system display density rather than the service's resources; for example, density
     * 2.0 turns 64 dp into 128 px.
     */
    private fun dpToPixels(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * The row is stamped with the current time, and the insert runs on the application's disk
     * executor so the database is not touched on the calling thread. The !! throws if the
     * application instance is unavailable.
     */
    private fun saveToHistory(station: RadioStation) {
        val recentStation = RecentStation(
            uniqueId = station.uniqueId,
            lastTimeStamp = System.currentTimeMillis(),
            name = station.name,
            urlResolved = station.urlResolved,
            favIcon = station.favicon,
            tags = station.tags,
            countryCode = station.countryCode,
            language = station.language
        )

        val application = RadioApplication.getInstance()!!
        application.executors.diskIO().execute(PlaybackSaveRunnable(recentStation, this))
    }

    /**
     * Set before the artwork loads and read by the player listener, so events name the most
     * recently requested station even while the player may still be on the previous stream.
     */
    private var currentStation: RadioStation? = null

    /**
     * Playback for the station starts only after Glide reports a bitmap or a failure, since both
     * callbacks go through showNotification.
     */
    fun loadStationArtwork(station: RadioStation) {

        currentStation = station

        Glide.with(this)
            .asBitmap()
            .load(station.favicon)
            .placeholder(R.drawable.adm_radio_ic_radio_station)
            .error(R.drawable.adm_radio_ic_radio_station)


            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    showNotification(station, resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }


                // errorDrawable is the error resource set above, which the !! relies on; it is
                // rasterized to a 64 dp square, for example 128 × 128 px at density 2.0.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    val bitmap =
                        errorDrawable!!.toBitmap(dpToPixels(64), dpToPixels(64))
                    showNotification(station, bitmap)
                }

            })
    }

    /**
     * The adapter captures this station and bitmap, so the notification's title, text and icon
     * stay fixed for that station. Because the icon is returned synchronously, the callback is
     * never used.
     */
    private fun buildDescriptionAdapter(
        station: RadioStation,
        resource: Bitmap?
    ): PlayerNotificationManager.MediaDescriptionAdapter {
        return object : PlayerNotificationManager.MediaDescriptionAdapter {
            override fun createCurrentContentIntent(player: Player): PendingIntent? {
                val intent = Intent(this@PlayService, RadioActivity::class.java)
                // A fixed request code of 0 with FLAG_UPDATE_CURRENT makes every notification
                // reuse one PendingIntent that opens RadioActivity.
                return PendingIntent.getActivity(
                    this@PlayService,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            override fun getCurrentContentTitle(player: Player): CharSequence {
                return station.name
            }

            override fun getCurrentLargeIcon(
                player: Player,
                callback: PlayerNotificationManager.BitmapCallback
            ): Bitmap? {
                return resource
            }

            override fun getCurrentContentText(player: Player): CharSequence? {
                // For example, country "France" with tags "jazz,pop" shows "France - jazz,pop".
                return station.country + " - " + station.tags
            }
        }
    }

    /**
     * Each station gets a new PlayerNotificationManager; startPlayer swaps it onto the shared
     * player and drops the previous one.
     */
    private fun showNotification(station: RadioStation, resource: Bitmap?) {
        val descriptionAdapter = buildDescriptionAdapter(station, resource)
        val notificationManagerListener = object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(notificationId: Int, notification: Notification, ongoing: Boolean) {
                // Foreground starts when the notification is posted, not when the service
                // starts.
                this@PlayService.startForeground(notificationId, notification)
            }
        }
        val notificationManager = PlayerNotificationManager(
            this,
            channelId,
            notificationId,
            descriptionAdapter,
            notificationManagerListener
        )
        notificationManager.setUseNavigationActions(false)
        // Zero rewind and fast-forward increments turn those two actions off, which suits a live
        // stream.
        notificationManager.setControlDispatcher(DefaultControlDispatcher(0, 0))
        notificationManager.setSmallIcon(R.drawable.adm_radio_notif_small_icon)
        notificationManager.setColorized(true)
        notificationManager.setColor(ResourcesCompat.getColor(resources, R.color.adm_radio_notification_bg, null))
        startPlayer(station, notificationManager)

        // The player was just prepared, so this makes the stream start as soon as it has buffered
        // enough.
        resumePlayback()
    }

    /**
     * Both this and resumePlayback do nothing before the first station has created the player.
     */
    fun pausePlayback() {
        player?.setPlayWhenReady(false)
    }

    fun resumePlayback() {
        player?.setPlayWhenReady(true)
    }

    private fun startPlayer(
        radioStation: RadioStation,
        notificationManager: PlayerNotificationManager
    ) {
        // The listener is registered only once, when the player is created. On later stations, the
        // old notification manager is detached so that only one manager drives the player.
        if (player == null) {
            player = SimpleExoPlayer.Builder(applicationContext).build()
            player!!.addListener(object : Player.EventListener {
                override fun onIsPlayingChanged(playbackState: Boolean) {
                    val playingStation = currentStation ?: return

                    // The old sticky event is removed before the new one is posted, so a
                    // subscriber registering later receives only the latest play state.
                    EventBus.getDefault().removeStickyEvent(RadioPlayEvent::class.java)
                    EventBus.getDefault().postSticky(RadioPlayEvent(playingStation, playbackState))
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    // Names the latest station too. State 2 reports buffering as true; every
                    // other state reports false.
                    val bufferingStation = currentStation ?: return
                    if (playbackState == 2) {
                        EventBus
                            .getDefault()
                            .post(
                                RadioBufferEvent(
                                    bufferingStation,
                                    true
                                )
                            )
                    } else {
                        EventBus
                            .getDefault()
                            .post(
                                RadioBufferEvent(
                                    bufferingStation,
                                    false
                                )
                            )
                    }
                }
            })
        } else {
            this@PlayService.notificationManager?.setPlayer(null)
            this@PlayService.notificationManager = null
        }
        // Replacing the media item and preparing again switches the shared player to the new
        // stream URL.
        val mediaItem = MediaItem.fromUri(radioStation.urlResolved)
        player!!.setMediaItem(mediaItem)
        player!!.prepare()
        notificationManager.setPlayer(player)
        this@PlayService.notificationManager = notificationManager
        // History is written on every start, including a restart of the same station.
        saveToHistory(radioStation)
    }

    /**
     * onBind returns this binder, so clients bound in the same process can reach the service and
     * call its public methods.
     */
    inner class LocalBinder : Binder() {

        fun getService(): PlayService {
            return this@PlayService
        }
    }
    override fun onCreate() {
        super.onCreate()
        // Notification channels exist only from API 26; on older versions the channel id is not
        // used to create anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * A null intent, or one without the extra, starts nothing. START_NOT_STICKY means the system
     * will not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getParcelableExtra<RadioStation>("radio_station")?.let {
            loadStationArtwork(it)
        }
        return START_NOT_STICKY
    }



    /**
     * The notification manager is detached first, so it no longer references the player when the
     * player is stopped and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        notificationManager?.setPlayer(null)
        notificationManager = null
        player?.stop()
        player?.release()
        player = null
    }

    /**
     * Swiping the app out of recents stops the service, which leads to onDestroy and releases the
     * player.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }

    // Stores the started station in the recently played list.
    private class PlaybackSaveRunnable(
        private val recentStation: RecentStation,
        private val service: PlayService
    ) : Runnable {

        /**
         * getDatabase takes the service as its context, but only its application context is kept.
         */
        override fun run() {
            val db = RadioDatabase.getDatabase(service)
            val recentDao = db.getHistoryDao()
            recentDao.insert(recentStation)
        }
    }
}
