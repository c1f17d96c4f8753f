package com.pririro.applock.util

/**
 * Lock settings, stored through EvPrefz: the lock itself in the "Lock" group, the lock-screen
 * options in the "Setting" group.
 */
object Pprefz {

    /**
     * "pin" or "pattern"; null until a lock is set, which is stored as an empty string.
     */
    var lockType: String?
        get() = EvPrefz.getString("allockTypez", EvPrefz.ALLOCKS).ifEmpty { null }
        set(value) {
            EvPrefz.put("allockTypez", EvPrefz.ALLOCKS, value ?: "")
        }

    var pin: String
        get() = EvPrefz.getString("digitz", EvPrefz.ALLOCKS)
        set(value) {
            EvPrefz.put("digitz", EvPrefz.ALLOCKS, value)
        }

    var pattern: String
        get() = EvPrefz.getString("alpathz", EvPrefz.ALLOCKS)
        set(value) {
            EvPrefz.put("alpathz", EvPrefz.ALLOCKS, value)
        }

    /**
     * Grace time in seconds after leaving an unlocked app; 0 locks it again at once.
     */
    var graceTime: Int
        get() = EvPrefz.getInt("lwaiting", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("lwaiting", EvPrefz.ALSETTINGZ, value)
        }

    // Pattern: tactile feedback on each dot, stealth mode (no path drawn), dim pattern.
    var patternTactile: Boolean
        get() = EvPrefz.getBoolean("pathbibz", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("pathbibz", EvPrefz.ALSETTINGZ, value)
        }

    var patternStealth: Boolean
        get() = EvPrefz.getBoolean("invispath", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("invispath", EvPrefz.ALSETTINGZ, value)
        }

    var dimPattern: Boolean
        get() = EvPrefz.getBoolean("brightd", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("brightd", EvPrefz.ALSETTINGZ, value)
        }

    // PIN: invisible keys, unlock without done, shuffled keys, dim keys.
    var invisibleKeys: Boolean
        get() = EvPrefz.getBoolean("invistap", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("invistap", EvPrefz.ALSETTINGZ, value)
        }

    var fastUnlock: Boolean
        get() = EvPrefz.getBoolean("fastnf", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("fastnf", EvPrefz.ALSETTINGZ, value)
        }

    var shuffleKeys: Boolean
        get() = EvPrefz.getBoolean("rendomkeys", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("rendomkeys", EvPrefz.ALSETTINGZ, value)
        }

    var dimKeys: Boolean
        get() = EvPrefz.getBoolean("brighterz", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("brighterz", EvPrefz.ALSETTINGZ, value)
        }

    // Lock screen: vibration, cover, dim screen, snoop detection, fingerprint.
    var vibrate: Boolean
        get() = EvPrefz.getBoolean("chkvibz", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("chkvibz", EvPrefz.ALSETTINGZ, value)
        }

    var cover: Boolean
        get() = EvPrefz.getBoolean("jild", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("jild", EvPrefz.ALSETTINGZ, value)
        }

    var dimScreen: Boolean
        get() = EvPrefz.getBoolean("darkers", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("darkers", EvPrefz.ALSETTINGZ, value)
        }

    var snoopDetection: Boolean
        get() = EvPrefz.getBoolean("chksnop", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("chksnop", EvPrefz.ALSETTINGZ, value)
        }

    var fingerprint: Boolean
        get() = EvPrefz.getBoolean("alphardware", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("alphardware", EvPrefz.ALSETTINGZ, value)
        }
}
