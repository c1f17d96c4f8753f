/*
 * Opens a screen that only inflates the initial layout and holds no state or logic of its own.
 */
package com.pririro.applock

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class ApplockStarter : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            setContentView(R.layout.ui_intitial)

    }
}
