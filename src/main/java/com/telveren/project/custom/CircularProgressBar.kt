/*
 * Draws a full faint ring as a track and, over it, a round-capped arc whose sweep is the stored
 * percentage of 360 degrees; setProgress clamps the value and requests a redraw.
 */
package com.telveren.project.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.skarp.project.R

/**
 * A ring filled clockwise from 12 o'clock by a percentage (0 to 100).
 */
class CircularProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress: Int = 0
    private val strokeWidthPx = resources.displayMetrics.density * 6
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        color = ContextCompat.getColor(context, R.color.blue_29_with_alpha_30)
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.blue_29)
    }
    private val oval = RectF()

    fun setProgress(progress: Int) {
        // Out-of-range input such as 150 or −5 becomes 100 or 0.
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The stroke is centred on the oval's edge, so insetting by half its width keeps it inside
        // the padding.
        val inset = strokeWidthPx / 2
        oval.set(
            paddingLeft + inset, paddingTop + inset,
            width - paddingRight - inset, height - paddingBottom - inset
        )
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // Starts at −90° (12 o'clock); for example, progress 25 sweeps 360·25/100 = 90°, ending at
        // 3 o'clock.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, progressPaint)
    }
}
