/*
 * Shows a horizontal strip of days between a start and an end date, under a title row that holds
 * the month name and two arrows, and tracks the selected day. setStartDate and setEndDate parse
 * the bounds, and the day list is built on attach or on refreshCalendar by a background coroutine
 * that swaps it into calendarDataList on the main thread. Each item is a fifth of the device width
 * and the strip snaps to an item; when scrolling comes to rest, the middle fully visible item
 * becomes the selection and its month fills the title. Taps, arrow clicks and settled scrolls all
 * go through updateSelection, which moves the selected flag, redraws the strip and forwards the
 * day to the public onClick. The arrows walk the list for a change of month and scroll to the
 * month found.
 */
package com.telveren.project.calendar

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.DateConstants
import com.telveren.project.constants.DateFormatConstants
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.CommonUtil
import java.util.Calendar
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

//text size, margins and paddings
const val ARROW_PADDING = 5
const val CALENDAR_SCROLL_TOP_MARGIN = 10
const val LEFT_MARGIN = 20
const val MONTH_TEXT_SIZE = 14.0F
const val PADDING = 10
const val RIGHT_MARGIN = 20


/**
 * There is no primary constructor, so every property initializer below runs after the
 * RelativeLayout super constructor and before the body of whichever secondary constructor was
 * called.
 */
class TelverenCalendarView : RelativeLayout {


    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    internal val calendarDataList: MutableList<BaseModel> = mutableListOf()

    /**
     * The most recent day chosen by a tap, an arrow or a settled scroll; null until the first
     * selection.
     */
    val selectedDate: CalendarDataModel?
        get() = lastSelectedModel

    /**
     * Range bounds in epoch milliseconds. 0 means unset, and onAttachedToWindow builds nothing
     * while either bound is 0.
     */
    private var startMilli: Long = 0
    internal var endMilli: Long = 0
    private var startDate: String = ""
    private var endDate: String = ""

