/*
 * Drives one DJ screen: a track player with a waveform seek bar, a drum pad with a bass-drum
 * toggle, BPM buttons, an equalizer launcher and a microphone recorder. A track picked in
 * VelnoFenRecordingsActivity returns through onActivityResult into the activity-scoped
 * AudioViewModel, whose track observer calls playTrack, while the bpm observer sets the drum pad
 * tempo. onViewCreated must run before any click, because it creates drumPadPlayer, binds the
 * shared PlayerController and AudioRecorder, and registers the listeners that push their progress
 * into the views. When the view is torn down, this fragment's player listener is removed and the
 * bass drum is switched off.
 */
package com.bridetor.djapp.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.audiofx.AudioEffect
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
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

import app.assets.AppPrefs
import app.assets.PermissionHelper
import app.velnofen.viewmodel.AudioViewModel
import app.media.MediaUtils
import app.core.djpad.touch.DrumPadPlayer
import app.touch.RepeatTouchListener
import app.waveform.makeHidden
import app.waveform.makeVisible
import app.waveform.player.PlayerController
import app.waveform.player.PlayerListener
import app.waveform.setPressedDrawables
import app.waveform.showToast
import app.waveform.decode.WaveformDecoder

import com.bridetor.djapp.VelnoFenRecordingsActivity
import com.bridetor.djapp.R
import com.bridetor.djapp.model.VelnoFenAudioModel
import com.bridetor.djapp.songsequencer.VelnoFenDrumPadView
import com.bridetor.djapp.view.VelnoFenToggleImageButton
import com.bridetor.djapp.view.VelnoFenVisualizerView_Ver

import app.core.djpad.audio.engine.recorder.AudioRecorder
import app.core.djpad.audio.engine.recorder.RecorderListener
import app.core.djpad.audio.file.AudioFileManager
import app.core.djpad.audio.error.AudioException
import app.core.djpad.audio.util.FileNames
import app.core.djpad.audio.util.TimeFormatter

import java.io.File
import java.io.IOException
import java.util.concurrent.Executors

/**
 * Acts as the click listener for the buttons wired in onViewCreated and routes each click by view
 * id in onClick.
 */
class VelnoFenFragment_3 : Fragment(), View.OnClickListener {

    companion object {
        /**
         * Shared by every instance of the fragment; playTrack decodes waveforms on it so decoding
         * stays off the UI thread.
         */
        private val threadPool = Executors.newCachedThreadPool()
        /**
         * Request code for the track picker started from onClick; onActivityResult acts only on
         * results that carry it.
         */
        private const val REQUEST_CODE_ADM_VELNOFEN = 1
    }

    private lateinit var homeViewModel: AudioViewModel
    /**
     * Created in onViewCreated with the drum pad view, so it is bound to that one view instance.
     */
    private lateinit var drumPadPlayer: DrumPadPlayer
    /**
     * Taken from PlayerController.getInstance in onViewCreated rather than built per fragment; the
     * listener added to it is removed again in onDestroyView.
     */
    private lateinit var trackPlayer: PlayerController
    /** This view's listener on the shared player, removed with the view. */
    private var playerListener: PlayerListener? = null
    private lateinit var recorder: AudioRecorder

    /**
     * Set only from the picker result in onActivityResult; loadTrack reads it when the play image
     * is clicked.
     */
    private lateinit var currentTrack: VelnoFenAudioModel
    /**
     * Written by the decoding task on the thread pool and read in the Runnable it posts to the
     * visualizer; it is null after a failed decode, so the visualizer then gets no waveform.
     */
    var  waveform: WaveformDecoder? = null

    /**
     * Step for long-press BPM changes: each long press adds 1 before the value is used, and a tap
     * on either BPM button resets it to 1. Starting from 1, two long presses pass 2 and then 3 to
     * the view model.
     */
    private var bpm = 1
    private var holdRate = 0

