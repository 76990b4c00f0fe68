/*
 * Feeds a list of BaseModel items to a RecyclerView and picks a holder per model class.
 * getItemViewType maps a CalendarDataModel to the calendar layout id, and onCreateViewHolder uses
 * that same id to choose CalendarViewHolder and to inflate its layout, so the two must change
 * together. Each bind passes the item and the shared click callback to its holder. The width from
 * setViewWidth is applied only when a holder is created, so it must be set before the first
 * layout.
 */
package com.telveren.project.calendar

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel

class CalendarAdapter(
    private val dataItemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    /**
     * Item width in pixels; it stays 0 until setViewWidth is called, and holders created before
     * then keep the width they were given.
     */
    private var calendarItemWidth=0


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {

        val itemView =
            when (viewType) {
                R.layout.viewholder_calendar-> {
                    CalendarViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(viewType, parent, false)
                    ).apply {
                        itemView.layoutParams.width=calendarItemWidth
                    }

                }

                else -> {
                    // Any model other than CalendarDataModel gets the base view type, which has no
                    // case here, so creating its holder throws.
                    throw IllegalArgumentException("View type Not found $viewType")
                }
            }
        // Holder subclasses are typed by their own model, so the result is cast to the BaseModel
        // holder type this adapter declares.
        return itemView as BaseViewHolder<BaseModel>

    }

    override fun getItemCount() = dataItemList.size


    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(dataItemList[position],onClick)
    }


    override fun getItemViewType(position: Int): Int {
        return when {
           dataItemList[position] is CalendarDataModel-> R.layout.viewholder_calendar
            else -> super.getItemViewType(position)
        }
    }

    fun setViewWidth(viewWidth: Int) {
        this.calendarItemWidth=viewWidth
    }
}
