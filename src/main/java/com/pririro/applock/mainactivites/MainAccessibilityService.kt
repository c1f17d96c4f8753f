package com.pririro.applock.mainactivites

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/**
 * Receives accessibility events and interruption callbacks from the system through the two
 * overrides below; both only receive them and do nothing more.
 */
class MainAccessibilityService: AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

}
