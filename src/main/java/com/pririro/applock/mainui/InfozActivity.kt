/*
 * Shows an about page whose version field holds the installed package's versionName, or the
 * unknown_ops string when that name is null.
 */
package com.pririro.applock.mainui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pririro.applock.R
import com.pririro.applock.util.ResPrefz
import com.pririro.applock.util.Uiprefz

class InfozActivity : AppCompatActivity()  {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_aboutit)
        Uiprefz.initFlag(this,true)
        userinterface()
    }

    private fun userinterface() {

        // Flag 0 requests basic package info, which includes versionName.
        val versionName: String? = packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<TextView>(R.id.vcode).text = if (versionName == null)  ResPrefz.getString(R.string.unknown_ops) else versionName
    }
}
