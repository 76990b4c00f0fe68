/*
 * Adapts a list of filter choices made of sub-services, services and appointment types, each with
 * its own view holder. getItemViewType maps an item's class to a layout id, and onCreateViewHolder
 * inflates the id it receives and wraps it in the holder for that layout. Any id without a branch
 * in onCreateViewHolder ends in an exception, and every holder binds its item together with the
 * shared click callback.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.user.AppointmentTypeItem
import com.telveren.project.ui.home.viewholder.AppointmentTypeFilterViewHolder
import com.telveren.project.ui.home.viewholder.ServiceFilterViewHolder
import com.telveren.project.ui.home.viewholder.SubServiceFilterViewHolder

class FilterAdapter(itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {

    /**
     * Held by reference, not copied, so changes made by the caller show only after the caller
     * notifies the adapter.
     */
    private val itemList = itemList
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseModel> {
        // The layout id passed in is inflated as is, so each case must name the layout its holder
        // expects; the casts are unchecked.
        return when (viewType) {
            R.layout.view_holder_sub_service_filter_item -> SubServiceFilterViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            R.layout.view_holder_services_filter_item -> ServiceFilterViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>
            R.layout.view_holder_appointment_type_filter_item -> AppointmentTypeFilterViewHolder(
                LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            ) as BaseViewHolder<BaseModel>

            else -> {
                throw IllegalAccessException("Invalid View:$viewType")
            }


        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Checks run top down, so an item that passes more than one is-test gets the first match;
     * sub-services are tested before services.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemList[position]) {
            is SubServicesItem -> R.layout.view_holder_sub_service_filter_item
            is PaginationModel -> R.layout.viewholder_pagination
            is ServicesItem -> R.layout.view_holder_services_filter_item
            is AppointmentTypeItem -> R.layout.view_holder_appointment_type_filter_item
            else -> {
                // Unmatched items get the default type 0, which onCreateViewHolder turns into an
                // exception.
                super.getItemViewType(position)
            }

        }
    }

    /**
     * Each holder receives the same onClick, so one callback handles clicks on every kind of
     * filter.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        holder.bindData(itemList[position],onClick)
    }
}
