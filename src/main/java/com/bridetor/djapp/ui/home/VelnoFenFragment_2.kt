/*
 * Runs a drum-pad screen that combines a bass-drum toggle and BPM controls, a track player with a
 * waveform view, and an audio recorder. onViewCreated wires the click and touch listeners, creates
 * the DrumPadPlayer, adds a listener to the shared PlayerController and sets the shared
 * AudioRecorder's listener. It then observes the activity-scoped AudioViewModel. BPM changes drive
 * the drum tempo, and track changes go to loadTrack, which switches the player's source and
 * decodes the waveform on a background thread before posting it back to the view. A recording
 * picked in VelnoFenRecordingsActivity comes back through onActivityResult, which sets the
 * ViewModel track and so reaches loadTrack. The lateinit players are assigned in onViewCreated, so
 * the later callbacks and onDestroy depend on it having run.
 */
package com.bridetor.djapp.ui.home

import android.app.Activity
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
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
import app.waveform.makeHidden
import app.waveform.makeVisible
import app.waveform.setPressedDrawables
import app.waveform.showToast
import app.core.djpad.touch.DrumPadPlayer
import app.touch.RepeatTouchListener
import app.velnofen.viewmodel.AudioViewModel
import app.media.MediaUtils
import com.bridetor.djapp.VelnoFenRecordingsActivity
import com.bridetor.djapp.R
import com.bridetor.djapp.model.VelnoFenAudioModel
import com.bridetor.djapp.songsequencer.VelnoFenDrumPadView
import com.bridetor.djapp.view.VelnoFenToggleImageButton
import com.bridetor.djapp.view.VelnoFenVisualizerView_Ver
import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

class VelnoFenFragment_2 : Fragment(), View.OnClickListener {
    private lateinit var homeViewModel: AudioViewModel
    private var holdSpeed: Int = 0
    /**
     * Step passed to the long-press BPM changes. Each long press raises it by one before use, so
     * two long presses in a row pass 2, then 3. The shared RepeatTouchListener's onTap puts it
     * back to 1.
     */
    private var bpm: Int = 1
    /**
     * Must match the request code checked in onActivityResult.
     */
    private val recordingsRequestCode = 1

    private lateinit var drumPadPlayer: DrumPadPlayer
    /**
     * The process-wide PlayerController instance, assigned in onViewCreated.
     */
    private lateinit var trackPlayer: PlayerController
    /** This view's listener on the shared player, removed with the view. */
    private var playerListener: PlayerListener? = null
    /**
     * The shared AudioRecorder instance, assigned in onViewCreated.
     */
    private lateinit var recorder: AudioRecorder
    /**
     * Set only in onActivityResult from the picked recording; read by the playImage click.
     */
    private lateinit var currentModel: VelnoFenAudioModel
    /**
     * Written on an EXECUTOR thread in loadTrack and read in the runnable that loadTrack posts to
     * the waveform view.
     */
    var waveformData: WaveformDecoder? = null

    /**
     * Opens the system audio-effect panel for this package. The current audio session id is added
     * only while the track is playing. If no activity resolves the intent, a toast is shown
     * instead.
     */
    private fun openEqualizer() {
        val context = context ?: return
        val intent = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)

