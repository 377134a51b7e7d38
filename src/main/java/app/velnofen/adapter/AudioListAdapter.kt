/*
 * Shows audio tracks in a RecyclerView, with row behavior chosen by the type of the hosting
 * Activity. Binding writes a title line of title, artist and duration, alternates translucent
 * black backgrounds, and gives each row's more button a MoreMenuListener that holds that row's
 * model. The popup menu sends play, share and delete back to private adapter methods. Delete
 * confirms in a dialog, removes the file by a path that depends on the API level, and then asks
 * the recordings host to reload. The adapter never edits audioList itself, so a removed track
 * leaves the list only when the host reloads it.
 */
package app.velnofen.adapter

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.DialogInterface
import android.content.IntentSender
import android.os.Build
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import app.assets.AppPrefs
import app.core.djpad.audio.file.AudioFileManager
import app.waveform.decode.metadata.AudioMetadataReader
import app.waveform.makeGone
import com.bridetor.djapp.VelnoFenRecordingsActivity
import com.bridetor.djapp.VelnoFenSelectAudioActivity
import com.bridetor.djapp.R
import com.bridetor.djapp.model.VelnoFenAudioModel

/**
 * Rows select a track only when the host is VelnoFenSelectAudioActivity and get the more menu only
 * when it is VelnoFenRecordingsActivity; any other host gets rows with no row-level action.
 */
