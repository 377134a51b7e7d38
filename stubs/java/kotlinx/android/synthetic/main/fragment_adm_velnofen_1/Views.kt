/*
 * Every read runs findViewById again; the plugin instead caches each found view per fragment and
 * clears that cache when the fragment's view is destroyed.
 */
package kotlinx.android.synthetic.main.fragment_adm_velnofen_1

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bridetor.djapp.R
import com.bridetor.djapp.songsequencer.VelnoFenDrumPadView
import com.bridetor.djapp.view.VelnoFenToggleImageButton
import com.bridetor.djapp.view.VelnoFenVisualizerView_Hor

// Stand-in for the properties the Kotlin Android Extensions plugin generated for the views of
// fragment_adm_velnofen_1, looked up through SyntheticViews.

val Fragment.txtTrackTime get() = SyntheticViews.find<TextView>(this, R.id.txtTrackTime)
val Fragment.txtRecTime get() = SyntheticViews.find<TextView>(this, R.id.txtRecTime)
val Fragment.txtBpm get() = SyntheticViews.find<TextView>(this, R.id.txtBpm)
val Fragment.txtTrackName get() = SyntheticViews.find<TextView>(this, R.id.txtTrackName)
val Fragment.btnEqu get() = SyntheticViews.find<ImageView>(this, R.id.btnEqu)
val Fragment.btnLoadTrack get() = SyntheticViews.find<ImageView>(this, R.id.btnLoadTrack)
val Fragment.playImage get() = SyntheticViews.find<ImageView>(this, R.id.playImage)
val Fragment.layoutEnableBassDrum get() = SyntheticViews.find<View>(this, R.id.layoutEnableBassDrum)
val Fragment.btnBpmDec get() = SyntheticViews.find<ImageView>(this, R.id.btnBpmDec)
val Fragment.btnBpmInc get() = SyntheticViews.find<ImageView>(this, R.id.btnBpmInc)
val Fragment.btnBassDrumEnable get() = SyntheticViews.find<VelnoFenToggleImageButton>(this, R.id.btnBassDrumEnable)
val Fragment.btnRec get() = SyntheticViews.find<VelnoFenToggleImageButton>(this, R.id.btnRec)
val Fragment.drumPadView get() = SyntheticViews.find<VelnoFenDrumPadView>(this, R.id.drumPadView)
val Fragment.myWave get() = SyntheticViews.find<VelnoFenVisualizerView_Hor>(this, R.id.myWave)
val Fragment.progressBar get() = SyntheticViews.find<ProgressBar>(this, R.id.progressBar)
