/*
 * Settings screen where each row is a CheckButton: a tap either opens another screen, flips a
 * stored preference in Pprefz, or opens a grace-time menu. After any change, stateofthe reloads
 * every switch and label from Pprefz, so the screen never keeps its own copy of the settings.
 * Click handlers are set once in onCreate, while onResume redraws everything, so values changed
 * while another screen was open appear on return. Turning on fingerprint unlock or snoop detection
 * first checks conditions, and a failed check leaves the stored value unchanged.
 */
package com.pririro.applock.mainactivites

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import co.infinum.goldfinger.Goldfinger
import com.pririro.applock.AppLock
import com.pririro.applock.R
import com.pririro.applock.mainui.DigiScreen
import com.pririro.applock.mainui.PathsScreen
import com.pririro.applock.outdesign.CheckButton
import com.pririro.applock.tuning.Tuningpservice
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.ResPrefz
import kotlin.reflect.KMutableProperty0

class SettingsActivity : AppCompatActivity() {
    /**
     * Built lazily, so the Goldfinger instance is created only when switchfp first queries
     * fingerprint hardware, after the activity exists.
     */
    private val thumbscan by lazy { Goldfinger.Builder(this).build() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_prefz)
        tapoverit()
    }

    override fun onResume() {
        super.onResume()
        stateofthe()
    }

    private fun tapoverit() {
        // The PIN and pattern rows only start their screens; lockType is not changed here, and the
        // onResume redraw shows whatever it is afterwards.
        findViewById<CheckButton>(R.id.pref_dig).setOnClickListener {
            var intent = Intent(this@SettingsActivity, DigiScreen::class.java)
            startActivity(intent)
        }
        findViewById<CheckButton>(R.id.pref_path).setOnClickListener {
            var intent = Intent(this@SettingsActivity, PathsScreen::class.java)
            startActivity(intent)
        }
        findViewById<CheckButton>(R.id.pref_fp).setOnClickListener {
            switchfp()
        }
        // Each of these rows passes a bound Pprefz property reference, so a single helper handles
        // every plain on/off preference.
        findViewById<CheckButton>(R.id.pref_fapit).setOnClickListener {
            applockts(Pprefz::patternTactile)
        }
        findViewById<CheckButton>(R.id.pref_otherz).setOnClickListener {
            applockts(Pprefz::patternStealth)
        }
        findViewById<CheckButton>(R.id.pref_dontshow).setOnClickListener {
            applockts(Pprefz::invisibleKeys)
        }
        findViewById<CheckButton>(R.id.pref_btnunlock).setOnClickListener {
            applockts(Pprefz::fastUnlock)
        }
        findViewById<CheckButton>(R.id.pref_zigzagz).setOnClickListener {
            applockts(Pprefz::shuffleKeys)
        }
        findViewById<CheckButton>(R.id.pref_settingz).setOnClickListener {
            applockts(Pprefz::vibrate)
        }
        findViewById<CheckButton>(R.id.pref_coverit).setOnClickListener {
            applockts(Pprefz::cover)
        }
        findViewById<CheckButton>(R.id.pref_chkbtn).setOnClickListener {
            applockts(Pprefz::dimScreen)
        }
        findViewById<CheckButton>(R.id.pref_snoopdetect).setOnClickListener {
            toggleStateWatchFail()
        }

        findViewById<CheckButton>(R.id.chkbtnpref_main).setOnClickListener {
            timebitween(it)

        }

    }

    /**
     * Each menu title is a number followed by the seconds string. The click handler gets the
     * number back by removing that string and parsing the rest, so "30" plus the suffix becomes
     * graceTime 30.
     */
    private fun timebitween(view: View) {
        val popup = PopupMenu(AppLock.context, view)
        popup.menu.add(ResPrefz.getString(R.string.none_main))
        popup.menu.add("5" + ResPrefz.getString(R.string.seconds_main))
        popup.menu.add("10" + ResPrefz.getString(R.string.seconds_main))
        popup.menu.add("30" + ResPrefz.getString(R.string.seconds_main))
        popup.menu.add("60" + ResPrefz.getString(R.string.seconds_main))
        popup.setOnMenuItemClickListener {
            // The none entry is matched first because its title contains no number, and toInt
            // would throw on it.
            if (it.title.toString() == ResPrefz.getString(R.string.none_main)) {
                Pprefz.graceTime = 0
            } else {
                Pprefz.graceTime = it.title.toString()
                    .replace(ResPrefz.getString(R.string.seconds_main), "").toInt()
            }
            // Redraws so the grace-time row shows the new value straight away.
            stateofthe()
            Tuningpservice.clearAll()
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    private fun stateofthe() {
        // The two cases are opposites: pin checks pref_dig and shows pref_morepref, while pattern
        // checks pref_path and shows pref_cont. Any other lockType, including null, leaves these
        // four views as they were.
        when (Pprefz.lockType) {
            "pin" -> {
                findViewById<CheckButton>(R.id.pref_dig).isChecked = true
                findViewById<CheckButton>(R.id.pref_path).isChecked = false
                findViewById<LinearLayout>(R.id.pref_morepref).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.pref_cont).visibility = View.GONE

            }
            "pattern" -> {
                findViewById<CheckButton>(R.id.pref_dig).isChecked = false
                findViewById<CheckButton>(R.id.pref_path).isChecked = true
                findViewById<LinearLayout>(R.id.pref_morepref).visibility = View.GONE
                findViewById<LinearLayout>(R.id.pref_cont).visibility = View.VISIBLE

            }
        }
        findViewById<CheckButton>(R.id.pref_fp).isChecked = Pprefz.fingerprint
        findViewById<CheckButton>(R.id.pref_btnunlock).isChecked = Pprefz.fastUnlock
        findViewById<CheckButton>(R.id.pref_zigzagz).isChecked = Pprefz.shuffleKeys
        findViewById<CheckButton>(R.id.pref_settingz).isChecked = Pprefz.vibrate
        findViewById<CheckButton>(R.id.pref_dontshow).isChecked = Pprefz.invisibleKeys
        findViewById<CheckButton>(R.id.pref_snoopdetect).isChecked = Pprefz.snoopDetection
        findViewById<CheckButton>(R.id.pref_coverit).isChecked = Pprefz.cover
        findViewById<CheckButton>(R.id.pref_fapit).isChecked = Pprefz.patternTactile
        findViewById<CheckButton>(R.id.pref_otherz).isChecked = Pprefz.patternStealth
        findViewById<CheckButton>(R.id.pref_chkbtn).isChecked = Pprefz.dimScreen

        // A graceTime of 0 means no grace period, so the switch is unchecked and labelled with the
        // none string. Otherwise it is checked and labelled with the value, for example 10
        // followed by the seconds string.
        if (Pprefz.graceTime == 0) {
            findViewById<CheckButton>(R.id.chkbtnpref_main).isChecked = false
             findViewById<CheckButton>(R.id.chkbtnpref_main).newdis(ResPrefz.getString(R.string.none_main))
        } else {
            findViewById<CheckButton>(R.id.chkbtnpref_main).isChecked = true
            findViewById<CheckButton>(R.id.chkbtnpref_main).newdis(
                Pprefz.graceTime.toString() + ResPrefz.getString(R.string.seconds_main)
            )
        }

    }

    /**
     * Turning the option off is always allowed. Turning it on requires, in order, fingerprint
     * hardware, an enrolled fingerprint and a non-null lockType. The first failed check shows a
     * long toast and returns without changing the preference.
     */
    private fun switchfp() {

        if (Pprefz.fingerprint) {
            Pprefz.fingerprint = false
            stateofthe()
        } else {
            if (!thumbscan.hasFingerprintHardware()) {
                Toast.makeText(
                    AppLock.context,
                    getString(R.string.fingerprint__ops),
                    Toast.LENGTH_LONG
                )
                    .show()
            } else {
                if (!thumbscan.hasEnrolledFingerprint()) {
                    Toast.makeText(
                        AppLock.context,
                        getString(R.string.not_enrolled_ops),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    // A null lockType is the one case refused here, so any non-null value passes
                    // this check.
                    if (Pprefz.lockType == null) {
                        Toast.makeText(
                            AppLock.context,
                            getString(R.string.no_password_ops),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Pprefz.fingerprint = true
                        stateofthe()
                    }
                }
            }
        }
    }

    /**
     * Turning snoop detection off is always allowed. It can only be turned on when
     * CpPrefz.hasFlash is true; otherwise the tap changes nothing and stateofthe is not called.
     */
    private fun toggleStateWatchFail() {
        if (Pprefz.snoopDetection) {
            Pprefz.snoopDetection = false
            stateofthe()
        } else {
            if (CpPrefz.hasFlash) {
                Pprefz.snoopDetection = true
                stateofthe()
            }
        }
    }

    // Flips a boolean preference and refreshes the switches
    private fun applockts(pref1:KMutableProperty0<Boolean>) {
        // get and set go through the bound property reference, so the stored Pprefz value is what
        // gets inverted. The redraw then brings the switch in line with it.
        pref1.set(!pref1.get())
        stateofthe()
    }
}
