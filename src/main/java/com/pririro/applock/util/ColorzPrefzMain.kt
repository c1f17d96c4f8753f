/*
 * Stores the lock screen's colors, sizes and visibility flags in the "Theme" group through
 * EvPrefz, and paints them onto a lock-screen layout. Each color and size getter passes the stored
 * value through validColor or validSize, so a malformed color or a non-positive size falls back to
 * a built-in default. Both apply overloads read the properties afresh and set backgrounds, icon
 * size, PIN indicator style, keypad text and pattern colors on views looked up by id. The layout
 * holding all those ids must already be inflated, either as the activity's content view or as the
 * fragment's view.
 */
package com.pririro.applock.util

import android.app.Activity
import android.graphics.Color
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.R

/**
 * Keeps no state of its own: every property reads or writes EvPrefz on each access, so a new value
 * shows up only on the next apply call.
 */
object ColorzPrefzMain {

    // --- Lockscreen Colors ---
    var applockbaseLayoutColor: String
        get() = validColor(
            EvPrefz.getString(
                "applockbaseLayoutColor",
                "Theme"
            ), "#59CCFF"
        )
        set(value) {
            // The value is stored as given; the getter checks it on read, so a rejected string is
            // kept in storage but reads back as "#59CCFF".
            EvPrefz.put("applockbaseLayoutColor", "Theme", value)
        }

    /**
     * The default alpha byte is 00, so the top area is fully transparent until a color is chosen.
     */
    var applocktopLayoutColor: String
        get() = validColor(
            EvPrefz.getString(
                "applocktopLayoutColor",
                "Theme"
            ), "#00ffffff"
        )
        set(value) {
            EvPrefz.put("applocktopLayoutColor", "Theme", value)
        }

    /**
     * The default is black at alpha 0x20 (32 of 255), a faint dark tint over the base color.
     */
    var applockbottomLayoutColor: String
        get() = validColor(
            EvPrefz.getString(
                "applockbottomLayoutColor",
                "Theme"
            ), "#20000000"
        )
        set(value) {
            EvPrefz.put("applockbottomLayoutColor", "Theme", value)
        }

    var applockkeyTextColor: String
        get() = validColor(
            EvPrefz.getString(
                "applockkeyTextColor",
                "Theme"
            ), "#FFffffff"
        )
        set(value) {
            EvPrefz.put("applockkeyTextColor", "Theme", value)
        }

    /**
     * One color serves the normal, correct and wrong states alike in apply.
     */
    var applockpatternColor: String
        get() = validColor(
            EvPrefz.getString(
                "applockpatternColor",
                "Theme"
            ), "#FFffffff"
        )
        set(value) {
            EvPrefz.put("applockpatternColor", "Theme", value)
        }

    // --- Lockscreen Sizes ---
    var applockiconContainerSize: Float
        get() = validSize(
            EvPrefz.getFloat(
                "applockiconContainerSize",
                "Theme"
            ), 90f
        )
        set(value) {
            // Read as dp in apply; a stored 0 or negative value reads back as 90.
            EvPrefz.put("applockiconContainerSize", "Theme", value)
        }

    /**
     * Assigned to TextView.textSize, which Android treats as scaled pixels (sp).
     */
    var applockpinIndicatorTextSize: Float
        get() = validSize(
            EvPrefz.getFloat(
                "applockpinIndicatorTextSize",
                "Theme"
            ), 30f
        )
        set(value) {
            EvPrefz.put("applockpinIndicatorTextSize", "Theme", value)
        }

    /**
     * Used as the sp text size of each of the ten keypad buttons.
     */
    var applockkeyTextSize: Float
        get() = validSize(
            EvPrefz.getFloat(
                "applockkeyTextSize",
                "Theme"
            ), 25f
        )
        set(value) {
            EvPrefz.put("applockkeyTextSize", "Theme", value)
        }

