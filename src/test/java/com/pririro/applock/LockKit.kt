package com.pririro.applock

import android.animation.ObjectAnimator
import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.andrognito.patternlockview.PatternLockView
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.Pprefz
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

/** Helpers shared by the lock jobs' tests: the state a user would have set, and real touches. */
object LockKit {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * A new user: no app unlocked (Tuningpservice is a process-wide object), usage access in its
     * default mode (Robolectric would answer "allowed") and no overlay grant (a static of
     * Robolectric's Settings shadow).
     */
    fun freshState() {
        Tuningpservice.clearAll()
        usageAccess(AppOpsManager.MODE_DEFAULT)
        ShadowSettings.setCanDrawOverlays(false)
    }

    private fun usageAccess(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    fun setPin(pin: String) {
        Pprefz.lockType = "pin"
        Pprefz.pin = pin
    }

    fun setPattern(pattern: String) {
        Pprefz.lockType = "pattern"
        Pprefz.pattern = pattern
    }

    /** What the user grants in the system screens the wizard opens. */
    fun grantUsageAccessAndOverlay() {
        usageAccess(AppOpsManager.MODE_ALLOWED)
        ShadowSettings.setCanDrawOverlays(true)
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Runs the main looper until the condition holds, for work that returns to it from other
     * threads: the app list loads on Dispatchers.Default and filters on its own thread, Goldfinger
     * reports from its own executor.
     */
    fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idleFor(20)
            if (cond()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    /** Every activity started since the last call, oldest first. */
    fun startedActivities(): List<Intent> {
        val all = mutableListOf<Intent>()
        while (true) all.add(shadowOf(app).nextStartedActivity ?: return all)
    }

    /**
     * The property animations now running on the target. Robolectric plays an animator out at its
     * first frame, so a running one is seen here, through the animation handler, before idling.
     */
    fun runningAnimators(target: Any): List<ObjectAnimator> {
        val handler = Class.forName("android.animation.AnimationHandler").getMethod("getInstance").invoke(null)
        val callbacks = handler.javaClass.getDeclaredField("mAnimationCallbacks").apply { isAccessible = true }
        return (callbacks.get(handler) as List<*>).filterIsInstance<ObjectAnimator>()
            .filter { it.target === target && it.isRunning }
    }

    fun dotCenter(view: PatternLockView, id: Int): Pair<Float, Float> {
        val w = (view.width - view.paddingLeft - view.paddingRight) / 3f
        val h = (view.height - view.paddingTop - view.paddingBottom) / 3f
        return Pair(view.paddingLeft + w * (id % 3 + 0.5f), view.paddingTop + h * (id / 3 + 0.5f))
    }

    fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long) {
        val ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
        view.dispatchTouchEvent(ev)
        ev.recycle()
    }

    /**
     * Draws through the given dot ids with a finger: down on the first, a few moves on the way to
     * each next one (so the path also crosses the space between dots), up on the last.
     */
    fun drawPattern(view: PatternLockView, ids: List<Int>) {
        val down = SystemClock.uptimeMillis()
        var (x, y) = dotCenter(view, ids.first())
        touch(view, MotionEvent.ACTION_DOWN, x, y, down)
        for (id in ids.drop(1)) {
            val (tx, ty) = dotCenter(view, id)
            for (step in 1..4) {
                touch(view, MotionEvent.ACTION_MOVE, x + (tx - x) * step / 4, y + (ty - y) * step / 4, down)
            }
            x = tx; y = ty
        }
        touch(view, MotionEvent.ACTION_UP, x, y, down)
    }
}
