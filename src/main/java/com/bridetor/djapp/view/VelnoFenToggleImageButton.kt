/*
 * An image view that shows one of two drawable resources to reflect an on or off state. setImages
 * stores both resource ids and then applies the given state, so it should run before toggle or
 * applyChecked. toggle flips checked, redraws the image and returns the new state.
 */
package com.bridetor.djapp.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class VelnoFenToggleImageButton(context: Context, attrs: AttributeSet?,
                             defStyle: Int) : AppCompatImageView(context, attrs, defStyle) {
    var selectedResId: Int = 0
    var unSelectedResId: Int = 0
    var checked: Boolean = false

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    fun setImages(selectedResId: Int, unSelectedResId: Int, checked: Boolean) {
        this.selectedResId = selectedResId
        this.unSelectedResId = unSelectedResId
        applyChecked(checked)
    }

    fun applyChecked(checked: Boolean) {
        this.checked = checked
        if (checked)
            setImageResource(selectedResId)
        else if (!checked)
            setImageResource(unSelectedResId)
    }

    fun toggle(): Boolean {
        applyChecked(!checked)
        return checked
    }
}
