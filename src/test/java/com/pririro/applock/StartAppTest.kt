/*
 * Follows the launch chain as Android would. It resolves the launcher intent, builds that
 * activity, takes the next intent that activity started, and repeats. The loop stops after ten
 * screens, at an intent that does not resolve, or at one outside this package. The last screen is
 * drawn into a bitmap saved as screen.png, and its shown texts go to screen.txt together with the
 * chain of screen names. The system property start.state chooses between a fresh user, who ends at
 * the wizard, and one with a PIN and both grants, who ends at the lock screen.
 */
package com.pririro.applock

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (bash start.sh [locked]): runs the app as Android would from its launcher, brings up
 * each screen that the one in front starts, saves a screenshot and prints the visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {

    @Test
    fun launcherOpensTheFirstScreen() {
        val app = RuntimeEnvironment.getApplication()
        val locked = System.getProperty("start.state") == "locked"
        LockKit.freshState()
        if (locked) {
            LockKit.setPin("1234")
            LockKit.grantUsageAccessAndOverlay()
        }
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var front: Activity? = null
        val screens = mutableListOf<String>()
        // The cap of 10 ends a chain of screens that keep starting one another.
        while (intent != null && screens.size < 10) {
            val info = app.packageManager.resolveActivity(intent, 0)?.activityInfo ?: break
            // An intent resolving to another package, such as a settings screen, cannot be built
            // here and ends the chain.
            if (info.packageName != app.packageName) break
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(info.name) as Class<Activity>
            front = Robolectric.buildActivity(type, intent).setup().get()
            screens.add(type.simpleName)
            // Takes the next started intent off the queue. It is null when the screen started
            // nothing, which ends the loop.
            intent = shadowOf(app).nextStartedActivity
        }
        val root = front!!.window.decorView
        // Output goes under the buildDir property, or under target when that property is unset.
        val out = File(System.getProperty("buildDir", "target"), "start").apply { mkdirs() }
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File(out, "screen.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = mutableListOf<String>()
        visibleTexts(root, texts)
        File(out, "screen.txt").writeText("Screens: ${screens.joinToString(" > ")}\n" + texts.joinToString("\n") + "\n")

        assertEquals(if (locked) "MainScreenProtector" else "WizardActivity", screens.last())
        assertEquals("MyMainActivity", screens.first())
        assertTrue(texts.isNotEmpty())
    }

    /**
     * Collects the non-blank text of each shown TextView, depth first. A hidden view returns at
     * once, so its whole subtree is skipped.
     */
    private fun visibleTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), texts)
    }
}
