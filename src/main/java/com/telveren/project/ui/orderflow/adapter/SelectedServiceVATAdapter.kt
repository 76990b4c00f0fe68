/*
 * Shows SubServicesItem rows with view_holder_selected__sub_service_item, the same layout
 * OrderTypeAdapter uses for them, but binds them through SelectedSubServicesVATViewHolder. The
 * same view type ID therefore leads to a different holder class depending on which adapter the
 * list is in.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.viewholder.SelectedSubServicesVATViewHolder

class SelectedServiceVATAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        val viewType = when {
            // Items that are not SubServicesItem fall back to view type 0, which makes
            // onCreateViewHolder throw.
            itemList[position] is SubServicesItem -> R.layout.view_holder_selected__sub_service_item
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
            R.layout.view_holder_selected__sub_service_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                // The cast to BaseViewHolder<BaseModel> checks only the raw class at runtime.
                // Binding works because getItemViewType sends only SubServicesItem rows to this
                // layout.
                SelectedSubServicesVATViewHolder(view) as BaseViewHolder<BaseModel>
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
