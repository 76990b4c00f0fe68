// Stand-in for the Google Maps SDK: a line on a GoogleMap, holding the options' points as they
// were when it was added.
package com.google.android.gms.maps.model

class Polyline internal constructor(options: PolylineOptions, private val owner: MutableList<Polyline>) {
    val points: List<LatLng> = ArrayList(options.points)
    val color: Int = options.color
    val width: Float = options.width
    var isVisible = true

    /** Takes the line off its map. */
    fun remove() {
        owner.remove(this)
    }
}
