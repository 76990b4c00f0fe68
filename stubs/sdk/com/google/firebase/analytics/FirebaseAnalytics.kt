// Stand-in for Firebase Analytics: records each logged event (name and parameters) in `events`.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    class Event(val name: String, val params: Bundle?)

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(Event(name, params?.let { Bundle(it) })) }
    }

    companion object {
        private val instance = FirebaseAnalytics()

        /** Every event logged, oldest first. */
        @JvmStatic
        val events: MutableList<Event> = ArrayList()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
