/*
 * Adapts the cards inside one horizontally scrolling row, plus an optional pagination marker. Each
 * CardList maps to the horizontal card layout and each PaginationModel to the pagination layout;
 * onCreateViewHolder inflates the id it is given and wraps it in the matching holder. An item of
 * any other class leads to an exception when its holder is created.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.PaginViewHolder
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.CardList
import com.telveren.project.ui.home.viewholder.CardListHorizontalCardListItemViewHolder

class HorizontalCardListAdapter(
    itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    /**
     * Kept by reference, not copied; the caller must notify the adapter after changing it.
     */
    private val itemList = itemList
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {

        // Layout ids act as view types, so both branches inflate exactly the layout their case
        // names; the casts to BaseViewHolder are unchecked.
        return when (viewType) {
            R.layout.view_holder_horizontal_card_item -> CardListHorizontalCardListItemViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            R.layout.viewholder_pagination -> PaginViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            else -> {
                throw IllegalAccessException("Invalid View:$viewType")

            }
        }
    }

    /**
     * For example, three CardList items followed by a PaginationModel give the card layout at
     * positions 0 to 2 and the pagination layout at position 3.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is CardList -> R.layout.view_holder_horizontal_card_item
            is PaginationModel -> R.layout.viewholder_pagination
            else -> {
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Every holder gets the same onClick, so cards and the pagination row report to one callback.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position], onClick)
    }
}
