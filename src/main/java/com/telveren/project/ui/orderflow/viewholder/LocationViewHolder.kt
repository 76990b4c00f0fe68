/*
 * Binds a LocationHitsItem row with its suggestion as the main line and its udprn number as the
 * detail line. A tap reports the item and its current adapter position to the shared handler.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.location.LocationHitsItem

class LocationViewHolder(view: View) :
    BaseViewHolder<LocationHitsItem>(view) {
    override fun bindData(
        dataModel: LocationHitsItem,
        onClick: OnClick<LocationHitsItem>
    ) {

        itemView.findViewById<AppCompatTextView>(R.id.textViewPlace).text =
            dataModel.suggestion
        // udprn is shown in its plain toString form, with no label or formatting.
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlaceDetail).text =
            dataModel.udprn.toString()

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }

    }

}
