package com.pririro.applock.util

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.AppLock
import com.pririro.applock.R

object ChangeIntoPrefz {

    fun dpToPx(dp: Float): Float = dp * AppLock.context.resources.displayMetrics.density

    /**
     * The dot ids in drawing order, e.g. "0125" for the top row then down the middle.
     */
    fun patternToString(patternLockView: PatternLockView, pattern: List<PatternLockView.Dot>?): String =
        pattern?.joinToString("") { it.id.toString() } ?: ""

    /**
     * An app that is no longer installed shows this app's icon and its package name.
     */
    fun packageNameToAppIcon(packageName: String): Drawable = try {
        AppLock.context.packageManager.getApplicationIcon(packageName)
    } catch (e: PackageManager.NameNotFoundException) {
        ResPrefz.getDrawable(R.drawable.ic_launcher)!!
    }

    fun packageNameToAppName(packageName: String): String = try {
        val pm = AppLock.context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        packageName
    }
}
