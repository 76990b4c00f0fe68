/*
 * Binds a purchase order row showing its service name and how many uses were delivered out of the
 * maximum, and sends row taps on with an empty action tag.
 */
package com.telveren.project.ui.mutiUser.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.ui.mutiUser.models.response.PurchaseOrdersItem

class POViewHolder(view: View) : BaseViewHolder<PurchaseOrdersItem>(view) {
    override fun bindData(dataModel: PurchaseOrdersItem, onClick: OnClick<PurchaseOrdersItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewSubService).text = dataModel.service?.serviceName

        // Remaining is max minus uses, so max 10 and uses 4 gives "( 4 delivered , 6 remaining )".
        // Both values must be non-null or the !! throws.
        itemView.findViewById<AppCompatTextView>(R.id.textViewRemaining).text = "( ${dataModel.uses} delivered , ${dataModel.max!!-dataModel.uses!!} remaining )"

        itemView.setOnClickListener {
            onClick.onClick(dataModel,adapterPosition,"")
        }
    }
}
