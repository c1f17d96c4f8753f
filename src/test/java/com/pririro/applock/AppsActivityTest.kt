/*
 * Robolectric tests of AppsActivity: the list built from launchable installed packages, the locks
 * stored in the "Apps" shared preferences, search filtering, the clear-all dialog and the
 * accessibility prompt with its guide. The @Before step installs fake packages, enableService
 * writes the secure settings the prompt reads, and the helpers find rows by package name and read
 * each lock icon by its drawable resource id. The list fills in after setup, so the tests poll
 * with waitFor before asserting.
 */
package com.pririro.applock

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pririro.applock.LockKit.waitFor
import com.pririro.applock.mainactivites.AppsActivity
import com.pririro.applock.mainactivites.MainAccessibilityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Job 8: the app list (AppsActivity), its accessibility prompt and the guide. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class AppsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every read opens the prefs again and sees what the activity has written; keys
     * are package names, values mean locked.
     */
    private val locks get() = app.getSharedPreferences("Apps", Context.MODE_PRIVATE)
    /**
     * The three entries listed first and in this order, ahead of the installed apps sorted by
     * label.
     */
    private val fixed = listOf("com.android.vending", "com.google.android.packageinstaller", "com.android.settings")

    @Before
    fun installApps() {
        // Installed in no order; "com.example.hidden" has no launcher activity, and the store is
        // installed too, to show it is listed once, as its fixed entry.
        launchable("com.example.c", "Cherry")
        launchable("com.example.a", "Apple")
        launchable("com.example.b", "Banana")
        launchable("com.android.vending", "Google Play")
        // Installed with no MAIN/LAUNCHER activity, so it must never appear among the rows.
        shadowOf(app.packageManager).installPackage(info("com.example.hidden", "Hidden"))
    }

    /**
     * nonLocalizedLabel gives the package a label without any string resources.
     */
    private fun info(pkg: String, label: String) = PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    }

    private fun launchable(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(info(pkg, label))
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        // This launcher filter is what makes a package count as launchable for the list.
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun enableService(switchOn: Boolean) {
        // ACCESSIBILITY_ENABLED is the global switch; the service list below is read only together
        // with it.
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, if (switchOn) 1 else 0)
        // A colon-separated list in which this app's service comes second, so the check has to
        // look past the first entry.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            "other.pkg/other.Service:${app.packageName}/${MainAccessibilityService::class.java.name}")
    }

    /** Dialog buttons report through a Handler message, so the click lands after the looper runs. */
    private fun press(dialog: AlertDialog, which: Int) {
        // The click only posts a message; idling the main looper delivers it before the next
        // assertion.
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AppsActivity.list() = findViewById<RecyclerView>(R.id.uia_applist)

    private fun open(): AppsActivity {
        // setup() runs create, start and resume, so the prompt and the list loading have already
        // begun.
        val act = Robolectric.buildActivity(AppsActivity::class.java).setup().get()
        waitFor("the list") { act.list().childCount > 0 }
        return act
    }

    /** Package names of the rows on screen, top to bottom. */
    private fun AppsActivity.rows(): List<String> {
        val rv = list()
        // Reads only the children on screen; at the h800dp height all six rows fit, so this is the
        // whole list.
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.lis_pkgname).text.toString() }
    }

    private fun AppsActivity.row(pkg: String) =
        (0 until list().childCount).map { list().getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.lis_pkgname).text == pkg }

    private fun AppsActivity.lockIcon(pkg: String) =
        shadowOf(row(pkg).findViewById<ImageView>(R.id.list_ab).drawable).createdFromResId

    @Test
    fun newUserSkipsPromptLocksAnAppAndClearsAllLocks() {
        val act = Robolectric.buildActivity(AppsActivity::class.java).setup().get()
        // The service is not enabled here, so the prompt shows on open.
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(prompt.isShowing)
        press(prompt, DialogInterface.BUTTON_NEGATIVE)
        assertFalse(prompt.isShowing)
        // Dismissing with the negative button must start no activity.
        assertNull(shadowOf(act).nextStartedActivity)

        waitFor("the list") { act.list().childCount > 0 }
        assertEquals(View.GONE, act.findViewById<View>(R.id.uia_loaded).visibility)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.uia_fab).visibility)
        // Fixed entries come first, then Apple, Banana, Cherry by label; the store shows up once,
        // as its fixed entry, and the hidden package not at all.
        assertEquals(fixed + listOf("com.example.a", "com.example.b", "com.example.c"), act.rows())
        assertEquals("Apple", act.row("com.example.a").findViewById<TextView>(R.id.lis_listname).text)

        act.row("com.example.b").performClick()
        // Fixed entries are locked the same way as installed apps.
        act.row("com.android.settings").performClick()
        waitFor("the lock icon") { act.lockIcon("com.example.b") == R.drawable.path_lockedstate }
        assertTrue(locks.getBoolean("com.example.b", false))
        assertTrue(locks.getBoolean("com.android.settings", false))

        act.findViewById<View>(R.id.uia_fab).performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.popup_deselect_every), shadowOf(ask).message)
        // Clearing all sets a new adapter, so the reload is detected by adapter identity.
        val before = act.list().adapter
        press(ask, DialogInterface.BUTTON_POSITIVE)
        waitFor("the reload") { act.list().adapter !== before && act.list().childCount > 0 }
        // Clearing removes the keys rather than storing false.
        assertTrue(locks.all.isEmpty())
        assertEquals(R.drawable.vtlock_stateunlocked, act.lockIcon("com.example.b"))
        assertEquals(R.drawable.vtlock_stateunlocked, act.lockIcon("com.android.settings"))
    }

    @Test
    fun tappingALockedRowUnlocksItAndStoredLocksShowOnOpen() {
        // commit() writes synchronously, so the value is in place before the activity reads it.
        locks.edit().putBoolean("com.example.c", true).commit()
        enableService(true)
        val act = open()
        assertEquals(R.drawable.path_lockedstate, act.lockIcon("com.example.c"))
        assertEquals(R.drawable.vtlock_stateunlocked, act.lockIcon("com.example.a"))

        act.row("com.example.c").performClick()
        // Waits for all six rows and a finished layout before reading the icons.
        waitFor("the redrawn list") { act.list().childCount == 6 && !act.list().isLayoutRequested }
        // Rows are redrawn on reused holders: none may keep the lock icon.
        assertEquals(List(6) { R.drawable.vtlock_stateunlocked }, act.rows().map { act.lockIcon(it) })
        // The default is true, so a false result shows the key was either set to false or removed.
        assertFalse(locks.getBoolean("com.example.c", true))
        // Cancel in the clear-all dialog keeps the locks.
        act.row("com.example.a").performClick()
        act.findViewById<View>(R.id.uia_fab).performClick()
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertTrue(locks.getBoolean("com.example.a", false))
    }

    @Test
    fun searchFiltersByLabelIgnoringCaseAndEmptyShowsAll() {
        enableService(true)
        val act = open()
        val find = act.findViewById<EditText>(R.id.uia_mainfind)
        // The filter ignores case: "IN" keeps only the two fixed rows asserted below.
        find.setText("IN")
        waitFor("the filter") { act.rows().size == 2 }
        assertEquals(listOf("com.google.android.packageinstaller", "com.android.settings"), act.rows())
        find.setText("aN")
        waitFor("the filter") { act.rows() == listOf("com.example.b") }
        // An empty query brings back all six rows.
        find.setText("")
        waitFor("all rows") { act.rows().size == 6 }
        // A tap on a filtered row locks that app.
        find.setText("cher")
        waitFor("the filter") { act.rows() == listOf("com.example.c") }
        // A tap on a filtered row writes the lock for that package.
        act.row("com.example.c").performClick()
        assertTrue(locks.getBoolean("com.example.c", false))
    }

    @Test
    fun promptOpensAccessibilitySettingsThenTheGuide() {
        val act = Robolectric.buildActivity(AppsActivity::class.java).setup().get()
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.eccess_define), shadowOf(prompt).message)
        press(prompt, DialogInterface.BUTTON_POSITIVE)
        assertFalse(prompt.isShowing)
        // Latest first: the guide was started after the settings, so it sits on top.
        val guideIntent = shadowOf(act).nextStartedActivity
        assertEquals(finalguide::class.java.name, guideIntent.component!!.className)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(act).nextStartedActivity.action)

        val guide = Robolectric.buildActivity(finalguide::class.java, guideIntent).setup().get()
        assertTrue(guide.findViewById<TextView>(R.id.tvguide).text.isNotEmpty())
        // The dismiss view finishes the guide.
        guide.findViewById<TextView>(R.id.dismis).performClick()
        assertTrue(guide.isFinishing)
    }

    @Test
    fun promptDependsOnTheServiceAndTheAccessibilitySwitch() {
        // Listed as enabled while accessibility itself is off: still asked.
        enableService(false)
        // The service is listed but the switch is off, which must still count as not enabled.
        Robolectric.buildActivity(AppsActivity::class.java).setup()
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)

        // Clears the recorded dialogs so the first activity's prompt is not taken as the latest
        // one.
        ShadowAlertDialog.reset()
        enableService(true)
        Robolectric.buildActivity(AppsActivity::class.java).setup()
        // No dialog was created at all, so with both settings on there is no prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // The enabled service receives events without failing.
        val service = Robolectric.setupService(MainAccessibilityService::class.java)
        // Only shows that handling a window-state event and an interrupt throws nothing.
        service.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED))
        service.onInterrupt()
    }
}
