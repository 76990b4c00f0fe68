/*
 * Shows a mixed list of wallet side-menu models in a RecyclerView, choosing one row layout per
 * model class. getItemViewType maps each item's runtime class to a layout resource id,
 * onCreateViewHolder inflates that same id and picks the matching holder, and onBindViewHolder
 * hands the item and the shared click callback to that holder. The list is held as given and only
 * read by position here, so anyone who changes its contents must notify the adapter.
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
import com.telveren.project.models.MenuItem
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.DateItemModel
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.models.response.WalletTransactionsItem
import com.telveren.project.ui.home.viewholder.SideMenuItemViewHolder
import com.telveren.project.ui.sidemenu.viewholder.DateItemViewHolder
import com.telveren.project.ui.sidemenu.viewholder.TransactionItemViewHolder
import com.telveren.project.ui.sidemenu.viewholder.WalletMenuItemViewHolder

class WalletMenuAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    /**
     * The view type is itself the layout id, so it is inflated directly with no second lookup. The
     * final cast to BaseViewHolder<BaseModel> is unchecked and holds only because getItemViewType
     * pairs each model class with the layout whose holder binds that class; a mismatched pair
     * would fail later, inside bindData.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        return when (viewType) {
            R.layout.view_holder_wallet_menu_header -> WalletMenuItemViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            R.layout.viewholder_pagination -> PaginViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            R.layout.viewholder_tranaction_date_item  -> DateItemViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            R.layout.view_holder_wallet_menu_item -> SideMenuItemViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            R.layout.view_holder_recycler_view_divider -> RecyclerViewDivideViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            R.layout.view_holder_wallet_transactions_item -> TransactionItemViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            )
            else -> throw IllegalAccessException("Invalid View:$viewType")
        } as BaseViewHolder<BaseModel>

    }

    /**
     * A model that is none of these six classes falls back to RecyclerView's default type 0. No
     * branch in onCreateViewHolder matches 0, so that row ends in its exception.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is MenuItem -> R.layout.view_holder_wallet_menu_item
            is GetWalletBalance -> R.layout.view_holder_wallet_menu_header
            is RecyclerViewDividerModel -> R.layout.view_holder_recycler_view_divider
            is DateItemModel -> R.layout.viewholder_tranaction_date_item
            is PaginationModel -> R.layout.viewholder_pagination
            is WalletTransactionsItem -> R.layout.view_holder_wallet_transactions_item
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
