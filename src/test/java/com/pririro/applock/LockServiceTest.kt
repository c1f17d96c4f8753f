package com.pririro.applock

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.widget.Button
import android.widget.ImageButton
import com.pririro.applock.LockKit.app
import com.pririro.applock.mainui.MainScreenProtector
import com.pririro.applock.tuning.ApplockService
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.EvPrefz
import com.pririro.applock.util.Pprefz
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * Job 6: the running lock service watches usage events on its own thread and puts the lock screen
 * in front of a locked app; the grace time keeps a just-unlocked app open for a while.
 */
@RunWith(RobolectricTestRunner::class)
class LockServiceTest {
    private val mail = "com.example.mail"
    private val news = "com.example.news"
    private var service: ServiceController<ApplockService>? = null

    @Before
    fun setUp() {
        LockKit.freshState()
        LockKit.setPin("2580")
        EvPrefz.put(mail, EvPrefz.ALAPP, true) // what tapping "mail" in the app list stores
    }

    @After
    fun stopService() {
        service?.destroy() // ends the polling thread
    }

    /** An app coming to the front, as the system reports it, at the given time. */
    private fun toFront(pkg: String, at: Long) = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        .addEvent(pkg, at, UsageEvents.Event.MOVE_TO_FOREGROUND)

    /**
     * Events are all put in before the service starts (its thread reads them while it runs) and
     * come due as the clock reaches them.
     */
    private fun startService() {
        service = Robolectric.buildService(ApplockService::class.java).create().startCommand(0, 1)
    }

    /** Waits, at most until the deadline, for the service to open the lock screen. */
    private fun awaitLockScreen(deadline: Long): Intent? {
        while (System.currentTimeMillis() < deadline) {
            val next = shadowOf(app).nextStartedActivity
            if (next?.component?.className == MainScreenProtector::class.java.name) return next
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun lockedAppComingToTheFrontOpensTheLockScreenForIt() {
        val now = System.currentTimeMillis()
        toFront(news, now - 1000)
        toFront(mail, now - 500)
        startService()
        assertNotNull(shadowOf(service!!.get()).lastForegroundNotification)

        val lock = awaitLockScreen(now + 5000)
        assertNotNull("the lock screen opened", lock)
        assertEquals(mail, lock!!.getStringExtra("packageName"))
        assertTrue(lock.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull("nothing else was locked", awaitLockScreen(System.currentTimeMillis() + 300))

        // The user types the PIN on the screen the service opened.
        val screen = Robolectric.buildActivity(MainScreenProtector::class.java, lock).setup().get()
        for (key in listOf(R.id.ls_two, R.id.ls_five, R.id.ls_eight, R.id.ls_zerobig)) {
            screen.findViewById<Button>(key).performClick()
        }
        screen.findViewById<ImageButton>(R.id.ls_done).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(Tuningpservice.isAuthorized(mail))

        service!!.destroy()
        service = null
        assertFalse(CpPrefz.serviceActivated)
    }

    /**
     * mail comes to the front, is locked and unlocked; the user switches to news and back to mail
     * within the grace time. Returns whether mail was locked again.
     */
    private fun lockedAgainAfterSwitchingAway(graceSeconds: Int): Boolean {
        Pprefz.graceTime = graceSeconds
        val now = System.currentTimeMillis()
        toFront(mail, now + 500)
        toFront(news, now + 3500)
        toFront(mail, now + 5500)
        startService()
        val first = awaitLockScreen(now + 3400)
        assertEquals(mail, first?.getStringExtra("packageName"))
        Tuningpservice.authorize(mail) // what the lock screen does on the right PIN
        return awaitLockScreen(now + 6500)?.getStringExtra("packageName") == mail
    }

    @Test
    fun withinTheGraceTimeTheAppStaysUnlocked() {
        assertFalse(lockedAgainAfterSwitchingAway(60))
        assertTrue(Tuningpservice.isAuthorized(mail))
    }

    @Test
    fun withoutGraceTimeTheAppLocksAgain() {
        assertTrue(lockedAgainAfterSwitchingAway(0))
    }
}
