/*
 * Tests the photo and video vault in SafeMain: moving picked media into app storage, listing the
 * vault folder in a grid, and acting on files through a bottom sheet or a multi-select action
 * mode. FakeMedia is registered under the MediaStore authority, so the app's content queries and
 * deletes reach files the test controls. VaultKit holds the shared helpers for folder paths,
 * seeding files, building SafeMain and finding views. After fresh(), AsyncTasks run on the calling
 * thread, so copy, unhide and delete work is finished once the looper idles. One test swaps in a
 * holding executor to run that work later.
 */
package com.pririro.applock

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridView
import androidx.core.content.FileProvider
import com.cocosw.bottomsheet.BottomSheet
import com.getkeepsafe.taptargetview.TapTargetView
import com.pririro.applock.choosers.pariyan.Image
import com.pririro.applock.choosers.uicore.ImagePicker
import com.pririro.applock.choosers.uicore.ImagePickerActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Stand-in MediaStore: a row per added file, its uri ends in its index; delete removes the file.
 * Without withPaths its rows have a display name but no file path, as a document provider's.
 */
class FakeMedia : ContentProvider() {
    /**
     * A row's id is its position in this list, so entries are only appended. Removing one would
     * shift later ids onto other files.
     */
    val files = mutableListOf<File>()
    var withPaths = true
    /**
     * The id appended to the images uri is the list size before adding: the first file gets id 0,
     * the second id 1.
     */
    fun add(file: File): Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size.toLong()).also { files.add(file) }
    private fun at(uri: Uri) = files[ContentUris.parseId(uri).toInt()]
    override fun onCreate() = true
    /**
     * A uri whose last segment is "media" lists every file; any other uri lists the single file
     * its id names. Files that no longer exist are left out, so a moved source drops from the
     * results.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor {
        val rows = MatrixCursor(if (withPaths) arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME) else arrayOf(MediaStore.MediaColumns.DISPLAY_NAME))
        (if (uri.lastPathSegment == "media") files else listOf(at(uri))).filter { it.exists() }
            .forEach { rows.addRow(if (withPaths) arrayOf(it.path, it.name) else arrayOf(it.name)) }
        return rows
    }
    /**
     * Returns 1 when the file was removed and 0 otherwise, so the caller can see a failed delete.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = if (at(uri).delete()) 1 else 0
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/**
 * Helpers shared by the vault tests. Their paths hang off the application's files folder and the
 * public Documents folder.
 */
object VaultKit {
    val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Gives the vault folder for a type passed as a string resource such as imgspacetwo. The
     * folder name is that resource's text under PhotoVideoVault.
     */
    fun dir(type: Int) = File(app.filesDir, "PhotoVideoVault/" + app.getString(type))
    fun documents(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
    /** Files as the vault holds them, each holding its own name. */
    fun hide(type: Int, vararg names: String) = names.forEach { File(dir(type).apply { mkdirs() }, it).writeText(it) }
    /**
     * Starts SafeMain with the Type extra, "Image" or "Video", which chooses what the screen
     * lists.
     */
    fun open(type: String) = Robolectric.buildActivity(SafeMain::class.java, Intent(app, SafeMain::class.java).putExtra("Type", type)).setup()
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * AsyncTasks run at once, so their copies are done when idle() returns. FileProvider keeps its
     * roots in a static cache, which would still hold an earlier test's files folder.
     */
    fun fresh() {
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }
    fun confirm() {
        // Presses OK on the newest framework AlertDialog and idles, so the confirmed work and the
        // grid refresh are done when it returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }
    fun grid(activity: Activity): GridView = activity.findViewById(R.id.gvsafe)
    /**
     * Reads the grid adapter's items as Files, in the order the screen shows them.
     */
    fun shown(grid: GridView) = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as File }
    /**
     * Searches depth first and returns the first view of the given class, or null. It reaches
     * views the tests cannot find by id.
     */
    fun <T : View> find(view: View, type: Class<T>): T? = if (type.isInstance(view)) type.cast(view)
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }
}

@RunWith(RobolectricTestRunner::class)
class VaultTest {
    private val app = VaultKit.app

