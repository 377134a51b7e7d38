package app.waveform

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.core.content.ContextCompat

/**
 * Creates a StateListDrawable from all states and Drawable objects passed.
 *
 * @param states      the Drawable states you want to set
 * @param drawables   the Drawables for each state
 * @return a StateListDrawable object
 */
fun createStateList(states: IntArray, drawables: Array<Drawable?>): StateListDrawable {
    return StateListDrawable().apply {
        // drawables must have at least as many entries as states, or indexing throws. Each state
        // is added alone, and StateListDrawable uses the first match, so order matters.
        for (i in states.indices) {
            val state = intArrayOf(states[i])
            addState(state, drawables[i])
        }
    }
}

fun makeGone(view: View) {
    // GONE frees the view's layout space, while INVISIBLE keeps it.
    view.visibility = View.GONE
}

fun makeHidden(view: View) {
    view.visibility = View.INVISIBLE
}

fun setPressedDrawables(view: ImageView, resIdPressedState: Int, resIdDefaultState: Int) {
    // A negated attribute matches when that state is absent. The order pairs pressed with
    // drawables[0] and unpressed with drawables[1].
    val states = intArrayOf(android.R.attr.state_pressed, -android.R.attr.state_pressed)
    val drawables = arrayOfNulls<Drawable>(2)
    drawables[0] = ContextCompat.getDrawable(view.context!!, resIdPressedState)
    drawables[1] = ContextCompat.getDrawable(view.context!!, resIdDefaultState)
    val drawable = createStateList(states, drawables)
    view.setImageDrawable(drawable)
}

fun makeVisible(view: View) {
    view.visibility = View.VISIBLE
}

fun showToast(context: Context, text: String?) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
