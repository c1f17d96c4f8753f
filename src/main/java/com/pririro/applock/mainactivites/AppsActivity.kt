/*
 * Shows the device's launchable apps plus fixed entries for the store, the package installer and
 * settings, and lets the user toggle a per-package lock flag kept in EvPrefz under the ALAPP
 * group. onCreate first checks whether MainAccessibilityService is enabled and offers to open the
 * accessibility settings, then starts the list load and wires up the RecyclerView and the search
 * box. addtolist builds the rows on a background dispatcher and installs the adapter on the main
 * thread; the job it starts is stored in work so onDestroy can cancel it. The search box filters
 * through the adapter's Filter once that adapter exists.
 */
package com.pririro.applock.mainactivites

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pririro.applock.AppLock
import com.pririro.applock.R
import com.pririro.applock.finalguide
import com.pririro.applock.holderz.HoldApplicationProviderz
import com.pririro.applock.megapack.MpPack
import com.pririro.applock.util.EvPrefz

import kotlinx.android.synthetic.main.ui_aplicaations.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppsActivity : AppCompatActivity() {
    var canitleave = false
    private val ACCESSIBILITY_ENABLED = 9
    /**
     * Holds only the most recent load; each addtolist call overwrites it, so onDestroy cancels
     * just the latest job.
     */
    private var work: Job? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_aplicaations)
        // The accessibility prompt is shown while the list is still loading in the background.
        chkaccessrun()
        addtolist()

        // After confirmation, removes ALAPP through EvPrefz and reloads, so every row's state is
        // read again from EvPrefz.
        uia_fab.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(this.getString(R.string.popup_deselect_every))
            builder.setPositiveButton(this.getString(R.string.ok_main)) { _, _ ->
                EvPrefz.remove(EvPrefz.ALAPP)
                addtolist()
            }
            builder.setNegativeButton(this.getString(R.string.cancel_main), null)
            builder.show()
        }

        uia_applist.layoutManager =
            LinearLayoutManager(AppLock.context, RecyclerView.VERTICAL, false)
        uia_applist.addItemDecoration((DividerItemDecoration(AppLock.context, DividerItemDecoration.VERTICAL)))

        // The RecyclerView's own size does not depend on its adapter's contents.
        uia_applist.setHasFixedSize(true)


        uia_mainfind.addTextChangedListener(object : TextWatcher {
            // Until addtolist installs the adapter, the adapter is null and the cast throws; the
            // catch swallows that, so typing during loading has no effect.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    (uia_applist.adapter as HoldApplicationProviderz).filter.filter(s)
                } catch (e: Exception) {

                }
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        })


    }


    override fun onDestroy() {
        // The list load ends with the screen, so it no longer updates its views.
        work?.cancel()
        super.onDestroy()
    }

    internal fun addtolist() {
        // Runs on the main thread so it can touch views; the spinner is shown and the search box
        // and button are hidden until the rows are ready.
        work = CoroutineScope(Dispatchers.Main).launch {
            val holderz: ArrayList<MpPack> = arrayListOf()
            try {
                uia_loaded.visibility = View.VISIBLE
                uia_finder.visibility = View.GONE
                uia_fab.visibility = View.GONE
                // PackageManager queries and icon and label loading run off the main thread;
                // holderz is filled here and read on the main thread only after withContext
                // returns.
                withContext(Dispatchers.Default) {
                    val applications = AppLock.context.packageManager.getInstalledApplications(
                        PackageManager.GET_META_DATA
                    )//launchable apps only, without this app and the entries added below
                        .filter { (AppLock.context.packageManager.getLaunchIntentForPackage(it.packageName!!) != null) && it.packageName != "com.pririro.applock" && it.packageName != "com.android.vending" && it.packageName != "com.android.settings" && it.packageName != "com.google.android.packageinstaller" }
                        .sortedBy { it.loadLabel(AppLock.context.packageManager).toString() }

                    // Each row's lock state comes from EvPrefz.getBoolean under ALAPP, keyed by
                    // package name.
                    for (app in applications) {
                        holderz.add(
                            MpPack(
                                app.loadIcon(AppLock.context.packageManager),
                                app.loadLabel(AppLock.context.packageManager).toString(),
                                app.packageName,
                                EvPrefz.getBoolean(app.packageName, EvPrefz.ALAPP)
                            )
                        )
                    }
                    // fixed entries at the top of the list
                    holderz.add(
                        0, MpPack(
                            ResourcesCompat.getDrawable(resources, R.drawable.pathmusthave, null)!!,
                            this@AppsActivity.getString(R.string.applock_settingsprefs),
                            "com.android.settings",
                            EvPrefz.getBoolean("com.android.settings", EvPrefz.ALAPP)
                        )
                    )
                    // Each fixed entry is inserted at index 0, so the last one added ends up
                    // first: after settings the list is [settings, apps…], after this [installer,
                    // settings, apps…].
                    holderz.add(
                        0, MpPack(
                            ResourcesCompat.getDrawable(resources, R.drawable.pathmusthave, null)!!,
                            this@AppsActivity.getString(R.string.applock_unintall),
                            "com.google.android.packageinstaller",
                            EvPrefz.getBoolean("com.google.android.packageinstaller", EvPrefz.ALAPP)
                        )
                    )
                    // Final order is store, installer, settings, then the sorted apps; these three
                    // packages were filtered out above, so each appears only once.
                    holderz.add(
                        0, MpPack(
                            ResourcesCompat.getDrawable(resources, R.drawable.pathmusthave, null)!!,
                            this@AppsActivity.getString(R.string.applock_plqay),
                            "com.android.vending",
                            EvPrefz.getBoolean("com.android.vending", EvPrefz.ALAPP)
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
                // A cancel from onDestroy surfaces here as a CancellationException, which is an
                // Exception, so the load stops without touching the views.
                Log.e("AppsFragment", "Process cancelled")
                return@launch
            }
            try {
                // Clicking a row flips its state, stores it under ALAPP and redraws every row.
                uia_applist.adapter = HoldApplicationProviderz(this@AppsActivity, holderz) {
                    it.state = !it.state
                    EvPrefz.put(it.packageName, EvPrefz.ALAPP, it.state)
                    uia_applist.adapter!!.notifyDataSetChanged()
                }
                uia_fab.visibility = View.VISIBLE
                uia_loaded.visibility = View.GONE
                uia_finder.visibility = View.VISIBLE
            } catch (e: java.lang.Exception) {
                Log.e("AppsFragment", "Process cancelled")
                return@launch
            }
        }
    }


    /**
     * Does nothing when the service is already enabled; otherwise asks the user to enable it.
     */
    protected fun chkaccessrun() {
        if (!this.chkaccess(AppLock.context)) {

            val builder =
                AlertDialog.Builder(ContextThemeWrapper(this, R.style.Dialog))

            builder.setTitle(R.string.access_ser)
            builder.setMessage(this.resources.getString(R.string.eccess_define))

            builder.setPositiveButton(this.resources.getString(R.string.popok)) { du, _ ->

                startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                // Started after the settings screen, so finalguide is opened on top of it.
                startActivity(Intent(AppLock.context, finalguide::class.java))
                du.cancel()
            }

            builder.setNegativeButton(this.resources.getString(R.string.popskiper)) { di, _ ->

                di.cancel()
            }
            builder.show()
        }

    }

    /**
     * Returns true only when the global accessibility flag is 1 and the colon-separated
     * ENABLED_ACCESSIBILITY_SERVICES list contains this package plus the service's canonical name,
     * compared ignoring case.
     */
    private fun chkaccess(mContext: Context): Boolean {
        var accessibilityEnabled = 0
        // MainAccessibilityService is referenced without an import, so it sits in this package;
        // the string is
        // "com.pririro.applock/com.pririro.applock.mainactivites.MainAccessibilityService" when
        // packageName is com.pririro.applock.
        val service = packageName + "/" + MainAccessibilityService::class.java.canonicalName
        try {
            // If the setting is missing, the value stays 0 and the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ACCESSIBILITY_ENABLED
            )
        } catch (e: Settings.SettingNotFoundException) {
        }

        val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')

        if (accessibilityEnabled == 1) {
            val settingValue = Settings.Secure.getString(
                mContext.applicationContext.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue)
                // For
                // "x.y/.Svc:com.pririro.applock/com.pririro.applock.mainactivites.MainAccessibilityService",
                // the first token fails and the second matches, returning true.
                while (mStringColonSplitter.hasNext()) {
                    val accessibilityService = mStringColonSplitter.next()

                    if (accessibilityService.equals(service, ignoreCase = true)) {
                        return true
                    }
                }
            }
        }

        // Reached when accessibility is off, the list is null, or no entry matches.
        return false
    }


}
