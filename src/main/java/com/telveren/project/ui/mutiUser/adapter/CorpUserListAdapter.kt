/*
 * Adapts a mixed list of BaseModel items into rows for users, purchase orders and a pagination
 * indicator. getItemViewType maps each model class to its layout resource id, and
 * onCreateViewHolder inflates that same id and picks the matching holder, so both methods must
 * change together. Binding and click handling are left to each holder's bindData.
 */
package com.telveren.project.ui.mutiUser.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.PaginViewHolder
import com.telveren.project.models.PaginationModel
import com.telveren.project.ui.mutiUser.models.response.CorpUserListItem
import com.telveren.project.ui.mutiUser.models.response.PurchaseOrdersItem
import com.telveren.project.ui.mutiUser.viewholder.CorpUserItemViewHolder
import com.telveren.project.ui.mutiUser.viewholder.POViewHolder

class CorpUserListAdapter(private val itemList: List<BaseModel>,
                          private val onClick: OnClick<BaseModel>):
            RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {
    /**
     * Each branch casts its holder to BaseViewHolder<BaseModel> unchecked; the holder then
     * receives whatever model sits at that position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        return when(viewType) {
            R.layout.view_holder_user_listing_item -> {
                val itemView = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                CorpUserItemViewHolder(itemView) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_pagination -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                PaginViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_po_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                POViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> {
                // Reached for models of any other class, because getItemViewType then falls back
                // to the default type 0, which matches no layout.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }
    }


    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is CorpUserListItem -> R.layout.view_holder_user_listing_item
            is PaginationModel -> R.layout.viewholder_pagination
            is PurchaseOrdersItem -> R.layout.view_holder_po_item
            else -> {
                super.getItemViewType(position)
            }
        }
    }



    override fun getItemCount(): Int {
        return itemList.size
    }
    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // Passes the shared onClick to every row, so all clicks reach the single handler given to
        // the constructor.
        holder.bindData( itemList[position]  ,onClick)
    }
}
