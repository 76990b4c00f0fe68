/*
 * Fills a read-only row with an inner service's name and its price prefixed by the currency string
 * resource; no click listener is attached.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.SelectedInnerServiceItem

class SelectedInnerServiceViewHolder(view: View) : BaseViewHolder<SelectedInnerServiceItem>(view) {
    override fun bindData(
        dataModel: SelectedInnerServiceItem,
        onClick: OnClick<SelectedInnerServiceItem>
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewInnerService).text = dataModel.serviceName
        // The price is appended in its plain toString form, with no formatting or rounding.
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
            context.resources.getString(R.string.currency) + dataModel.price.toString()
    }
}
