/*
 * Binds a saved address row, with the first address line above the county and postcode joined by a
 * space, and shows a trailing arrow for every address type except 0. Taps hand the address back
 * through OnClick with the adapter position and an empty tag.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.DetailsOfLocationItem

class SavedAddressViewHolder(view: View) : BaseViewHolder<DetailsOfLocationItem>(view) {
    override fun bindData(dataModel: DetailsOfLocationItem, onClick: OnClick<DetailsOfLocationItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlace).text =
            dataModel.line1
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlaceDetail).text =
            "${dataModel.county} ${dataModel.postcode}"
        // Both branches set visibility explicitly, so a recycled row never keeps the arrow state
        // of the address it showed before.
        if (dataModel.type == 0){
            itemView.findViewById<AppCompatImageView>(R.id.imageViewMoreArrow).visibility = View.GONE
        } else {
            itemView.findViewById<AppCompatImageView>(R.id.imageViewMoreArrow).visibility = View.VISIBLE
        }
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
