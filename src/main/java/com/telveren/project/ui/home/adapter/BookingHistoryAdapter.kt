/*
 * Shows a mixed list of booking history rows and pagination rows in a RecyclerView.
 * getItemViewType picks a layout id from each model's class, onCreateViewHolder inflates that id
 * and builds the matching holder, and onBindViewHolder hands the holder its model and the shared
 * click callback.
 */
package com.telveren.project.ui.home.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.PaginViewHolder
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.ui.home.viewholder.HistoryBookingViewHolder

class BookingHistoryAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {
        // Each view type is a layout resource id, so it can be passed straight to inflate.
        return when (viewType) {
            R.layout.view_holder_history_booking_item -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                HistoryBookingViewHolder(
                    inflatedView
                ) as BaseViewHolder<BaseModel>
            }

            R.layout.viewholder_pagination -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                PaginViewHolder(
                    inflatedView
                ) as BaseViewHolder<BaseModel>
            }
            else -> {
                // Reached by any view type not listed above, including the fallback value from
                // getItemViewType.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is BookingListItem -> {
                R.layout.view_holder_history_booking_item
            }
            is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            else -> {
                // Models other than the two handled classes get the base adapter's type 0, which
                // matches no branch in onCreateViewHolder, so creating their holder throws.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // Binding reads itemList at call time, so changes to the backing list show only after the
        // adapter is notified.
        holder.bindData(itemList[position], onClick)
    }


}
