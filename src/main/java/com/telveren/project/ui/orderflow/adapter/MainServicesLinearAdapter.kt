/*
 * Shows SubItem models with the linear services layout and LinearServicesViewHolder.
 * MainServicesGridAdapter accepts the same model class with its own layout and holder, so the same
 * list can be handed to either adapter.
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
import com.telveren.project.ui.orderflow.viewholder.LinearServicesViewHolder

class MainServicesLinearAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only SubItem has a layout here. Any other item falls back to view type 0, and creating a
        // holder for it throws the exception below.
        val viewType = when {
            itemList[position] is SubItem -> R.layout.view_holder_linear_services_item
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
            R.layout.view_holder_linear_services_item -> {
                // The layout is inflated with attachToRoot set to false so that RecyclerView can
                // add the row itself, and the unchecked cast lets bindData receive the plain
                // BaseModel.
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                LinearServicesViewHolder(view) as BaseViewHolder<BaseModel>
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
