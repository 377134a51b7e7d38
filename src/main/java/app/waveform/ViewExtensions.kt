@file:JvmName("ViewExtensions")

package app.waveform

import android.content.Context
import android.view.View
import android.widget.ImageView

// The helpers of ViewUtils.kt in the extension form most callers use.

fun View.makeVisible() = makeVisible(this)

fun View.makeHidden() = makeHidden(this)

fun View.makeGone() = makeGone(this)

fun ImageView.setPressedDrawables(resIdPressedState: Int, resIdDefaultState: Int) =
    setPressedDrawables(this, resIdPressedState, resIdDefaultState)

fun Context.showToast(text: String?) = showToast(this, text)
