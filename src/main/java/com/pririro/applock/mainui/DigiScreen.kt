/*
 * Collects a numeric PIN typed twice and saves it as the lock. Every change in either field reruns
 * statechk, which shows the confirm button only when the first entry passes chkitagain and both
 * entries match. ok saves lockType "pin" and the first field's text into Pprefz, then closes the
 * screen with its exit transition.
 */
package com.pririro.applock.mainui

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.pririro.applock.R
import com.pririro.applock.outdesign.Odfabbtn
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.Uiprefz

class DigiScreen : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_digit)
        Uiprefz.initFlag(this, true)
        Uiprefz.initPreviousTitle(this)
        responders()

    }

    fun ok(view: View) {
        Pprefz.lockType = "pin"
        // Only the first field is read; when the button is visible, statechk has already confirmed
        // that both fields are equal.
        Pprefz.pin = findViewById<EditText>(R.id.dig_inone).text.toString()
        finishAfterTransition()
    }


    private fun statechk() {
        val pin: String = findViewById<EditText>(R.id.dig_inone).text.toString()
        val pin1: String = findViewById<EditText>(R.id.dig_intwo).text.toString()
        // For example, "1234" and "1234" enables the button, "123" fails the length check, "12a4"
        // fails the digit check, and "1234" with "1235" fails the match.
        if (chkitagain(pin) && pin == pin1) {
            findViewById<Odfabbtn>(R.id.dig_btn).isEnabled = true
            findViewById<Odfabbtn>(R.id.dig_btn).visibility = View.VISIBLE
        } else {
            findViewById<Odfabbtn>(R.id.dig_btn).isEnabled = false
            findViewById<Odfabbtn>(R.id.dig_btn).visibility = View.GONE
        }
    }

    private fun responders() {
        findViewById<EditText>(R.id.dig_inone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // A change to either field re-evaluates both, so editing the first field after a match
            // hides the button again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                statechk()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<EditText>(R.id.dig_intwo).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                statechk()
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun chkitagain(pin: String): Boolean {
        val length = pin.length
        // Length must be between 4 and 12 inclusive; an empty string passes isDigitsOnly but fails
        // the length test.
        return length >= 4 && length <= 12 && TextUtils.isDigitsOnly(pin)
    }

}
