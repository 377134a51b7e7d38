/*
 * A Runnable that, when run, shows the given recording time as formatted text in the TextView.
 */
package com.bridetor.djapp.ui.home

import android.widget.TextView
import app.core.djpad.audio.util.TimeFormatter

class RecordTimeUpdateTask(
    private val view: TextView,
    private val time: Long
) : Runnable {

    override fun run() {
        view.text = TimeFormatter.formatTime(time)
    }
}
