/*
 * Bundles an icon, label and package name with a changeable boolean state.
 */
package com.pririro.applock.megapack

import android.graphics.drawable.Drawable

data class MpPack(
    val icon: Drawable,
    val label: String,
    val packageName: String,
    var state: Boolean
)