    /**
     * On a tap, titles the month of the tapped position and selects that day; the strip is not
     * scrolled to it.
     */
    internal val calendarAdapter = CalendarAdapter(calendarDataList, object : OnClick<BaseModel>{
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is CalendarDataModel) {
                updateMonthName(pos)
                updateSelection(dataModel)
            }
        }
    })
    private val txtMonthName = TextView(context)
    private val rvDatePicker = RecyclerView(context)
    /**
     * Optional outside listener. updateSelection calls it with each selected day, always passing
     * position 0 and an empty tag rather than the list index.
     */
    var onClick: OnClick<CalendarDataModel>? = null
    private val rightImage = TextView(context)
    private val leftImage = TextView(context)
    /**
     * After a fling, LinearSnapHelper settles the strip so the nearest item rests at its center.
     */
    private val snapHelper = LinearSnapHelper()
    private val titleLayout = RelativeLayout(context)

    /**
     * Code-only constructor. Builds the title row (left arrow, month name, right arrow) above the
     * day strip, then wires the scroll listener, layout manager, adapter, snapping and arrow
     * clicks.
     */
    constructor(context: Context) : super(context) {

        // The RelativeLayout rules below (END_OF, START_OF, BELOW) refer to siblings by id, so
        // every child needs a generated id before those rules are added.
        txtMonthName.id = View.generateViewId()
        rvDatePicker.id = View.generateViewId()
        leftImage.id = View.generateViewId()
        rightImage.id = View.generateViewId()
        titleLayout.id = View.generateViewId()

        val imageViewLeftParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val imageViewRightParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Each arrow is a TextView that shows only a start drawable, so its padding sets how large
        // the touch area around the icon is.
        leftImage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.left_arrow, 0, 0, 0)
        rightImage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.right_arrow, 0, 0, 0)

        imageViewLeftParams.addRule(ALIGN_PARENT_LEFT)
        imageViewLeftParams.addRule(CENTER_VERTICAL)
        // A 20dp inset from the title row's left edge; the right arrow mirrors it on the right.
        imageViewLeftParams.leftMargin = CommonUtil.convertDpToPixel(context, 20).toInt()
        titleLayout.addView(leftImage, imageViewLeftParams)

        imageViewRightParams.addRule(ALIGN_PARENT_RIGHT)
        imageViewRightParams.addRule(CENTER_VERTICAL)
        imageViewRightParams.rightMargin = CommonUtil.convertDpToPixel(context, 20).toInt()
        titleLayout.addView(rightImage, imageViewRightParams)
        // The sides get twice the 5dp value, so the padding is 10dp horizontally and 5dp
        // vertically.
        rightImage.setPadding(
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt(),
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt()
        )

        leftImage.setPadding(
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt(),
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt()
        )

        // 10dp above and below the arrows and month name inside the tinted title row.
        titleLayout.setPadding(0, CommonUtil.convertDpToPixel(context, 10).toInt(), 0, CommonUtil.convertDpToPixel(context, 10).toInt())
        titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_29_with_alpha_10))

        val txtMonthNameTitleParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The month name fills the space between the two arrows and centers its text there.
        txtMonthNameTitleParams.addRule(END_OF, leftImage.id)
        txtMonthNameTitleParams.addRule(START_OF, rightImage.id)
        txtMonthNameTitleParams.addRule(CENTER_IN_PARENT)
        txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleLayout.addView(txtMonthName, txtMonthNameTitleParams)
        txtMonthName.gravity = Gravity.CENTER_HORIZONTAL

        val rvDatePickerParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rvDatePickerParams.addRule(CENTER_HORIZONTAL)
        // Places the strip under the title row with a 10dp gap; this works only because
        // titleLayout.id was set above.
        rvDatePickerParams.addRule(BELOW, titleLayout.id)
        rvDatePickerParams.topMargin = CommonUtil.convertDpToPixel(context, 10).toInt()
        rvDatePicker.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val linearLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addView(titleLayout, linearLayoutParams)
        addView(rvDatePicker, rvDatePickerParams)

        // Sets the item width to a fifth of the device width. On a 1080px screen that is 216px.
        calendarAdapter.setViewWidth(CommonUtil.getDeviceWidth(context) / 5)
        // Selection follows scrolling: the listener picks the center item each time scrolling
        // comes to rest.
        rvDatePicker.addOnScrollListener(dateScrollListener)
        // Horizontal and not reversed, so higher indices are later days further right; both arrow
        // handlers rely on that direction.
        rvDatePicker.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvDatePicker.adapter = calendarAdapter
        snapHelper.attachToRecyclerView(rvDatePicker)



        rightImage.setOnClickListener { handleRightArrowClick() }
        leftImage.setOnClickListener { handleLeftArrowClick() }
    }


    /**
     * Constructor used when the view is inflated from XML. It repeats the code-only setup line for
     * line, so a change to one constructor must be copied to the other two. The attributes go only
     * to the superclass.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

        txtMonthName.id = View.generateViewId()
        rvDatePicker.id = View.generateViewId()
        leftImage.id = View.generateViewId()
        rightImage.id = View.generateViewId()
        titleLayout.id = View.generateViewId()

        val imageViewLeftParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val imageViewRightParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        leftImage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.left_arrow, 0, 0, 0)
        rightImage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.right_arrow, 0, 0, 0)

        imageViewLeftParams.addRule(ALIGN_PARENT_LEFT)
        imageViewLeftParams.addRule(CENTER_VERTICAL)
        imageViewLeftParams.leftMargin = CommonUtil.convertDpToPixel(context, 20).toInt()
        titleLayout.addView(leftImage, imageViewLeftParams)

        imageViewRightParams.addRule(ALIGN_PARENT_RIGHT)
        imageViewRightParams.addRule(CENTER_VERTICAL)
        imageViewRightParams.rightMargin = CommonUtil.convertDpToPixel(context, 20).toInt()
        titleLayout.addView(rightImage, imageViewRightParams)
        rightImage.setPadding(
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt(),
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt()
        )

        leftImage.setPadding(
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt(),
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt()
        )

        titleLayout.setPadding(0, CommonUtil.convertDpToPixel(context, 10).toInt(), 0, CommonUtil.convertDpToPixel(context, 10).toInt())
        titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_29_with_alpha_10))

        val txtMonthNameTitleParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        txtMonthNameTitleParams.addRule(END_OF, leftImage.id)
        txtMonthNameTitleParams.addRule(START_OF, rightImage.id)
        txtMonthNameTitleParams.addRule(CENTER_IN_PARENT)
        txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleLayout.addView(txtMonthName, txtMonthNameTitleParams)
        txtMonthName.gravity = Gravity.CENTER_HORIZONTAL

        val rvDatePickerParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rvDatePickerParams.addRule(CENTER_HORIZONTAL)
        rvDatePickerParams.addRule(BELOW, titleLayout.id)
        rvDatePickerParams.topMargin = CommonUtil.convertDpToPixel(context, 10).toInt()
        rvDatePicker.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val linearLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addView(titleLayout, linearLayoutParams)
        addView(rvDatePicker, rvDatePickerParams)

        calendarAdapter.setViewWidth(CommonUtil.getDeviceWidth(context) / 5)
        rvDatePicker.addOnScrollListener(dateScrollListener)
        rvDatePicker.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvDatePicker.adapter = calendarAdapter
        snapHelper.attachToRecyclerView(rvDatePicker)



        rightImage.setOnClickListener { handleRightArrowClick() }
        leftImage.setOnClickListener { handleLeftArrowClick() }
    }


    /**
     * Constructor that takes a default style attribute. Its setup is the same as the other two,
     * and the attributes and style go to RelativeLayout only.
     */
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        txtMonthName.id = View.generateViewId()
        rvDatePicker.id = View.generateViewId()
        leftImage.id = View.generateViewId()
        rightImage.id = View.generateViewId()
        titleLayout.id = View.generateViewId()

        val imageViewLeftParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val imageViewRightParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        leftImage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.left_arrow, 0, 0, 0)
        rightImage.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.right_arrow, 0, 0, 0)

        imageViewLeftParams.addRule(ALIGN_PARENT_LEFT)
        imageViewLeftParams.addRule(CENTER_VERTICAL)
        imageViewLeftParams.leftMargin = CommonUtil.convertDpToPixel(context, 20).toInt()
        titleLayout.addView(leftImage, imageViewLeftParams)

        imageViewRightParams.addRule(ALIGN_PARENT_RIGHT)
        imageViewRightParams.addRule(CENTER_VERTICAL)
        imageViewRightParams.rightMargin = CommonUtil.convertDpToPixel(context, 20).toInt()
        titleLayout.addView(rightImage, imageViewRightParams)
        rightImage.setPadding(
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt(),
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt()
        )

        leftImage.setPadding(
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt(),
            2 * CommonUtil.convertDpToPixel(context, 5).toInt(),
            CommonUtil.convertDpToPixel(context, 5).toInt()
        )

        titleLayout.setPadding(0, CommonUtil.convertDpToPixel(context, 10).toInt(), 0, CommonUtil.convertDpToPixel(context, 10).toInt())
        titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_29_with_alpha_10))

        val txtMonthNameTitleParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        txtMonthNameTitleParams.addRule(END_OF, leftImage.id)
        txtMonthNameTitleParams.addRule(START_OF, rightImage.id)
        txtMonthNameTitleParams.addRule(CENTER_IN_PARENT)
        txtMonthName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleLayout.addView(txtMonthName, txtMonthNameTitleParams)
        txtMonthName.gravity = Gravity.CENTER_HORIZONTAL

        val rvDatePickerParams =
            LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rvDatePickerParams.addRule(CENTER_HORIZONTAL)
        rvDatePickerParams.addRule(BELOW, titleLayout.id)
        rvDatePickerParams.topMargin = CommonUtil.convertDpToPixel(context, 10).toInt()
        rvDatePicker.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        val linearLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        addView(titleLayout, linearLayoutParams)
        addView(rvDatePicker, rvDatePickerParams)

        calendarAdapter.setViewWidth(CommonUtil.getDeviceWidth(context) / 5)
        rvDatePicker.addOnScrollListener(dateScrollListener)
        rvDatePicker.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvDatePicker.adapter = calendarAdapter
        snapHelper.attachToRecyclerView(rvDatePicker)



        rightImage.setOnClickListener { handleRightArrowClick() }
        leftImage.setOnClickListener { handleLeftArrowClick() }
    }

    /**
     * Selects the item at the strip's center. findCenterItem also updates the month title as a
     * side effect; it returns -1 when no item is fully visible, and then the selection stays as it
     * was.
     */
    private fun handleScrollChange(recyclerView: RecyclerView) {
        val centerIndex =findCenterItem(1,0,recyclerView)
        if (centerIndex != -1 && calendarDataList[centerIndex] is CalendarDataModel) {
            updateSelection(calendarDataList[centerIndex] as CalendarDataModel)
        }
    }

    /**
     * Jumps to day 1 of the previous month. Nothing happens if the list does not reach back into
     * the previous month.
     */
    private fun handleLeftArrowClick() {
        // Starts from the current center item, so while no item is fully visible the click is
        // ignored.
        val centerIndex =findCenterItem(1,0,rvDatePicker)
        if (centerIndex != -1 && calendarDataList[centerIndex] is CalendarDataModel) {
            var isValid = true
            val centerMonth = CalendarUtils.getMonth((calendarDataList[centerIndex] as CalendarDataModel).time)
            // Step back into the previous month, then rewind to its first day
            var i = centerIndex - CalendarUtils.getDayOfMonth((calendarDataList[centerIndex] as CalendarDataModel).time)
            // Items are one day apart, so going back by the center's day of month lands on the last
            // day of the previous month.
            while (true) {
                if (i < 0) {
                    isValid = false
                    break
                }
                if (centerMonth != CalendarUtils.getMonth((calendarDataList[i] as CalendarDataModel).time)) {
                    // Example: the center is index 40, the 10th of its month, and the prior month
                    // has 30 days. Index 30 is that month's 30th, so i becomes 1, its 1st.
                    i -= CalendarUtils.getDayOfMonth((calendarDataList[i] as CalendarDataModel).time) - 1
                    break
                }
                i--
            }

            if (isValid) {
                // Starts a smooth scroll to the target. handleScrollChange then selects from the
                // strip's position at the moment of the call, and the scroll listener selects
                // again once the scroll goes idle.
                rvDatePicker.smoothScrollToPosition(i)
                handleScrollChange(rvDatePicker)
            }
        }
    }

    /**
     * Moves toward the first day of the next month. It walks forward from the item after the
     * center to the first index whose month differs from the center's. If it reaches the end of
     * the list, the next month is absent and nothing happens.
     */
    private fun handleRightArrowClick() {
        val centerIndex =findCenterItem(1,0,rvDatePicker)
        if (centerIndex != -1 && calendarDataList[centerIndex] is CalendarDataModel) {
            var isValid = true
            val centerMonth = CalendarUtils.getMonth((calendarDataList[centerIndex] as CalendarDataModel).time)
            var i = centerIndex + 1
            while (true) {
                if (i < calendarDataList.size) {
                    if (centerMonth != CalendarUtils.getMonth((calendarDataList[i] as CalendarDataModel).time)) {
                        break
                    }

                    i++
                } else {
                    isValid = false
                    break
                }
            }

            if (isValid) {
                // The target is four items past the next month's first day. Example: the center is
                // index 40, the 10th of a 30-day month; indices 41 to 60 are the 11th to the 30th,
                // so i stops at 61, the next month's 1st, and the strip scrolls toward 65.
                rvDatePicker.smoothScrollToPosition(i+4)
                handleScrollChange(rvDatePicker)
            }
        }
    }

    /**
     * Remembers the selected day so that its flag can be cleared when another day is chosen.
     */
    private var lastSelectedModel: CalendarDataModel? = null

    /**
     * Sets the new day's flag and clears the previous day's flag only when its time differs, so
     * choosing the same date again keeps it selected. Example: with the 10th selected, choosing
     * the 11th sets the 11th true and the 10th false. notifyDataSetChanged then rebinds the
     * visible holders with the new flags, and the outside listener runs last.
     */
    private fun updateSelection(datModel: CalendarDataModel) {
        datModel.isSelected = true
        if (lastSelectedModel != null && lastSelectedModel?.time != datModel.time) {
            lastSelectedModel?.isSelected = false
        }
        calendarAdapter.notifyDataSetChanged()
        lastSelectedModel = datModel
        onClick?.onClick(datModel,0,"")
    }

    /**
     * Like all property initializers, this runs before any constructor body, so the constructors
     * can register it. It acts only when the scroll state becomes idle, including after a snap,
     * and selects the center item then.
     */
    private val dateScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                handleScrollChange(recyclerView)
            }
        }
    }

    /**
     * Returns the index halfway between the first and last fully visible items. The halving is
     * integer division done before ceil, so with an even number of visible items the later of the
     * two middle ones is chosen: first 2 and last 5 give 5 - 1 = 4, and first 2 and last 6 give 6
     * - 2 = 4. With no fully visible item both ends are -1, so the result is -1. Only dx > 0 with
     * dy == 0 computes anything; any other input returns -1.
     */
    private fun findCenterItem(dx: Int, dy: Int, recyclerView: RecyclerView): Int {
        var centerIndex = -1
        if (dx > 0 && dy == 0) {
            val firstIndex = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            val lastIndex = (recyclerView.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
            centerIndex = lastIndex - ceil(((lastIndex - firstIndex) / 2).toDouble()).toInt()
            Timber.d("CenterIndex:$centerIndex" + ",Star:" + firstIndex + ", Last:" + lastIndex)
            // Only an index inside the list that holds a day updates the title.
            if (centerIndex in 0 until calendarDataList.size && calendarDataList[centerIndex] is CalendarDataModel) {
                updateMonthName(centerIndex)
            }
        }
        return centerIndex
    }


    /**
     * Builds the day list on attach only if both bounds have been set; bounds set after attach
     * take effect only through refreshCalendar.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (startMilli != 0L && endMilli != 0L) {
            initDateList()
        }
    }

    private fun initDateList() {
        // The days are built off the main thread and replace the list on the main thread.
        val newList: MutableList<BaseModel> = mutableListOf()
        // The Calendar starts at startMilli and keeps that time of day as it steps forward, so
        // every item carries the start's time of day.
        val calendar = Calendar.getInstance().apply { timeInMillis = startMilli }
        CoroutineScope(Dispatchers.IO).launch {
            // The end bound is exclusive: a start on the 1st and an end on the 4th at the same
            // time of day give three days, the 1st to the 3rd. An end at or before the start gives
            // an empty list.
            while (calendar.timeInMillis < endMilli) {
                val calendarDataModel = CalendarDataModel(calendar.timeInMillis, false)
                // The model takes the time before the Calendar moves on a day, so each item holds
                // its own day.
                calendar.add(Calendar.DAY_OF_MONTH, 1)
                newList.add(calendarDataModel)
            }
            withContext(Dispatchers.Main) {
                // Clearing, refilling and notifying happen together in one main-thread block, so
                // the adapter never binds a half-filled list.
                calendarDataList.clear()
                calendarDataList.addAll(newList)
                calendarAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The cast requires pos to index a CalendarDataModel in calendarDataList; any other position
     * throws.
     */
    private fun updateMonthName(pos: Int) {
        val datModel = calendarDataList[pos] as CalendarDataModel
        txtMonthName.text = CalendarUtils.getMonthName(datModel.time)
    }

    /**
     * Parses the start with the shared date format. A null result leaves startMilli at 0, which
     * stops onAttachedToWindow from building the list.
     */
    fun setStartDate(startDate: String) {
        this.startDate = startDate
        val date = DateFormatConstants.simpleDateFormat.parse(startDate)
        startMilli = date?.time ?: 0L
    }

    /**
     * The end-bound counterpart of setStartDate; the day at endMilli itself is not added to the
     * strip.
     */
    fun setEndDate(endDate: String) {
        this.endDate = endDate
        val date = DateFormatConstants.simpleDateFormat.parse(endDate)
        endMilli = date?.time ?: 0L
    }

    /**
     * Rebuilds the days from the current bounds, then posts a center check that runs after this
     * call returns, so the selection and month title follow the strip. initDateList fills the list
     * asynchronously.
     */
    fun refreshCalendar() {
        initDateList()
        rvDatePicker.post {
            handleScrollChange(rvDatePicker)
        }
    }


    private fun doScrollAdjustment(recyclerView: RecyclerView) {

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val fIndex = layoutManager.findFirstVisibleItemPosition()
        val fCompIndex = layoutManager.findFirstCompletelyVisibleItemPosition()
        val lCompIndex = layoutManager.findLastCompletelyVisibleItemPosition()
        val lIndex = layoutManager.findLastVisibleItemPosition()

        val drawRect = Rect()
        recyclerView.getDrawingRect(drawRect)

        val visibleLoc = intArrayOf(0, 0)
        val completeLoc = intArrayOf(0, 0)

        val diffs: MutableList<Int> = ArrayList()
        val positions = intArrayOf(fIndex, fCompIndex, lIndex, lCompIndex)
        for (i in 0 until 4 step 2) {
            val visibleView = layoutManager.findViewByPosition(positions[i])!!
            val visibleHolder = recyclerView.getChildViewHolder(visibleView)
            val completeView = layoutManager.findViewByPosition(positions[i + 1])!!
            val completeHolder = recyclerView.getChildViewHolder(completeView)

            if (visibleHolder != null && completeHolder != null) {
                visibleHolder.itemView.getLocationInWindow(visibleLoc)
                completeHolder.itemView.getLocationInWindow(completeLoc)
                diffs.add(visibleLoc[0] - completeLoc[0])
            }
        }
        Timber.d("Left:" + diffs[0] + ",Right:" + diffs[1])

        if (diffs[0] != diffs[1]) {
            recyclerView.smoothScrollToPosition(if (diffs[0] > diffs[1]) lCompIndex else fCompIndex)
        }
    }

}
