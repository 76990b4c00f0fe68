/*
 * Displays merchant promos in a RecyclerView from a list mixing PromoItem rows with pagination
 * rows. getItemViewType maps each model class to a layout id, onCreateViewHolder inflates that id
 * and builds the matching holder, and onBindViewHolder passes the model and the shared click
 * callback to it.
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
import com.telveren.project.ui.home.viewholder.MerchantPromosViewHolder

class MerchantPromosAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
        RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {
        // Because view types are layout ids, the branch value is also the layout inflated below.
        return when (viewType) {
            R.layout.view_holder_merchant_promo_item -> {
                val inflatedView = LayoutInflater.from(parent.context).inflate(
                    viewType,
                    parent,
                    false
                )
                // Receives only PromoItem models, the one class mapped to this layout.
                MerchantPromosViewHolder(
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
                // Hit by any unlisted view type, including 0 from the fallback in getItemViewType.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is PromoItem -> {
                R.layout.view_holder_merchant_promo_item
            }
            is PaginationModel -> {
                R.layout.viewholder_pagination
            }
            else -> {
                // Other model classes fall back to type 0, which has no creation branch, so
                // creating their holder throws.
                super.getItemViewType(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // The model at this position is read when binding, together with the shared onClick.
        holder.bindData(itemList[position], onClick)
    }
}
