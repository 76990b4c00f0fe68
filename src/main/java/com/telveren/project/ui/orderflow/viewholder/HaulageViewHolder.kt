/*
 * Writes one price line for a HaulageModel and sets no click listener. The parent ID chooses the
 * label: PORTALOO parents get the haulage label and every other parent gets the delivery charge
 * label. Both branches format the price the same way.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.models.HaulageModel
import timber.log.Timber

class HaulageViewHolder(view: View) :
    BaseViewHolder<HaulageModel>(view) {
    override fun bindData(
        dataModel: HaulageModel,
        onClick: OnClick<HaulageModel>
    ) {
        Timber.d("parent id" + dataModel.parentId)
        // Prices are shown without the 20% VAT, which is added as " +VAT"
        if (dataModel.parentId == ServiceConstants.PORTALOO) {
            // The haulage label is joined to the currency string without a space, unlike the
            // delivery branch below.
            itemView.findViewById<AppCompatTextView>(R.id.textViewHaulage).text =
                context.resources.getString(R.string.haulage) + context.resources.getString(R.string.currency) + String.format(
                    "%.0f",
                    dataModel.price.div(1.2)
                ) + " +VAT"
        } else {
            // Example: a price of 50 divided by 1.2 is about 41.67, and "%.0f" rounds it to "42",
            // so the text reads delivery label, space, currency, "42 +VAT".
            itemView.findViewById<AppCompatTextView>(R.id.textViewHaulage).text =
                context.resources.getString(R.string.delivery_charge) + " " + context.resources.getString(
                    R.string.currency
                ) + String.format(
                    "%.0f",
                    dataModel.price.div(1.2)
                ) + " +VAT"
        }
    }
}
