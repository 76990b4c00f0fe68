// Stand-in for the Google Maps SDK: a marker on a GoogleMap, made from its MarkerOptions.
package com.google.android.gms.maps.model

class Marker internal constructor(val options: MarkerOptions, private val owner: MutableList<Marker>) {
    val position: LatLng? get() = options.position
    val title: String? get() = options.title

    /** Takes the marker off its map. */
    fun remove() {
        owner.remove(this)
    }
}
