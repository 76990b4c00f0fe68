/*
 * Binds a GermanResultsItem row, showing the formatted address as the main line with county and
 * postcode beneath it, and reports a tap on the row to the shared handler.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.location.GermanResultsItem

class GermanAddressViewHolder(view: View) : BaseViewHolder<GermanResultsItem>(view) {

    override fun bindData(
        dataModel: GermanResultsItem,
        onClick: OnClick<GermanResultsItem>
    ) {

        itemView.findViewById<AppCompatTextView>(R.id.textViewPlace).text =
            dataModel.formatted
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlaceDetail).text =
            "${dataModel.county} ${dataModel.postcode}"

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }

    }

}
