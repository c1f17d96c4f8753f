/*
 * Answers whether the lock can run: a stored activation flag, plus checks for a chosen lock type,
 * the usage-stats app-op, overlay permission, flash hardware and fingerprint readiness.
 */
package com.pririro.applock.util

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings

import co.infinum.goldfinger.Goldfinger

import com.pririro.applock.AppLock

object CpPrefz {

    var serviceActivated: Boolean
        get() = EvPrefz.getBoolean("activated", EvPrefz.APPLOCK)
        set(active) {
            EvPrefz.put("activated", EvPrefz.APPLOCK, active)
        }
    /**
     * True only when all three checks pass; && stops at the first false one, so the later system
     * queries are skipped.
     */
    val isLockUsable: Boolean
        get() = isLockTypeSet && hasUsageAccess && canDrawOverlays


    val isLockTypeSet: Boolean
        get() = Pprefz.lockType != null

    val hasUsageAccess: Boolean
        get() {
            val appOps =
                AppLock.context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
            // MODE_DEFAULT means no access here.
            val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), AppLock.context.packageName
            )
            return mode == AppOpsManager.MODE_ALLOWED
        }

    val hasFlash: Boolean
        get() {
            return AppLock.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
        }


    /**
     * Needs both fingerprint hardware and at least one enrolled fingerprint, and also a chosen
     * lock type.
     */
    fun canUseFingerprint(fingerprintManager: Goldfinger): Boolean {
        return fingerprintManager.hasFingerprintHardware() && fingerprintManager.hasEnrolledFingerprint() &&
                Pprefz.lockType != null
    }

    val canDrawOverlays: Boolean
        get() = Settings.canDrawOverlays(AppLock.context)
}
