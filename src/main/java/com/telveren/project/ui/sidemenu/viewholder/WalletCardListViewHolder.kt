/*
 * Shows one saved card as a radio row, checked from the model's selection status and labelled with
 * the card prefix and the card's last four digits.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.CardList

class WalletCardListViewHolder(view: View) : BaseViewHolder<CardList>(view) {
    override fun bindData(dataModel: CardList, onClick: OnClick<CardList>) {
        // selectionStatus must be non-null, since !! throws otherwise.
        itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = dataModel.selectionStatus!!
        itemView.findViewById<AppCompatTextView>(R.id.textViewRadioText).text =
            context.resources.getString(R.string.card_prefix) + dataModel.card?.last4


        itemView.setOnClickListener{
            onClick.onClick(dataModel,adapterPosition,"")
            // Only this row is checked here; other rows change only when they are rebound from
            // their own selectionStatus.
            itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = true
        }
    }
}
