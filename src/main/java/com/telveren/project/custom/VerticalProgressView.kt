/*
 * Draws a vertical rounded bar against the right edge of the view. The bar fills from the bottom
 * in proportion to where progressValue lies between startValue and maxValue, and bottom, top and
 * progress labels are right-aligned to its left. The outline rectangle and textStarPosX are
 * computed once after each size change, while the fill rectangle is rebuilt on every draw. Setting
 * the public values does not redraw, so callers set them and then call refresh.
 */
package com.telveren.project.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import com.skarp.project.R

/**
 * DEFAULT_PADDING and PROGRESS_BAR_WIDTH are dp values that are multiplied by screen density
 * below, and TEXT_SIZE is in sp.
 */
const val DEFAULT_PADDING = 5
const val PROGRESS_BAR_WIDTH = 5
const val TEXT_SIZE = 14f

class VerticalProgressView : View {

    var progressValue = 0f

    var startValue = 0f
    /**
     * This is the right edge of every label: each label's x is this value minus the label's
     * measured width. It is overwritten whenever the outline is recomputed.
     */
    var textStarPosX = 0f

    private val fillColor = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderLineColor = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private val progressViewPort = RectF()
    private val textBounds = Rect()
    private val graphViewPort = RectF()
    /**
     * At density 2 the bar is 10 px wide with 10 px of padding.
     */
    private val progressBarWidth = context.resources.displayMetrics.density * PROGRESS_BAR_WIDTH
    private val progressBardPadding = context.resources.displayMetrics.density * DEFAULT_PADDING

    var bottomText = ""
    var topText = ""
    var progressText = ""
    var maxValue = 100f

    constructor(context: Context?) : super(context) {
        fillColor.color = Color.RED
        borderLineColor.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillColor.style = Paint.Style.FILL
        borderLineColor.style = Paint.Style.STROKE

        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            TEXT_SIZE,
            this.context.resources.displayMetrics
        )
        // Alignment ends up LEFT, so the draw methods right-align the labels by hand, subtracting
        // each label's width from textStarPosX.
        textPaint.textAlign = Paint.Align.LEFT
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        fillColor.color = Color.RED
        borderLineColor.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillColor.style = Paint.Style.FILL
        borderLineColor.style = Paint.Style.STROKE

        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            TEXT_SIZE,
            this.context.resources.displayMetrics
        )
        textPaint.textAlign = Paint.Align.LEFT
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    ) {
        fillColor.color = Color.RED
        borderLineColor.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillColor.style = Paint.Style.FILL
        borderLineColor.style = Paint.Style.STROKE

        textPaint.color = Color.BLACK
        textPaint.textAlign = Paint.Align.RIGHT
        textPaint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            TEXT_SIZE,
            this.context.resources.displayMetrics
        )
        textPaint.textAlign = Paint.Align.LEFT
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Emptying the outline makes the next onDraw recompute it for the new size.
        progressViewPort.setEmpty()
    }

    override fun onDraw(canvas: Canvas) {
        // Computed only on a draw where it is still empty, i.e. the first one after a size change.
        if (progressViewPort.isEmpty) {
            calculateViewPort()
        }
        calculateGraphView()
        // The fill is drawn before the outline so the stroke sits over its edge. Both use half the
        // bar width as the corner radius, which gives round ends.
        canvas.drawRoundRect(graphViewPort, progressViewPort.width() / 2, progressViewPort.width() / 2, fillColor)
        canvas.drawRoundRect(
            progressViewPort,
            progressViewPort.width() / 2,
            progressViewPort.width() / 2,
            borderLineColor
        )
        drawBottomText(canvas)
        drawTopText(canvas)

        // These are exact float comparisons, so the progress label is skipped only when the value
        // sits exactly at one end of the range.
        if (progressValue != startValue && progressValue != maxValue) {
            drawProgressText(canvas)
        }
    }

    private fun calculateGraphView() {
        // The fill starts as the same rectangle as the outline. For example, with width 300 at
        // density 2, left is 280 and right is 290.
        graphViewPort.left = width - (progressBarWidth + progressBardPadding)
        graphViewPort.top = progressBardPadding
        graphViewPort.bottom = height - progressBardPadding
        graphViewPort.right = width - progressBardPadding

        // At 100 % or more the fill keeps the full height. For example, with a 200 px bar at 25 %,
        // the fill height is 50 and top = bottom − 50.
        if (getPercentageFil() < 100f) {
            val height = (graphViewPort.height() * getPercentageFil()) / 100

            graphViewPort.top = graphViewPort.bottom - height
        }
    }

    private fun calculateViewPort() {
        progressViewPort.left = width - (progressBarWidth + progressBardPadding)
        progressViewPort.top = progressBardPadding
        progressViewPort.bottom = height - progressBardPadding
        progressViewPort.right = width - progressBardPadding

        // Labels end one padding to the left of the bar: 280 − 10 = 270 in the example above.
        textStarPosX = progressViewPort.left - progressBardPadding
    }

    /**
     * The baseline sits on the fill's bottom, which equals the outline's bottom, and the shared
     * textBounds measures each label's width before it is drawn.
     */
    private fun drawBottomText(canvas: Canvas?) {
        textPaint.getTextBounds(bottomText, 0, bottomText.length, textBounds)
        canvas?.drawText(
            bottomText,
            (textStarPosX - textBounds.width()),
            graphViewPort.bottom,
            textPaint
        )
    }

    /**
     * The baseline is 25 px below the fill's top, so this label moves up and down with the level
     * of the bar.
     */
    private fun drawProgressText(canvas: Canvas?) {
        textPaint.getTextBounds(progressText, 0, progressText.length, textBounds)
        canvas?.drawText(
            progressText,
            (textStarPosX - textBounds.width()),
            graphViewPort.top + 25,
            textPaint
        )
    }

    /**
     * The baseline is one padding below the outline's top.
     */
    private fun drawTopText(canvas: Canvas?) {
        textPaint.getTextBounds(topText, 0, topText.length, textBounds)
        canvas?.drawText(
            topText,
            (textStarPosX - textBounds.width()),
            progressViewPort.top + progressBardPadding,
            textPaint
        )
    }

    private fun getPercentageFil(): Float {
        // This equals (progress − start) / (max − start) · 100, so descending ranges also work.
        // For example, start 100, max 0 and progress 75 gives 25.
        return ((startValue - progressValue) / (startValue - maxValue)) * 100
    }

    /**
     * This is the only redraw trigger for the public values. It rebuilds only the fill; the
     * outline stays until the next size change.
     */
    fun refresh() {
        invalidate()
    }
}
