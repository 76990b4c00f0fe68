/*
 * Lists service and sub-service models in a RecyclerView, using each item's layout resource ID as
 * its view type. getItemViewType picks the layout from the model's class. onCreateViewHolder
 * inflates that same ID and builds the matching holder. onBindViewHolder hands the item and the
 * shared onClick to bindData. Only the service holder receives the fragment.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.ServiceDataItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.NewServicesFragment
import com.telveren.project.ui.orderflow.viewholder.ServicesViewHolder
import com.telveren.project.ui.orderflow.viewholder.SubServicesViewHolder

class ServicesAdapter(
    itemList: List<BaseModel>,
    private val newServiceFragment: NewServicesFragment,
    private val onClick: OnClick<BaseModel>
) : RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    /**
     * Count, view type and binding all index into this one list, so they must see the same
     * contents.
     */
    private val itemList: List<BaseModel> = itemList

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolder<BaseModel> {
        // The view type is itself a layout ID and is inflated as is; any ID other than the two
        // returned by getItemViewType throws.
        return when (viewType) {
            R.layout.view_holder_new_services_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                ServicesViewHolder(view, newServiceFragment) as BaseViewHolder<BaseModel>
            }

            R.layout.view_holder_sub_services_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                SubServicesViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> throw IllegalAccessException("Invalid View:$viewType")
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        val dataModel = itemList[position]
        // Items must be ServiceDataItem or SubServicesItem; any other BaseModel falls back to the
        // default view type, which onCreateViewHolder rejects.
        return when (dataModel) {
            is ServiceDataItem -> {
                R.layout.view_holder_new_services_item
            }
            is SubServicesItem -> {
                R.layout.view_holder_sub_services_item
            }
            else -> return super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        val dataModel = itemList[position]
        return holder.bindData(dataModel, onClick)
    }

}
