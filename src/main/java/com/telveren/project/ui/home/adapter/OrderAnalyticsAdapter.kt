/*
 * Presents order analytics rows and pagination rows in a RecyclerView from a mixed BaseModel list.
 * getItemViewType picks a layout id from each model's class, onCreateViewHolder inflates that id
 * and creates the holder for it, and onBindViewHolder hands the holder its model and the shared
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
import com.telveren.project.models.response.AnalyticsItem
import com.telveren.project.ui.home.viewholder.OrderAnalyticsViewHolder

class OrderAnalyticsAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
        RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {
        // The view type is a layout resource id, reused directly as the inflate argument.
        return when (viewType) {
            R.layout.view_holder_order_analytics_item -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                // Only AnalyticsItem models are routed here, as no other class maps to this
                // layout.
                OrderAnalyticsViewHolder(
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
                // Any view type not matched above, such as 0 from the fallback, throws here.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is AnalyticsItem -> {
                R.layout.view_holder_order_analytics_item
            }
            is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            else -> {
                // Classes other than AnalyticsItem and PaginationModel get the base type 0 and
                // fail when their holder is created.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // Binding passes the current model with the same onClick given to every holder.
        holder.bindData(itemList[position], onClick)
    }
}
