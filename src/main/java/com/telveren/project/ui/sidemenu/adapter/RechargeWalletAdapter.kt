/*
 * Renders a wallet recharge list from one mixed list of a balance header, saved cards, dividers
 * and a pagination row. The item's class chooses a layout id that serves as the view type, and
 * onCreateViewHolder turns that id back into the holder for that layout. Every holder's bindData
 * gets its own item and the same onClick.
 */
package com.telveren.project.ui.sidemenu.adapter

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
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.ui.sidemenu.viewholder.WalletCardListViewHolder
import com.telveren.project.ui.sidemenu.viewholder.WalletRechargeHeaderViewHolder

/**
 * Positions come straight from itemList, so its order is the on-screen order; for example, a
 * GetWalletBalance at index 0 is drawn as the top row.
 */
class RechargeWalletAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        return when (viewType) {
            // view_holder_radio_item is the layout for CardList items; the cast holds only because
            // no other class maps to it.
            R.layout.view_holder_radio_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                WalletCardListViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_wallet_recharge_header -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                WalletRechargeHeaderViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_recycler_view_divider -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                RecyclerViewDivideViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_pagination -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                PaginViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }

    }

    /**
     * The default branch returns 0 for unknown classes, and 0 is not a layout id handled above, so
     * such an item throws when its holder is created.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item) {
            is CardList -> R.layout.view_holder_radio_item
            is PaginationModel -> R.layout.viewholder_pagination
            is GetWalletBalance -> R.layout.view_holder_wallet_recharge_header
            is RecyclerViewDividerModel -> R.layout.view_holder_recycler_view_divider
            else -> super.getItemViewType(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position], onClick)
    }
}
