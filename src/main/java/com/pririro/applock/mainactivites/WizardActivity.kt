/*
 * Runs the first-time setup screen. Three check buttons show CpPrefz state, and tapping them opens
 * the lock-type chooser or the system usage-access and overlay settings pages. State is read again
 * in onResume, so the checks refresh after returning from DigiScreen, PathsScreen or a settings
 * page. The continue button shows only while CpPrefz.isLockUsable holds. Pressing it stores false
 * under "initialdone" in the "PREFERENCE" store and opens MyMainActivity. After that, any resume
 * with a usable lock skips straight to the main screen.
 */
package com.pririro.applock.mainactivites

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pririro.applock.AppLock
import com.pririro.applock.R
import com.pririro.applock.mainui.DigiScreen
import com.pririro.applock.mainui.MyMainActivity
import com.pririro.applock.mainui.PathsScreen
import com.pririro.applock.outdesign.CheckButton
import com.pririro.applock.outdesign.Odfabbtn
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.ResPrefz
import com.pririro.applock.util.Uiprefz

class WizardActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_setuppage)
        // Click listeners are attached once here, while the displayed state is refreshed
        // separately in onResume.
        tapon()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, including coming back from a system
        // settings app, so a permission granted there shows as checked right away.
        senerio()
    }

    private fun senerio() {

        findViewById<CheckButton>(R.id.vizelbtnpass).isChecked = CpPrefz.isLockTypeSet
        findViewById<CheckButton>(R.id.statpis).isChecked = CpPrefz.hasUsageAccess
        findViewById<CheckButton>(R.id.btnolay).isChecked = CpPrefz.canDrawOverlays
        if (CpPrefz.isLockUsable) {
            // A missing key reads as true, meaning setup is still in progress; only the continue
            // button's handler writes false.
            val initz = getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getBoolean("initialdone", true)
            if (initz) {
                findViewById<Odfabbtn>(R.id.vsb_btn).isEnabled = true
                findViewById<Odfabbtn>(R.id.vsb_btn).visibility = View.VISIBLE
            } else {
                // Once setup was completed earlier, the wizard forwards straight to the main
                // screen and closes, so Back does not return here.
                val intent=Intent(this, MyMainActivity::class.java)
                startActivity(intent)
                finish()
            }
        } else {
            // While the lock is not usable, the button is both disabled and removed from the
            // layout, so it cannot be tapped.
            findViewById<Odfabbtn>(R.id.vsb_btn).isEnabled = false
            findViewById<Odfabbtn>(R.id.vsb_btn).visibility = View.GONE
        }
    }

    private fun tapon() {
        findViewById<CheckButton>(R.id.vizelbtnpass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val builder = AlertDialog.Builder(this@WizardActivity)
                builder.setTitle(ResPrefz.getString(R.string.popup_pw_type_selector))
                // The item order sets the index passed to the handler: 0 is the digit entry and
                // opens DigiScreen, 1 is the path entry and opens PathsScreen.
                builder.setItems(arrayOf<String?>(ResPrefz.getString(R.string.applock_digit), ResPrefz.getString(R.string.applock_path)),
                        DialogInterface.OnClickListener( fun(dialog: DialogInterface?, which: Int) {
                            when (which) {
                                0 -> Uiprefz.startActivityWithAnimation(this@WizardActivity, DigiScreen::class.java)
                                1 -> Uiprefz.startActivityWithAnimation(this@WizardActivity, PathsScreen::class.java)
                            }
                        }))
                builder.show()
            }
        })
        findViewById<CheckButton>(R.id.statpis).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // The "package:" URI asks for this app's own entry rather than the full list;
                    // some devices have no activity for that form.
                    startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS, Uri.parse("package:" + packageName)))
                } catch (e: ActivityNotFoundException) {
                    // On failure the user gets a hint and the general usage-access list, where
                    // the device has one.
                    Toast.makeText(AppLock.context, ResPrefz.getString(R.string.popup_usage_stats_pee), Toast.LENGTH_LONG).show()
                    // The fallback opens the intent without a URI; if that is also missing, the
                    // exception is swallowed and nothing opens.
                    try { startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) } catch (e: ActivityNotFoundException) {}
                }
            }
        })
        findViewById<CheckButton>(R.id.btnolay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName)))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(AppLock.context, ResPrefz.getString(R.string.popup_permission_ol), Toast.LENGTH_LONG).show()
                    // The same two-step fallback as for usage access, ending silently if the plain
                    // overlay settings page is also absent.
                    try { startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) } catch (e: ActivityNotFoundException) {}
                }
            }
        })
        findViewById<Odfabbtn>(R.id.vsb_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // commit() writes synchronously, so the flag is stored before MyMainActivity
                // starts. The wizard is not finished here, so if the user comes back to it with a
                // usable lock, onResume forwards to the main screen and closes.
                getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).
                edit().putBoolean("initialdone", false).commit()
                val intent=Intent(this@WizardActivity, MyMainActivity::class.java)
                startActivity(intent)
            }
        })
    }
}
