/*
 * Shows one of three sample fragments, but only once the sample files are installed. onCreate
 * reads the requested SampleSet from the launch intent and applies banners and colors from the
 * Waveform singleton. It then registers a receiver for "action_download_file" broadcasts. If
 * SampleFiles reports the files as installed, the fragment loads at once. Otherwise
 * VelnoFenDownloadFilesService is started, and the progress values the receiver gets drive the
 * progress bar; a value of 100 loads the fragment. A negative value shows an error and brings back
 * the download button, which starts the service again.
 */
package com.bridetor.djapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.waveform.Waveform
import app.assets.SampleFiles
import app.assets.SampleSet
import com.bridetor.djapp.services.VelnoFenDownloadFilesService
import com.bridetor.djapp.ui.home.VelnoFenFragment_1
import com.bridetor.djapp.ui.home.VelnoFenFragment_2
import com.bridetor.djapp.ui.home.VelnoFenFragment_3

class VelnoFenActivity: AppCompatActivity() {

    /**
     * Set from the "gui_type_name" extra; null makes loadFragment fall back to the first fragment.
     */
    private var guiType: SampleSet? = null
    /**
     * Becomes true only after registerReceiver runs. onDestroy checks it because onCreate can
     * finish early, before registering, and unregistering a receiver that was never registered
     * throws.
     */
    private var receiverRegistered = false

    private val downloadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let { intent ->
                if (intent.action != null && intent.action == "action_download_file") {
                    // A missing extra reads as 0, which neither moves the bar, reports an error
                    // nor loads the fragment.
                    val progress_name: Int = intent.getIntExtra("progress_name", 0)
                    // Only positive values move the bar; for example, 40 sets it to 40, and 100
                    // sets it to full before the branch below loads the fragment.
                    if (progress_name > 0) {
                        findViewById<ProgressBar>(R.id.progressBarLoading).progress = progress_name
                    }
                    // Any negative value counts as a failure. The bar keeps its last value, and
                    // the button's listener lets the user restart the download.
                    if (progress_name < 0) {
                        showDownloadError();
                        findViewById<Button>(R.id.downloadButton).visibility = View.VISIBLE
                    } else if (progress_name == 100) {
                        loadFragment()
                    }
                }
            }
        }
    }
    private fun showDownloadError() {
        Toast.makeText(this, getString(R.string.adm_velnofen_error_occurred_downloading), Toast.LENGTH_LONG).show()
    }

    /**
     * Hides the progress views and swaps root_container to the fragment matching guiType. A null
     * guiType falls back to VelnoFenFragment_1.
     */
    fun loadFragment() {
        findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.GONE
        findViewById<TextView>(R.id.progressBarText).visibility = View.GONE

        // If guiType holds a SampleSet value other than these three, the progress views are still
        // hidden but no fragment is committed.
        if (guiType != null) {
            if (guiType == SampleSet.ONE) {
                val fragmentType = VelnoFenFragment_1()
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.root_container, fragmentType)
                fragmentTransaction.commit()
            }
            else if (guiType == SampleSet.TWO) {
                val fragmentType = VelnoFenFragment_2()
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.root_container, fragmentType)
                fragmentTransaction.commit()
            }
            else if (guiType == SampleSet.THREE) {
                val fragmentType = VelnoFenFragment_3()
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.root_container, fragmentType)
                fragmentTransaction.commit()

            }
        } else {
            val fragmentType = VelnoFenFragment_1()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.root_container, fragmentType)
            fragmentTransaction.commit()
        }
    }

    /**
     * Ends the activity directly instead of using the default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adm_velnofen)


        // A missing key leaves guiType null; a stored value of another type would throw
        // ClassCastException at the cast.
        intent.extras?.let { bundle ->
            guiType = bundle.getSerializable("gui_type_name") as SampleSet?
        }

        val waveform = Waveform.getInstance()

        // Returns before the receiver is registered, which is why onDestroy checks
        // receiverRegistered.
        if (waveform == null) {
            Log.e("ADM", "init VelnoFen module in Application class")
            finish()
            return
        }

        // Banners are optional; without a loader, the top and bottom views are left as they are.
        waveform.bannerLoader?.let { bannerLoader ->
            bannerLoader.loadTop(this, findViewById(R.id.top))
            bannerLoader.loadBottom(this, findViewById(R.id.bottom))
        }
        // toolbarColor and backgroundColor are color resource ids. 0 keeps the layout's own
        // background.
        if (waveform.toolbarColor != 0) {
            findViewById<View>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, waveform.toolbarColor))
        }
        if (waveform.backgroundColor != 0) {
            findViewById<View>(R.id.root_container).setBackgroundColor(ContextCompat.getColor(this, waveform.backgroundColor))
        }

        findViewById<LinearLayout>(R.id.backImageLayout).setOnClickListener {
            finish()
        }

        // Hiding the button first stops the service from being started twice by repeated taps
        // while a download runs.
        findViewById<Button>(R.id.downloadButton).setOnClickListener {
            findViewById<Button>(R.id.downloadButton).visibility = View.GONE
            startDownloadFileService()
        }

        // Register receiver for download progress updates
        val intentFilter = IntentFilter("action_download_file")
        // Registered before the installed check, so broadcasts from the service started below are
        // received. It stays registered until onDestroy, including while the activity is stopped.
        registerReceiver(downloadReceiver, intentFilter)
        receiverRegistered = true

        // Check if files are downloaded
        if (SampleFiles.checkInstalled(this)) {
            // On recreation the fragment is already there
            if (savedInstanceState == null) {
                loadFragment()
            }
        } else {
            // Runs on every onCreate while the files are missing, including when the activity is
            // recreated.
            startDownloadFileService()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, using the flag to skip the case where onCreate
        // returned early.
        if (receiverRegistered) unregisterReceiver(downloadReceiver)
    }

    fun startDownloadFileService() {
        val myService: Intent = Intent(this, VelnoFenDownloadFilesService::class.java)
        // From Android O on, a background-started service must be started as a foreground service,
        // and the platform then expects it to call startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(myService)
        }
        else {
            startService(myService)
        }
    }
}
