/*
 * Robolectric tests for the viewer that opens when an image is tapped in the vault's grid. Each
 * test hides locked files with VaultKit, opens the "Image" vault, clicks a grid item, and builds
 * the viewer from the intent that click started. The toolbar title and the pager's current item
 * show which image is on screen. The menu's share, unhide and delete actions must act on that
 * image and update the title. A finger swipe must page forward.
 */
package com.pririro.applock

import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageViewerTest {

    /**
     * Runs VaultKit.fresh before each test, so the file counts asserted below start from what that
     * call leaves.
     */
    @Before
    fun setUp() = VaultKit.fresh()

    @Test
    fun viewerSharesUnhidesAndDeletesTheImageOnScreen() {
        // Three locked files, so clicking position 1 shows the middle one and the title reads
        // "2/3".
        VaultKit.hide(R.string.imgspacetwo, "a.jpg.lock", "b.jpg.lock", "c.jpg.lock")
        val safe = VaultKit.open("Image").get()
        // The file list is taken before anything moves, so later checks can still name files[1]
        // and files[2] after they are shared, unhidden or deleted.
        val files = VaultKit.shown(VaultKit.grid(safe))
        VaultKit.grid(safe).performItemClick(null, 1, 0)
        // The viewer is built from the intent the grid click started, so it gets the same extras
        // the vault passed.
        val viewer = Robolectric.buildActivity(Imgviewerz::class.java, shadowOf(safe).nextStartedActivity).setup().get()
        // A lambda, so each call reads the toolbar again after an action changes it.
        val title = { viewer.findViewById<Toolbar>(R.id.toolbar).title.toString() }
        val pager = viewer.findViewById<ViewPagerFixed>(R.id.pagerfix)
        // The title is the one-based position over the count: index 1 of 3 gives "2/3".
        assertEquals("2/3", title())
        assertEquals(1, pager.currentItem)

        shadowOf(viewer).clickMenuItem(R.id.menu_share)
        val share = shadowOf(viewer).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pririro.applock.provider", uri.authority)
        // Reading the shared URI returns files[1].name, the content the hidden files hold, which
        // shows the share carries the image on screen.
        assertEquals(files[1].name, viewer.contentResolver.openInputStream(uri)!!.reader().readText())

        // Jumps straight to the last page with no scroll animation.
        pager.setCurrentItem(2, false)
        assertEquals("3/3", title())
        shadowOf(viewer).clickMenuItem(R.id.menu_unhide)
        VaultKit.confirm()
        // Unhiding writes to documents under the name without ".lock", for example "c.jpg.lock"
        // becomes "c.jpg", and removes the locked file.
        assertEquals(files[2].name, File(VaultKit.documents(), files[2].name.removeSuffix(".lock")).readText())
        assertFalse(files[2].exists())
        assertEquals("2/2", title())

        // the last page goes: the viewer moves back to the new last page
        shadowOf(viewer).clickMenuItem(R.id.menu_delete)
        VaultKit.confirm()
        assertEquals(1, VaultKit.dir(R.string.imgspacetwo).list()!!.size)
        assertEquals("1/1", title())
        shadowOf(viewer).clickMenuItem(R.id.menu_delete)
        VaultKit.confirm()
        assertEquals(0, VaultKit.dir(R.string.imgspacetwo).list()!!.size)
        // Deleting the only image left closes the viewer.
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun swipeMovesToTheNextPhoto() {
        VaultKit.hide(R.string.imgspacetwo, "a.jpg.lock", "b.jpg.lock")
        val safe = VaultKit.open("Image").get()
        VaultKit.grid(safe).performItemClick(null, 0, 0)
        // visible() lays the pager out, so its width and height are non-zero and the touch points
        // below land inside it.
        val viewer = Robolectric.buildActivity(Imgviewerz::class.java, shadowOf(safe).nextStartedActivity).setup().visible().get()
        val pager = viewer.findViewById<ViewPagerFixed>(R.id.pagerfix)
        val y = pager.height / 2f
        val down = SystemClock.uptimeMillis()
        LockKit.touch(pager, MotionEvent.ACTION_DOWN, pager.width * 0.9f, y, down)
        // Eight moves from 0.9 down to 0.1 of the width, in steps of 0.1, make a right-to-left
        // drag.
        for (step in 1..8) LockKit.touch(pager, MotionEvent.ACTION_MOVE, pager.width * (0.9f - step * 0.1f), y, down)
        LockKit.touch(pager, MotionEvent.ACTION_UP, pager.width * 0.1f, y, down)
        // Idling lets the pager finish settling on the next page before the checks.
        VaultKit.idle()
        assertEquals(1, pager.currentItem)
        assertEquals("2/2", viewer.findViewById<Toolbar>(R.id.toolbar).title.toString())
    }
}
