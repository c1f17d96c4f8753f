package com.pririro.applock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.pririro.applock.LockKit.drawPattern
import com.pririro.applock.util.ChangeIntoPrefz
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The pattern grid stand-in: drawn by touch, heard by listeners, painted in onDraw. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PatternLockViewTest {
    private lateinit var view: PatternLockView
    private val calls = mutableListOf<String>()

    @Before
    fun setUp() {
        view = PatternLockView(LockKit.app)
        view.measure(
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 300, 300)
        view.addPatternLockListener(object : PatternLockViewListener {
            override fun onStarted() { calls.add("started") }
            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {
                calls.add("progress " + ChangeIntoPrefz.patternToString(view, progressPattern))
            }
            override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                calls.add("complete " + ChangeIntoPrefz.patternToString(view, pattern))
            }
            override fun onCleared() { calls.add("cleared") }
        })
    }

    @Test
    fun dotsJoinAsTheFingerEntersThemAndTheListenerHearsEachStep() {
        drawPattern(view, listOf(0, 1, 2, 5))
        assertEquals(
            listOf("started", "progress 0", "progress 01", "progress 012", "progress 0125", "complete 0125"),
            calls
        )
        assertEquals(listOf(0, 1, 2, 5), view.pattern.map { it.id })
        assertEquals(Pair(1, 2), view.pattern[3].let { Pair(it.row, it.column) })
        view.clearPattern()
        assertEquals("cleared", calls.last())
        assertTrue(view.pattern.isEmpty())
    }

    @Test
    fun aDotJumpedOverJoinsTooAndNoDotJoinsTwice() {
        val down = 0L
        val (x0, y0) = LockKit.dotCenter(view, 0)
        val (x8, y8) = LockKit.dotCenter(view, 8)
        LockKit.touch(view, MotionEvent.ACTION_DOWN, x0, y0, down)
        LockKit.touch(view, MotionEvent.ACTION_MOVE, x8, y8, down) // straight over 4
        LockKit.touch(view, MotionEvent.ACTION_MOVE, x0, y0, down) // back onto 0: already in
        LockKit.touch(view, MotionEvent.ACTION_UP, x0, y0, down)
        assertEquals("complete 048", calls.last())
    }

    @Test
    fun aTouchBetweenDotsStartsNothingAndANewTouchStartsANewPattern() {
        val (x0, y0) = LockKit.dotCenter(view, 0)
        val (x1, _) = LockKit.dotCenter(view, 1)
        LockKit.touch(view, MotionEvent.ACTION_DOWN, (x0 + x1) / 2, y0, 0)
        LockKit.touch(view, MotionEvent.ACTION_UP, (x0 + x1) / 2, y0, 0)
        assertTrue(calls.isEmpty())
        drawPattern(view, listOf(3, 4))
        drawPattern(view, listOf(6, 7, 8))
        assertEquals("complete 678", calls.last())
        assertEquals(listOf(6, 7, 8), view.pattern.map { it.id })
    }

    @Test
    fun noInputWhileInputIsDisabled() {
        assertTrue(view.isInputEnabled)
        view.isInputEnabled = false
        drawPattern(view, listOf(0, 1, 2))
        assertTrue(calls.isEmpty())
        assertTrue(view.pattern.isEmpty())
    }

    @Test
    fun tactileFeedbackTicksOnEachDotOnlyWhenOn() {
        view.isTactileFeedbackEnabled = false
        drawPattern(view, listOf(0, 1))
        assertNotEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed())
        view.isTactileFeedbackEnabled = true
        drawPattern(view, listOf(0, 1))
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(view).lastHapticFeedbackPerformed())
    }

    @Test
    fun onDrawPaintsTheGridInTheStateColoursAndHidesThePathInStealthMode() {
        view.setNormalStateColor(Color.BLUE)
        view.setCorrectStateColor(Color.GREEN)
        view.setWrongStateColor(Color.RED)
        assertEquals(Color.RED, view.wrongStateColor)
        val (x0, y0) = LockKit.dotCenter(view, 0)
        val (x1, _) = LockKit.dotCenter(view, 1)
        val (x8, y8) = LockKit.dotCenter(view, 8)

        fun paint(): Bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

        var shot = paint()
        assertEquals(Color.BLUE, shot.getPixel(x8.toInt(), y8.toInt()))
        drawPattern(view, listOf(0, 1))
        shot = paint()
        assertEquals(Color.GREEN, shot.getPixel(x0.toInt(), y0.toInt()))
        assertEquals(Color.GREEN, shot.getPixel(((x0 + x1) / 2).toInt(), y0.toInt())) // the path
        assertEquals(Color.BLUE, shot.getPixel(x8.toInt(), y8.toInt()))

        assertFalse(view.isInStealthMode)
        view.isInStealthMode = true
        shot = paint()
        assertEquals(Color.BLUE, shot.getPixel(x0.toInt(), y0.toInt()))
        assertEquals(Color.TRANSPARENT, shot.getPixel(((x0 + x1) / 2).toInt(), y0.toInt()))
    }
}
