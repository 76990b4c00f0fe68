/*
 * Binds a SubServicesItem as a job row showing the service name and quantity. A tap reports the
 * item and its current adapter position to the shared handler.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.SubServicesItem

class OrderRequestJobsViewHolder(view: View) :
    BaseViewHolder<SubServicesItem>(view) {
    override fun bindData(
        dataModel: SubServicesItem,
        onClick: OnClick<SubServicesItem>
    ) {

        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceType).text =
            dataModel.serviceName
        // Quantity is shown through toString, so a value of 3 reads "3" with no unit.
        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceQuantity).text =
            dataModel.quantity.toString()

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }


}
