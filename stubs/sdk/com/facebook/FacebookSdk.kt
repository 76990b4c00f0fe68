// Stand-in for the Facebook SDK core: gives the application context, as the real SDK does once
// its start-up provider has run.
package com.facebook

import android.app.ActivityThread
import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun getApplicationContext(): Context = ActivityThread.currentApplication()
}
