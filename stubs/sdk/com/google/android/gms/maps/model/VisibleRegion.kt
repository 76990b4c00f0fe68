// Stand-in for the Google Maps SDK: the four corners of the map's view and the box around them.
package com.google.android.gms.maps.model

class VisibleRegion(
    @JvmField val nearLeft: LatLng,
    @JvmField val nearRight: LatLng,
    @JvmField val farLeft: LatLng,
    @JvmField val farRight: LatLng,
    @JvmField val latLngBounds: LatLngBounds
)
