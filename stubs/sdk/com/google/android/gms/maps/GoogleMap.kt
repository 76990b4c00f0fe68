// Stand-in for the Google Maps SDK: a map that draws nothing but keeps what it is given: the
// camera, map type and style, markers, polylines and listeners. Camera moves finish at once and
// tell the camera-move and camera-idle listeners; the camera is also reported idle once the map
// shows its first position.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor(private val mapView: () -> View?) {

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng)
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    fun interface OnCameraIdleListener {
        fun onCameraIdle()
    }

    private val markerList = ArrayList<Marker>()
    private val polylineList = ArrayList<Polyline>()
    private var settled = false

    val markers: List<Marker> get() = markerList
    val polylines: List<Polyline> get() = polylineList
    var mapType = MAP_TYPE_NORMAL
    var mapStyle: MapStyleOptions? = null; private set
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f); private set
    var mapClickListener: OnMapClickListener? = null; private set
    var cameraMoveListener: OnCameraMoveListener? = null; private set
    var cameraIdleListener: OnCameraIdleListener? = null; private set

    val projection: Projection
        get() = Projection(cameraPosition, mapView()?.width ?: 0, mapView()?.height ?: 0)

    fun setMapStyle(style: MapStyleOptions?): Boolean {
        mapStyle = style
        return true
    }

    fun addMarker(options: MarkerOptions): Marker = Marker(options, markerList).also { markerList.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline =
        Polyline(options, polylineList).also { polylineList.add(it) }

    /** Removes every marker and line. */
    fun clear() {
        markerList.clear()
        polylineList.clear()
    }

    /** The map shows its first camera position: like a real map, it reports the camera idle once. */
    internal fun settle() {
        if (settled) return
        settled = true
        cameraIdleListener?.onCameraIdle()
    }

    fun moveCamera(update: CameraUpdate) {
        settled = true
        cameraPosition = update.move(cameraPosition, mapView()?.width ?: 0, mapView()?.height ?: 0)
        cameraMoveListener?.onCameraMove()
        cameraIdleListener?.onCameraIdle()
    }

    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnCameraMoveListener(listener: OnCameraMoveListener?) {
        cameraMoveListener = listener
    }

    fun setOnCameraIdleListener(listener: OnCameraIdleListener?) {
        cameraIdleListener = listener
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_SATELLITE = 2
    }
}
