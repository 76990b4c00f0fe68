/*
 * Binds an InnerServiceItem as a radio row showing its name, currency-prefixed price and checked
 * state, fading the row in on bind.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.InnerServiceItem

class InnerServiceRadioViewHolder(view: View) : BaseViewHolder<InnerServiceItem>(view) {

    init {
        // A recycled holder is already at full alpha, so the 700 ms fade is only visible on its
        // first bind.
        itemView.alpha = 0f
    }

    override fun bindData(
        dataModel: InnerServiceItem,
        onClick: OnClick<InnerServiceItem>
    ) {

        itemView.animate().alpha(1f).setDuration(700).start()

        itemView.findViewById<AppCompatTextView>(R.id.textViewRadioText).text =
            dataModel.serviceName
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
            context.resources.getString(R.string.currency) + dataModel.price.toString()

        val radioSelection = itemView.findViewById<MaterialRadioButton>(R.id.radioSelection)
        // selectionStatus must be set; a null value throws here.
        radioSelection.isChecked = dataModel.selectionStatus!!

        // The handler runs first, then this row's button is checked directly; other rows change
        // only when they are bound again from their own selectionStatus.
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
            val radioButton = itemView.findViewById<MaterialRadioButton>(R.id.radioSelection)
            radioButton.isChecked = true
        }
    }
}
