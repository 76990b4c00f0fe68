/*
 * Binds one appointment-type filter row by showing the type name and setting the radio button from
 * the item's selection status. A tap on the row reports the item and its adapter position to the
 * click callback with an empty tag, then checks this row's radio button.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.user.AppointmentTypeItem

class AppointmentTypeFilterViewHolder(view: View) :
    BaseViewHolder<AppointmentTypeItem>(view) {
    override fun bindData(
        dataModel: AppointmentTypeItem,
        onClick: OnClick<AppointmentTypeItem>
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewFilter).text = dataModel.appointmentType
        // selectionStatus must be non-null here, because the !! throws otherwise.
        itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = dataModel.selectionStatus !!
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
            // Runs after the callback and checks only this row's radio button; no other row is
            // touched by this listener.
            itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked=true
        }

    }
}
