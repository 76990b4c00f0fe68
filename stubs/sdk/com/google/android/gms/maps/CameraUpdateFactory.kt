// Stand-in for the Google Maps SDK: makes camera moves to a point and zoom, or to fit a box.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.sinh

object CameraUpdateFactory {
    private const val MAX_ZOOM = 21f

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float): CameraUpdate =
        CameraUpdate { _, _, _ -> CameraPosition(latLng, zoom) }

    /**
     * Centres the box and takes the closest zoom at which it fits inside the map less the padding
     * on each side. Before the map has a size the zoom is left as it is.
     */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate =
        CameraUpdate { current, width, height ->
            val x1 = Projection.worldX(bounds.southwest, 256.0)
            val x2 = Projection.worldX(bounds.northeast, 256.0)
            val y1 = Projection.worldY(bounds.southwest, 256.0)
            val y2 = Projection.worldY(bounds.northeast, 256.0)
            val centreY = (y1 + y2) / 2
            val centre = LatLng(
                Math.toDegrees(atan(sinh(Math.PI * (1 - 2 * centreY / 256.0)))),
                (x1 + x2) / 2 / 256.0 * 360.0 - 180.0
            )
            val w = width - 2 * padding
            val h = height - 2 * padding
            val zoom = if (w <= 0 || h <= 0) current.zoom else {
                val scale = min(w / maxOf(x2 - x1, 1e-9), h / maxOf(y1 - y2, 1e-9))
                (ln(scale) / ln(2.0)).toFloat().coerceIn(0f, MAX_ZOOM)
            }
            CameraPosition(centre, zoom)
        }
}
