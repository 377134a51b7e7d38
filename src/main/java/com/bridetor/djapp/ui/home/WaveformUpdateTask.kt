/*
 * A Runnable that, when run, sets the visualizer's touch progress and sets its duration to the
 * given duration times 1000.
 */
package com.bridetor.djapp.ui.home

import com.bridetor.djapp.view.VelnoFenVisualizerView_Ver

class WaveformUpdateTask(
    private val ver: VelnoFenVisualizerView_Ver,
    private val progress: Float,
    private val duration: Long
) : Runnable {

    override fun run() {
        ver.touchProgress = progress
        ver.setDuration(duration * 1000)
    }
}
