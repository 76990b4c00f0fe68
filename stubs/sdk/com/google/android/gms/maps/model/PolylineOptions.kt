// Stand-in for the Google Maps SDK: what a polyline is added with. addAll appends, so points
// build up across calls on one options object.
package com.google.android.gms.maps.model

class PolylineOptions {
    val points: MutableList<LatLng> = ArrayList()
    var color = 0xff000000.toInt(); private set
    var width = 10f; private set

    fun addAll(newPoints: Iterable<LatLng>): PolylineOptions = apply { points.addAll(newPoints) }
    fun color(argb: Int): PolylineOptions = apply { color = argb }
    fun width(pixels: Float): PolylineOptions = apply { width = pixels }
}
