// Stand-in for the Firebase core SDK: keeps the application context the other Firebase
// stand-ins read their resources and stored values from.
package com.google.firebase

import android.app.ActivityThread
import android.content.Context

class FirebaseApp private constructor(val applicationContext: Context) {
    companion object {
        private var app: FirebaseApp? = null

        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? =
            FirebaseApp(context.applicationContext).also { app = it }

        /** The app set up by initializeApp, else the running application (as Firebase's own start-up provider would). */
        @JvmStatic
        fun getInstance(): FirebaseApp = app ?: FirebaseApp(ActivityThread.currentApplication()).also { app = it }
    }
}
