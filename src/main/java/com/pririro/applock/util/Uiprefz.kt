package com.pririro.applock.util

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.view.WindowManager

import com.pririro.applock.R

object Uiprefz {

    /**
     * true: the screen draws its status bar in the app's colour; false (the lock screen): the
     * screen spreads under the system bars.
     */
    fun initFlag(activity: Activity, barz: Boolean) {
        if (barz) activity.window.statusBarColor = ResPrefz.getColor(R.color.Statusbar)
        else activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * The PIN and pattern screens carry the title of the step that opens them.
     */
    fun initPreviousTitle(activity: Activity) {
        activity.title = ResPrefz.getString(R.string.popup_pw_type_selector)
    }

    /**
     * Starts with a scene transition, which the started screen closes with finishAfterTransition.
     */
    fun startActivityWithAnimation(activity: Activity, cls: Class<*>) {
        activity.startActivity(
            Intent(activity, cls),
            ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
        )
    }
}
