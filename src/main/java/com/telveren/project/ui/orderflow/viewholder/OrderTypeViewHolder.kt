/*
 * Binds one order type row with its title, its description and a radio button that mirrors the
 * model's selection flag. Taps go to the shared OnClick with the row's adapter position and an
 * empty tag.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.OrderTypeModel

class OrderTypeViewHolder(view: View) : BaseViewHolder<OrderTypeModel>(view) {

    init {
        // Initial state: completely hidden
        itemView.alpha = 0f

    }

    override fun bindData(dataModel: OrderTypeModel, onClick: OnClick<OrderTypeModel>) {

        // Fades the row from the zero alpha set in init to fully opaque over 700 ms; a recycled
        // row that is already at 1 shows no visible change.
        itemView.animate()
            .alpha(1f)
            .setDuration(700)
            .start()

        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).text =
            dataModel.orderType

        val radioButton = itemView.findViewById<MaterialRadioButton>(R.id.radioOnRoad)
        // selectionStatus must be non-null here, because the !! throws otherwise.
        radioButton.isChecked = dataModel.selectionStatus!!


        itemView.findViewById<AppCompatTextView>(R.id.textViewDescription).text =
            dataModel.orderTypeDescription
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
