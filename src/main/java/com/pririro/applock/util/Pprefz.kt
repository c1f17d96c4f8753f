package com.pririro.applock.util

/**
 * Lock settings, stored through EvPrefz: the lock itself in the "Lock" group, the lock-screen
 * options in the "Setting" group.
 */
object Pprefz {

    /**
     * "pin" or "pattern"; null until a lock is set, which is stored as an empty string.
     */
    var allockTypez: String?
        get() = EvPrefz.getString("allockTypez", EvPrefz.ALLOCKS).ifEmpty { null }
        set(value) {
            EvPrefz.put("allockTypez", EvPrefz.ALLOCKS, value ?: "")
        }

    var digitz: String
        get() = EvPrefz.getString("digitz", EvPrefz.ALLOCKS)
        set(value) {
            EvPrefz.put("digitz", EvPrefz.ALLOCKS, value)
        }

    var alpathz: String
        get() = EvPrefz.getString("alpathz", EvPrefz.ALLOCKS)
        set(value) {
            EvPrefz.put("alpathz", EvPrefz.ALLOCKS, value)
        }

    /**
     * Grace time in seconds after leaving an unlocked app; 0 locks it again at once.
     */
    var lwaiting: Int
        get() = EvPrefz.getInt("lwaiting", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("lwaiting", EvPrefz.ALSETTINGZ, value)
        }

    // Pattern: tactile feedback on each dot, stealth mode (no path drawn), dim pattern.
    var pathbibz: Boolean
        get() = EvPrefz.getBoolean("pathbibz", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("pathbibz", EvPrefz.ALSETTINGZ, value)
        }

    var invispath: Boolean
        get() = EvPrefz.getBoolean("invispath", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("invispath", EvPrefz.ALSETTINGZ, value)
        }

    var brightd: Boolean
        get() = EvPrefz.getBoolean("brightd", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("brightd", EvPrefz.ALSETTINGZ, value)
        }

    // PIN: invisible keys, unlock without done, shuffled keys, dim keys.
    var invistap: Boolean
        get() = EvPrefz.getBoolean("invistap", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("invistap", EvPrefz.ALSETTINGZ, value)
        }

    var fastnf: Boolean
        get() = EvPrefz.getBoolean("fastnf", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("fastnf", EvPrefz.ALSETTINGZ, value)
        }

    var rendomkeys: Boolean
        get() = EvPrefz.getBoolean("rendomkeys", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("rendomkeys", EvPrefz.ALSETTINGZ, value)
        }

    var brighterz: Boolean
        get() = EvPrefz.getBoolean("brighterz", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("brighterz", EvPrefz.ALSETTINGZ, value)
        }

    // Lock screen: vibration, cover, dim screen, snoop detection, fingerprint.
    var chkvibz: Boolean
        get() = EvPrefz.getBoolean("chkvibz", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("chkvibz", EvPrefz.ALSETTINGZ, value)
        }

    var jild: Boolean
        get() = EvPrefz.getBoolean("jild", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("jild", EvPrefz.ALSETTINGZ, value)
        }

    var darkers: Boolean
        get() = EvPrefz.getBoolean("darkers", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("darkers", EvPrefz.ALSETTINGZ, value)
        }

    var chksnop: Boolean
        get() = EvPrefz.getBoolean("chksnop", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("chksnop", EvPrefz.ALSETTINGZ, value)
        }

    var alphardware: Boolean
        get() = EvPrefz.getBoolean("alphardware", EvPrefz.ALSETTINGZ)
        set(value) {
            EvPrefz.put("alphardware", EvPrefz.ALSETTINGZ, value)
        }
}
