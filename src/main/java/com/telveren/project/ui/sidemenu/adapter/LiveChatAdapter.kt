/*
 * Lists chat entries interleaved with date rows and a pagination row, with one RecyclerView view
 * type per item class. Each type is a layout resource id. getItemViewType picks it from the item,
 * onCreateViewHolder inflates it into the matching holder, and onBindViewHolder gives that holder
 * its item plus the shared onClick.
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
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.DateItemModel
import com.telveren.project.models.user.ChatListItem
import com.telveren.project.ui.sidemenu.viewholder.ChatViewHolder
import com.telveren.project.ui.sidemenu.viewholder.DateItemViewHolder

class LiveChatAdapter(private val itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        return when (viewType) {
            R.layout.view_holder_live_chat_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                // The unchecked cast relies on pairing: this holder only receives ChatListItem
                // items, since only they map to this layout.
                ChatViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.viewholder_pagination -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                PaginViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_chat_date_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                DateItemViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }
    }

    /**
     * Any class besides the three listed returns the default 0, which no branch in
     * onCreateViewHolder accepts, so that item makes holder creation throw.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item) {
            is PaginationModel -> R.layout.viewholder_pagination
            is ChatListItem -> R.layout.view_holder_live_chat_item
            is DateItemModel -> R.layout.view_holder_chat_date_item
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
