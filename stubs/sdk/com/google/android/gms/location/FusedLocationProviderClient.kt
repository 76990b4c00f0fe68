// Stand-in for the Google Play services fused location client: the last location is the newest
// fix Android's LocationManager holds over its providers (Robolectric's shadow sets it there).
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Succeeds with null when no provider has a fix; fails without the location permission. */
    val lastLocation: Task<Location>
        get() = try {
            Task.forResult(locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time })
        } catch (e: SecurityException) {
            Task.forException(e)
        }
}
