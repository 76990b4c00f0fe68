/*
 * Shows analytics entries and a pagination row in one RecyclerView, using each item's layout
 * resource ID as its view type. getItemViewType picks the layout from the item's class,
 * onCreateViewHolder inflates that same ID and wraps it in the matching holder, and
 * onBindViewHolder passes the item and the shared click callback to that holder. The adapter keeps
 * the list by reference and never calls a notify method, so whoever changes the list must notify.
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
import com.telveren.project.ui.home.viewholder.RegionAnalyticsViewHolder

class RegionAnalyticsAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        when (viewType) {
            // The view type is itself a layout ID, so it goes straight to inflate. The unchecked
            // cast depends on each holder only ever receiving the item class that chose its
            // layout.
            R.layout.view_holder_region_analytics_item -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return RegionAnalyticsViewHolder(
                    v
                ) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_pagination -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return PaginViewHolder(
                    v
                ) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when {
            item is AnalyticsItem -> {
                R.layout.view_holder_region_analytics_item
            }
            item is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            else -> {
                // Any other item class gets the default type 0. No branch in onCreateViewHolder
                // matches 0, so creating a view for such an item throws.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position], onClick)
    }
}
