// Stand-in for the Google Play services location API: how often and how exactly to locate.
package com.google.android.gms.location

class LocationRequest private constructor() {
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    fun setPriority(value: Int): LocationRequest = apply { priority = value }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