    // --- Lockscreen Misc ---
    var applockiconContainerVisibility: Boolean
        get() = EvPrefz.getBoolean(
            "applockiconContainerVisibility",
            "Theme",
            true
        )
        set(value) {
            // When false, apply clears the icon image but still sizes its view.
            EvPrefz.put("applockiconContainerVisibility", "Theme", value)
        }

    var applockpinIndicatorVisibility: Boolean
        get() = EvPrefz.getBoolean("applockpinIndicatorVisibility", "Theme", true)
        set(value) {
            // When false, apply gives the indicator a fully transparent text color, so its digits
            // stay laid out but are not seen.
            EvPrefz.put("applockpinIndicatorVisibility", "Theme", value)
        }

    /**
     * Used only while applockpinIndicatorVisibility is true.
     */
    var applockpinIndicatorTextColor: String
        get() = validColor(
            EvPrefz.getString(
                "applockpinIndicatorTextColor",
                "Theme"
            ), "#FFffffff"
        )
        set(value) {
            EvPrefz.put("applockpinIndicatorTextColor", "Theme", value)
        }

    // --- Helpers ---
    private fun validColor(value: String, default: String): String {
        // Only the "#" prefix and a total length of nine are checked; the hex digits are parsed
        // later by Color.parseColor. For example, "#80FF0000" is kept, while "#FF0000" and
        // "80FF0000FF" both yield the default.
        return if (value.startsWith("#") && value.length == 9) value else default
    }

    private fun validSize(value: Float, default: Float): Float {
        // 0, negative values and NaN all fail the comparison and yield the default.
        return if (value > 0) value else default
    }

