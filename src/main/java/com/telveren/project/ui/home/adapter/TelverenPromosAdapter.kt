/*
 * Binds a list of promo entries and a pagination row to a RecyclerView, using each item's layout
 * resource ID as its view type. getItemViewType picks the layout from the item's class,
 * onCreateViewHolder inflates that same ID into the matching holder, and onBindViewHolder hands
 * over the item and the shared click callback. The list is never changed or notified here.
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
import com.telveren.project.models.response.PromoItem
import com.telveren.project.ui.home.viewholder.TelverenPromosViewHolder

class TelverenPromosAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        when (viewType) {
            // The view type is a layout ID, so it is inflated directly. The unchecked cast depends
            // on promo layouts only being chosen for PromoItem entries.
            R.layout.view_holder_telveren_promo_item -> {
                val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return TelverenPromosViewHolder(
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
        // The item is matched by class in branch order. The bound name is not read, since only the
        // class decides the layout.
        return when (val item = itemList[position]) {
            is PromoItem -> {
                R.layout.view_holder_telveren_promo_item
            }
            is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            else -> {
                // Other classes get the default type 0, which onCreateViewHolder rejects by
                // throwing.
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
