/*
 * Binds a date header row by writing the model's date string into its label. A tap on the row
 * reports the model, its adapter position at tap time and an empty tag.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.DateItemModel

class DateItemViewHolder(view: View) : BaseViewHolder<DateItemModel>(view) {

    override fun bindData(
        dataModel: DateItemModel,
        onClick: OnClick<DateItemModel>
    ) {

        itemView.findViewById<AppCompatTextView>(R.id.txtDate).text = dataModel.date

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
