/*
 * Runs a two-step pattern setup: the user draws a pattern, draws it again to confirm, and only
 * then is it saved to Pprefz as the lock. stepz tracks the current step and chkpath holds the
 * first accepted pattern. The PatternLockView listener checks each drawing and shows the action
 * button when it passes. ok either moves from step 1 to step 2 or saves the pattern on step 2. A
 * confirmation that does not match resets both fields, so the user starts again from step 1.
 */
package com.pririro.applock.mainui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.andrognito.patternlockview.PatternLockView
import com.andrognito.patternlockview.listener.PatternLockViewListener
import com.pririro.applock.R
import com.pririro.applock.outdesign.Odfabbtn
import com.pririro.applock.util.ChangeIntoPrefz
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.ResPrefz
import com.pririro.applock.util.Uiprefz

class PathsScreen : AppCompatActivity() {

    /**
     * Is 1 while the first pattern is drawn and 2 while it is confirmed; only ok sets it to 2, and
     * a mismatch sets it back to 1.
     */
    var stepz = 1
    /**
     * Holds the pattern string accepted in step 1; it is empty until then and is cleared again
     * when the confirmation does not match.
     */
    var chkpath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_path)

        Uiprefz.initFlag(this, true)
        Uiprefz.initPreviousTitle(this)

        insidepv()
    }

    private fun insidepv() {
        findViewById<PatternLockView>(R.id.path_lpv).setTactileFeedbackEnabled(false)
        // Keeps the drawn path visible instead of hiding it.
        findViewById<PatternLockView>(R.id.path_lpv).setInStealthMode(false)

        findViewById<PatternLockView>(R.id.path_lpv).addPatternLockListener(object :
            PatternLockViewListener {
            override fun onStarted() {
                // Hides the button at the start of every drawing, so ok can only be tapped after
                // the latest drawing has passed its check.
                findViewById<Odfabbtn>(R.id.path_btnok).visibility = View.GONE
                findViewById<TextView>(R.id.path_statin).text = when (stepz) {
                    1 -> ResPrefz.getString(R.string.popup_set_patern)
                    2 -> ResPrefz.getString(R.string.fingerprint__ops_newpat)
                    else -> ResPrefz.getString(R.string.invalid_access_ops)
                }
            }

            override fun onProgress(progressPattern: MutableList<PatternLockView.Dot>?) {}

            override fun onComplete(pattern: MutableList<PatternLockView.Dot>?) {
                val stringn =
                    ChangeIntoPrefz.patternToString(findViewById(R.id.path_lpv), pattern)
                // In step 1 a failed check leaves the button hidden and chkpath unchanged; in step
                // 2 only an exact string match with chkpath shows the button.
                when (stepz) {
                    1 -> {
                        if (isitso(stringn)) {
                            chkpath = stringn
                            findViewById<Odfabbtn>(R.id.path_btnok).setText(
                                ResPrefz.getString(R.string.next_main))
                            findViewById<Odfabbtn>(R.id.path_btnok).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.path_statin).text =
                                ResPrefz.getString(R.string.patternisnvalid_ops)
                        }
                    }
                    2 -> {
                        if (stringn == chkpath) {
                            findViewById<Odfabbtn>(R.id.path_btnok).setText(
                                ResPrefz.getString(R.string.ok_main))
                            findViewById<Odfabbtn>(R.id.path_btnok).visibility = View.VISIBLE
                        } else {
                            // Going back to step 1 makes the next onStarted show the set-pattern
                            // prompt again, which replaces this error text.
                            stepz = 1
                            chkpath = ""
                            findViewById<TextView>(R.id.path_statin).text =
                                ResPrefz.getString(R.string.patincorrect_ops)
                        }
                    }
                }
            }

            override fun onCleared() {}

        })
    }

    fun ok(view: View) {
        when (stepz) {
            1 -> {
                stepz = 2
                findViewById<TextView>(R.id.path_statin).text =
                    ResPrefz.getString(R.string.fingerprint__ops_newpat)
                // Clears the grid so the confirmation starts on an empty grid.
                findViewById<PatternLockView>(R.id.path_lpv).clearPattern()
                findViewById<Odfabbtn>(R.id.path_btnok).visibility = View.GONE
            }
            2 -> {
                // Written only after the confirmation matched, so an unconfirmed pattern is never
                // stored.
                Pprefz.lockType = "pattern"
                Pprefz.pattern = chkpath

                finishAfterTransition()
            }
        }
    }

    /**
     * Accepts strings of 2 to 9 characters that are all digits: "0124" passes, while the
     * one-character "0" fails the length test.
     */
    private fun isitso(string: String): Boolean {
        return string.length in 2..9 && TextUtils.isDigitsOnly(string)
    }
}
