/*
 * Renders category analytics in a RecyclerView from a mixed list of analytics rows, percentage
 * graph models, pagination rows and dividers. getItemViewType maps each model class to a layout
 * id, onCreateViewHolder inflates that id and picks the holder class, and onBindViewHolder passes
 * the model with the shared click callback. The two methods must stay in step, because a class
 * mapped to a layout with no creation branch throws.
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
import com.telveren.project.common.RecyclerViewDivideViewHolder
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.AnalyticsGraphModel
import com.telveren.project.models.response.AnalyticsItem
import com.telveren.project.ui.home.viewholder.CategoryAnalyticsPercentageViewHolder
import com.telveren.project.ui.home.viewholder.CategoryAnalyticsViewHolder

class CategoryAnalyticsAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
        RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {
        // View types double as layout ids, so the same value both selects the branch and names the
        // layout to inflate.
        return when (viewType) {

            R.layout.view_holder_category_analytics_item -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                // The cast is unchecked; this holder receives only AnalyticsItem models, since
                // that is the only class mapped to this layout.
                CategoryAnalyticsViewHolder(
                    inflatedView
                ) as BaseViewHolder<BaseModel>
            }

            R.layout.view_holder_category_analytics__percentage -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                // Gets the AnalyticsGraphModel entries, the only class mapped to this layout.
                CategoryAnalyticsPercentageViewHolder(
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

            R.layout.view_holder_recycler_view_divider -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                // Divider rows are RecyclerViewDividerModel entries placed in the list like any
                // other item.
                RecyclerViewDivideViewHolder(
                    inflatedView
                ) as BaseViewHolder<BaseModel>
            }

            else -> {
                // Reached for an unknown type, including 0 from the fallback in getItemViewType.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is AnalyticsItem -> {
                R.layout.view_holder_category_analytics_item
            }

            is AnalyticsGraphModel -> {
                R.layout.view_holder_category_analytics__percentage
            }

            is PaginationModel -> {
                R.layout.viewholder_pagination
            }

            is RecyclerViewDividerModel ->{
                R.layout.view_holder_recycler_view_divider
            }
            else -> {
                // Any other model class gets the base type 0, which no branch above handles, so
                // creating its holder throws.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // Every holder receives the same onClick instance along with its own model.
        holder.bindData(itemList[position], onClick)
    }
}
