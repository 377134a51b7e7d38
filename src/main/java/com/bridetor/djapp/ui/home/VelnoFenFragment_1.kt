/*
 * Runs a drum-pad screen with an adjustable tempo and a bass-drum toggle, next to a backing-track
 * player and a microphone recorder. Tempo and the selected track are held in an activity-scoped
 * AudioViewModel. The fragment observes both: it sends each tempo to the DrumPadPlayer and hands
 * each new track to showTrack. showTrack restarts the shared PlayerController and decodes a
 * waveform on a background executor. Player and recorder callbacks update the wave view, the time
 * labels and the buttons by posting to those views, and a track picked in
 * VelnoFenRecordingsActivity comes back through onActivityResult.
 */
package com.bridetor.djapp.ui.home

import android.app.Activity
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.bridetor.djapp.VelnoFenRecordingsActivity
import com.bridetor.djapp.R
import com.bridetor.djapp.model.VelnoFenAudioModel
import com.bridetor.djapp.view.VelnoFenVisualizerView_Hor

import app.velnofen.viewmodel.AudioViewModel
import app.core.djpad.touch.DrumPadPlayer
import app.touch.RepeatTouchListener
import app.waveform.makeHidden
import app.waveform.makeVisible
import app.waveform.setPressedDrawables
import app.waveform.showToast
import app.waveform.decode.WaveformDecoder
import app.waveform.player.PlayerController
import app.waveform.player.PlayerListener
import app.core.djpad.audio.engine.recorder.AudioRecorder
import app.core.djpad.audio.engine.recorder.RecorderListener
import app.core.djpad.audio.error.AudioException
import app.core.djpad.audio.file.AudioFileManager
import app.core.djpad.audio.util.FileNames
import app.core.djpad.audio.util.TimeFormatter
import app.assets.AppPrefs
import app.assets.PermissionHelper
import app.media.MediaUtils

import kotlinx.android.synthetic.main.fragment_adm_velnofen_1.*

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

class VelnoFenFragment_1 : Fragment(), View.OnClickListener {

