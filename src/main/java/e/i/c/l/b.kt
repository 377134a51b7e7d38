@file:JvmName("b")

package e.i.c.l

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 *  If this is a [BitmapDrawable] whose Bitmap matches the requested config (or no config is
 *  given) and the requested size is its intrinsic size, that Bitmap is returned rather than a copy.
 */
fun Drawable.toBitmap(width: Int = intrinsicWidth, height: Int = intrinsicHeight, config: Bitmap.Config? = null): Bitmap {
    if (this is BitmapDrawable && (config == null || bitmap.config == config)) {
        // The returned Bitmap is the drawable's own instance, so recycling or editing it also
        // affects the drawable.
        if (width == intrinsicWidth && height == intrinsicHeight) {
            return bitmap
        }
        // A matching config at a different size gives a filtered scaled copy.
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    // Save the current bounds so we can restore them after rendering.
    val bounds = this.bounds
    val oldLeft = bounds.left
    val oldTop = bounds.top
    val oldRight = bounds.right
    val oldBottom = bounds.bottom

    // Drawables without an intrinsic size report -1, so relying on the defaults makes createBitmap
    // throw IllegalArgumentException.
    val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
    // Bounds must match the bitmap so the drawing fills it. They are restored afterwards so the
    // drawable's placement is unchanged.
    setBounds(0, 0, width, height)
    draw(Canvas(bitmap))
    setBounds(oldLeft, oldTop, oldRight, oldBottom)

    return bitmap
}
