package com.pririro.applock.tuning

/**
 * Entries with time 0 last until the user leaves the app; any other value is a wall-clock expiry
 * in milliseconds.
 */
object Tuningpservice {
    data class masterof(val packageName: String, var authorizedTime: Long)
    private val gigiibleapp = mutableListOf<masterof>()

    fun masterzrenew() { gigiibleapp.clear() }
    fun deltemp() { gigiibleapp.removeAll { it.authorizedTime == 0L } }
    fun nextuth() { gigiibleapp.removeAll { it.authorizedTime > 0L && it.authorizedTime < System.currentTimeMillis() } }
    fun applockappit(packageName: String) { gigiibleapp.add(masterof(packageName, 0)) }

    fun masterz(packageName: String): Boolean = gigiibleapp.any {it.packageName == packageName }
    /**
     * The wait is in seconds; for example, 30 makes the entry expire 30000 ms after now. This
     * app's own package is never added.
     */
    fun addmasapp(packageName: String, authorizedTime: Long) {
        if (packageName == "com.pririro.applock") return
        gigiibleapp.add(masterof(packageName, System.currentTimeMillis() + (authorizedTime * 1000)))
    }
}
