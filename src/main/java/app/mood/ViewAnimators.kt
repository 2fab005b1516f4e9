/*
 * Builds scale animators that are not yet started: scale passes one keyframe array to both axes,
 * animateScale takes an array for each axis, and both set the duration.
 */
package app.mood

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

/**
 * Scale animations on a view; the caller starts them.
 */
object ViewAnimators {
    /**
     * JvmStatic makes these callable from Java as static methods of ViewAnimators.
     */
    @JvmStatic
    fun scale(view: View, values: FloatArray, duration: Long): ObjectAnimator =
        animateScale(view, values, values, duration)

    @JvmStatic
    fun animateScale(view: View, scaleX: FloatArray, scaleY: FloatArray, duration: Long): ObjectAnimator =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, *scaleX),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, *scaleY)
        ).setDuration(duration)
}
