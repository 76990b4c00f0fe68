/*
 * Draws grid lines over a map that follow the camera. After each move the caller passes the
 * projection. setAlignment turns the anchor, and a point one cell north-east of it, into screen
 * pixels. onDraw then repeats that cell size across the view, starting from the anchor's pixel.
 */
package com.telveren.project.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.VisibleRegion
import com.skarp.project.R
import kotlin.math.abs
import kotlin.math.cos

/**
 * Lines of the 3 m square grid drawn over the map, anchored at a grid corner. setAlignment is
 * called on every camera move; a null source keeps the last anchor (or the map centre).
 */
class GridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var source: LatLng? = null
    /**
     * Screen pixel of the anchor; it stays null until the first setAlignment, so nothing is drawn
     * before that call.
     */
    private var origin: Point? = null
    private var cellWidth = 0f
    private var cellHeight = 0f
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.blue_29_with_alpha_30)
    }

    fun setAlignment(source: LatLng?, projection: Projection, visibleRegion: VisibleRegion) {
        if (source != null) this.source = source
        val bounds = visibleRegion.latLngBounds
        val anchor = this.source ?: LatLng(
            (bounds.southwest.latitude + bounds.northeast.latitude) / 2,
            (bounds.southwest.longitude + bounds.northeast.longitude) / 2
        )
        val start = projection.toScreenLocation(anchor)
        // One cell north and east of the anchor: a degree of latitude counts as METRES_PER_DEGREE
        // metres, and a degree of longitude shrinks by cos(latitude). At 51.5° this is 3/111320 ≈
        // 0.0000269° of latitude and 3/(111320·0.6225) ≈ 0.0000433° of longitude.
        val corner = projection.toScreenLocation(
            LatLng(
                anchor.latitude + CELL_METRES / METRES_PER_DEGREE,
                anchor.longitude + CELL_METRES / (METRES_PER_DEGREE * cos(Math.toRadians(anchor.latitude)))
            )
        )
        origin = start
        // abs because screen y grows downward while latitude grows upward.
        cellWidth = abs(corner.x - start.x).toFloat()
        cellHeight = abs(corner.y - start.y).toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val start = origin ?: return
        // Lines closer than 4 px would fill the view, so nothing is drawn at such zooms.
        if (cellWidth < 4 || cellHeight < 4) return
        // Moves the first line into the view's first cell. For example, start.x −25 with cellWidth
        // 10 gives −5, then 5, so lines fall at 5, 15, 25 and so on.
        var x = start.x % cellWidth
        if (x < 0) x += cellWidth
        while (x <= width) {
            canvas.drawLine(x, 0f, x, height.toFloat(), linePaint)
            x += cellWidth
        }
        var y = start.y % cellHeight
        if (y < 0) y += cellHeight
        while (y <= height) {
            canvas.drawLine(0f, y, width.toFloat(), y, linePaint)
            y += cellHeight
        }
    }

    private companion object {
        const val CELL_METRES = 3.0
        const val METRES_PER_DEGREE = 111_320.0
    }
}
