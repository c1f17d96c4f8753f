/*
 * Starts or stops ApplockService and records the requested state in CpPrefz.serviceActivated,
 * which is set right after the start or stop request without checking its outcome.
 */
package com.pririro.applock.util

import android.content.Intent
import android.os.Build

import com.pririro.applock.AppLock
import com.pririro.applock.tuning.ApplockService

object SerPrefz {

    fun runService(runingstate: Boolean) {
        if (runingstate) {
            // From API 26 a background start needs startForegroundService; older versions use a
            // plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) AppLock.context.startForegroundService(
                Intent(AppLock.context, ApplockService::class.java)
            )
            else AppLock.context.startService(
                Intent(AppLock.context, ApplockService::class.java)
            )
            CpPrefz.serviceActivated = true
        } else {
            AppLock.context.stopService(
                Intent(AppLock.context, ApplockService::class.java)
            )
            CpPrefz.serviceActivated = false
        }
    }

}
