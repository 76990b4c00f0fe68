/*
 * A horizontal bar that paints a white background with an oval notch cut into the middle of its
 * top edge, and passes tab changes from its first RadioGroup child on to an outside listener.
 * After inflation, a posted task makes the bar the listener of every button in that group and then
 * checks the first one. Selection calls are posted too, so they run after the children exist. The
 * buttons call onTabSelected and onTabDeSelected, which forward to tabListener when it is set and
 * otherwise do nothing.
 */
package com.telveren.project.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.core.view.get
import com.skarp.project.R
import com.telveren.project.utils.UiUtils
import timber.log.Timber

private const val DEFAULT_RADIUS = 32
private const val DEFAULT_OFFSET = 3

class CustomBottomBar: LinearLayout, OnTabListener {
    constructor(context: Context) : super(context) {
        initCustomBar()
    }
    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        initCustomBar()
    }
    var tabListener : OnTabListener? = null
    private var clipPath = Path()
    private var transparentPaint : Paint = Paint()
    private val tabBarItem  = mutableListOf<View>()

    private var radius : Int =0
    private var defaultOffset =0

    override fun onTabSelected(pos: Int, name: String) {
        tabListener?.onTabSelected(pos, name)
    }

    override fun onTabDeSelected(pos: Int, name: String) {
        tabListener?.onTabDeSelected(pos, name)
    }

    /**
     * Converts the notch radius and offset from dp to pixels; 32dp at density 2 is 64px.
     */
    private fun initCustomBar() {
        orientation = HORIZONTAL
        radius = UiUtils.convertDpToPixel(context, 32)
        defaultOffset = UiUtils.convertDpToPixel(context, 3)
        transparentPaint.isAntiAlias =true
        transparentPaint.color =ContextCompat.getColor(context ,R.color.off_white)

        // Once children are laid out, route tab events of the first RadioGroup's buttons to this bar
        post({
                var count=0
                for( i in 0 until childCount){
                    if(get(i) is RadioGroup){
                        count= (get(i) as RadioGroup).childCount

                        (get(i) as RadioGroup).run {
                            // Inside run the receiver is the RadioGroup, so get(j) returns its
                            // child; every child must be a TabRadioButton or the cast throws.
                            for (j in 0 until  count) {
                                ((get (j) )as TabRadioButton).tabListener = this@CustomBottomBar
                            }
                        }
                        break
                    }
                }

                // Checks the first tab; setTabSelection posts again, so this runs after the
                // listeners are attached.
                setTabSelection(0)
                })
    }

    /**
     * Clips out the notch oval before anything is drawn, so both the white background and the
     * children are cut by it.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val viewCenter = width / 2
        clipPath.reset()
        // The oval reaches radius plus offset to each side of the centre and runs vertically from
        // -radius to radius - offset, so only its lower part dips into the bar; at width 720 with
        // a 64px radius and 6px offset, the notch is 140px wide and 58px deep.
        clipPath.addOval(((viewCenter) - radius).toFloat() - defaultOffset, (-radius).toFloat(), ((viewCenter) + radius + defaultOffset).toFloat(), (radius - defaultOffset).toFloat(), Path.Direction.CCW)

        // API 27 and above use clipOutPath; API 26 and below use clipPath with DIFFERENCE, which
        // removes the same shape.
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.O) {
            canvas.clipOutPath(clipPath)
        }
        else {
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE)
        }
        transparentPaint.color = ContextCompat.getColor(context,R.color.off_white)
        canvas.drawOval((viewCenter - radius).toFloat() - defaultOffset, (-radius).toFloat(), (viewCenter + radius).toFloat() + defaultOffset, (radius - defaultOffset).toFloat(), transparentPaint)
        transparentPaint.color = ContextCompat.getColor(context, R.color.white)
        canvas.drawColor(transparentPaint.color)
        super.dispatchDraw(canvas)
        Timber.d("dispatchDraw")
    }

    /**
     * Posted so it also works before layout; pos indexes the first RadioGroup's children, and a
     * value outside that range throws.
     */
    fun setTabSelection(pos:Int) {
        post(Runnable(){
            for( i in 0 until childCount){

                if(get(i) is RadioGroup){
                    (get(i) as RadioGroup).run {
                        ((get (pos))as TabRadioButton).isChecked =true
                    }
                    break
                }
            }
        })
    }
    /**
     * Returns the checked button's view id, not its position: -1 when nothing is checked, or 0
     * when there is no RadioGroup child.
     */
    fun getSelectedTab():Int {
        for( i in 0 until childCount){
            if(get(i) is RadioGroup){
                return (get(i) as RadioGroup).checkedRadioButtonId
            }
        }
        return 0
    }


}
