/*
 * Runs a sticky foreground service whose background thread polls usage events to track the app in
 * front and opens the lock screen when a protected, unauthorized app appears. onStartCommand posts
 * the ongoing notification, which sets the volatile watching flag, then starts the polling thread
 * once. onDestroy clears the flag so the loop ends. On each app switch the thread reads and
 * updates the authorization list in Tuningpservice, and lock starts MainScreenProtector for the
 * target package.
 */
package com.pririro.applock.tuning

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.pririro.applock.AppLock
import com.pririro.applock.R
import com.pririro.applock.mainui.MainScreenProtector
import com.pririro.applock.util.CpPrefz
import com.pririro.applock.util.EvPrefz
import com.pririro.applock.util.Pprefz
import com.pririro.applock.util.ResPrefz

class ApplockService : Service() {
    override fun onBind(intent: Intent): IBinder? { return null }

    /**
     * With on true, posts an ongoing minimum-priority notification on the "applock" channel,
     * creating that channel first on Android O and later; with false, clears watching and removes
     * the notification.
     */
    private fun showNotification(on: Boolean) {
        if (on) {
            val notification = NotificationCompat.Builder(this, "applock")
                .setSmallIcon(R.drawable.applockicon)
                .setContentTitle(ResPrefz.getString(R.string.app_name))
                .setContentText(ResPrefz.getString(R.string.popup_seron))
                .setColor(ContextCompat.getColor(this, R.color.color_accent))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel("applock", ResPrefz.getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN).apply {
                    description = ResPrefz.getString(R.string.popup_dis)
                }
                val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.createNotificationChannel(channel)
            }
            
            // Running in the foreground keeps the polling thread alive, and watching is set only
            // after that.
            startForeground(1, notification.build())
            watching = true
        } else {
            watching = false
            stopForeground(true)
        }
    }

    /**
     * Lazy because getSystemService needs the attached context, which a Service lacks while its
     * fields initialize.
     */
    private val usageStats by lazy { getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager }
    /**
     * START_STICKY asks the system to recreate the service after it is killed; repeated start
     * commands post the notification again, but watchForeground returns early once a thread
     * exists.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        showNotification(true)
        watchForeground()
        return START_STICKY
    }
    private var watcher: Thread? = null
    /**
     * Volatile so the polling thread sees a change made by showNotification on another thread.
     */
    @Volatile private var watching = false

    private fun watchForeground() {
        if (watcher != null) return

        // These locals are captured by the runnable and keep their values across passes: the
        // recent pair is the last accepted switch, previousEventApp the app already handled, and
        // the temp pair the newest candidate.
        var recentEventApp = ""
        var recentEventTime = 0L
        var previousEventApp = ""
        var tempRecentEventTime = 0L
        var tempRecentEventApp = ""
        
        val runnable = Runnable {
            while (watching) {
                val currentTime = System.currentTimeMillis()
                // Each pass reads the last five seconds, so one event can show up in several
                // passes; the timestamp check keeps it from being accepted twice.
                val eventsList = usageStats.queryEvents(currentTime - 5000, currentTime)
                val event = UsageEvents.Event()

                while (eventsList.hasNextEvent()) {
                    eventsList.getNextEvent(event)
                    val eventType = event.eventType
                    val packageName = event.packageName
                    val eventTime = event.timeStamp

                    // Only moves to the foreground newer than the last accepted switch count.
                    if (eventType == UsageEvents.Event.MOVE_TO_FOREGROUND && eventTime > recentEventTime) {
                        tempRecentEventTime = eventTime
                        tempRecentEventApp = packageName
                    }
                }

                // Example: with a switch accepted at 1000 ms, a move to the foreground at 1200 ms
                // sets the temp time to 1200, which is accepted here.
                if (tempRecentEventTime > recentEventTime) {
                    // The same app came to the foreground again: treat it as a fresh switch
                    if (tempRecentEventApp == recentEventApp) previousEventApp = packageName
                    recentEventTime = tempRecentEventTime
                    recentEventApp = tempRecentEventApp
                }

                if (recentEventApp != previousEventApp) {
                    // Expired grace entries go first, so an app whose time is up no longer counts
                    // as authorized.
                    Tuningpservice.removeExpired()

                    // Leaving an unlocked app starts its grace period
                    if (Tuningpservice.isAuthorized(previousEventApp)) {
                        Tuningpservice.removeTemporary()
                        Tuningpservice.authorizeFor(previousEventApp, Pprefz.graceTime.toLong())
                    }

                    // Adds an untimed entry for an app that is already authorized, so it stays
                    // unlocked while in front even after its timed entry expires.
                    if (Tuningpservice.isAuthorized(recentEventApp)) Tuningpservice.authorize(recentEventApp)

                    // Locks only apps flagged with ALAPP that hold no authorization, and never
                    // this app itself.
                    if (EvPrefz.getBoolean(recentEventApp, EvPrefz.ALAPP) && !Tuningpservice.isAuthorized(recentEventApp) && recentEventApp != packageName) {
                        lock(recentEventApp)
                    }

                    previousEventApp = recentEventApp
                }
            }
        }
        watcher = Thread(runnable).apply { start() }
    }

    override fun onDestroy() {
        // Records in CpPrefz that the service is off, then stops the watcher through
        // showNotification(false).
        CpPrefz.serviceActivated = false
        showNotification(false)
        super.onDestroy()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context; the
     * extra tells the lock screen which package it guards.
     */
    private fun lock(packageName: String) {
        Intent(AppLock.context, MainScreenProtector::class.java).apply {
            this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            this.putExtra("packageName", packageName)
            AppLock.context.startActivity(this)
        }
    }
}
