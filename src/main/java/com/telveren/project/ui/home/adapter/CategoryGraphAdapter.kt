/*
 * Lists AnalyticsItem entries as percentage rows, along with pagination rows, in a RecyclerView.
 * getItemViewType turns each model's class into a layout id, onCreateViewHolder inflates that id
 * and creates the matching holder, and onBindViewHolder gives the holder its model and the shared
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
import com.telveren.project.ui.home.viewholder.CategoryAnalyticsPercentageItemViewHolder

class CategoryGraphAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
        RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {
        // The view type is the layout id itself, so it is inflated without any lookup.
        return when (viewType) {
            R.layout.view_holder_category_analytics__percentage_item -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                // Only AnalyticsItem models reach this holder, since that is the sole class mapped
                // to this layout.
                CategoryAnalyticsPercentageItemViewHolder(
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
                // Any other view type, such as 0 from the getItemViewType fallback, ends here.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is AnalyticsItem -> {
                R.layout.view_holder_category_analytics__percentage_item
            }
            is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            else -> {
                // Models of other classes get the base type 0, so creating their holder throws.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // Each holder binds its own model together with the shared onClick.
        holder.bindData(itemList[position], onClick)
    }
}
