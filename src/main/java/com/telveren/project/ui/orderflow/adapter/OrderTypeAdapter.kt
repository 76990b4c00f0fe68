/*
 * Renders one mixed list that combines selected sub-services, order type rows, dividers, inner
 * service radio options and selected inner services. Each of the five model classes has its own
 * layout and holder. Dividers are ordinary list items, so they take up positions and count toward
 * getItemCount. Every row shares one OnClick, and the holder decides how a tap is passed back.
 */
package com.telveren.project.ui.orderflow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RecyclerViewDivideViewHolder
import com.telveren.project.models.OrderTypeModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.InnerServiceItem
import com.telveren.project.models.response.SelectedInnerServiceItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.viewholder.InnerServiceRadioViewHolder
import com.telveren.project.ui.orderflow.viewholder.OrderTypeViewHolder
import com.telveren.project.ui.orderflow.viewholder.SelectedInnerServiceViewHolder
import com.telveren.project.ui.orderflow.viewholder.SelectedSubServicesViewHolder

class OrderTypeAdapter(private val itemList: List<BaseModel>, private val onClick: OnClick<BaseModel>) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Tests the five model classes in order and returns the first matching layout ID. For example,
     * a list of SubServicesItem, RecyclerViewDividerModel and InnerServiceItem produces the types
     * view_holder_selected__sub_service_item, view_holder_recycler_view_divider and
     * view_holder_inner_service_radio_item for positions 0, 1 and 2.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType = when {
            itemList[position] is SubServicesItem -> R.layout.view_holder_selected__sub_service_item
            itemList[position] is OrderTypeModel -> R.layout.view_holder_order_type
            itemList[position] is RecyclerViewDividerModel -> R.layout.view_holder_recycler_view_divider
            itemList[position] is InnerServiceItem -> R.layout.view_holder_inner_service_radio_item
            itemList[position] is SelectedInnerServiceItem -> R.layout.view_holder_selected__inner_service_item
            else -> {
                // An item outside the five classes gets view type 0, and onCreateViewHolder has no
                // branch for 0.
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
                SelectedSubServicesViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_selected__inner_service_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                SelectedInnerServiceViewHolder(view) as BaseViewHolder<BaseModel>
            }

            R.layout.view_holder_inner_service_radio_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                InnerServiceRadioViewHolder(view) as BaseViewHolder<BaseModel>
            }

            // Divider rows go through the same bind path as other rows;
            // RecyclerViewDivideViewHolder receives the RecyclerViewDividerModel and the shared
            // onClick like any other holder.
            R.layout.view_holder_recycler_view_divider -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                RecyclerViewDivideViewHolder(view) as BaseViewHolder<BaseModel>
            }
            R.layout.view_holder_order_type -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                OrderTypeViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> {
                // Thrown for view type 0 or for any layout ID without a branch here. It is not
                // caught by the adapter.
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }

    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        val model = itemList[position]
        holder.bindData(model, onClick)
    }


}
