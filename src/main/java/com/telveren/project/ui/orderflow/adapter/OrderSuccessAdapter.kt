/*
 * Lists SubServicesItem models as order request rows through OrderRequestJobsViewHolder, and every
 * row reports to the same OnClick. The type lookup, holder creation and binding follow the same
 * three-step path as the other adapters in this package.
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
import com.telveren.project.ui.orderflow.viewholder.OrderRequestJobsViewHolder

class OrderSuccessAdapter(
    private val itemList: List<BaseModel>,
    private val onClick: OnClick<BaseModel>
) :
    RecyclerView.Adapter<BaseViewHolder<BaseModel>>() {


    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun getItemViewType(position: Int): Int {
        val viewType = when {
            // SubServicesItem is drawn with other layouts in OrderTypeAdapter and
            // SelectedServiceVATAdapter, so the row appearance depends on which adapter holds the
            // list. Items of any other class fall back to view type 0 and fail in
            // onCreateViewHolder.
            itemList[position] is SubServicesItem -> R.layout.view_holder_order_request_list_item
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
            R.layout.view_holder_order_request_list_item -> {
                val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
                OrderRequestJobsViewHolder(view) as BaseViewHolder<BaseModel>
            }
            else -> {
                throw IllegalAccessException("Invalid View:$viewType")
            }
        }

    }

    override fun onBindViewHolder(holder: BaseViewHolder<BaseModel>, position: Int) {
        // The position indexes straight into itemList, so the list passed in must be the same one
        // whose size getItemCount reported.
        val model = itemList[position]
        holder.bindData(model, onClick)
    }


}
