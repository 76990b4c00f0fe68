/*
 * Shows transaction filter choices as radio rows and accepts only FilterRadioItem entries. Each
 * item maps to the radio layout id as its view type, which onCreateViewHolder inflates into a
 * FilterRadioViewHolder. Binding passes the item and the shared onClick.
 */
package com.telveren.project.ui.sidemenu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.FilterRadioItem
import com.telveren.project.ui.home.viewholder.FilterRadioViewHolder

class TransactionFilterAdapter(private val itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>,) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        // when is used as a statement here, so the only ways out are the return inside the branch
        // or the throw.
        when (viewType) {
            R.layout.view_holder_radio_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                return FilterRadioViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }
    }

    /**
     * Any item that is not a FilterRadioItem gets the default type 0, which onCreateViewHolder
     * rejects with an exception.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        return when (item) {
            is FilterRadioItem -> R.layout.view_holder_radio_item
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
