// Stand-in for the Google Maps SDK: turns map points into view pixels and back for the current
// camera, using the Web Mercator projection (a world 256 * 2^zoom pixels wide).
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.VisibleRegion
import kotlin.math.atan
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sinh

/**
 * Converts between map points and view pixels using flat Web Mercator around the camera's target
 * and zoom, with the view centre on the target; unlike the real Projection, it applies no tilt or
 * bearing.
 */
class Projection internal constructor(
    private val camera: CameraPosition,
    private val width: Int,
    private val height: Int
) {
    private val worldSize = 256.0 * 2.0.pow(camera.zoom.toDouble())
    private val centreX = worldX(camera.target, worldSize)
    private val centreY = worldY(camera.target, worldSize)

    fun toScreenLocation(point: LatLng): Point = Point(
        (worldX(point, worldSize) - centreX + width / 2.0).roundToInt(),
        (worldY(point, worldSize) - centreY + height / 2.0).roundToInt()
    )

    fun fromScreenLocation(point: Point): LatLng {
        val x = centreX + point.x - width / 2.0
        val y = centreY + point.y - height / 2.0
        val lng = x / worldSize * 360.0 - 180.0
        val lat = Math.toDegrees(atan(sinh(Math.PI * (1 - 2 * y / worldSize))))
        return LatLng(lat, lng)
    }

    val visibleRegion: VisibleRegion
        get() {
            val nearLeft = fromScreenLocation(Point(0, height))
            val nearRight = fromScreenLocation(Point(width, height))
            val farLeft = fromScreenLocation(Point(0, 0))
            val farRight = fromScreenLocation(Point(width, 0))
            val bounds = LatLngBounds.Builder().include(nearLeft).include(nearRight)
                .include(farLeft).include(farRight).build()
            return VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds)
        }

    internal companion object {
        fun worldX(point: LatLng, size: Double) = (point.longitude + 180.0) / 360.0 * size

        fun worldY(point: LatLng, size: Double): Double {
            val s = sin(Math.toRadians(point.latitude)).coerceIn(-0.9999, 0.9999)
            return (0.5 - ln((1 + s) / (1 - s)) / (4 * Math.PI)) * size
        }
    }
}
