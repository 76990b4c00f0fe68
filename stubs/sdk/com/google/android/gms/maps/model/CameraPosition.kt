// Stand-in for the Google Maps SDK: where the camera looks and how close.
package com.google.android.gms.maps.model

class CameraPosition(@JvmField val target: LatLng, @JvmField val zoom: Float)