    /**
     * Opens the system audio-effect panel for this app. The audio session goes into the intent
     * only while the track plays, so the panel can attach to that session; otherwise only the
     * package name is sent. When no activity resolves the intent, a toast is shown instead,
     * because starting it would throw ActivityNotFoundException.
     */
    private fun openEqualizer() {
        if (context == null) {
            return
        }
        val context: Context? = context
        val intent = Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL)
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context?.packageName)
        if (trackPlayer.isPlaying()) {
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, trackPlayer.audioSessionId)
        }
        if (intent.resolveActivity(context!!.packageManager) != null) {
            startActivityForResult(intent, 0)
        } else {
            Toast.makeText(context, R.string.adm_velnofen_no_equalizer_found, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts a track and builds its waveform. From Android Q the track needs a uri, and before
     * that a non-empty path; the same version check picks setSourceUri or setSourcePath. Playback
     * begins at once, while the progress bar stays visible until decoding ends. Decoding runs on
     * threadPool, and its result is posted back to the visualizer, which then hides the bar, draws
     * the waveform and turns touches into seeks.
     */
    private fun playTrack(track: VelnoFenAudioModel?) {
        track?: return

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            if(track.uri==null){
                return
            }
        }else{
            if (TextUtils.isEmpty(track.path)) {
                return
            }
        }

         requireView().findViewById<ImageView>(R.id.playImage).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.playImage).setImageResource(R.drawable.velnofen_3_pause)
        requireView().findViewById<TextView>(R.id.txtTrackName).text = track!!.title
        // The player is stopped before its source is replaced, so the old track is not left
        // running under the new one.
        trackPlayer.stop()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            trackPlayer.setSourceUri(getContext(), track!!.uri)
        }else{
            trackPlayer.setSourcePath(track!!.path)
        }
        trackPlayer.play()
        requireView().findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave).reset()

        val progressBar: ProgressBar = requireView().findViewById(R.id.progressBar)
        progressBar.makeVisible()

        val visualizerView: VelnoFenVisualizerView_Ver =
            requireView().findViewById(R.id.myWave)
        // The duration is read right after play starts; each onProgress call later replaces it
        // with duration*1000.
        visualizerView.setDuration(trackPlayer.getDuration());

        threadPool.execute(object : Runnable {
            override fun run() {
                try {
                    waveform = WaveformDecoder.create(getContext(), track)
                } catch (e1: IOException) {
                    // The previous track's waveform is not shown for this one.
                    waveform = null
                    getActivity()?.runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(getActivity(), R.string.adm_velnofen_file_not_found, Toast.LENGTH_SHORT).show()
                        }
                    })
                }

                // getView() is null if the view is gone by the time decoding ends; nothing is
                // posted then, and the result is dropped. Posting to the view moves the UI work
                // onto the main thread.
                getView()?.findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)?.post(object : Runnable {
                    override fun run() {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).makeHidden()
                        requireView().findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)
                            .setWaveform(waveform?.getWaveform())
                        requireView().findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)
                            .setOnProgressChangedListener(object : VelnoFenVisualizerView_Ver.OnProgressChangedListener {
                                override fun onProgressChanged(position: Long, duration: Long) {
                                    // The visualizer's position is divided by 1000 before seeking,
                                    // which mirrors the *1000 applied to the duration in
                                    // onProgress; a touch that reports 45000 seeks to 45. Playback
                                    // restarts if it was not running.
                                    trackPlayer.seekTo(position/1000)
                                    if (!trackPlayer.isPlaying()) {
                                        trackPlayer.play()
                                    }
                                }
                            })
                        requireView().findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave).invalidate()
                    }
                })
            }
        })
    }

    /**
     * Resumes the shared player and shows the title, but sets no source, so it plays whatever
     * playTrack last loaded. updatePlayButton runs before play, so the image shows the state from
     * before this call.
     */
    private fun loadTrack(track: VelnoFenAudioModel?) {
        updatePlayButton()
        if (track == null || getView()?.findViewById<TextView>(R.id.txtTrackName) == null || trackPlayer == null) {
            return
        }
        requireView().findViewById<TextView>(R.id.txtTrackName).text = track.title
        trackPlayer.play()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        // Only the picker's result with RESULT_OK is handled. The picker must put a
        // VelnoFenAudioModel under "item", or the !! below throws.
        if (requestCode == REQUEST_CODE_ADM_VELNOFEN && resultCode == Activity.RESULT_OK) {
            val track = data.getParcelableExtra<VelnoFenAudioModel>("item")
            currentTrack = track!!
            if (currentTrack is VelnoFenAudioModel) {
                // Setting the track on the view model fires the track observer registered in
                // onViewCreated, which calls playTrack.
                homeViewModel.setTrack(track)
            }
        }
    }

    /**
     * Each branch returns once it has handled its id, except the last two checks. Recording
     * toggles here only when PermissionHelper.requestAudioPermissions returns true; the other
     * route to toggleRecording is onRequestPermissionsResult.
     */
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == R.id.layoutEnableBassDrum) {
            // The value returned by toggle becomes the drum pad state and is saved, so the next
            // view starts with the same setting.
            drumPadPlayer.setBassDrumEnabled(requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnBassDrumEnable).toggle())
            AppPrefs.setBassDrum(drumPadPlayer.isBassDrumEnabled())
            return
        }
        if (id == R.id.btnRec) {
            if (PermissionHelper.requestAudioPermissions(this)) {
                toggleRecording()
            }
            return
        }
        if (id == R.id.btnBpmDec) {
            homeViewModel.decreaseBpm()
            return
        }
        if (id == R.id.btnBpmInc) {
            homeViewModel.increaseBpm()
            return
        }
        if (id == R.id.btnLoadTrack) {
            // The result comes back in onActivityResult under REQUEST_CODE_ADM_VELNOFEN.
            startActivityForResult(Intent(getActivity(), VelnoFenRecordingsActivity::class.java), REQUEST_CODE_ADM_VELNOFEN)
            return
        }
        if (id == R.id.btnEqu) openEqualizer()
        if (id == R.id.playImage) loadTrack(currentTrack)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Scoped to the activity, so the BPM and track state outlive this fragment's view.
        homeViewModel = ViewModelProviders.of(requireActivity()).get(AudioViewModel::class.java)
        return inflater.inflate(R.layout.fragment_adm_velnofen_3, container, false)
    }

    override fun onDestroy() {
        // stopAllSound has already run in onDestroyView; both calls write the same false values.
        stopAllSound()
        super.onDestroy()
    }

    override fun onDestroyView() {
        stopAllSound()
        // Removes only the listener this view added, so the shared player stops calling into a
        // view that is gone.
        playerListener?.let { trackPlayer.listeners.remove(it) }
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Recording starts only when every permission asked for was granted.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            toggleRecording()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txtTrackTime).setText(TimeFormatter.formatTime(0))
        requireView().findViewById<ImageView>(R.id.btnEqu).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btnLoadTrack).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layoutEnableBassDrum).setOnClickListener(this)

        // Stays hidden until playTrack shows it for a track that passes its uri or path check.
        requireView().findViewById<ImageView>(R.id.playImage).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.playImage).setOnClickListener(this)

        val btnMinusBpm = requireView().findViewById<ImageButton>(R.id.btnBpmDec)
        btnMinusBpm.setPressedDrawables(R.drawable.velnofen_2_btn_minus_bpm_selected, R.drawable.velnofen_2_btn_minus_bpm_unselected)

        val btnPlusBpm = requireView().findViewById<ImageButton>(R.id.btnBpmInc)
        btnPlusBpm.setPressedDrawables(R.drawable.velnofen_2_btn_plus_bpm_selected, R.drawable.velnofen_2_btn_plus_bpm_unselected)

        // The step grows before it is used, so repeated long presses lower the BPM by larger
        // amounts; returning false leaves the long click unconsumed.
        requireView().findViewById<ImageButton>(R.id.btnBpmDec).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                bpm += 1
                homeViewModel.decreaseBpm(bpm)
                return false
            }
        })

        // Same growing step as the decrease button, but passed to increaseBpm.
        requireView().findViewById<ImageButton>(R.id.btnBpmInc).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                bpm += 1
                homeViewModel.increaseBpm(bpm)
                return false
            }
        })

        // A tap on either BPM button resets the long-press step to 1; both buttons share this one
        // listener.
        val bpmTouchListener = object : RepeatTouchListener(false, 100, 200) {
            override fun onTap() {
                bpm = 1
            }
        }

        requireView().findViewById<ImageButton>(R.id.btnBpmDec).setOnTouchListener(bpmTouchListener)
        requireView().findViewById<ImageButton>(R.id.btnBpmInc).setOnTouchListener(bpmTouchListener)

        // Short clicks go to onClick, which changes the BPM with the view model's no-argument
        // calls.
        requireView().findViewById<ImageButton>(R.id.btnBpmDec).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.btnBpmInc).setOnClickListener(this)

        val holdRateTouchListener = object : RepeatTouchListener(false, 10, 50) {
            override fun onTap() {
                holdRate = 300
            }
        }


        requireView().findViewById<VelnoFenDrumPadView>(R.id.drumPadView).setTiles(R.drawable.velnofen_3_tile_bass,R.drawable.velnofen_3_tile_drums,R.drawable.velnofen_3_tile_xylo,R.drawable.velnofen_3_tile_strings)

        requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnBassDrumEnable).setImages(R.drawable.velnofen_3_drum_checked, R.drawable.velnofen_3_drum_unchecked, AppPrefs.isBassDrum())
        requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnRec).setOnClickListener(this)
        requireView().findViewById<VelnoFenToggleImageButton>(R.id.btnRec).setImages(R.drawable.velnofen_3_btn_rec_start, R.drawable.velnofen_3_btn_rec_stop, false)
        // Built from the application and the pad view, before setBassDrumEnabled and before the
        // bpm observer that calls setBpm on it.
        drumPadPlayer = DrumPadPlayer(requireActivity().application, requireView().findViewById<VelnoFenDrumPadView>(R.id.drumPadView))
        drumPadPlayer.setBassDrumEnabled(AppPrefs.isBassDrum())

        try {
            trackPlayer = PlayerController.getInstance()
            trackPlayer.addListener(object : PlayerListener {
                override fun onStart() {

                    getView()?.findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)
                        ?.touchProgress = 0f

                }

                override fun onProgress(position: Long, duration: Long) {

                    // Position as a percentage of duration: 30000 of 120000 gives 25.0. The
                    // division is done in floating point, so a duration of 0 yields Infinity or
                    // NaN instead of throwing.
                    val progress = position * 100.0f / duration

                    // Both updates are posted to their views so they run on the UI thread;
                    // getView()?. skips them once the view is gone.
                    getView()?.findViewById<VelnoFenVisualizerView_Ver>(R.id.myWave)?.let { visualizer ->
                        visualizer.post(
                            Runnable {
                                visualizer.touchProgress = progress
                                visualizer.setDuration(duration*1000);
                            })
                    }

                    getView()?.findViewById<TextView>(R.id.txtTrackTime)?.let { trackTime ->
                        trackTime.post(
                            Runnable {
                                trackTime.setText(TimeFormatter.formatTime(position))
                            })
                    }
                }

                override fun onSeek(position: Long) {
                }

                override fun onResume() {
                    updatePlayButton()
                }

                override fun onPause() {
                    updatePlayButton()
                }

                override fun onStop() {
                    updatePlayButton()
                }
            }.also { playerListener = it })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        recorder = AudioRecorder.getInstance()
        recorder.setListener(object : RecorderListener {
            override fun onStart() {
                // The record button and time label follow the recorder's own callbacks, not the
                // click, so they change only once recording has actually started.
                getView()?.findViewById<VelnoFenToggleImageButton>(R.id.btnRec)?.applyChecked(true)
                getView()?.findViewById<TextView>(R.id.txtRecTime)?.makeVisible()
            }

            override fun onProgress(elapsedMillis: Long, amplitude: Int) {
                getView()?.findViewById<TextView>(R.id.txtRecTime)?.let { recTime ->
                    recTime.post(Runnable {
                        recTime.text = TimeFormatter.formatTime(elapsedMillis)
                    })
                }
            }

            override fun onPause() {
            }

            override fun onStop(file: File?) {
                getView()?.findViewById<VelnoFenToggleImageButton>(R.id.btnRec)?.applyChecked(false)
                getView()?.findViewById<TextView>(R.id.txtRecTime)?.makeHidden()

                // Below Q the recording is a file, and the toast names its path; from Q the output
                // is a MediaStore entry and no toast is shown.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    getActivity()?.let {
                        it.showToast(getString(R.string.adm_velnofen_saved, file?.absolutePath))
                    }
                }

            }

            override fun onError(exception: AudioException?) {
                exception?.printStackTrace()
            }
        })
        // Observed with the view lifecycle, so updates stop after onDestroyView. The drum pad
        // tempo follows the BPM value.
        homeViewModel.bpm.observe(getViewLifecycleOwner(), object : Observer<Int> {
            override fun onChanged(tempo: Int) {
                drumPadPlayer.setBpm(tempo)
                requireView().findViewById<TextView>(R.id.txtBpm).text = tempo.toString()
            }
        })
        // The observer below receives this current value when it registers, so playTrack runs
        // first with this blank model and goes on only if the model passes its uri or path check.
        homeViewModel.setTrack(VelnoFenAudioModel())
        homeViewModel.track.observe(getViewLifecycleOwner(), object : Observer<VelnoFenAudioModel> {
            override fun onChanged(track:VelnoFenAudioModel?) {
                playTrack(track)
            }
        })
    }

    /**
     * Shows pause while the shared player plays and play otherwise; it returns early if the image
     * view is gone.
     */
    private fun updatePlayButton() {
        if (trackPlayer == null || getView()?.findViewById<ImageView>(R.id.playImage) == null) {
            return
        }
        if (trackPlayer.isPlaying()) {
            requireView().findViewById<ImageView>(R.id.playImage).setImageResource(R.drawable.velnofen_1_pause)
            return
        }
        requireView().findViewById<ImageView>(R.id.playImage).setImageResource(R.drawable.velnofen_1_play)
    }

    /**
     * Stops if a recording is running; otherwise it prepares an output and starts. From Q the
     * output is a new MediaStore entry under Music/DJ_MUSIC with a timestamp name ending in .m4a;
     * before Q it is a new file from AudioFileManager. Any exception is printed, and recording
     * does not start.
     */
    private fun toggleRecording() {
        try {
            if (recorder!!.isRecording) {
                recorder!!.stop()
                return
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                val fileName = FileNames.timestampName() + ".m4a"
                val relativePath =Environment.DIRECTORY_MUSIC + File.separator +"DJ_MUSIC"+File.separator
                val uri = MediaUtils.saveToMediaStore(requireContext(), false, fileName, relativePath)

                // If the MediaStore insert returns null, the descriptor stays null and a null
                // FileDescriptor is passed to the recorder.
                val parcelFileDescriptor = if (uri != null && getContext() != null) {
                    getContext()?.getContentResolver()?.openFileDescriptor(uri, "w")
                } else {
                    null
                }
                recorder!!.setOutputFileDescriptor(parcelFileDescriptor?.getFileDescriptor(), 2, 44100, 128000)
                // The prepared recorder keeps its own copy of the descriptor.
                parcelFileDescriptor?.close()
            }else{
                val file = AudioFileManager.getInstance(getContext(), AppPrefs).newRecordingFile()
                // createNewFile makes the empty file exist before the recorder is pointed at its
                // path.
                file!!.createNewFile()
                recorder!!.setOutputPath(file.absolutePath, 2, 44100, 128000)
            }
            // start follows setOutputFileDescriptor or setOutputPath, which set the recorder's target and settings.
            recorder!!.start()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Clears the bass-drum preference as well as the player flag, so the next onViewCreated starts
     * with the drum toggle off.
     */
    private fun stopAllSound() {
        AppPrefs.setBassDrum(false)
        drumPadPlayer.setBassDrumEnabled(false)
    }
}
