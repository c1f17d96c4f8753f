/*
 * Keeps an in-memory list of unlocked packages; authorizedTime 0 lasts until removeTemporary, a
 * positive value is an expiry in epoch milliseconds.
 */
package com.pririro.applock.tuning

object Tuningpservice {
    data class AuthorizedApp(val packageName: String, var authorizedTime: Long)
    private val authorizedApps = mutableListOf<AuthorizedApp>()

    fun clearAll() { authorizedApps.clear() }
    fun removeTemporary() { authorizedApps.removeAll { it.authorizedTime == 0L } }
    /**
     * Example: authorizeFor with 30 seconds at now 10000 stores 40000, removed by calls after
     * 40000.
     */
    fun removeExpired() { authorizedApps.removeAll { it.authorizedTime > 0L && it.authorizedTime < System.currentTimeMillis() } }
    fun authorize(packageName: String) { authorizedApps.add(AuthorizedApp(packageName, 0)) }

    fun isAuthorized(packageName: String): Boolean = authorizedApps.any {it.packageName == packageName }
    fun authorizeFor(packageName: String, authorizedTime: Long) {
        if (packageName == "com.pririro.applock") return
        authorizedApps.add(AuthorizedApp(packageName, System.currentTimeMillis() + (authorizedTime * 1000)))
    }
}
