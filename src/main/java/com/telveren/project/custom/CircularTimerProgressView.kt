/*
 * Draws a circular timer as a pie: a translucent full disc is the track, and a solid wedge sweeps
 * clockwise from the top as progress goes from 0 to 1. Each constructor sets up the two paints and
 * an ObjectAnimator on the "progress" property, which reaches setProgress by name and triggers a
 * redraw on each frame. startAnimation raises the isAnimationRequired flag and starts the
 * animator, and the end listener clears the flag again. Once the flag is clear, onDraw shows a
 * full solid disc. onDraw rebuilds the drawing rectangle from the current view size on every pass.
 */
package com.telveren.project.custom

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.skarp.project.R
import timber.log.Timber

class CircularTimerProgressView : View {

    /**
     * Fraction of the circle to fill, from 0 to 1; the animator writes it through setProgress and
     * onDraw reads it.
     */
    private var progressValue: Float = 0.0f
    private var fullCirclePaint: Paint = Paint()
    private var fillCirclePaint: Paint = Paint()
    /**
     * Sweep in degrees for a whole circle; the wedge sweep is this times progressValue, so 0.25
     * gives 90.
     */
    private var fullCircle: Float = 360f

    private var currentValue:Int = 0

    private var viewPort: RectF = RectF()
    var strokeWidth: Int = 4
        get() = field
        set(value) {
            field = value
        }

    /**
     * Animation length in milliseconds, 30000 by default; it is read only when the animator
     * starts, so set it before startAnimation or before the view is attached.
     */
    var actualDuration:Long = 30*1000

    /**
     * Every constructor creates it, so it is initialised before any method can use it.
     */
    private lateinit var progressAnimator: ObjectAnimator
    /**
     * True from startAnimation until the animator ends; while it is true, onDraw draws a partial
     * wedge and reattaching restarts the run.
     */
    private var isAnimationRequired:Boolean = false

    private var radius: Float = 0f
/**
 * Inset in pixels on each side of the drawing rectangle, 4dp scaled by screen density, so 8px at
 * density 2.
 */
private var circleProgressDefaultPadding :Float = 0f

    /**
     * Gives the track paint the translucent colour and the wedge paint the solid one, both filled
     * and anti-aliased, then builds the 0-to-1 animator on the "progress" property.
     */
    constructor(context: Context?) : super(context) {
        fullCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29_with_alpha_30)
        fullCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fullCirclePaint.flags = Paint.ANTI_ALIAS_FLAG

        fillCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fillCirclePaint.flags = Paint.ANTI_ALIAS_FLAG

