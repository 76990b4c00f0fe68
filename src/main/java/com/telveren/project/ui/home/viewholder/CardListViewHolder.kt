/*
 * Binds one saved card in a vertical list, showing the owner name, the masked number and a
 * default-status label. The label's text and colour depend on isDefault. Three listeners forward
 * the same card and position with different tags: remove_card from the remove button, mark_default
 * from the label, and an empty tag from the rest of the row.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.CardList
import timber.log.Timber

class CardListViewHolder(view: View) : BaseViewHolder<CardList>(view) {
    override fun bindData(dataModel: CardList, onClick: OnClick<CardList>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewName).text = dataModel.owner?.name
        itemView.findViewById<AppCompatTextView>(R.id.textViewRadioText).text =context.resources.getString(R.string.card_prefix)+dataModel.card?.last4
        // Only the values 1 and 0 are handled. For null or any other value neither branch runs, so
        // the label's text and colour are not set during this bind.
        when {
            dataModel.isDefault != null && dataModel.isDefault == 1 -> {
                itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).text=context.resources.getString(R.string.default_by)
                Timber.d("position" + adapterPosition)
               itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).setTextColor(ContextCompat.getColor(context, R.color.light_green))
            }
            dataModel.isDefault != null && dataModel.isDefault == 0 -> {
                itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).text=context.resources.getString(R.string.mark_default)
                Timber.d("position" + adapterPosition)
                itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }
        }

        itemView.findViewById<AppCompatButton>(R.id.buttonRemove).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "remove_card")
        }
        // The label gets the mark_default listener whatever the card's default status is.
        itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "mark_default")
        }
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }

}
