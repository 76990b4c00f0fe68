/*
 * Binds one radio-style filter option: the label and checked state come from the item, whose
 * selectionStatus must be non-null because of the !!.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.FilterRadioItem

class FilterRadioViewHolder(view: View) : BaseViewHolder<FilterRadioItem>(view) {

    override fun bindData(dataModel: FilterRadioItem, onClick: OnClick<FilterRadioItem>) {
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.textViewRadioText).text = dataModel.radioText
            findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = dataModel.selectionStatus!!

            // The callback runs first, then only this row's radio is checked; nothing here
            // unchecks the other rows.
            setOnClickListener {
                onClick.onClick(dataModel, adapterPosition, "")
                findViewById<MaterialRadioButton>(R.id.radioSelection).isChecked = true
            }
        }
    }
}
