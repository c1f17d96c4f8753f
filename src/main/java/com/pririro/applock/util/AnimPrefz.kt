/*
 * Thin wrappers over the view's ViewPropertyAnimator, taking Int milliseconds and converting them
 * to Long; each call starts an animation towards the target value, and alpha sets no start delay.
 */
package com.pririro.applock.util

import android.view.View

/**
 * Animates a view property to the given value over duration ms, after delay ms.
 */
object AnimPrefz {

    fun alpha(view: View, value: Float, duration: Int) {
        view.animate().alpha(value).setDuration(duration.toLong())
    }

    /**
     * Translation is an offset in pixels from the view's layout position, so 0f moves it back to
     * where layout put it.
     */
    fun translateX(view: View, value: Float, duration: Int, delay: Int) {
        view.animate().translationX(value).setDuration(duration.toLong()).setStartDelay(delay.toLong())
    }

    fun translateY(view: View, value: Float, duration: Int, delay: Int) {
        view.animate().translationY(value).setDuration(duration.toLong()).setStartDelay(delay.toLong())
    }

    fun rotateY(view: View, value: Float, duration: Int, delay: Int) {
        view.animate().rotationY(value).setDuration(duration.toLong()).setStartDelay(delay.toLong())
    }
}
