/*
 * Drives the first-run path of the lock app under Robolectric: launching the main activity, going
 * through the wizard, setting a PIN or a pattern, and using the main screen's cards. Each test
 * begins from LockKit.freshState(). Helpers such as unlockedMainScreen add a PIN, both grants and
 * an authorization on top of that state before the main activity is built. The assertions read
 * what the code under test left behind: activities and services recorded by Robolectric's shadows,
 * view visibility and button labels, and values in Pprefz, CpPrefz and the "PREFERENCE" shared
 * preferences.
 */
package com.pririro.applock

import android.Manifest
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.LockKit.app
import com.pririro.applock.LockKit.drawPattern
import com.pririro.applock.mainactivites.AppsActivity
import com.pririro.applock.mainactivites.SettingsActivity
import com.pririro.applock.mainactivites.ThemesActivity
import com.pririro.applock.mainactivites.WizardActivity
import com.pririro.applock.mainui.DigiScreen
import com.pririro.applock.mainui.InfozActivity
import com.pririro.applock.mainui.MainScreenProtector
import com.pririro.applock.mainui.MyMainActivity
import com.pririro.applock.mainui.PathsScreen
import com.pririro.applock.outdesign.CheckButton
import com.pririro.applock.outdesign.Odfabbtn
import com.pririro.applock.tuning.ApplockService
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.Pprefz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs 1 to 4: main screen, setup wizard, PIN setup and pattern setup, as a new user meets them. */
@RunWith(RobolectricTestRunner::class)
class SetupJobsTest {
    /**
     * Runs before every test. The tests below rely on no lock type being stored at the start,
     * which the pattern test checks with assertNull(Pprefz.lockType) before its final OK.
     */
    @Before
    fun setUp() = LockKit.freshState()

