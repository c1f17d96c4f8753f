/*
 * Robolectric tests for the lock screen that opens in front of a locked app, with the mail package
 * passed as the "packageName" extra. Each test writes the lock type and options into Pprefz before
 * lockScreen builds the activity, and the screen shows the state it reads then. A right entry
 * shows as the screen finishing and Tuningpservice authorizing the package. A wrong entry shows as
 * a translationX animator on the base layout. Keys are found by the text on their face, so the
 * tests also work when the keypad is shuffled.
 */
package com.pririro.applock

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.biometrics.BiometricManager
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.LockKit.app
import com.pririro.applock.LockKit.drawPattern
import com.pririro.applock.mainui.MainScreenProtector
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.ColorzPrefzMain
import com.pririro.applock.util.Pprefz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowToast

/** Job 5: the lock screen in front of a locked app, and how the settings change it. */
@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    /**
     * The package the screen is asked to guard, and the one checked with isAuthorized.
     */
    private val mail = "com.example.mail"
    /**
     * Nine digit keys, the zero key and delete, with delete last so dropLast(1) leaves only the
     * ten digits. The done button is kept apart.
     */
    private val keys = listOf(
        R.id.ls_one, R.id.ls_two, R.id.ls_three, R.id.ls_four, R.id.ls_five, R.id.ls_six,
        R.id.ls_seven, R.id.ls_eight, R.id.ls_nine, R.id.ls_zerobig, R.id.ls_del
    )

    /**
     * Clears every authorization and the grants, so a test's unlocked() starts false.
     */
    @Before
    fun setUp() = LockKit.freshState()

    private fun lockScreen(): MainScreenProtector {
        val intent = Intent(app, MainScreenProtector::class.java).putExtra("packageName", mail)
        // Builds a new screen on each call, so prefs changed between calls take effect.
        val screen = Robolectric.buildActivity(MainScreenProtector::class.java, intent).setup().get()
        // Runs the work the screen posted to the main looper during setup before any check.
        LockKit.idle()
        return screen
    }

    /** Taps the key whose face shows the label, wherever the keypad put it. */
    private fun MainScreenProtector.tap(labels: String) = labels.forEach { c ->
        keys.map { findViewById<Button>(it) }.single { it.text.toString() == c.toString() }.performClick()
    }

    /**
     * The masked entry, one dot per digit typed.
     */
    private fun MainScreenProtector.typed() = findViewById<TextView>(R.id.lock_pindig).text.toString()

    private fun MainScreenProtector.done() = findViewById<ImageButton>(R.id.ls_done).performClick()

    /**
     * The layout that shakes on a wrong entry and takes the theme's base colour.
     */
    private fun MainScreenProtector.base() = findViewById<LinearLayout>(R.id.lockscreen_base_layout)

    private fun unlocked() = Tuningpservice.isAuthorized(mail)

    /** A wrong entry shakes the screen sideways for 0.9 s, and it settles back. */
    private fun MainScreenProtector.assertShook() {
        // single() fails if no animator, or more than one, is running on the base layout.
        val shake = LockKit.runningAnimators(base()).single()
        assertEquals("translationX", shake.propertyName)
        assertEquals(900L, shake.duration)
        // Idling 1000 ms runs past the 900 ms shake, so translationX must be back at 0.
        LockKit.idleFor(1000)
        assertEquals(0f, base().translationX)
    }

    @Test
    fun rightPinUnlocksTheApp() {
        LockKit.setPin("1379")
        val screen = lockScreen()
        assertEquals(View.VISIBLE, screen.findViewById<GridLayout>(R.id.lock_gl).visibility)
        assertEquals(View.GONE, screen.findViewById<RelativeLayout>(R.id.ls_pathc).visibility)
        // The delete key's face is "X", which tap("X") relies on to find it.
        assertEquals("X", screen.findViewById<Button>(R.id.ls_del).text.toString())
        screen.tap("1379")
        assertEquals("••••", screen.typed())
        assertFalse(screen.isFinishing)
        screen.done()
        assertTrue(screen.isFinishing)
        assertTrue(unlocked())
    }

    @Test
    fun wrongPinShakesAndClearsAndOneDigitIsIgnored() {
        LockKit.setPin("1379")
        val screen = lockScreen()
        screen.tap("1")
        screen.done()
        // With one digit, done does nothing: the dot stays and no shake starts.
        assertEquals("•", screen.typed())
        assertTrue(LockKit.runningAnimators(screen.base()).isEmpty())
        screen.tap("2")
        screen.done()
        // "12" is wrong, so the entry is cleared and the screen shakes.
        assertEquals("", screen.typed())
        screen.assertShook()
        assertFalse(screen.isFinishing)
        assertFalse(unlocked())
        // A wrong try does not block the right PIN afterwards.
        screen.tap("1379")
        screen.done()
        assertTrue(unlocked())
    }

    @Test
    fun deleteKeyClearsTheEntry() {
        LockKit.setPin("1379")
        val screen = lockScreen()
        screen.tap("13")
        screen.tap("X")
        // Delete clears the whole entry, not just the last digit: "13" then X leaves "".
        assertEquals("", screen.typed())
        screen.tap("1379")
        screen.done()
        assertTrue(unlocked())
    }

    @Test
    fun fastUnlockOpensWithoutDone() {
        LockKit.setPin("1379")
        Pprefz.fastUnlock = true
        val screen = lockScreen()
        screen.tap("137")
        // With fast unlock, three digits are not enough, and the fourth opens the app without
        // done.
        assertFalse(screen.isFinishing)
        screen.tap("9")
        assertTrue(screen.isFinishing)
        assertTrue(unlocked())
    }

    @Test
    fun rightPatternUnlocksWrongOneShakesAndClears() {
        // Dot ids run row by row over the 3×3 grid, as dotCenter lays them out: 0-1-2 is the top
        // row, then 5 is the middle right.
        LockKit.setPattern("0125")
        // brought back twice, as the lock service does: each entry still counts once
        val screen = Robolectric.buildActivity(MainScreenProtector::class.java, Intent(app, MainScreenProtector::class.java)
            .putExtra("packageName", mail)).setup().pause().resume().pause().resume().get()
        LockKit.idle()
        val grid = screen.findViewById<PatternLockView>(R.id.ls_plv)
        assertEquals(View.VISIBLE, screen.findViewById<RelativeLayout>(R.id.ls_pathc).visibility)
        assertEquals(View.GONE, screen.findViewById<GridLayout>(R.id.lock_gl).visibility)
        assertEquals(View.GONE, screen.findViewById<TextView>(R.id.lock_pindig).visibility)
        // drawPattern computes dot centres from the view's size, so the grid must be laid out.
        assertTrue(grid.width > 0)
        assertFalse(grid.isInStealthMode || grid.isTactileFeedbackEnabled)

        // The left column 0-3-6 is wrong. The grid is cleared and the screen shakes.
        drawPattern(grid, listOf(0, 3, 6))
        assertTrue(grid.pattern.isEmpty())
        screen.assertShook()
        assertFalse(unlocked())
        drawPattern(grid, listOf(0, 1, 2, 5))
        assertTrue(screen.isFinishing)
        assertTrue(unlocked())
        val runs = screen.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
        // Both keys default to true here, so "run1" reads false and "run2" reads true after the
        // two resumes and the two patterns.
        assertEquals(listOf(false, true), listOf("run1", "run2").map { runs.getBoolean(it, true) })
    }

    @Test
    fun stealthAndTactileSettingsReachTheGrid() {
        LockKit.setPattern("0125")
        Pprefz.patternStealth = true
        Pprefz.patternTactile = true
        val grid = lockScreen().findViewById<PatternLockView>(R.id.ls_plv)
        assertTrue(grid.isInStealthMode)
        // Both settings start off, as checked earlier, and turning them on reaches the grid.
        assertTrue(grid.isTactileFeedbackEnabled)
    }

    @Test
    fun fingerprintSuccessUnlocks() {
        LockKit.setPin("1379")
        Pprefz.fingerprint = true
        val screen = lockScreen()
        assertEquals(View.VISIBLE, screen.findViewById<ImageView>(R.id.lock_fp).visibility)
        // Goldfinger hands the prompt to androidx.biometric, which asks the system prompt;
        // Robolectric's prompt answers as a recognised finger would.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // The fingerprint result comes back from another thread, so the main looper is run until
        // the screen finishes.
        LockKit.waitFor("the unlock") { screen.isFinishing }
        assertTrue(unlocked())
    }

    @Test
    fun noFingerprintHardwareHidesTheFingerprintIcon() {
        LockKit.setPin("1379")
        Pprefz.fingerprint = true
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        val screen = lockScreen()
        // Without usable hardware the icon is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById<ImageView>(R.id.lock_fp).visibility)
    }

    @Test
    fun seventhUnlockOpensTheRatingScreen() {
        LockKit.setPin("1379")
        for (unlock in 1..8) {
            // Drains earlier starts, so only the starts of this unlock are checked.
            LockKit.startedActivities()
            val screen = lockScreen()
            screen.tap("1379")
            screen.done()
            assertTrue(screen.isFinishing)
            val rating = LockKit.startedActivities().any { it.component?.className == rateit::class.java.name }
            // The rating screen opens on the seventh unlock only, and not on the sixth or eighth.
            // This means the count survives across separate screens.
            assertTrue("unlock $unlock", rating == (unlock == 7))
        }
    }

    @Test
    fun backGoesHomeAndNoLockClosesTheScreen() {
        LockKit.setPin("1379")
        val screen = lockScreen()
        screen.onBackPressed()
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        // Back sends the user to the home screen but leaves the lock screen open.
        assertFalse(screen.isFinishing)

        Pprefz.lockType = null
        val none = lockScreen()
        assertEquals("No lock is set", ShadowToast.getTextOfLatestToast())
        assertTrue(none.isFinishing)
        // With no lock type, the screen shows a toast and closes without authorizing the app.
        assertFalse(unlocked())
    }

    @Test
    fun shuffledKeysStillTypeTheirFaces() {
        LockKit.setPin("1379")
        Pprefz.shuffleKeys = true
        val screen = lockScreen()
        val faces = keys.dropLast(1).map { screen.findViewById<Button>(it).text.toString() }
        // Shuffled, the ten digit keys still carry each of 0–9 exactly once.
        assertEquals(("0123456789").map { it.toString() }.toSet(), faces.toSet())
        screen.tap("1379")
        screen.done()
        assertTrue(unlocked())
    }

    @Test
    fun invisibleKeysHaveAClearBackground() {
        LockKit.setPin("1379")
        Pprefz.invisibleKeys = true
        val screen = lockScreen()
        for (id in keys + R.id.ls_done) {
            // 0x00FFFFFF has alpha zero, so every key and done are drawn with a see-through
            // background.
            assertEquals(0x00FFFFFF, (screen.findViewById<View>(id).background as ColorDrawable).color)
        }
        // Only the background goes; the key still shows its digit.
        assertEquals("1", screen.findViewById<Button>(R.id.ls_one).text.toString())
    }

    @Test
    fun coverHidesTheLockScreenUntilALongPress() {
        LockKit.setPin("1379")
        // Without the cover setting, the cover view is gone from the start.
        assertEquals(View.GONE, lockScreen().findViewById<View>(R.id.ls_outside).visibility)
        Pprefz.cover = true
        val screen = lockScreen()
        val cover = screen.findViewById<LinearLayout>(R.id.ls_outside)
        assertEquals(View.VISIBLE, cover.visibility)
        cover.performLongClick()
        // A long press removes the cover.
        assertEquals(View.GONE, cover.visibility)
    }

    @Test
    fun dimScreenDimKeysAndVibration() {
        LockKit.setPin("1379")
        Pprefz.dimScreen = true
        Pprefz.dimKeys = true
        Pprefz.vibrate = true
        val screen = lockScreen()
        // Dim screen sets the window brightness to 0.05.
        assertEquals(0.05f, screen.window.attributes.screenBrightness)
        LockKit.idleFor(600)
        // The keys are checked after 600 ms of idling, when their alpha is 0.1.
        assertEquals(0.1f, screen.findViewById<Button>(R.id.ls_five).alpha, 0.001f)
        screen.tap("5")
        val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // With vibrate on, a key tap vibrates for 20 ms.
        assertEquals(20L, vibrator.milliseconds)
    }

    @Test
    fun themeValuesAndTheLockedAppsIconShow() {
        LockKit.setPin("1379")
        // Theme colours are stored as strings and parsed by the screen.
        ColorzPrefzMain.applockbaseLayoutColor = "#FF123456"
        ColorzPrefzMain.applockkeyTextColor = "#FFFF0000"
        ColorzPrefzMain.applockpatternColor = "#FF00FF00"
        val screen = lockScreen()
        assertEquals(Color.parseColor("#FF123456"), (screen.base().background as ColorDrawable).color)
        assertEquals(Color.RED, screen.findViewById<Button>(R.id.ls_seven).currentTextColor)
        assertEquals(Color.GREEN, screen.findViewById<PatternLockView>(R.id.ls_plv).normalStateColor)
        // The icon view gets a drawable for the guarded package.
        assertTrue(screen.findViewById<ImageView>(R.id.lockico).drawable != null)
    }
}
