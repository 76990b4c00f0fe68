/*
 * Shows a mixed list of BaseModel items as side-menu rows, choosing each row by the item's runtime
 * class. getItemViewType returns a layout resource id as the view type. onCreateViewHolder
 * inflates that same id into its holder, and onBindViewHolder passes the item and the shared
 * onClick to bindData. The two when blocks must name the same layouts, here for MenuItem,
 * CreditBalanceResult, divider and pagination items.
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
import com.telveren.project.models.response.CreditBalanceResult
import com.telveren.project.ui.home.viewholder.SideMenuItemViewHolder
import com.telveren.project.ui.sidemenu.viewholder.CreditMenuItemViewHolder

/**
 * The list is kept by reference and read on each call, so the caller must notify the adapter after
 * changing it.
 */
class CreditMenuAdapter(private val itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>,) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        return when (viewType) {
            R.layout.view_holder_wallet_menu_item -> {
                // attachToRoot is false because RecyclerView attaches rows itself; parent only
                // supplies the layout params.
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                // The unchecked cast relies on pairing: this holder only ever receives items that
                // getItemViewType mapped to this layout, which here means MenuItem.
                SideMenuItemViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_credit_menu_header -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                CreditMenuItemViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_pagination -> {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            PaginViewHolder(view) as BaseViewHolder<BaseModel>
        }

            R.layout.view_holder_recycler_view_divider -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                RecyclerViewDivideViewHolder(view) as BaseViewHolder<BaseModel>
            }

            else -> throw IllegalAccessException("Invalid View:$viewType")
        }

    }

    /**
     * An item of any other class gets the base default type 0, which matches no layout id, so
     * onCreateViewHolder throws for it rather than showing a blank row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item) {
            is MenuItem -> R.layout.view_holder_wallet_menu_item
            is CreditBalanceResult -> R.layout.view_holder_credit_menu_header
            is RecyclerViewDividerModel -> R.layout.view_holder_recycler_view_divider
            is PaginationModel -> R.layout.viewholder_pagination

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
