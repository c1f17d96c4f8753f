/*
 * Exercises the lock screen theme editor. It selects a part of the preview, sets a colour, size or
 * visibility for it, and checks that the choice is written to the "Theme" shared preferences and
 * read back by MainScreenProtector. Each test sets the lock type through open before building the
 * editor, since the preview shows the PIN keypad or the pattern grid according to it. Dialog
 * clicks take effect only after the main looper runs, so press and pickColour idle it before
 * anything is checked.
 */
package com.pririro.applock

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.leftovers.ColorzChooser
import com.pririro.applock.mainactivites.ThemesActivity
import com.pririro.applock.mainui.MainScreenProtector
import com.pririro.applock.util.Pprefz
import com.skydoves.colorpickerview.ColorPickerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Job 9: the theme editor (ThemesActivity) and what it stores for the lock screen. */
@RunWith(RobolectricTestRunner::class)
class ThemesActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the preferences after the activity has written them.
     */
    private val theme get() = app.getSharedPreferences("Theme", Context.MODE_PRIVATE)

    /**
     * The lock type must be stored before the activity is built, because the preview depends on
     * it.
     */
    private fun open(type: String): ThemesActivity {
        Pprefz.lockType = type
        return Robolectric.buildActivity(ThemesActivity::class.java).setup().get()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Dialog buttons report through a Handler message, so the click lands after the looper runs. */
    private fun press(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        idle()
    }

    private fun ThemesActivity.v(id: Int) = findViewById<View>(id)
    private fun ThemesActivity.tap(id: Int) = v(id).performClick()
    /**
     * Works only for a plain ColorDrawable background. Any other drawable throws
     * ClassCastException and fails the test.
     */
    private fun background(v: View) = (v.background as ColorDrawable).color

    /** Picks a colour in the library's dialog as its palette does, then presses the given button. */
    private fun pickColour(colour: Int?, button: Int): String? {
        idle() // the palette selects its centre once laid out
        // The colour dialog is the AndroidX AlertDialog, so it is fetched through ShadowDialog and
        // not through ShadowAlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val picker = dialog.findViewById<ColorPickerView>(R.id.colorPickerView)!!
        if (colour != null) {
            // The listener is fired by hand after pureColor is set, marked as a user choice, so
            // the dialog holds the colour as a touch would leave it.
            picker.pureColor = colour
            picker.fireColorListener(colour, true)
        }
        dialog.getButton(button).performClick()
        idle()
        // Returns the colour as "#" plus eight hex digits, the form the editor stores: Color.RED
        // gives #FFFF0000. It returns null when no colour was picked, as for Cancel and default.
        return if (colour != null) "#" + picker.colorEnvelope.hexCode else null
    }

    @Test
    fun pinPreviewBackgroundColourReachesTheLockScreen() {
        val act = open("pin")
        assertEquals(View.VISIBLE, act.v(R.id.lock_pindig).visibility)
        // The PIN preview shows six bullets and the keypad. The pattern part and the editor's
        // button row stay hidden until a part is selected.
        assertEquals("••••••", act.findViewById<TextView>(R.id.lock_pindig).text.toString())
        assertEquals(View.VISIBLE, act.v(R.id.lock_gl).visibility)
        assertEquals(View.GONE, act.v(R.id.ls_pathc).visibility)
        assertEquals(View.GONE, act.v(R.id.uiv_colormainz).visibility)

        act.tap(R.id.lockscreen_base_layout)
        assertEquals("Selected: " + app.getString(R.string.applock_lay), act.findViewById<TextView>(R.id.uiv_micro).text)
        act.tap(R.id.uiv_prefz)
        val stored = pickColour(Color.RED, DialogInterface.BUTTON_POSITIVE)
        assertEquals("#FFFF0000", stored)
        assertEquals(stored, theme.getString("applockbaseLayoutColor", null))
        // The preview repaints at once, and a lock screen built afterwards reads the same stored
        // colour.
        assertEquals(Color.RED, background(act.v(R.id.lockscreen_base_layout)))

        val lock = Robolectric.buildActivity(MainScreenProtector::class.java).setup().get()
        assertEquals(Color.RED, background(lock.findViewById(R.id.lockscreen_base_layout)))
    }

    @Test
    fun eachPartSelectsAloneWithItsButtonsAndBackgroundClears() {
        val act = open("pin")
        // part, caption, then colour / size / show-hide buttons shown (as chglayout offers them)
        val parts = listOf(
            Triple(R.id.lockscreen_base_layout, R.string.applock_lay, "100"),
            Triple(R.id.lock_tlay, R.string.applock_toplay, "100"),
            Triple(R.id.lock_btm, R.string.applock_blay, "100"),
            Triple(R.id.lock_ls, R.string.applock_ico, "011"),
            Triple(R.id.lock_pindig, R.string.applock_signalz, "111"),
            Triple(R.id.lock_gl, R.string.applock_chabhi, "110"))
        // Each tap must leave exactly one part selected. The three-character string records which
        // of the colour, size and show-hide buttons are visible; for example, "011" for the icon
        // means it has no colour button.
        for ((id, caption, buttons) in parts) {
            act.tap(id)
            assertEquals(listOf(id), parts.map { it.first }.filter { act.v(it).isSelected })
            assertEquals("Selected: " + app.getString(caption), act.findViewById<TextView>(R.id.uiv_micro).text)
            assertEquals(View.VISIBLE, act.v(R.id.uiv_colormainz).visibility)
            val shown = listOf(R.id.uiv_prefz, R.id.the_tt, R.id.eyenowyou)
                .joinToString("") { if (act.v(it).visibility == View.VISIBLE) "1" else "0" }
            assertEquals("buttons for ${app.getString(caption)}", buttons, shown)
        }
        // A selected keypad does not pass the selected state on to its keys.
        assertFalse(act.v(R.id.ls_five).isSelected)

        // Tapping the backdrop clears every selection and hides the caption and the button row.
        act.tap(R.id.theme_base)
        assertTrue(parts.none { act.v(it.first).isSelected })
        assertEquals(View.GONE, act.v(R.id.uiv_micro).visibility)
        assertEquals(View.GONE, act.v(R.id.uiv_colormainz).visibility)
    }

    @Test
    fun olderChooserSelectsOnItsViewMadeAgain() {
        // ColorzChooser is hosted in the editor's fragment manager so that its view can be
        // destroyed and made again.
        val host = open("pin").supportFragmentManager
        val chooser = ColorzChooser()
        host.beginTransaction().add(android.R.id.content, chooser).commitNow()
        // away on the back stack and back: the fragment stays, its view is made again
        host.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        host.executePendingTransactions()
        // The pop recreates the chooser's view. The click below shows that the new view reacts to
        // selection too.
        host.popBackStackImmediate()
        val part = chooser.requireView().findViewById<View>(R.id.lock_ls)
        part.performClick()
        assertTrue(part.isSelected)
        assertEquals(View.VISIBLE, chooser.requireView().findViewById<View>(R.id.uiv_micro).visibility)
    }

    @Test
    fun patternPreviewColourAndDefaultResets() {
        val act = open("pattern")
        assertEquals(View.GONE, act.v(R.id.lock_pindig).visibility)
        assertEquals(View.GONE, act.v(R.id.lock_gl).visibility)
        assertEquals(View.VISIBLE, act.v(R.id.ls_pathc).visibility)
        // The preview's pattern grid takes no input, so drawing on it changes nothing.
        assertFalse(act.findViewById<PatternLockView>(R.id.ls_plv).isInputEnabled)

        act.tap(R.id.ls_pathc)
        assertEquals("Selected: " + app.getString(R.string.applock_epatit), act.findViewById<TextView>(R.id.uiv_micro).text)
        assertEquals(View.GONE, act.v(R.id.the_tt).visibility)
        act.tap(R.id.uiv_prefz)
        val stored = pickColour(Color.BLUE, DialogInterface.BUTTON_POSITIVE)!!
        // Blue is checked by format only: "#" followed by eight upper-case hex digits, as read
        // from the picker's envelope.
        assertTrue(stored, stored.matches(Regex("#[0-9A-F]{8}")))
        assertEquals(stored, theme.getString("applockpatternColor", null))
        // Both the preview grid and a newly built lock screen use the stored colour after parsing
        // it.
        assertEquals(Color.parseColor(stored), act.findViewById<PatternLockView>(R.id.ls_plv).normalStateColor)
        val lock = Robolectric.buildActivity(MainScreenProtector::class.java).setup().get()
        assertEquals(Color.parseColor(stored), lock.findViewById<PatternLockView>(R.id.ls_plv).normalStateColor)

        // Cancel keeps the colour, "default" clears it back to white.
        act.tap(R.id.uiv_prefz)
        pickColour(null, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(stored, theme.getString("applockpatternColor", null))
        act.tap(R.id.uiv_prefz)
        pickColour(null, DialogInterface.BUTTON_NEUTRAL)
        // Default writes an empty string instead of removing the key, and the grid then falls back
        // to white.
        assertEquals("", theme.getString("applockpatternColor", null))
        assertEquals(Color.WHITE, act.findViewById<PatternLockView>(R.id.ls_plv).normalStateColor)
    }

    @Test
    fun sizeDialogStoresMinPlusBarPosition() {
        val act = open("pin")
        act.tap(R.id.lock_gl)
        act.tap(R.id.the_tt)
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        val bar = dialog.findViewById<SeekBar>(R.id.cl_barscale)
        // keys: 10..40, default 25
        assertEquals(30, bar.max)
        // The bar holds the offset from the minimum, so position 15 plus the minimum 10 gives the
        // default 25, which the label shows.
        assertEquals(15, bar.progress)
        assertEquals("25", dialog.findViewById<TextView>(R.id.plr_scale).text)
        // Position 5 shows 15 (10 + 5), and OK stores 15 as a float under applockkeyTextSize.
        bar.progress = 5
        assertEquals("15", dialog.findViewById<TextView>(R.id.plr_scale).text)
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(15f, theme.getFloat("applockkeyTextSize", 0f))
        // The stored size is in sp, so the key's text size in pixels must equal 15 sp under the
        // test display metrics.
        val sp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, app.resources.displayMetrics)
        assertEquals(sp15, act.findViewById<Button>(R.id.ls_one).textSize, 0.01f)

        // The icon's bar starts at its own min (60..120); "default" stores 0, read back as 90.
        act.tap(R.id.lock_ls)
        act.tap(R.id.the_tt)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The bar's max is the width of the range, 120 - 60. Position 0 therefore stores the
        // minimum, 60.
        assertEquals(60, dialog.findViewById<SeekBar>(R.id.cl_barscale).max)
        dialog.findViewById<SeekBar>(R.id.cl_barscale).progress = 0
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(60f, theme.getFloat("applockiconContainerSize", 0f))
        act.tap(R.id.the_tt)
        // The neutral button writes 0, and the icon then takes 90 dp, converted to pixels through
        // the screen density.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL)
        assertEquals(0f, theme.getFloat("applockiconContainerSize", -1f))
        assertEquals((90 * app.resources.displayMetrics.density).toInt(), act.v(R.id.lock_ls).layoutParams.width)
    }

    @Test
    fun showHideStoresOnlyOnOk() {
        val act = open("pin")
        act.tap(R.id.lock_ls)
        act.tap(R.id.eyenowyou)
        var dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // Item 1 is the hide choice, as the OK case below shows. Cancel must write no key and keep
        // the icon drawable.
        shadowOf(dialog).clickOnItem(1)
        press(dialog, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(theme.contains("applockiconContainerVisibility"))
        assertTrue(act.findViewById<ImageView>(R.id.lock_ls).drawable != null)

        act.tap(R.id.eyenowyou)
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(dialog).clickOnItem(1)
        press(dialog, DialogInterface.BUTTON_POSITIVE)
        // OK writes false and removes the drawable, both in the preview and in a lock screen built
        // afterwards.
        assertFalse(theme.getBoolean("applockiconContainerVisibility", true))
        assertNull(act.findViewById<ImageView>(R.id.lock_ls).drawable)
        val lock = Robolectric.buildActivity(MainScreenProtector::class.java).setup().get()
        assertNull(lock.findViewById<ImageView>(R.id.lock_ls).drawable)
    }
}