    /**
     * Runs before every test, so AsyncTask work runs at once and FileProvider roots are built
     * again for this test's folders.
     */
    @Before
    fun setUp() = VaultKit.fresh()

    @Test
    fun pickedImageIsMovedIntoTheVaultAndListed() {
        val safe = VaultKit.open("Image").get()
        val empty = safe.findViewById<View>(R.id.nothingfoung)
        // An empty vault keeps the screen open and shows the empty message.
        assertFalse(safe.isFinishing)
        assertEquals(View.VISIBLE, empty.visibility)

        // the picked item has a name but no file path, and its content comes slowly
        val media = Robolectric.buildContentProvider(FakeMedia::class.java).create(MediaStore.AUTHORITY).get().apply { withPaths = false }
        val source = File(app.getExternalFilesDir(null), "beach.jpg").apply { writeText("sand") }
        val uri = media.add(source)
        // Every byte read sleeps 100 ms, so copying the four bytes of "sand" takes at least 400 ms
        // and the grid has to wait for it.
        shadowOf(app.contentResolver).registerInputStream(uri, object : java.io.InputStream() {
            val bytes = source.inputStream()
            override fun read(): Int = Thread.sleep(100).let { bytes.read() }
        })
        // a second pick whose copy fails keeps its source and leaves nothing in the vault
        val kept = File(app.getExternalFilesDir(null), "cliff.jpg").apply { writeText("rock") }
        val failing = media.add(kept)
        shadowOf(app.contentResolver).registerInputStream(failing, object : java.io.InputStream() {
            // Any read of the second item throws, so its copy fails.
            override fun read(): Int = throw java.io.IOException("no room")
        })
        safe.findViewById<View>(R.id.mainfab).performClick()
        val pick = shadowOf(safe).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // Both uris come back in ClipData with the failing one first, so one failure must not stop
        // the next item.
        shadowOf(safe).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("", failing).apply { addItem(ClipData.Item(uri)) } })

        // listed as soon as the copy is done, without leaving the screen
        val grid = VaultKit.grid(safe)
        // The grid is polled until the copy lands, with no pause and resume. Only beach.jpg is
        // expected, because the failed copy leaves nothing behind.
        LockKit.waitFor("the picked file in the grid") { grid.adapter.count == 1 }
        assertEquals(listOf("beach.jpg"), VaultKit.shown(grid).map { it.name })
        assertEquals(View.GONE, empty.visibility)
        // The moved file keeps its name and contents. Its source is gone, while the failed pick's
        // source remains.
        assertEquals("sand", File(VaultKit.dir(R.string.imgspacetwo), "beach.jpg").readText())
        assertFalse(source.exists())
        assertTrue(kept.exists())
        // Tapping an image opens Imgviewerz at the tapped position.
        grid.performItemClick(null, 0, 0)
        val viewer = shadowOf(safe).nextStartedActivity
        assertEquals(Imgviewerz::class.java.name, viewer.component!!.className)
        assertEquals(0, viewer.getIntExtra("CurrentPosition", -1))
    }

    @Test
    fun videoTapOpensSheetWhoseActionsActOnThatFile() {
        VaultKit.hide(R.string.mediaspacetwo, "a.mp4.lock", "b.mp4.lock")
        val safe = VaultKit.open("Video").get()
        val grid = VaultKit.grid(safe)
        // Taps the first listed file, finds the sheet's GridView of menu items and clicks the item
        // with the given id. It returns the file that was first before the action, since unhide
        // and delete change the listing.
        fun sheet(item: Int): File {
            val file = VaultKit.shown(grid)[0]
            grid.performItemClick(null, 0, 0)
            val list = VaultKit.find((ShadowDialog.getLatestDialog() as BottomSheet).window!!.decorView, GridView::class.java)!!
            list.performItemClick(null, (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == item }, 0)
            VaultKit.idle()
            return file
        }
        val first = sheet(R.id.menu_open)
        val open = shadowOf(safe).nextStartedActivity
        // Vault files are shared through the app's FileProvider. The uri is the vault/Videos root
        // plus the file name.
        val uri = Uri.parse("content://com.pririro.applock.provider/vault/Videos/" + first.name)
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(uri, open.data)
        assertEquals("video/*", open.type)
        // The viewer gets read access to the uri through this flag.
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        sheet(R.id.menu_share)
        val share = shadowOf(safe).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM))

        // A confirmed unhide writes the file to public Documents without the .lock suffix, keeping
        // its bytes, and removes it from the vault.
        sheet(R.id.menu_unhide)
        VaultKit.confirm()
        assertEquals(first.name, File(VaultKit.documents(), first.name.removeSuffix(".lock")).readText())
        assertFalse(first.exists())
        // After the unhide, the other file is first in the list. Delete waits for confirmation
        // before removing it.
        val second = sheet(R.id.menu_delete)
        assertTrue(second.exists())
        VaultKit.confirm()
        assertFalse(second.exists())
        // With the last file gone, the grid is empty and the empty message shows again.
        assertEquals(0, grid.adapter.count)
        assertEquals(View.VISIBLE, safe.findViewById<View>(R.id.nothingfoung).visibility)
    }

    @Test
    fun longPressSelectsAndActionsActOnEverySelectedFile() {
        VaultKit.hide(R.string.imgspacetwo, "a.jpg.lock", "b.jpg.lock", "c.jpg.lock", "d.jpg.lock")
        val safe = VaultKit.open("Image").get()
        val grid = VaultKit.grid(safe)
        // A long press on the first position starts the action mode, and each further tap adds a
        // position. Returns the selected files as they were listed before any action.
        fun select(vararg positions: Int): List<File> {
            grid.onItemLongClickListener.onItemLongClick(grid, null, positions[0], 0)
            positions.drop(1).forEach { grid.performItemClick(null, it, 0) }
            return positions.map { VaultKit.shown(grid)[it] }
        }
        val shared = select(0)
        assertEquals("1 selected", safe.actionMode.title)
        grid.performItemClick(null, 2, 0)
        assertEquals("2 selected", safe.actionMode.title)
        // In action mode a tap selects instead of opening a viewer, so no activity has been
        // started.
        assertNull(shadowOf(safe).nextStartedActivity)
        safe.actionMode.menu.performIdentifierAction(R.id.menu_share, 0)
        val share = shadowOf(safe).nextStartedActivity
        // Sharing several files sends their uris as a list. The last path segments must match the
        // selected file names.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals((shared + VaultKit.shown(grid)[2]).map { it.name }.toSet(),
            share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.lastPathSegment }.toSet())
        // The action mode closes once an action is done.
        assertNull(safe.actionMode)

        val unhidden = select(1, 3)
        safe.actionMode.menu.performIdentifierAction(R.id.menu_unhide, 0)
        VaultKit.confirm()
        unhidden.forEach { assertEquals(it.name, File(VaultKit.documents(), it.name.removeSuffix(".lock")).readText()) }
        // Unhiding two of the four files leaves two listed.
        assertEquals(2, grid.adapter.count)

        val deleted = select(0, 1)
        safe.actionMode.menu.performIdentifierAction(R.id.menu_delete, 0)
        VaultKit.confirm()
        deleted.forEach { assertFalse(it.exists()) }
        assertEquals(0, grid.adapter.count)
        assertNull(safe.actionMode)
    }

    @Test
    fun unhideActsOnTheSelectedFileWhenTheGridIsListedAgain() {
        VaultKit.hide(R.string.imgspacetwo, "a.jpg.lock", "b.jpg.lock", "c.jpg.lock")
        val vault = VaultKit.open("Image")
        val grid = VaultKit.grid(vault.get())
        grid.onItemLongClickListener.onItemLongClick(grid, null, 2, 0)
        val selected = VaultKit.shown(grid)[2]
        val held = mutableListOf<Runnable>()
        // From here on, AsyncTask work is held instead of run, so the unhide is still pending when
        // the folder is listed again.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        vault.get().actionMode.menu.performIdentifierAction(R.id.menu_unhide, 0)
        VaultKit.confirm()
        // while the unhide runs, another file goes and a return to the screen lists the folder again
        assertTrue(VaultKit.shown(grid)[0].delete())
        // The deletion and the resume list the folder again, so positions no longer name the same
        // files as when the selection was made.
        vault.pause().resume()
        held.forEach { it.run() }
        VaultKit.idle()
        // The unhide must act on the file that was selected, whatever now sits at its old
        // position.
        assertEquals(selected.name, File(VaultKit.documents(), selected.name.removeSuffix(".lock")).readText())
        assertFalse(selected.exists())
    }

    @Test
    fun tourShowsOnFirstRunOnly() {
        val first = VaultKit.open("Image").get()
        // The first open shows the TapTargetView tour and writes firstrun as false. A second open
        // shows no tour.
        assertNotNull(VaultKit.find(first.window.decorView, TapTargetView::class.java))
        assertFalse(first.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("firstrun", true))
        assertNull(VaultKit.find(VaultKit.open("Image").get().window.decorView, TapTargetView::class.java))
    }

    @Test
    fun legacyPickerReturnsTheChosenImagesUpToItsLimit() {
        // Here FakeMedia keeps the DATA column, so the picker sees real file paths.
        val media = Robolectric.buildContentProvider(FakeMedia::class.java).create(MediaStore.AUTHORITY).get()
        val sources = listOf("x.jpg", "y.jpg", "z.jpg").map { File(app.getExternalFilesDir(null), it).apply { writeText(it) } }
        sources.forEach { media.add(it) }
        val safe = VaultKit.open("Image").get()
        // The limit is 2 and origin holds z.jpg, so z starts selected and counts toward the limit.
        ImagePicker.create(safe).folderMode(true).folderTitle("Folder").imageTitle("Tap to select").multi().limit(2)
            .showCamera(false).imageDirectory("Camera").origin(arrayListOf(Image(sources[2].path))).start(SafeMain.REQUEST_CODE_PICKER)
        val started = shadowOf(safe).peekNextStartedActivityForResult()
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, started.intent).setup().get()
        assertEquals("Tap to select", picker.title)
        val grid = picker.findViewById<GridView>(R.id.ip_grid)
        assertEquals(3, grid.adapter.count)
        val at = { name: String -> VaultKit.shown(grid).indexOfFirst { it.name == name } }
        grid.performItemClick(null, at("x.jpg"), 0)
        grid.performItemClick(null, at("y.jpg"), 0)
        // With z already chosen, x fills the limit and y is refused with a toast.
        assertEquals("You can choose up to 2", ShadowToast.getTextOfLatestToast())
        grid.performItemClick(null, at("z.jpg"), 0)
        // Tapping z again frees a place, so y is then accepted.
        grid.performItemClick(null, at("y.jpg"), 0)
        picker.findViewById<Button>(R.id.ip_done).performClick()

        val result = shadowOf(picker)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        val chosen = result.resultIntent.getParcelableArrayListExtra<Image>("selectedImages")!!
        assertEquals(setOf(sources[0].path, sources[1].path), chosen.map { it.path }.toSet())
        // SafeMain hides them as it does below Android 10: into the shared vault folder, sources removed
        shadowOf(safe).receiveResult(started.intent, Activity.RESULT_OK, result.resultIntent)
        VaultKit.idle()
        // Hidden files go to PhotoVideoVault/Images in external storage with .lock added to their
        // names.
        val shared = File(Environment.getExternalStorageDirectory(), "PhotoVideoVault/Images")
        assertEquals(setOf("x.jpg.lock", "y.jpg.lock"), shared.list()!!.toSet())
        assertFalse(sources[0].exists() || sources[1].exists())
    }

    @Test
    fun entryScreensOpen() {
        // Both entry activities build and lay out, and startervault shows its two buttons.
        assertNotNull(Robolectric.buildActivity(ApplockStarter::class.java).setup().get().window.decorView)
        val starter = Robolectric.buildActivity(startervault::class.java).setup().get()
        assertNotNull(starter.findViewById<Button>(R.id.safebtn))
        assertNotNull(starter.findViewById<Button>(R.id.safevidz))
    }
}
