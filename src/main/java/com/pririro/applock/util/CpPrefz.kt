package com.pririro.applock.util

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

import co.infinum.goldfinger.Goldfinger

import com.pririro.applock.AppLock

object CpPrefz {

    var chkserviceapplock: Boolean
        get() = EvPrefz.getBoolean("activated", "AL")
        set(active) {
            EvPrefz.put("activated", "AL", active)
        }
    /**
     * The app lock counts as usable only when a lock type is set and both the usage-stats and
     * overlay permissions are granted.
     */
    val chkAapplockValidz: Boolean
        get() = chkPasswordSets && chkpermition && olpermitionz


    val chkPasswordSets: Boolean
        get() = Pprefz.allockTypez != null

    val chkpermition: Boolean
        get() {
            val appOps =
                AppLock.context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // checkOpNoThrow reports a denied op as a mode and does not throw. Only MODE_ALLOWED
            // counts, so MODE_DEFAULT is treated as not granted.
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), AppLock.context.packageName
            )
            return mode == AppOpsManager.MODE_ALLOWED
        }

    val torchhardware: Boolean
        get() {
            return AppLock.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        }


    /**
     * Fingerprint unlock needs hardware, at least one enrolled fingerprint and a configured lock
     * type.
     */
    fun fphardware(fingerprintManager: Goldfinger): Boolean {
        return fingerprintManager.hasFingerprintHardware() && fingerprintManager.hasEnrolledFingerprint() &&
                Pprefz.allockTypez != null
    }

    val olpermitionz: Boolean
        get() = Settings.canDrawOverlays(AppLock.context)
}