    /**
     * Builds MyMainActivity with this package's launcher intent and takes it through create, start
     * and resume, as a launcher tap would. Callers reach the activity with get() on the returned
     * controller.
     */
    private fun launchMain() = Robolectric.buildActivity(
        MyMainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup()

    /**
     * Gives the component class name of an intent, or null for an implicit intent such as the
     * Settings actions, which carry only an action.
     */
    private fun Intent.className() = component?.className

    /**
     * The caption of an Odfabbtn is read from the TextView with id lis_fabbtn inside the button,
     * not from the button view itself.
     */
    private fun label(button: View) = button.findViewById<TextView>(R.id.lis_fabbtn).text.toString()

    @Test
    fun firstStartShowsTheWizardAndStartsTheLockService() {
        // On a first start, the main activity has to hand off to the wizard, start ApplockService
        // and set the serviceActivated flag.
        launchMain()
        // The list of started activities must hold the wizard and nothing else, so any other
        // screen opened on first start fails the next check.
        val started = LockKit.startedActivities().map { it.className() }
        assertEquals(listOf(WizardActivity::class.java.name), started)
        assertEquals(ApplockService::class.java.name, shadowOf(app).nextStartedService.className())
        assertTrue(CpPrefz.serviceActivated)
    }

    @Test
    fun wizardWithAPinAndBothGrantsFinishesIntoTheMainScreen() {
        // The wizard is built on its own, so its three toggles start unchecked and the finish
        // button stays hidden.
        val wizard = Robolectric.buildActivity(WizardActivity::class.java).setup()
        val w = wizard.get()
        val lock = w.findViewById<CheckButton>(R.id.vizelbtnpass)
        val usage = w.findViewById<CheckButton>(R.id.statpis)
        val overlay = w.findViewById<CheckButton>(R.id.btnolay)
        val finish = w.findViewById<Odfabbtn>(R.id.vsb_btn)
        assertFalse(lock.isChecked || usage.isChecked || overlay.isChecked)
        assertEquals(View.GONE, finish.visibility)

        // The lock toggle offers the lock kinds in a list dialog. Item 0, PIN, leads to
        // DigiScreen.
        lock.performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("PIN", "Pattern"), dialog.items.map { it.toString() })
        dialog.clickOnItem(0)
        // The intent the wizard started is replayed into a real DigiScreen, so the PIN is stored
        // by the same code a user would go through.
        val toDigits = shadowOf(w).nextStartedActivity
        assertEquals(DigiScreen::class.java.name, toDigits.className())
        val digits = Robolectric.buildActivity(DigiScreen::class.java, toDigits).setup().get()
        // Four matching digits fall inside the 4 to 12 range that the PIN test below requires, so
        // the OK click stores them.
        digits.findViewById<EditText>(R.id.dig_inone).setText("2468")
        digits.findViewById<EditText>(R.id.dig_intwo).setText("2468")
        digits.findViewById<Odfabbtn>(R.id.dig_btn).performClick()

        // The usage and overlay toggles only open system settings screens through implicit
        // intents, so the click alone does not check them.
        usage.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(w).nextStartedActivity.action)
        overlay.performClick()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(w).nextStartedActivity.action)
        // Pause and resume make the wizard read its state again. The stored PIN now checks the
        // lock toggle, but usage access is still missing, so finish stays hidden.
        wizard.pause().resume()
        assertTrue(lock.isChecked)
        assertFalse(usage.isChecked)
        assertEquals(View.GONE, finish.visibility)

        // With both grants in place, the next resume checks all three toggles and shows finish.
        LockKit.grantUsageAccessAndOverlay()
        wizard.pause().resume()
        assertTrue(lock.isChecked && usage.isChecked && overlay.isChecked)
        assertEquals(View.VISIBLE, finish.visibility)
        finish.performClick()
        // The default of true in this read means the check fails unless finishing actually wrote
        // initialdone as false.
        assertFalse(w.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("initialdone", true))
        assertEquals(MyMainActivity::class.java.name, shadowOf(w).nextStartedActivity.className())

        // Setup done: the main screen no longer sends the user to the wizard but asks for the PIN,
        // and a later visit to the wizard forwards to the main screen.
        launchMain()
        // With setup done and a PIN stored, the launch goes to MainScreenProtector and not to the
        // wizard.
        assertEquals(listOf(MainScreenProtector::class.java.name), LockKit.startedActivities().map { it.className() })
        // Resuming the old wizard after setup forwards to the main screen and finishes the wizard.
        wizard.pause().resume()
        assertEquals(MyMainActivity::class.java.name, shadowOf(w).nextStartedActivity.className())
        assertTrue(w.isFinishing)
    }

    @Test
    fun pinSetupShowsOkOnlyForFourToTwelveMatchingDigitsAndStoresThePin() {
        val screen = Robolectric.buildActivity(DigiScreen::class.java).setup().get()
        val one = screen.findViewById<EditText>(R.id.dig_inone)
        val two = screen.findViewById<EditText>(R.id.dig_intwo)
        val ok = screen.findViewById<Odfabbtn>(R.id.dig_btn)
        // Fills both fields and returns the OK button's visibility straight away, so the screen
        // must update the button from the text change itself. Each case below is then one call.
        fun enter(a: String, b: String): Int { one.setText(a); two.setText(b); return ok.visibility }
        assertEquals(View.GONE, ok.visibility)
        // The cases: 3 digits is too short, 1234 against 1235 do not match, and 13 digits is one
        // over the limit. Twelve matching digits and four matching digits both show OK.
        assertEquals(View.GONE, enter("123", "123"))
        assertEquals(View.GONE, enter("1234", "1235"))
        assertEquals(View.GONE, enter("1234567890123", "1234567890123"))
        assertEquals(View.VISIBLE, enter("123456789012", "123456789012"))
        assertEquals(View.VISIBLE, enter("9513", "9513"))
        assertEquals("OK", label(ok))
        // OK stores the lock type "pin" and the digits exactly as entered, then closes the screen.
        ok.performClick()
        assertEquals("pin", Pprefz.lockType)
        assertEquals("9513", Pprefz.pin)
        assertTrue(screen.isFinishing)
    }

    /**
     * Idles the looper so the grid gets a real size. The assertion checks the layout first, so a
     * grid of size zero fails with its own message rather than with a failed draw.
     */
    private fun patternScreen(): Triple<PathsScreen, PatternLockView, Odfabbtn> {
        val screen = Robolectric.buildActivity(PathsScreen::class.java).setup().get()
        LockKit.idle()
        val grid = screen.findViewById<PatternLockView>(R.id.path_lpv)
        assertTrue("the grid is laid out", grid.width > 0 && grid.height > 0)
        return Triple(screen, grid, screen.findViewById(R.id.path_btnok))
    }

    @Test
    fun patternSetupDrawNextDrawAgainOkStoresThePattern() {
        val (screen, grid, button) = patternScreen()
        val status = screen.findViewById<TextView>(R.id.path_statin)
        // With haptic feedback and stealth mode both off, drawn cells stay visible on the grid.
        assertFalse(grid.isTactileFeedbackEnabled || grid.isInStealthMode)

        // A single cell is rejected: the invalid-pattern message shows and no button appears.
        drawPattern(grid, listOf(4))
        assertEquals(app.getString(R.string.patternisnvalid_ops), status.text.toString())
        assertEquals(View.GONE, button.visibility)

        // Four cells are accepted as the first step, and the button appears labelled Next.
        drawPattern(grid, listOf(0, 1, 2, 5))
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("Next", label(button))
        // Next clears the grid and asks for the pattern again. Nothing is stored yet, so the lock
        // type is still null.
        button.performClick()
        assertEquals(app.getString(R.string.fingerprint__ops_newpat), status.text.toString())
        assertTrue(grid.pattern.isEmpty())
        assertEquals(View.GONE, button.visibility)
        assertNull(Pprefz.lockType)

        // Drawing the same cells again turns the button into OK. OK stores the cell indices in
        // drawing order, so 0, 1, 2, 5 becomes "0125".
        drawPattern(grid, listOf(0, 1, 2, 5))
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("OK", label(button))
        button.performClick()
        assertEquals("pattern", Pprefz.lockType)
        assertEquals("0125", Pprefz.pattern)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun patternSetupMismatchStartsOver() {
        val (screen, grid, button) = patternScreen()
        val status = screen.findViewById<TextView>(R.id.path_statin)
        drawPattern(grid, listOf(0, 1, 2, 5))
        button.performClick()
        // A second draw that differs in its last cell shows the incorrect message, hides the
        // button and returns to the first step.
        drawPattern(grid, listOf(0, 1, 2, 4))
        assertEquals(app.getString(R.string.patincorrect_ops), status.text.toString())
        assertEquals(View.GONE, button.visibility)

        // Back at the first step: a new pattern, then its confirmation.
        drawPattern(grid, listOf(6, 7, 8))
        // The next draw counts as a new first pattern, so the status shows the set-pattern prompt
        // and the button reads Next again. Three cells are enough here.
        assertEquals(app.getString(R.string.popup_set_patern), status.text.toString())
        assertEquals("Next", label(button))
        button.performClick()
        drawPattern(grid, listOf(6, 7, 8))
        button.performClick()
        assertEquals("pattern", Pprefz.lockType)
        assertEquals("678", Pprefz.pattern)
    }

    /**
     * Sets up the state of a user who has finished setup: PIN 1379, both grants, and this package
     * authorized through Tuningpservice. The main screen then opens with no lock screen or wizard
     * in front of it.
     */
    private fun unlockedMainScreen(): MyMainActivity {
        LockKit.setPin("1379")
        LockKit.grantUsageAccessAndOverlay()
        Tuningpservice.authorize(app.packageName)
        val main = launchMain().get()
        // An empty started list shows that nothing was put in front of the main screen.
        assertTrue(LockKit.startedActivities().isEmpty())
        return main
    }

    @Test
    fun mainScreenCardsOpenTheirScreens() {
        // The vault cards need storage read permission. Without it they only request the
        // permission, as vaultCardsAskForStorageFirst checks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = unlockedMainScreen()
        // Each card must start exactly the mapped screen. Both vault cards open SafeMain and
        // differ only in the Type extra, which is checked after the loop.
        for ((card, screen) in listOf(
            R.id.utm_apbtn to AppsActivity::class.java,
            R.id.utm_btntheme to ThemesActivity::class.java,
            R.id.utm_btnfrfz to SettingsActivity::class.java,
            R.id.utm_btnabouit to InfozActivity::class.java,
            R.id.utm_btngal to SafeMain::class.java,
            R.id.utm_btngalit to SafeMain::class.java
        )) {
            main.findViewById<CardView>(card).performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.className())
        }
        main.findViewById<CardView>(R.id.utm_btngal).performClick()
        assertEquals("Image", shadowOf(main).nextStartedActivity.getStringExtra("Type"))
        main.findViewById<CardView>(R.id.utm_btngalit).performClick()
        assertEquals("Video", shadowOf(main).nextStartedActivity.getStringExtra("Type"))
    }

    @Test
    fun vaultCardsAskForStorageFirst() {
        val main = unlockedMainScreen()
        main.findViewById<CardView>(R.id.utm_btngalit).performClick()
        // Without the grant, the video vault card opens no SafeMain and requests
        // READ_EXTERNAL_STORAGE alone.
        assertTrue(LockKit.startedActivities().none { it.className() == SafeMain::class.java.name })
        assertEquals(
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            shadowOf(main).lastRequestedPermission.requestedPermissions.toList()
        )
    }

    @Test
    fun serviceCardStartsAndStopsTheLockService() {
        val main = unlockedMainScreen()
        val card = main.findViewById<CardView>(R.id.utm_bgact)
        val text = main.findViewById<TextView>(R.id.utm_acttxt)
        val prefs = main.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
        // Opening the main screen started the service, and the card shows the on state: the text,
        // the serviceyes flag and the positive colour.
        assertEquals(ApplockService::class.java.name, shadowOf(app).nextStartedService.className())
        assertEquals("App lock is on", text.text.toString())
        assertTrue(prefs.getBoolean("serviceyes", false))
        assertEquals(app.getColor(R.color.positive_color), card.cardBackgroundColor.defaultColor)

        // A tap stops the service and turns each on marker to off, down to the unlocked icon.
        card.performClick()
        assertEquals(ApplockService::class.java.name, shadowOf(app).nextStoppedService.className())
        assertFalse(CpPrefz.serviceActivated)
        assertEquals("App lock is off", text.text.toString())
        assertFalse(prefs.getBoolean("serviceyes", true))
        assertEquals(app.getColor(R.color.negative_color), card.cardBackgroundColor.defaultColor)
        assertEquals(R.drawable.vtlock_stateunlocked, shadowOf(main.findViewById<ImageView>(R.id.utm_imgstat).drawable).createdFromResId)

        // Off is remembered: the next start leaves the service off.
        launchMain()
        // The first check already took the earlier start off the queue, so null here means the new
        // launch started no service.
        assertNull(shadowOf(app).nextStartedService)

        // A second tap starts the service again and restores the on flag and text.
        card.performClick()
        assertEquals(ApplockService::class.java.name, shadowOf(app).nextStartedService.className())
        assertTrue(prefs.getBoolean("serviceyes", false))
        assertEquals("App lock is on", text.text.toString())
    }
}