        if (trackPlayer.isPlaying) {
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, trackPlayer.audioSessionId)
        }

        if (intent.resolveActivity(context.packageManager) != null) {
            startActivityForResult(intent, 0)
        } else {
            Toast.makeText(context, R.string.adm_velnofen_no_equalizer_found, Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadTrack(item: VelnoFenAudioModel?) {
        if (item == null) return

        // On Q and later the track needs a uri, and before Q it needs a non-empty path. A model
        // that lacks the one used on this SDK leaves the screen unchanged.
        if (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) item.uri == null else item.path.isNullOrEmpty()) {
            return
        }

        // The pause icon is shown up front because the track is started below.
        requireView().findViewById<ImageView>(R.id.playImage).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.velnofen_1_pause)
        }

        requireView().findViewById<TextView>(R.id.txtTrackName).apply {
            text = item.title
        }

        // Stops before switching source, and duration is read only after play has opened the new
        // source.
        trackPlayer.stop()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) trackPlayer.setSourceUri(context, item.uri)
        else trackPlayer.setSourcePath(item.path)
        trackPlayer.play()

        // The visualizer is cleared and the spinner shown until the decode below finishes. The
        // duration comes from the player after play has opened the source.
        requireView().findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave).apply {
            reset()
            requireView().findViewById<ProgressBar>(R.id.progressBar).makeVisible()
            setDuration(trackPlayer.duration)
        }

        // Decoding runs on the shared cached pool so the UI thread is not blocked. view?. skips
        // the post when the view is already gone.
        EXECUTOR.execute {
            try {
                waveformData = WaveformDecoder.create(context, item)
            } catch (e: IOException) {
                // The previous track's waveform is not shown for this one.
                waveformData = null
                activity?.runOnUiThread {
                    Toast.makeText(activity, R.string.adm_velnofen_file_not_found, Toast.LENGTH_SHORT)
                        .show()
                }
            }

            view?.findViewById<VelnoFenVisualizerView_Ver>(R
                .id.myWave)?.post {
                // This block runs on the UI thread, where the spinner is hidden and the decoded
                // waveform, or null after a failure, is handed to the visualizer.
                requireView().findViewById<ProgressBar>(R.id.progressBar)
                    .makeHidden()
                requireView().findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)
                    .apply {
                        setWaveform(waveformData?.waveform)
                        onProgressChangedListener = object :
                            VelnoFenVisualizerView_Ver.OnProgressChangedListener {
                            override fun onProgressChanged(position: Long, duration: Long) {
                                // The visualizer position is divided by 1000 before seeking, so
                                // 5000000 seeks to 5000. A paused track is then resumed from
                                // there.
                                trackPlayer.seekTo(position / 1000)

                                if (!trackPlayer.isPlaying) {
                                    trackPlayer.play()
                                }
                            }
                        }
                        // Invalidating forces a redraw with the new waveform.
                        invalidate()
                    }
            }
        }
    }

    /**
     * Shows the pause icon while the player is playing and the play icon otherwise. It does
     * nothing once the view is gone.
     */
    private fun updatePlayIcon() {
        view?.findViewById<ImageView>(R.id.playImage)?.also {
            if (trackPlayer.isPlaying) {
                it.setImageResource(R.drawable.velnofen_1_pause)

            } else {
                it.setImageResource(R.drawable.velnofen_1_play)
            }

        }
    }

    /**
     * Calls play without ever pausing. The icon is set from the state before play, and later
     * changes arrive through the player listener's callbacks.
     */
    private fun playTrack(item: VelnoFenAudioModel?) {
        updatePlayIcon()

        if (item == null) return
        val txtTrackName = view?.findViewById<TextView>(R.id.txtTrackName) ?: return
        txtTrackName.text = item.title
        trackPlayer.play()
    }

    /**
     * Only an OK result for recordingsRequestCode is handled, and a null Intent returns early. The
     * "item" extra is required by the !!. Setting it on the ViewModel lets the track observer call
     * loadTrack.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (data == null) return

        when (requestCode) {
            recordingsRequestCode -> {
                if (resultCode == Activity.RESULT_OK) {
                    val model = data.getParcelableExtra<VelnoFenAudioModel>("item")!!
                    currentModel = model

                    if (model is VelnoFenAudioModel) {
                        homeViewModel.setTrack(model)
                    }
                }
            }
        }
    }

    /**
     * Dispatches the clicks of all views that registered this fragment in onViewCreated.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layoutEnableBassDrum -> {
                // toggle() returns the button's new state, which goes to the player. The saved
                // preference is then read back from the player.
                requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnBassDrumEnable).apply {
                    drumPadPlayer.setBassDrumEnabled(toggle())
                    AppPrefs.setBassDrum(drumPadPlayer.isBassDrumEnabled)
                }

            }

            R.id.btnBpmDec -> {
                homeViewModel.decreaseBpm()
            }

            R.id.btnBpmInc -> {
                homeViewModel.increaseBpm()
            }

            R.id.btnLoadTrack -> {
                startActivityForResult(Intent(activity, VelnoFenRecordingsActivity::class.java), recordingsRequestCode)
            }

            // When requestAudioPermissions returns true, recording toggles here. Otherwise
            // onRequestPermissionsResult toggles it once the permissions are granted.
            R.id.btnRec -> if (PermissionHelper.requestAudioPermissions(this)) {
                toggleRecording()
            }

            R.id.btnEqu -> openEqualizer()

            R.id.playImage -> playTrack(currentModel)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to the activity, so the BPM and track values are shared with anything else using
        // the same activity's AudioViewModel.
        homeViewModel = ViewModelProviders.of(requireActivity()).get(AudioViewModel::class.java)
        return inflater.inflate(R.layout.fragment_adm_velnofen_2, container, false)
    }


    /**
     * Both teardown callbacks call stopDrumPlayback, which also saves the bass-drum preference as
     * false, so the next onViewCreated starts with it off.
     */
    override fun onDestroy() {
        stopDrumPlayback()
        super.onDestroy()
    }

    override fun onDestroyView() {
        stopDrumPlayback()
        // Only this view's listener is removed. The shared player keeps running and keeps its
        // other listeners.
        playerListener?.let { trackPlayer.listeners.remove(it) }
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Recording starts only when every permission asked for was granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            toggleRecording()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The track time starts at zero until the player reports progress.
        requireView().findViewById<TextView>(R.id.txtTrackTime).apply {
            text = TimeFormatter.formatTime(0L)
        }

        requireView().findViewById<ImageView>(R.id.btnEqu).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnLoadTrack).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layoutEnableBassDrum).setOnClickListener(this)
        // Hidden until loadTrack has a playable source and shows it.
        requireView().findViewById<ImageView>(R.id.playImage).apply {
            visibility = View.GONE
            setOnClickListener(this@VelnoFenFragment_2)
        }


        requireView().findViewById<ImageButton>(R.id.btnBpmDec).apply {
            setPressedDrawables(this,
                R.drawable.velnofen_2_btn_minus_bpm_selected,
                R.drawable.velnofen_2_btn_minus_bpm_unselected
            )

        }


        requireView().findViewById<ImageButton>(R.id.btnBpmInc).apply {
            setPressedDrawables(
                this,
                R.drawable.velnofen_2_btn_plus_bpm_selected,
                R.drawable.velnofen_2_btn_plus_bpm_unselected
            )
        }


        // Returning false leaves the long press unconsumed, so the release can still deliver the
        // click that calls onClick as well.
        with(requireView().findViewById<ImageButton>(R.id.btnBpmDec)) {
            setOnLongClickListener {
                bpm++
                homeViewModel.decreaseBpm(bpm)
                false
            }
        }

        with(requireView().findViewById<ImageButton>(R.id.btnBpmInc)) {
            setOnLongClickListener {
                bpm++
                homeViewModel.increaseBpm(bpm)
                false
            }
        }

        // One listener instance serves both BPM buttons, and its tap resets the long-press step.
        object : RepeatTouchListener(false, 100, 200) {
            override fun onTap() {
                bpm = 1
            }
        }.apply {
            requireView().findViewById<ImageButton>(R.id.btnBpmDec).setOnTouchListener(this)
            requireView().findViewById<ImageButton>(R.id.btnBpmInc).setOnTouchListener(this)
        }

        with(requireView().findViewById<ImageButton>(R.id.btnBpmDec)) {
            setOnClickListener(this@VelnoFenFragment_2)
        }

        with(requireView().findViewById<ImageButton>(R.id.btnBpmInc)) {
            setOnClickListener(this@VelnoFenFragment_2)
        }

        // Created but never attached to a view
        object : RepeatTouchListener(false, 10, 50) {
            override fun onTap() {
                holdSpeed = 300
            }
        }

        // The toggle's initial state comes from the saved bass-drum preference, matching what
        // setBassDrumEnabled applies below.
        with(requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnBassDrumEnable)) {
            setImages(
                R.drawable.velnofen_2_btn_bass_drum_selected,
                R.drawable.velnofen_2_btn_bass_drum_unselected,
                AppPrefs.isBassDrum()
            )
        }

        // The record button starts unchecked. The recorder listener checks or unchecks it as
        // recording starts and stops.
        with(requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnRec)) {
            setOnClickListener(this@VelnoFenFragment_2)
            setImages(
                R.drawable.velnofen_2_btn_record_selected,
                R.drawable.velnofen_2_btn_record_unselected,
                false
            )
        }

        // The drum player is bound to this view's drumPadView, so a new one is made each time the
        // view is created.
        drumPadPlayer = DrumPadPlayer(
            requireActivity().application,
            requireView().findViewById<VelnoFenDrumPadView>(R.id.drumPadView)
        )
        drumPadPlayer.setBassDrumEnabled(AppPrefs.isBassDrum())

        try {
            // If this throws, the exception is only printed, and later uses of trackPlayer rely on
            // the assignment having succeeded.
            trackPlayer = PlayerController.getInstance()
            // Kept in playerListener so onDestroyView can remove it. Each callback looks views up
            // through view?., so it does nothing after the view is destroyed.
            trackPlayer.addListener(object : PlayerListener {
                override fun onResume() {
                    updatePlayIcon()
                }

                override fun onStart() {
                    view?.findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)
                        ?.touchProgress = 0f
                }

                override fun onSeek(position: Long) {
                }

                override fun onPause() {
                    updatePlayIcon()
                }

                override fun onStop() {
                    updatePlayIcon()
                }

                override fun onProgress(elapsed: Long, totalMs: Long) {
                    // This is a percentage, so 30000 ms elapsed of 120000 gives 25f. Float
                    // division means a totalMs of 0 yields Infinity or NaN rather than an
                    // exception.
                    val progress = elapsed * 100f / totalMs
                    view?.findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)
                        ?.let { it.post(WaveformUpdateTask(it, progress, totalMs)) }

                    val txtTrackTime = view?.findViewById<TextView>(R.id.txtTrackTime)
                    txtTrackTime?.post(TrackTimeUpdateTask(txtTrackTime, elapsed))
                }
            }.also { playerListener = it })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Assigning the listener replaces whatever listener the shared recorder had before, so the
        // latest fragment view receives its callbacks.
        recorder = AudioRecorder.getInstance()
        recorder?.listener = object : RecorderListener {
            override fun onStart() {
                view?.findViewById<VelnoFenToggleImageButton>(R.id
                    .btnRec)?.applyChecked(true)
                view?.findViewById<TextView>(R.id.txtRecTime)?.makeVisible()
            }

            override fun onPause() {

            }

            override fun onError(error: AudioException?) {
                error?.printStackTrace()
            }

            override fun onProgress(duration: Long, maxAmp: Int) {
                val txtRecTime = view?.findViewById<TextView>(R.id.txtRecTime)
                txtRecTime?.post(RecordTimeUpdateTask(txtRecTime, duration))
            }

            override fun onStop(file: File?) {
                view?.findViewById<VelnoFenToggleImageButton>(R.id
                    .btnRec)?.applyChecked(false)
                view?.findViewById<TextView>(R.id.txtRecTime)?.makeHidden()

                // The saved path is shown only before Q. On Q and later the recording goes to
                // MediaStore through a descriptor. With no activity attached the callback returns
                // early.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    showToast(
                        activity ?: return,
                        getString(R.string.adm_velnofen_saved, file?.absolutePath)
                    )
                }
            }
        }

        homeViewModel.bpm.observe(viewLifecycleOwner, Observer {
            // The ViewModel's BPM value drives both the drum tempo and the txtBpm label.
            drumPadPlayer.bpm = it
            requireView().findViewById<TextView>(R.id.txtBpm).text = it.toString()
        })

        // A blank model is set before observing, and LiveData hands the observer its latest value,
        // so loadTrack receives it first.
        homeViewModel.setTrack(VelnoFenAudioModel())
        homeViewModel
            .track.observe(viewLifecycleOwner, Observer {
                loadTrack(it)
            })
    }

    /**
     * Stops an ongoing recording; otherwise it prepares an output and starts. On Q and later the
     * output is a MediaStore entry named by timestamp with .m4a under Music/DJ_MUSIC, opened for
     * writing. Before Q it is a new file from AudioFileManager. Any exception is printed and
     * recording is not started.
     */
    fun toggleRecording() {
        try {
            if (recorder!!.isRecording) {
                recorder?.stop()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val fileName = FileNames.timestampName() + ".m4a"
                    val subDirectory = Environment.DIRECTORY_MUSIC + File.separator + "DJ_MUSIC" + File.separator
                    val uri =
                        MediaUtils.saveToMediaStore(requireContext(), false, fileName,
                            subDirectory)
                    val pdf = uri?.let { context?.contentResolver?.openFileDescriptor(it, "w") }
                    recorder?.setOutputFileDescriptor(pdf?.fileDescriptor, 2, 44100, 128000)
                    // The prepared recorder keeps its own copy of the descriptor.
                    pdf?.close()
                } else {
                    val outputFile = AudioFileManager.getInstance(context, AppPrefs).newRecordingFile()
                    outputFile.createNewFile()
                    recorder?.setOutputPath(outputFile.absolutePath, 2, 44100, 128000)
                }

                recorder?.start()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    companion object {
        /**
         * One cached pool for every instance of this fragment, reusing idle threads for waveform
         * decoding.
         */
        private val EXECUTOR = Executors.newCachedThreadPool()
    }

    /**
     * Saves the bass-drum preference as false and disables it on the player. drumPadPlayer must
     * already be assigned.
     */
    fun stopDrumPlayback() {
        AppPrefs.setBassDrum(false)
        drumPadPlayer.setBassDrumEnabled(false)
    }
}
