// Stand-in for the Google Maps SDK: called once the map of a SupportMapFragment is ready.
package com.google.android.gms.maps

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
