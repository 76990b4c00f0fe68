/*
 * Adapts a mixed list of vertical cards, horizontal card rows, dividers and pagination markers,
 * with one view holder class per model class. getItemViewType maps each item's runtime class to a
 * layout resource id, and onCreateViewHolder uses that same id both to choose the holder and as
 * the layout to inflate, so the two when blocks must stay in step. Binding passes each item and
 * the shared click callback to its holder.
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
import com.telveren.project.common.RecyclerViewDivideViewHolder
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.HorizontalCardListModel
import com.telveren.project.ui.home.viewholder.CardListHorizontalViewHolder
import com.telveren.project.ui.home.viewholder.CardListViewHolder

class CardListAdapter(
    itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    /**
     * The list is kept by reference, not copied; changes the caller makes to it appear only once
     * the caller notifies the adapter.
     */
    private val itemList = itemList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        // Layout ids double as view types, so each branch inflates exactly the layout its case
        // names; the casts are unchecked and rely on each holder accepting BaseModel, and an id
        // with no branch throws.
        return when (viewType) {
            R.layout.view_holder_horizontal_card_list -> CardListHorizontalViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            R.layout.view_holder_vertical_card_list_item -> CardListViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            R.layout.view_holder_recycler_view_divider -> RecyclerViewDivideViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            R.layout.viewholder_pagination -> PaginViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }

    }

    /**
     * For example, a CardList at position 3 yields view_holder_vertical_card_list_item; an item of
     * any other class falls back to the default type 0, for which onCreateViewHolder has no branch
     * and throws.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is CardList -> R.layout.view_holder_vertical_card_list_item
            is HorizontalCardListModel -> R.layout.view_holder_horizontal_card_list
            is PaginationModel -> R.layout.viewholder_pagination
            is RecyclerViewDividerModel -> R.layout.view_holder_recycler_view_divider
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * The same onClick instance goes to every holder, so one callback hears clicks from all item
     * types.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position], onClick)
    }

}
