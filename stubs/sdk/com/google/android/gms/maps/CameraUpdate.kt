// Stand-in for the Google Maps SDK: a camera move, worked out against the camera and map size.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(
    internal val move: (current: CameraPosition, width: Int, height: Int) -> CameraPosition
)
