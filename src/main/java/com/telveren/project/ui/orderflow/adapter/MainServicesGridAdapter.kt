/*
 * Shows SubItem models in the grid services layout, one GridServicesViewHolder per row, with a
 * single OnClick shared by every row. getItemViewType returns the layout ID, onCreateViewHolder
 * inflates it, and onBindViewHolder passes each item and the callback to its holder.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.SubItem
import com.telveren.project.ui.orderflow.viewholder.GridServicesViewHolder

class MainServicesGridAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a SubItem gets the default view type 0, which onCreateViewHolder
        // rejects by throwing, so the list must hold only SubItem instances.
        val viewType = when {
            itemList[position] is SubItem -> R.layout.view_holder_services_item
            else -> {
                super.getItemViewType(position)
            }
        }

        return viewType
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {

        return when (viewType) {
            R.layout.view_holder_services_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                GridServicesViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> {
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }

    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        val model = itemList[position]
        holder.bindData(model, onClick)
    }


}