    /**
     * The activity must already have a content view that holds every id used below.
     */
    fun apply(activity: Activity) {
        // The base, top and bottom areas each get their own color, so the top and bottom tints sit
        // over the base color.
        activity.findViewById<LinearLayout>(R.id.lockscreen_base_layout)
            .setBackgroundColor(Color.parseColor(applockbaseLayoutColor))
        activity.findViewById<ConstraintLayout>(R.id.lock_tlay)
            .setBackgroundColor(Color.parseColor(applocktopLayoutColor))
        activity.findViewById<ConstraintLayout>(R.id.lock_btm)
            .setBackgroundColor(Color.parseColor(applockbottomLayoutColor))

        // Icon Container
        val sizeInPx = ChangeIntoPrefz.dpToPx(applockiconContainerSize).toInt()
        // Width and height get the same pixel count, so the icon box stays square; toInt drops any
        // fraction.
        activity.findViewById<ImageView>(R.id.lock_ls).apply {
            layoutParams.width = sizeInPx
            layoutParams.height = sizeInPx
            // Resource id 0 clears the image, which hides the icon while keeping its space.
            setImageResource(if (applockiconContainerVisibility) R.drawable.bg_cwtrans else 0)
        }

        // PIN Indicator
        activity.findViewById<TextView>(R.id.lock_pindig).apply {
            textSize = applockpinIndicatorTextSize
            // 0x00FFFFFF is white with alpha 0, so the text is invisible.
            setTextColor(
                if (applockpinIndicatorVisibility) Color.parseColor(applockpinIndicatorTextColor)
                else 0x00FFFFFF
            )
        }

        // Keypad buttons


        activity.findViewById<Button>(R.id.ls_five).textSize = applockkeyTextSize
        // All ten keypad buttons (ls_one to ls_nine and ls_zerobig) get the same size and color;
        // sizes and colors are separate properties, so their order here does not matter.
        activity.findViewById<Button>(R.id.ls_six).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_seven).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_eight).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_nine).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_zerobig).textSize = applockkeyTextSize

        // The color string is parsed again for each button, so a string that passes validColor but
        // is not valid hex fails at the first call.
        activity.findViewById<Button>(R.id.ls_five).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_six).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_seven).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_eight).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_nine).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_one).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_two).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_three).setTextColor(Color.parseColor(applockkeyTextColor))
        activity.findViewById<Button>(R.id.ls_four).setTextColor(Color.parseColor(applockkeyTextColor))


        activity.findViewById<Button>(R.id.ls_one).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_two).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_three).textSize = applockkeyTextSize
        activity.findViewById<Button>(R.id.ls_four).textSize = applockkeyTextSize


        activity.findViewById<Button>(R.id.ls_zerobig).setTextColor(Color.parseColor(applockkeyTextColor))

        // Pattern Lock Colors
        activity.findViewById<PatternLockView>(R.id.ls_plv).apply {
            // With all three states the same color, the pattern gives no color cue for right or
            // wrong.
            setNormalStateColor(Color.parseColor(applockpatternColor))
            setCorrectStateColor(Color.parseColor(applockpatternColor))
            setWrongStateColor(Color.parseColor(applockpatternColor))
        }

        // Forces a redraw so the new state colors are drawn at once.
        activity.findViewById<PatternLockView>(R.id.ls_plv).invalidate() // Refresh view
    }

    /**
     * Does the same steps as the activity overload on the fragment's view; view is null before
     * onCreateView returns a view and after onDestroyView, so the !! throws at those times.
     */
    fun apply(fragment: Fragment) {
        // Base layouts
        fragment.view!!.findViewById<LinearLayout>(R.id.lockscreen_base_layout)
            .setBackgroundColor(Color.parseColor(applockbaseLayoutColor))
        fragment.view!!.findViewById<ConstraintLayout>(R.id.lock_tlay)
            .setBackgroundColor(Color.parseColor(applocktopLayoutColor))
        fragment.view!!.findViewById<ConstraintLayout>(R.id.lock_btm)
            .setBackgroundColor(Color.parseColor(applockbottomLayoutColor))

        // Icon Container
        val sizeInPx = ChangeIntoPrefz.dpToPx(applockiconContainerSize).toInt()
        fragment.view!!.findViewById<ImageView>(R.id.lock_ls).apply {
            layoutParams.width = sizeInPx
            layoutParams.height = sizeInPx
            setImageResource(if (applockiconContainerVisibility) R.drawable.bg_cwtrans else 0)
        }

        // PIN Indicator
        fragment.view!!.findViewById<TextView>(R.id.lock_pindig).apply {
            textSize = applockpinIndicatorTextSize
            setTextColor(
                if (applockpinIndicatorVisibility) Color.parseColor(applockpinIndicatorTextColor)
                else 0x00FFFFFF
            )
        }

        // Keypad buttons
        fragment.view!!.findViewById<Button>(R.id.ls_seven).textSize = applockkeyTextSize
        // The ten keypad buttons get the same sizes and colors as in the activity overload.
        fragment.view!!.findViewById<Button>(R.id.ls_eight).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_nine).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_zerobig).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_one).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_two).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_three).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_four).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_five).textSize = applockkeyTextSize
        fragment.view!!.findViewById<Button>(R.id.ls_six).textSize = applockkeyTextSize

        fragment.view!!.findViewById<Button>(R.id.ls_one)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_two)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_three)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_four)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_five)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_six)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_seven)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_eight)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        fragment.view!!.findViewById<Button>(R.id.ls_nine)
            .setTextColor(Color.parseColor(applockkeyTextColor))
        // Pattern Lock Colors
        fragment.view!!.findViewById<PatternLockView>(R.id.ls_plv).apply {
            // Same single color for all three pattern states, as in the activity overload.
            setNormalStateColor(Color.parseColor(applockpatternColor))
            setCorrectStateColor(Color.parseColor(applockpatternColor))
            setWrongStateColor(Color.parseColor(applockpatternColor))
        }
        fragment.view!!.findViewById<Button>(R.id.ls_zerobig)
            .setTextColor(Color.parseColor(applockkeyTextColor))

        // Redraws the pattern view after its colors change.
        fragment.view!!.findViewById<PatternLockView>(R.id.ls_plv).invalidate()
    }
}
