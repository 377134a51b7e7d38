/*
 * Lists audio recordings and returns the one the user picks to the caller. onCreate binds a
 * RecyclerView to audioModels through AudioListAdapter, then loads either at once or after the
 * permission result. loadAudioFiles runs on VelnoFenFragment_1.executor. On Android Q and later it
 * queries MediaStore for audio in Music/DJ_MUSIC/; on older versions it lists m4a files in the
 * AudioFileManager directory. The results are sorted by title in descending order and handed to
 * the main thread, which replaces the adapter's contents. finishWithResult returns the chosen
 * model under "item" with RESULT_OK.
 */
package com.bridetor.djapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.velnofen.adapter.AudioListAdapter
import app.assets.AppPrefs
import app.assets.PermissionHelper
import app.waveform.decode.metadata.AudioMetadataReader
import app.core.djpad.audio.file.AudioFileManager
import app.waveform.makeHidden
import app.waveform.makeVisible
import app.waveform.showToast
import com.bridetor.djapp.model.VelnoFenAudioModel
import com.bridetor.djapp.ui.home.VelnoFenFragment_1
import java.io.File

class VelnoFenRecordingsActivity :  AppCompatActivity() {
    /**
     * The adapter holds this exact list, so it is only changed on the main thread, followed by
     * notifyDataSetChanged.
     */
    private val audioModels = ArrayList<VelnoFenAudioModel>()

    private fun setupRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.audioRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter receives the list itself, so later refills through audioModels show up
        // without creating a new adapter.
        val adapter = AudioListAdapter(this, audioModels)
        recyclerView.adapter = adapter
    }

    /**
     * Reads the recordings on VelnoFenFragment_1.executor into a list of its own. The adapter holds
     * audioModels, so that list is refilled and refreshed on the main thread afterwards.
     */
    fun loadAudioFiles() {
        VelnoFenFragment_1.executor.execute(Runnable {
            try {
                // A local list keeps the background thread away from audioModels, which the
                // adapter may be reading.
                val loaded = ArrayList<VelnoFenAudioModel>()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Matches RELATIVE_PATH exactly, so only files directly in Music/DJ_MUSIC/ are
                    // returned, not files in its subfolders.
                    val selection = MediaStore.Audio.AudioColumns.RELATIVE_PATH + "=?"
                    val selectionArgs = arrayOf(Environment.DIRECTORY_MUSIC + File.separator + "DJ_MUSIC" + File.separator)
                    // A null projection returns all columns; the query itself may come back null.
                    val query = this.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null,  selection, selectionArgs, null)

                    var titleColumn: Int? = null
                    var idColumn: Int? = null
                    query?.let {
                        // Throws IllegalArgumentException if a column is missing, which the outer
                        // catch turns into the error toast.
                        titleColumn = query.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)
                        idColumn = query.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID)
                    }
                    // Add each matching entry to the list
                    try {
                        // If the query is null, the !! throws NullPointerException, which ends in
                        // the same error path.
                        while (query?.moveToNext()!!) {
                            val model = VelnoFenAudioModel()
                            model.artist = ""
                            // A null DISPLAY_NAME becomes the text "null" through toString.
                            model.title = (if (titleColumn != null) query?.getString(titleColumn!!) else null).toString()
                            // Appends the row's _ID to the collection URI; for example, ID 42
                            // gives the audio media URI ending in /42.
                            model.uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + (if (idColumn != null) query?.getString(idColumn!!) else null).toString())
                            // Whole-number division by 1000, so a reading of 61500 becomes 61.
                            model.duration = AudioMetadataReader.getDuration(applicationContext, model.uri) / 1000
                            loaded.add(model)
                        }
                    } finally {
                        //Finally close the query once done, or once a row fails
                        query?.close()
                    }
                } else {
                    // Recordings directory
                    var directory = AudioFileManager.getInstance(this, AppPrefs).directory
                    // Only files ending in m4a
                    var files = directory.listFiles(M4aFileFilter)
                    // listFiles returns null when the directory cannot be listed; forEach on that
                    // throws, and the outer catch reports it.
                    files.forEach {
                        val model = VelnoFenAudioModel()
                        model.artist = ""
                        // Pre-Q models carry a file path and Q models carry a content URI. Readers
                        // of VelnoFenAudioModel must handle both.
                        model.title = it.name;
                        // Only path is set here; the Q branch sets uri instead.
                        model.path = it.absolutePath
                        model.duration = AudioMetadataReader.getDuration(it) / 1000
                        loaded.add(model)
                    }
                }

                // Sorted by title in descending order
                val list:MutableList<VelnoFenAudioModel> = loaded
                // RecordingComparator sorts ascending, and the reverse below turns that into
                // descending order. For example, a, c, b becomes a, b, c and then c, b, a.
                if (list.size > 1) {
                    list.sortWith(RecordingComparator())
                }

                list.reverse()

                // Views and the adapter must be touched on the main thread, so the result is
                // posted there. Clearing before adding means repeated loads replace the entries
                // instead of duplicating them.
                Handler(Looper.getMainLooper()).post(Runnable {
                    audioModels.clear()
                    audioModels.addAll(list)
                    findViewById<ProgressBar>(R.id.progressBar).makeHidden()
                    findViewById<RecyclerView>(R.id.audioRecyclerView).makeVisible()
                    findViewById<RecyclerView>(R.id.audioRecyclerView).adapter?.notifyDataSetChanged()
                })

            } catch (ex: Exception) {
                ex.printStackTrace()
                Handler(Looper.getMainLooper()).post(Runnable {
                    findViewById<ProgressBar>(R.id.progressBar).makeHidden()
                    showToast( this@VelnoFenRecordingsActivity,"Error")
                })

            }

        })
    }

    /**
     * The caller reads the chosen model from the "item" extra of the result intent.
     */
    fun finishWithResult(audioModel: VelnoFenAudioModel) {
        val data = Intent()
        data.putExtra("item", audioModel)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.velnofen_ic_back);
        supportActionBar?.elevation = 0F
        setContentView(R.layout.activity_velnofen_select_audio)
        setupRecyclerView()
        // When this returns false, loading waits for onRequestPermissionsResult.
        if (PermissionHelper.requestStoragePermission(this)) {
            loadAudioFiles()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Loads regardless of requestCode or whether the permission was granted; any failure that
     * follows ends in the error toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        loadAudioFiles()
    }
}
