/*
 * Stores and reads single typed values in private SharedPreferences files: location picks the file
 * and name picks the key. Each method fetches the file again from AppLock.context, so nothing is
 * cached in this object. The constants are ready-made location and key strings for callers to pass
 * in.
 */
package com.pririro.applock.util

import android.content.Context.MODE_PRIVATE

import com.pririro.applock.AppLock

object EvPrefz {
    const val APPLOCK = "AL"
    const val APPLOCKSTART = "ALSTART"
    const val ALAPP = "Apps"
    const val ALLOCKS = "Lock"
    const val ALTHEMEZ = "Theme"
    const val ALSETTINGZ = "Setting"

    /**
     * apply() saves to disk in the background but updates the in-memory copy at once, so a get
     * right after this call already sees the new value.
     */
    fun put(name: String, location: String, data: Any) {
        val sharedPref = AppLock.context.getSharedPreferences(location, MODE_PRIVATE)
        with(sharedPref.edit()) {
            // Values of any other type are ignored
            when (data) {
                is String -> putString(name, data)
                is Float -> putFloat(name, data)
                is Boolean -> putBoolean(name, data)
                is Int -> putInt(name, data)
            }
            apply()
        }
    }

    fun getFloat(name: String, location: String, defaultValue: Float = 0F): Float {
        val sharedPref = AppLock.context.getSharedPreferences(location, MODE_PRIVATE)
        return sharedPref.getFloat(name, defaultValue)
    }

    fun getBoolean(name: String, location: String, defaultValue: Boolean = false): Boolean {
        val sharedPref = AppLock.context.getSharedPreferences(location, MODE_PRIVATE)
        return sharedPref.getBoolean(name, defaultValue)
    }

    /**
     * If the stored value is null, the elvis operator returns an empty string, not defaultValue,
     * so the result is never null.
     */
    fun getString(name: String, location: String, defaultValue: String = ""): String {
        val sharedPref = AppLock.context.getSharedPreferences(location, MODE_PRIVATE)
        return sharedPref.getString(name, defaultValue) ?: ""
    }

    fun getInt(name: String, location: String, defaultValue: Int = 0): Int {
        val sharedPref = AppLock.context.getSharedPreferences(location, MODE_PRIVATE)
        return sharedPref.getInt(name, defaultValue)
    }

    /**
     * Clears every key in the whole location file, not one name, so a later get of any key there
     * returns its default.
     */
    fun remove(location: String) {
        val sharedPref = AppLock.context.getSharedPreferences(location, MODE_PRIVATE)
        with(sharedPref.edit()) {
            clear()
            apply()
        }
    }
}
