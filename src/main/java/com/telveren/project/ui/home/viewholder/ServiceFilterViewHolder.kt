/*
 * Binds one service filter row: a name label and a radio button that reflects the item's
 * selectionStatus.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.ServicesItem

class ServiceFilterViewHolder(view : View) : BaseViewHolder<ServicesItem>(view) {
    override fun bindData(dataModel: ServicesItem, onClick: OnClick<ServicesItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewFilter).text=dataModel.name
        // A null selectionStatus throws at the !! during binding.
        itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked=dataModel.selectionStatus!!
        itemView.setOnClickListener {
            onClick.onClick(dataModel,adapterPosition,"")
            // The radio is checked right after the callback returns, so the tapped row shows as
            // selected at once. Other rows change only when they are rebound with new
            // selectionStatus values.
            itemView.findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked=true
        }
    }
}
