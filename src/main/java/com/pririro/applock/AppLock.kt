/*
 * Keeps the running Application in a static field so any code can read its application context.
 */
package com.pririro.applock

import android.app.Application
import android.content.Context

/*
* com.pririro.applock.AppLock class helps to provide context globally.
* */
class AppLock:Application() {
  init {
      instance = this
  }

    companion object {
    private var instance: AppLock? = null
    val context :Context
    get()  {
      // Throws if read before the Application object is constructed, because instance is null
      // until init runs.
      return instance!!.applicationContext
    }
    }
}
