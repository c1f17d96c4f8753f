/*
 * Turns resource IDs into dimensions, drawables, strings and colours through the application-wide
 * AppLock.context. getDrawable may return null, and getColor passes a null theme, so theme
 * attributes are not resolved.
 */
package com.pririro.applock.util

import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.pririro.applock.AppLock

object ResPrefz {
    fun getDimen(resource: Int): Float {
        return AppLock.context.getResources().getDimension(resource)
    }

    fun getDrawable(resource: Int): Drawable? {
        return ContextCompat.getDrawable(AppLock.context, resource)
    }

    fun getString(resource: Int): String {
        return AppLock.context.getResources().getString(resource)
    }

    fun getColor(resource: Int): Int {
        return ResourcesCompat.getColor(AppLock.context.getResources(), resource, null)
    }
}
