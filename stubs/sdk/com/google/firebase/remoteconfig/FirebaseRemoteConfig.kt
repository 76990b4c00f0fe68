// Stand-in for Firebase Remote Config: a value is the one a test has put in `remoteValues` (the
// console's values), else the app's default from the XML resource given to setDefaultsAsync
// (<entry><key>..</key><value>..</value></entry> pairs), else "".
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    var settings: FirebaseRemoteConfigSettings? = null; private set

    fun setConfigSettingsAsync(configSettings: FirebaseRemoteConfigSettings): Task<Void?> {
        settings = configSettings
        return Task.forResult(null)
    }

    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val parsed = HashMap<String, String>()
        FirebaseApp.getInstance().applicationContext.resources.getXml(resourceId).use { parser ->
            var tag: String? = null
            var key: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.END_TAG -> tag = null
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> key?.let { parsed[it] = parser.text; key = null }
                    }
                }
            }
        }
        synchronized(defaults) { defaults.putAll(parsed) }
        return Task.forResult(null)
    }

    /** Succeeds; true when the console holds any values. */
    fun fetchAndActivate(): Task<Boolean> = Task.forResult(remoteValues.isNotEmpty())

    fun getString(key: String): String = remoteValues[key] ?: synchronized(defaults) { defaults[key] } ?: ""

    companion object {
        private val instance = FirebaseRemoteConfig()

        /** The values set on the Remote Config console; set by a test. */
        @JvmStatic
        val remoteValues: MutableMap<String, String> = HashMap()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
