// Stand-in for the AppsFlyer SDK (ad attribution): nothing is sent; startTracking is noted and
// each tracked event (name and values) is recorded in `events`.
package com.appsflyer

import android.content.Context

class AppsFlyerLib private constructor() {

    class Event(val name: String, val values: Map<String, Any?>)

    var isTracking = false; private set

    @Suppress("UNUSED_PARAMETER")
    fun startTracking(context: Context) {
        isTracking = true
    }

    @Suppress("UNUSED_PARAMETER")
    fun trackEvent(context: Context?, eventName: String, eventValues: Map<String, Any?>?) {
        synchronized(events) { events.add(Event(eventName, HashMap(eventValues ?: emptyMap()))) }
    }

    companion object {
        private val instance = AppsFlyerLib()

        /** Every event tracked, oldest first. */
        @JvmStatic
        val events: MutableList<Event> = ArrayList()

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