        radius = -1F
        circleProgressDefaultPadding =resources.displayMetrics.density * 4
        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f)
        // Only the end callback changes state; the start and cancel callbacks just log.
        progressAnimator.addListener(object:Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Clearing the flag makes onDraw fall back to a full disc and keeps
                // onAttachedToWindow from restarting; Animator.cancel also reaches this callback,
                // so a cancelled run ends the same way.
                this@CircularTimerProgressView.isAnimationRequired =false
            }

            override fun onAnimationCancel(animation: Animator) {
                Timber.d("AnimationCancelled")
            }

            override fun onAnimationStart(animation: Animator) {
                Timber.d("AnimationStart")

            }

        })

    }

    /**
     * Same paint and animator setup as the one-argument constructor; this is the form used when
     * the view is inflated from XML.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        fullCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29_with_alpha_30)
        fullCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fullCirclePaint.flags = Paint.ANTI_ALIAS_FLAG

        fillCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fillCirclePaint.flags = Paint.ANTI_ALIAS_FLAG

        radius = -1F
        circleProgressDefaultPadding =resources.displayMetrics.density * 4

        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f)
        progressAnimator.addListener(object:Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                this@CircularTimerProgressView.isAnimationRequired =false

            }

            override fun onAnimationCancel(animation: Animator) {
                Timber.d("AnimationCancelled")
            }

            override fun onAnimationStart(animation: Animator) {
                Timber.d("AnimationStart")

            }

        })
    }

    /**
     * Same setup again, for callers that pass a default style attribute.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context,attrs,defStyleAttr) {
        fullCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29_with_alpha_30)
        fullCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fullCirclePaint.flags = Paint.ANTI_ALIAS_FLAG

        fillCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fillCirclePaint.flags = Paint.ANTI_ALIAS_FLAG
        radius = -1F
        circleProgressDefaultPadding =resources.displayMetrics.density * 4

        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f)
        progressAnimator.addListener(object:Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                this@CircularTimerProgressView.isAnimationRequired =false

            }

            override fun onAnimationCancel(animation: Animator) {
                Timber.d("AnimationCancelled")
            }

            override fun onAnimationStart(animation: Animator) {
                Timber.d("AnimationStart")

            }
        })
    }

    /**
     * Same setup again, with a default style resource as well.
     */
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        fullCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29_with_alpha_30)
        fullCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fullCirclePaint.flags = Paint.ANTI_ALIAS_FLAG

        fillCirclePaint.color = ContextCompat.getColor(this.context, R.color.blue_29)
        fillCirclePaint.style = Paint.Style.FILL_AND_STROKE
        fillCirclePaint.flags = Paint.ANTI_ALIAS_FLAG
        radius = -1F
        circleProgressDefaultPadding =resources.displayMetrics.density * 4

        progressAnimator = ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f)
        progressAnimator.addListener(object:Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                this@CircularTimerProgressView.isAnimationRequired =false

            }

            override fun onAnimationCancel(animation: Animator) {
                Timber.d("AnimationCancelled")
            }

            override fun onAnimationStart(animation: Animator) {
                Timber.d("AnimationStart")

            }

        })
    }


    /**
     * If a run is still pending when the view is attached again, this restarts the animator from
     * the beginning with the current actualDuration.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if(isAnimationRequired) {
            progressAnimator.duration = actualDuration
            progressAnimator.start()
        }
    }

    /**
     * Sets the fill back to 0 before starting, so no stale wedge shows before the first frame;
     * calling it during a run starts over from zero.
     */
    fun startAnimation(){
        isAnimationRequired =true
        progressAnimator.duration = actualDuration
        progressValue =0f
        progressAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        adjustViewPort()
        // The track is drawn first so the wedge is painted over it; useCenter true makes both
        // shapes pies rather than outline arcs.
        canvas.drawArc(viewPort, 0F, fullCircle, true, fullCirclePaint)
        if(isAnimationRequired) {
            // 270 degrees is the top in Canvas angles and positive sweeps run clockwise, so
            // progress 0.5 fills the right half from 12 to 6 o'clock.
            canvas.drawArc(viewPort, 270F, fullCircle *progressValue, true, fillCirclePaint)
        }else {
            // Outside a run, before startAnimation or after the animator ends, the disc is shown
            // fully filled.
            canvas.drawArc(viewPort, 270F, fullCircle, true, fillCirclePaint)
        }
    }

    /**
     * The animator reaches this setter through the "progress" property name, so renaming it or
     * changing its parameter type breaks the animation; invalidate schedules the redraw.
     */
    fun setProgress(progress:Float){
        progressValue = progress
        invalidate()
    }

    /**
     * Fits the largest centred circle into the view and insets it by the padding; for example,
     * 200x100 px at density 2 gives radius 50, centre (100,50) and the rectangle (58, 8, 142, 92).
     */
    private fun adjustViewPort() {
        this.radius = Math.min(this.width, this.height).toFloat() / 2.0f
        val centerX = this.width / 2f
        val centerY = this.height / 2f


        // Indexed assignment calls RectF.set with left, top and right in brackets and bottom as
        // the right-hand side.
        this.viewPort[centerX - this.radius + this.circleProgressDefaultPadding, centerY - this.radius + this.circleProgressDefaultPadding, centerX + this.radius - this.circleProgressDefaultPadding] =
            centerY + this.radius - this.circleProgressDefaultPadding
    }
}
