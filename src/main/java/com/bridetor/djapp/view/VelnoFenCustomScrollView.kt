/*
 * A ScrollView that lets its children receive touches without intercepting them while scrollable
 * is false, which is the default. Fading edges are turned off at creation.
 */
package com.bridetor.djapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class VelnoFenCustomScrollView(context: Context?, attrs: AttributeSet?) : ScrollView(context, attrs) {
    var scrollable = false

    init {
        setFadingEdgeLength(0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (!scrollable)
            false
        else super.onInterceptTouchEvent(ev)
    }
}
