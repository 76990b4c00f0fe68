// Stand-in for the Google Maps SDK: what a marker is added with.
package com.google.android.gms.maps.model

/**
 * Unlike the SDK's MarkerOptions, this stub lacks snippet, alpha, flat, visible and zIndex.
 */
class MarkerOptions {
    var position: LatLng? = null; private set
    var title: String? = null; private set
    var icon: BitmapDescriptor? = null; private set
    var anchorU = 0.5f; private set
    var anchorV = 1f; private set
    var rotation = 0f; private set
    var isDraggable = false; private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun title(text: String?): MarkerOptions = apply { title = text }
    fun icon(descriptor: BitmapDescriptor?): MarkerOptions = apply { icon = descriptor }
    fun anchor(u: Float, v: Float): MarkerOptions = apply { anchorU = u; anchorV = v }
    fun rotation(degrees: Float): MarkerOptions = apply { rotation = degrees }
    fun draggable(draggable: Boolean): MarkerOptions = apply { isDraggable = draggable }
}
