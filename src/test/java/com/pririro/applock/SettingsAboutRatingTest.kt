/*
 * Robolectric tests for the settings screen, the About screen and the rating screen. Settings rows
 * are CheckButtons: clicking one writes a Pprefz value, and a screen built later reads it back.
 * Some rows check first for a lock, fingerprint hardware or a camera flash, and stay off with a
 * toast when the check fails. The grace time comes from a popup menu. The rating screen finishes
 * on stars one to four, opens the store on five, and on back shakes first and leaves on the second
 * press.
 */
package com.pririro.applock

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricManager
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pririro.applock.LockKit.app
import com.pririro.applock.mainactivites.SettingsActivity
import com.pririro.applock.mainui.DigiScreen
import com.pririro.applock.mainui.InfozActivity
import com.pririro.applock.mainui.PathsScreen
import com.pririro.applock.outdesign.CheckButton
import com.pririro.applock.util.Pprefz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import kotlin.reflect.KMutableProperty0

/** Job 7 (settings) and job 12's About and rating screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsAboutRatingTest {
    @Before
    fun setUp() = LockKit.freshState()

    /**
     * A new activity on each call, so a second screen shows only what was stored.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun SettingsActivity.button(id: Int) = findViewById<CheckButton>(id)

    /**
     * The row's detail text lives in its ls_chkbtn child.
     */
    private fun CheckButton.detail() = findViewById<TextView>(R.id.ls_chkbtn).text.toString()

    @Test
    fun eachToggleIsStoredAndReadBack() {
        LockKit.setPin("1379")
        // Each button id paired with the bound Pprefz property it writes; the property reference
        // gives get() for the check and name for the failure message.
        val toggles: List<Pair<Int, KMutableProperty0<Boolean>>> = listOf(
            R.id.pref_fapit to Pprefz::patternTactile,
            R.id.pref_otherz to Pprefz::patternStealth,
            R.id.pref_dontshow to Pprefz::invisibleKeys,
            R.id.pref_btnunlock to Pprefz::fastUnlock,
            R.id.pref_zigzagz to Pprefz::shuffleKeys,
            R.id.pref_settingz to Pprefz::vibrate,
            R.id.pref_coverit to Pprefz::cover,
            R.id.pref_chkbtn to Pprefz::dimScreen
        )
        val screen = settings()
        for ((id, pref) in toggles) {
            // Before the click both the pref and the button are off; after it both are on.
            assertFalse(pref.name, pref.get() || screen.button(id).isChecked)
            screen.button(id).performClick()
            assertTrue(pref.name, pref.get() && screen.button(id).isChecked)
        }
        // A reopened screen starts every toggle checked from the stored prefs, and a click turns
        // each one off again.
        val again = settings()
        for ((id, pref) in toggles) {
            assertTrue(pref.name, again.button(id).isChecked)
            again.button(id).performClick()
            assertFalse(pref.name, pref.get() || again.button(id).isChecked)
        }
    }

    @Test
    fun lockTypeShowsItsOptionsAndOpensItsSetup() {
        LockKit.setPin("1379")
        var screen = settings()
        assertTrue(screen.button(R.id.pref_dig).isChecked)
        assertFalse(screen.button(R.id.pref_path).isChecked)
        // With a PIN, the PIN options are shown and the pattern options hidden; the pattern lock
        // swaps them.
        assertEquals(View.VISIBLE, screen.findViewById<LinearLayout>(R.id.pref_morepref).visibility)
        assertEquals(View.GONE, screen.findViewById<LinearLayout>(R.id.pref_cont).visibility)

        screen.button(R.id.pref_path).performClick()
        assertEquals(PathsScreen::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        screen.button(R.id.pref_dig).performClick()
        // Clicking a lock type opens its setup screen even when that type is already checked.
        assertEquals(DigiScreen::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)

        LockKit.setPattern("0125")
        screen = settings()
        assertTrue(screen.button(R.id.pref_path).isChecked)
        assertEquals(View.GONE, screen.findViewById<LinearLayout>(R.id.pref_morepref).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<LinearLayout>(R.id.pref_cont).visibility)
    }

    @Test
    fun fingerprintNeedsHardwareAndALock() {
        val screen = settings()
        val fp = screen.button(R.id.pref_fp)
        fp.performClick()
        // With no lock set, fingerprint cannot be turned on, and the no_password_ops toast
        // explains why.
        assertEquals(app.getString(R.string.no_password_ops), ShadowToast.getTextOfLatestToast())
        assertFalse(Pprefz.fingerprint || fp.isChecked)

        LockKit.setPin("1379")
        fp.performClick()
        // Once a PIN exists, each click flips both the pref and the button.
        assertTrue(Pprefz.fingerprint && fp.isChecked)
        fp.performClick()
        assertFalse(Pprefz.fingerprint || fp.isChecked)

        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        fp.performClick()
        // When biometrics cannot authenticate, the click shows fingerprint__ops and leaves the
        // pref off.
        assertEquals(app.getString(R.string.fingerprint__ops), ShadowToast.getTextOfLatestToast())
        assertFalse(Pprefz.fingerprint)
    }

    @Test
    fun snoopDetectionNeedsAFlash() {
        val screen = settings()
        val snoop = screen.button(R.id.pref_snoopdetect)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        snoop.performClick()
        // With no flash, snoop detection stays off.
        assertFalse(Pprefz.snoopDetection || snoop.isChecked)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        snoop.performClick()
        // With a flash, the same click turns it on.
        assertTrue(Pprefz.snoopDetection && snoop.isChecked)
    }

    @Test
    fun graceTimeIsChosenFromThePopup() {
        val screen = settings()
        val grace = screen.button(R.id.chkbtnpref_main)
        assertFalse(grace.isChecked)
        assertEquals("None", grace.detail())

        // Opens the popup, checks its five choices in order, then fires the listener for the
        // chosen title, as a tap on it would.
        fun choose(title: String) {
            grace.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            val items = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
            assertEquals(listOf("None", "5 seconds", "10 seconds", "30 seconds", "60 seconds"), items.map { it.title.toString() })
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(items.single { it.title == title })
        }
        choose("30 seconds")
        // The stored value is in seconds: "30 seconds" stores 30, and a non-zero value checks the
        // row.
        assertEquals(30, Pprefz.graceTime)
        assertTrue(grace.isChecked)
        assertEquals("30 seconds", grace.detail())
        // A new screen reads the stored 30 and shows the same label.
        assertEquals("30 seconds", settings().button(R.id.chkbtnpref_main).detail())
        choose("None")
        assertEquals(0, Pprefz.graceTime)
        // "None" stores 0 and unchecks the row.
        assertFalse(grace.isChecked)
        assertEquals("None", grace.detail())
    }

    @Test
    fun aboutShowsTheVersionName() {
        val about = Robolectric.buildActivity(InfozActivity::class.java).setup().get()
        // About shows the app's version name.
        assertEquals("1.0", about.findViewById<TextView>(R.id.vcode).text.toString())
    }

    @Test
    fun ratingFifthStarOpensTheStoreOthersClose() {
        for (star in listOf(R.id.starone, R.id.startwo, R.id.starthree, R.id.starfour)) {
            val rating = Robolectric.buildActivity(rateit::class.java).setup().get()
            rating.findViewById<View>(star).performClick()
            // Stars one to four close the rating screen without opening anything.
            assertTrue(rating.isFinishing)
        }
        val rating = Robolectric.buildActivity(rateit::class.java).setup().get()
        rating.findViewById<View>(R.id.starfive).performClick()
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The fifth star opens this app's store page through a market: URI.
        assertEquals(Uri.parse("market://details?id=com.pririro.applock"), store.data)

        // Now an intent that no activity resolves fails to start, so the store intent gets the
        // toast instead.
        shadowOf(app).checkActivities(true) // no store app on this device
        rating.findViewById<View>(R.id.starfive).performClick()
        assertEquals("Could not find PlayStore on this device", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun ratingFirstBackShakesSecondLeaves() {
        val rating = Robolectric.buildActivity(rateit::class.java).setup().get()
        val main = rating.findViewById<LinearLayout>(R.id.rdlmain)
        rating.onBackPressed()
        assertNotNull(main.animation)
        // The first back press only starts an animation on the main layout.
        assertFalse(rating.isFinishing)
        rating.onBackPressed()
        // The second back press closes the screen.
        assertTrue(rating.isFinishing)
    }
}