class AudioListAdapter(
    private val activity: Activity,
    private val audioList: ArrayList<VelnoFenAudioModel>
) : RecyclerView.Adapter<AudioListAdapter.RecordingViewHolder>() {

    /**
     * The listener is set once per holder and reads adapterPosition at click time, so a recycled
     * holder selects the track it currently shows.
     */
    inner class RecordingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.run {
                setOnClickListener {
                    if (activity is VelnoFenSelectAudioActivity) {
                        activity.selectAudio(audioList[adapterPosition])
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordingViewHolder {
        return RecordingViewHolder(
            LayoutInflater.from(activity)
                .inflate(R.layout.velnofen_item_audio, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecordingViewHolder, position: Int) {
        val audioModel = audioList[position]
        holder.itemView.run {
            // trim only strips the outer ends. With an empty title the leading space is removed,
            // but an empty artist leaves a space before the newline.
            findViewById<AppCompatTextView>(R.id.title).text =
                "${audioModel.title} ${audioModel.artist}\n${audioModel.getDurationText()}".trim()
            // Even rows get 0x33000000 (alpha 0x33, about 20% black) and odd rows get 0x66000000
            // (about 40%), which gives stripes.
            setBackgroundColor(if (position % 2 == 0) {
                0x33000000
            } else {
                0x66000000
            })
            if (activity is VelnoFenSelectAudioActivity) {
                findViewById<ImageView>(R.id.btnMore).makeGone()
            } else if (activity is VelnoFenRecordingsActivity) {
                // A new listener is made on every bind, so the model it captures always matches
                // the row currently shown.
                findViewById<ImageView>(R.id.btnMore).run {
                    setOnClickListener(
                        MoreMenuListener(holder.itemView, this@AudioListAdapter, audioModel, position)
                    )
                }
            }
        }
    }

    /**
     * Holds the model captured at bind time, so the menu acts on the track that was shown when the
     * button was tapped.
     */
    private class MoreMenuListener(
        private val itemView: View,
        private val adapter: AudioListAdapter,
        private val model: VelnoFenAudioModel,
        position: Int
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // The popup is anchored to the row's anchor view, not to the tapped button.
            val popup = PopupMenu(itemView.context, itemView.findViewById(R.id.anchor))
            popup.inflate(R.menu.velnofen_menu_recordings)
            // Force the popup menu to show item icons via its internal helper
            try {
                // If the mPopup field or the setForceShowIcon method cannot be found or called,
                // the exception is printed and the menu still shows, without icons.
                val fields = popup.javaClass.declaredFields
                for (field in fields) {
                    if ("mPopup" == field.name) {
                        field.isAccessible = true
                        val menuPopupHelper = field.get(popup)
                        val classPopupHelper = Class.forName(menuPopupHelper.javaClass.name)
                        val setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon",
                            Boolean::class.javaPrimitiveType
                        )
                        setForceIcons.invoke(menuPopupHelper, true)
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            popup.show()
            // Returning true marks every item as handled. Any id other than share or delete plays
            // the track.
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_play -> {
                        adapter.playRecording(model)
                    }
                    R.id.action_share -> {
                        adapter.shareAudio(model)
                    }
                    R.id.action_delete -> {
                        adapter.showDeleteDialog(model)
                    }
                    else -> {
                        adapter.playRecording(model)
                    }
                }
                true
            }
        }

    }

    /**
     * A no-op listener; the dialog still dismisses itself when its button is pressed.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    /**
     * Deletion depends on the API level. On R and above, MediaStore.createDeleteRequest asks the
     * user to confirm through a system dialog started with request code 1. On Q, the content
     * resolver deletes directly, and a RecoverableSecurityException starts its consent intent with
     * request code 0. Below Q, AudioFileManager deletes by file path.
     */
    private fun showDeleteDialog(model: VelnoFenAudioModel) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.adm_velnofen_delete_title)
            .setMessage(
                activity.getString(
                    R.string.adm_velnofen_delete_message,
                    model.title
                )
            )
            .setPositiveButton(
                R.string.adm_velnofen_delete_yes
            ) { _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val collection = listOf(model.uri)

                    val editPendingIntent = MediaStore.createDeleteRequest(
                        activity.contentResolver,
                        collection
                    )

                    try {
                        ActivityCompat.startIntentSenderForResult(
                            activity,
                            editPendingIntent.intentSender, 1, null, 0, 0, 0, null
                        )
                    } catch (e: IntentSender.SendIntentException) {
                        e.printStackTrace()
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        try {
                            // A null uri skips deletion without any message, but the list still
                            // reloads.
                            if (null != model.uri) {
                                activity.contentResolver.delete(
                                    model.uri!!, null,
                                    null
                                )
                            }
                        } catch (securityException: SecurityException) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                throw SecurityException()
                            } else {
                                // Only a RecoverableSecurityException can be recovered. Any other
                                // SecurityException is rethrown without its message and leaves the
                                // dialog's click handler.
                                val recoverableSecurityException =
                                    securityException as? RecoverableSecurityException
                                        ?: throw SecurityException()

                                val intentSender =
                                    recoverableSecurityException.userAction.actionIntent.intentSender

                                // The user's approval comes back to the Activity with request code
                                // 0; the delete is not retried here.
                                intentSender?.let {
                                    activity.startIntentSenderForResult(it, 0, null, 0, 0, 0, null)
                                }
                            }
                        }
                    } else {
                        // Below Q, the file is removed by its path through AudioFileManager, which
                        // is created with AppPrefs.
                        AudioFileManager
                            .getInstance(activity, AppPrefs)
                            .delete(model.path)    //Deletes the audio file
                    }
                }

                //Finally, update the RecyclerView
                if (activity is VelnoFenRecordingsActivity) {
                    // Runs right after the delete request is made, before any consent dialog
                    // started above returns, so a deletion still waiting on the user does not show
                    // in this reload.
                    activity.loadAudioFiles()
                }
            }
            .setNegativeButton(
                R.string.adm_velnofen_delete_no,
                CancelClickListener
            )
            .create()
            .show()
    }

    private fun playRecording(audioModel: VelnoFenAudioModel) {
        // Only the recordings host can return a track; from any other host, play does nothing.
        if (activity is VelnoFenRecordingsActivity) {
            activity.finishWithResult(audioModel)
        }
    }

    private fun shareAudio(audioModel: VelnoFenAudioModel) {
        // Sharing is left entirely to AudioMetadataReader, given the current activity and the
        // row's model.
        AudioMetadataReader.share(activity, audioModel)
    }

    override fun getItemCount(): Int {
        return audioList.size
    }
}
