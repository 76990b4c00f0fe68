/*
 * Binds one saved card in the horizontal card strip, showing the card prefix string plus the last
 * four digits, the owner's name, and an expiry built as month, slash string, year. A tap on the
 * row passes the card and its position to the callback with an empty tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.CardList

class CardListHorizontalCardListItemViewHolder(view: View) : BaseViewHolder<CardList>(view) {
    override fun bindData(dataModel: CardList, onClick: OnClick<CardList>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewRadioText).text =
            context.resources.getString(R.string.card_prefix) + dataModel.card?.last4
        itemView.findViewById<AppCompatTextView>(R.id.textViewCardHolderName).text=dataModel.owner?.name
        // If card is null, both the month and the year become the text "null", because toString on
        // a null receiver returns that.
        itemView.findViewById<AppCompatTextView>(R.id.textViewCardExpiry).text=dataModel.card?.expMonth.toString()+context.resources.getString(R.string.slash)+dataModel.card?.expYear.toString()
        itemView.setOnClickListener {
            onClick.onClick(dataModel,adapterPosition,"")
        }
    }

}