    /**
     * Obtained in onCreateView from ViewModelProviders.of(requireActivity()), so it is shared with
     * the host activity and is already set when onViewCreated runs.
     */
    private lateinit var homeViewModel: AudioViewModel
    /**
     * Created in onViewCreated around drumPadView; later calls, including stopDrums from
     * onDestroy, rely on onViewCreated having run.
     */
    private lateinit var drumPadPlayer: DrumPadPlayer
    /**
     * Comes from PlayerController.getInstance(), so the listener added to it here has to be
     * removed in onDestroyView.
     */
    private lateinit var trackPlayer: PlayerController
    /** This view's listener on the shared player, removed with the view. */
    private var playerListener: PlayerListener? = null
    /**
     * Comes from AudioRecorder.getInstance(); onViewCreated installs this view's RecorderListener
     * on it.
     */
    private lateinit var recorder: AudioRecorder
    private var fastStep = 0
    /**
     * Written on an executor thread in showTrack and read in the runnable that thread posts to
     * myWave; a failed decode leaves it null.
     */
    var waveform: WaveformDecoder? = null
    /**
     * Set only in onActivityResult from the parcelable stored under "item"; the play button passes
     * it to playTrack.
     */
    private lateinit var currentModel: VelnoFenAudioModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        txtTrackTime.text = TimeFormatter.formatTime(0)
        btnEqu.setOnClickListener(this)
        btnLoadTrack.setOnClickListener(this)
        layoutEnableBassDrum.setOnClickListener(this)
        // Stays hidden until showTrack accepts a playable track, which shows it with the pause
        // icon.
        playImage.setVisibility(View.GONE)
        playImage.setOnClickListener(this)
        setPressedDrawables(
            btnBpmDec,
            R.drawable.velnofen_1_btn_minus_bpm_active,
            R.drawable.velnofen_1_btn_minus_bpm_passive
        )
        setPressedDrawables(
            btnBpmInc,
            R.drawable.velnofen_1_btn_plus_bpm_active,
            R.drawable.velnofen_1_btn_plus_bpm_passive
        )
        // Each long-click event raises the shared step before passing it, so the step keeps
        // growing while the press continues: starting from 1, successive events pass 2, 3, 4.
        // Returning false leaves the event unconsumed.
        btnBpmDec.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                bpm += 1
                homeViewModel.decreaseBpm(bpm)
                return false
            }
        })
        // Uses the same bpm step as the decrease button, so a long press on either one continues
        // from the count the other left until onTap resets it.
        btnBpmInc.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                bpm += 1
                homeViewModel.increaseBpm(bpm)
                return false
            }
        })
        // Attached to both tempo buttons; its onTap puts the long-press step back to 1.
        val repeatListener = object : RepeatTouchListener(false, 100, 200) {
            override fun onTap() {
                bpm = 1
            }
        }
        btnBpmDec.setOnTouchListener(repeatListener)
        btnBpmInc.setOnTouchListener(repeatListener)

        // A plain click changes the tempo through onClick, using the view model's calls without a
        // step argument.
        btnBpmDec.setOnClickListener(this)
        btnBpmInc.setOnClickListener(this)
        val repeatListener2: RepeatTouchListener =
            object : RepeatTouchListener(false, 10, 50) {
                override fun onTap() {
                    fastStep = 300
                }
            }
        // The initial state comes from the saved bass-drum preference, the same value given to
        // drumPadPlayer below.
        btnBassDrumEnable.setImages(
            R.drawable.velnofen_1_btn_bass_drum_active,
            R.drawable.velnofen_1_btn_bass_drum_passive,
            AppPrefs.isBassDrum()
        )

        btnRec.setOnClickListener(this)
        // Starts unchecked; after that, only the recorder listener's onStart and onStop switch it.
        btnRec.setImages(
            R.drawable.velnofen_1_btn_rec_active,
            R.drawable.velnofen_1_btn_rec_passive,
            false
        )
        drumPadPlayer = DrumPadPlayer(requireActivity().application, drumPadView)
        drumPadPlayer.setBassDrumEnabled(AppPrefs.isBassDrum())

        // Any failure here is printed and not rethrown, so view setup continues with the recorder.
        try {
            trackPlayer = PlayerController.getInstance()
            // The also block stores this exact instance in playerListener so that onDestroyView
            // can remove it.
            trackPlayer.addListener(object : PlayerListener {
                override fun onResume() {
                    updatePlayButton()
                }

                override fun onStart() {
                    // Puts the wave view's progress back to the start whenever playback starts.
                    if (myWave != null) {
                        myWave.touchProgress = 0f
                    }
                }

                override fun onPause() {
                    updatePlayButton()
                }

                override fun onStop() {
                    updatePlayButton()
                }

                override fun onSeek(position: Long) {}
                // Converts the position to a percentage: current 30000 of duration 120000 gives
                // 25f for touchProgress. The duration is multiplied by 1000 before it goes to the
                // wave view.
                override fun onProgress(current: Long, duration: Long) {
                    val value = current * 100f / duration
                    // The synthetic view is copied into a local so the null check and the posted
                    // runnable use the same reference, because the synthetic property is null when
                    // no view exists.
                    val wave = myWave
                    if (wave != null) {
                        wave.post(object : Runnable {
                            override fun run() {
                                wave.touchProgress = value
                                wave.setDuration(duration * 1000)
                            }
                        })
                    }
                    val trackTime = txtTrackTime
                    if (trackTime != null) {
                        trackTime.post(object : Runnable {
                            override fun run() {
                                trackTime.text = TimeFormatter.formatTime(current)
                            }
                        })
                    }
                }
            }.also { playerListener = it })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        recorder = AudioRecorder.getInstance()
        // Recorder callbacks check the record button and show the elapsed-time label on start,
        // update the label on progress, and undo both on stop; each view is null-checked first
        // because the callbacks can arrive without a view.
        recorder.setListener(object : RecorderListener {
            override fun onStart() {
                if (btnRec != null) {
                    btnRec.applyChecked(true)
                }
                if (txtRecTime != null) {
                    makeVisible(txtRecTime)
                }

            }

            override fun onProgress(elapsed: Long, amplitude: Int) {
                val recTime = txtRecTime
                if (recTime != null) {
                    // post runs the text update on the label's UI thread.
                    recTime.post(object : Runnable {
                        override fun run() {
                            recTime.text = TimeFormatter.formatTime(elapsed)
                        }
                    })
                }
            }

            override fun onError(error: AudioException?) {
                error?.printStackTrace()
            }

            override fun onStop(result: File?) {
                if (btnRec != null) {
                    btnRec.applyChecked(false)
                }
                if (txtRecTime != null) {
                    makeHidden(txtRecTime)
                }
                // Below Q the toast shows the saved file's path; from Q on the recording goes to a
                // MediaStore entry and no toast is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    activity?.let {
                        showToast(
                            it,
                            getString(R.string.adm_velnofen_saved, result?.absolutePath)
                        )
                    }
                }
            }

            override fun onCancel() {}
        })

        // Each tempo goes to the drum player and the label; observing with viewLifecycleOwner ends
        // the subscription when the view is destroyed.
        homeViewModel.bpm.observe(
            viewLifecycleOwner,
            object : Observer<Int> {
                override fun onChanged(tempo: Int) {
                    drumPadPlayer.setBpm(tempo)
                    txtBpm.text = tempo.toString()
                }
            })

        // A fresh model is set before observing, so the first value delivered is that model and
        // not a track left in the shared view model; showTrack ignores it unless it has a uri on Q
        // and later or a non-empty path before Q.
        homeViewModel.setTrack(VelnoFenAudioModel())
        homeViewModel.track.observe(
            viewLifecycleOwner,
            object : Observer<VelnoFenAudioModel> {
                override fun onChanged(track: VelnoFenAudioModel) {
                    showTrack(track)
                }
            })
    }

    /**
     * Loads and starts the track at once, then decodes its waveform in the background. The wave
     * view gets the result, and a drag listener that seeks, only after decoding ends; the progress
     * bar shows in the meantime.
     */
    private fun showTrack(track: VelnoFenAudioModel?) {
        if (track == null) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (track.uri == null) return
        } else {
            if (TextUtils.isEmpty(track.path)) return
        }
        playImage.setVisibility(View.VISIBLE)
        // The pause icon matches the play() call made below.
        playImage.setImageResource(R.drawable.velnofen_1_pause)
        txtTrackName.text = track.title
        // The current playback is stopped before the source changes, so the old source never plays
        // alongside the new one.
        trackPlayer.stop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            trackPlayer.setSourceUri(context, track.uri)
        } else {
            trackPlayer.setSourcePath(track.path)
        }
        trackPlayer.play()
        myWave.reset()
        makeVisible(progressBar)
        // The duration is read right after play(), from the source just set.
        myWave.setDuration(trackPlayer.duration)
        // Decoding runs on the shared cached pool so the UI thread does not wait for it.
        executor.execute(object : Runnable {
            override fun run() {
                try {
                    waveform = WaveformDecoder.create(context, track)
                } catch (e: IOException) {
                    // The previous track's waveform is not shown for this one.
                    waveform = null
                    activity?.let {
                        it.runOnUiThread(object : Runnable {
                            override fun run() {
                                Toast.makeText(
                                    activity,
                                    R.string.adm_velnofen_file_not_found,
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        })
                    }
                }
                // The posted runnable runs on the wave view's UI thread after decoding has either
                // succeeded or failed.
                myWave?.post(object : Runnable {
                    override fun run() {
                        makeHidden(progressBar)
                        myWave.setWaveform(waveform?.getWaveform())
                        // Dragging on the wave seeks to current / 1000, so 45000 seeks to 45, and
                        // resumes playback if it was paused.
                        myWave.setOnProgressChangedListener(object :
                            VelnoFenVisualizerView_Hor.OnProgressChangedListener {
                            override fun onProgressChanged(current: Long, duration: Long) {
                                trackPlayer.seekTo(current / 1000)
                                if (!trackPlayer.isPlaying) {
                                    trackPlayer.play()
                                }
                            }
                        })
                        myWave.invalidate()
                    }
                })
            }
        })
    }

    /**
     * Resumes the source already loaded in the player rather than loading this track. The icon is
     * refreshed before play(), so it shows the earlier state until a player callback refreshes it
     * again.
     */
    fun playTrack(track: VelnoFenAudioModel?) {
        updatePlayButton()
        if (track == null) return
        if (txtTrackName == null) return
        txtTrackName.text = track.title
        trackPlayer.play()
    }

    // Shows the pause icon while the track plays and the play icon otherwise
    private fun updatePlayButton() {
        // Returns early when the image view no longer exists, since player callbacks can arrive
        // after the view is gone.
        if (trackPlayer == null) return
        if (playImage == null) return
        if (trackPlayer.isPlaying) {
            playImage.setImageResource(R.drawable.velnofen_1_pause)
        } else {
            playImage.setImageResource(R.drawable.velnofen_1_play)
        }
    }

    private var bpm = 1

    /**
     * Dispatches on the clicked view's id; each view gets this listener in onViewCreated.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.layoutEnableBassDrum) {
            drumPadPlayer.setBassDrumEnabled(btnBassDrumEnable.toggle())
            AppPrefs.setBassDrum(drumPadPlayer.isBassDrumEnabled())
        } else if (v?.id == R.id.btnRec) {
            // When requestAudioPermissions returns false, nothing starts here;
            // onRequestPermissionsResult starts recording once all the requested permissions are
            // granted.
            if (PermissionHelper.requestAudioPermissions(this)) {
                toggleRecording()
            }
        } else if (v?.id == R.id.btnBpmDec) {
            homeViewModel.decreaseBpm()
        } else if (v?.id == R.id.btnBpmInc) {
            homeViewModel.increaseBpm()
        } else if (v?.id == R.id.btnLoadTrack) {
            // The chosen track comes back in onActivityResult under REQUEST_CODE_ADM_VELNOFEN.
            startActivityForResult(
                Intent(activity, VelnoFenRecordingsActivity::class.java),
                REQUEST_CODE_ADM_VELNOFEN
            )
        } else if (v?.id == R.id.btnEqu) {
            openEqualizer()
        } else if (v?.id == R.id.playImage) {
            playTrack(currentModel)
        }
    }

    /**
     * Opens the system audio-effect panel for this package and attaches the player's session id
     * only while the track is playing.
     */
    fun openEqualizer() {
        val context = context ?: return
        val intent = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)
        if (trackPlayer.isPlaying) {
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, trackPlayer.audioSessionId)
        }
        // resolveActivity is checked first so an intent no installed app handles is never started;
        // a toast is shown instead. Request code 0 is not matched in onActivityResult.
        if (intent.resolveActivity(context.packageManager) != null) {
            startActivityForResult(intent, 0)
        } else {
            Toast.makeText(
                context,
                R.string.adm_velnofen_no_equalizer_found,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        homeViewModel = ViewModelProviders.of(requireActivity()).get(AudioViewModel::class.java)
        return inflater.inflate(R.layout.fragment_adm_velnofen_1, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Recording starts only when every permission asked for was granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            toggleRecording()
        }
    }

    /**
     * Stops when the recorder is recording and otherwise prepares an output and starts. The button
     * and the time label change only through the recorder listener's callbacks. Exceptions are
     * printed and not rethrown.
     */
    fun toggleRecording() {
        try {
            if (recorder.isRecording) {
                recorder.stop()
            } else {
                var fd: ParcelFileDescriptor? = null
                // From Android Q on, the recording is written to a MediaStore entry through a file descriptor
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The entry gets a timestamp name under the relative path Music/DJ_MUSIC/.
                    val filename = FileNames.timestampName() + ".m4a"
                    val relPath = Environment.DIRECTORY_MUSIC + File.separator + "DJ_MUSIC" + File.separator
                    val uri = MediaUtils.saveToMediaStore(
                        requireContext(), false,
                        filename, relPath
                    )
                    fd = if (uri != null) context?.contentResolver?.openFileDescriptor(uri, "w") else null
                    recorder.setOutputFileDescriptor(fd?.fileDescriptor, 2, 44100, 128000)
                    // The prepared recorder keeps its own copy of the descriptor.
                    fd?.close()
                } else {
                    // Before Q, the file comes from AudioFileManager and is created on disk before
                    // the recorder is given its path.
                    val file: File = AudioFileManager.getInstance(context, AppPrefs).newRecordingFile()
                    file.createNewFile()
                    recorder.setOutputPath(file.absolutePath, 2, 44100, 128000)
                }
                recorder.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns the bass drum off and detaches the player listener before the view goes, so the shared
     * player stops calling into views that no longer exist.
     */
    override fun onDestroyView() {
        stopDrums()
        playerListener?.let { trackPlayer.listeners.remove(it) }
        super.onDestroyView()
    }

    override fun onDestroy() {
        stopDrums()
        super.onDestroy()
    }

    /**
     * Turns the bass drum off in both the player and the saved preference, so the next view starts
     * with it disabled; onDestroyView and onDestroy both call it.
     */
    fun stopDrums() {
        AppPrefs.setBassDrum(false)
        drumPadPlayer.setBassDrumEnabled(false)
    }

    companion object {
        private const val REQUEST_CODE_ADM_VELNOFEN = 1
        /**
         * Shared by every instance of the fragment; the cached pool creates threads as tasks
         * arrive.
         */
        val executor: ThreadPoolExecutor =
            Executors.newCachedThreadPool() as ThreadPoolExecutor
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // Only a successful result from the recordings screen is handled; other request codes,
            // including the equalizer's 0, are ignored.
            if (requestCode == REQUEST_CODE_ADM_VELNOFEN && resultCode == Activity.RESULT_OK) {
                currentModel = data.getParcelableExtra("item")
                if (currentModel is VelnoFenAudioModel) {
                    // Setting the track triggers the track observer, which passes it to showTrack.
                    homeViewModel.setTrack(currentModel as VelnoFenAudioModel)
                }
            }
        }
    }

}
