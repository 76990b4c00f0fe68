// Stand-in for the Google Maps SDK: a point in degrees. android-maps-utils (PolyUtil,
// SphericalUtil) reads the public fields latitude/longitude and calls the (Double, Double)
// constructor and equals.
package com.google.android.gms.maps.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
