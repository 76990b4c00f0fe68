/*
 * Binds a CompanyItem row: it shows the title and address snippet and reports a tap on the row to
 * the shared handler.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.user.CompanyItem

class CompanyViewHolder(view: View) :
    BaseViewHolder<CompanyItem>(view) {
    override fun bindData(dataModel: CompanyItem, onClick: OnClick<CompanyItem>) {

        itemView.findViewById<AppCompatTextView>(R.id.textViewCompanyName).text =
            dataModel.title
        itemView.findViewById<AppCompatTextView>(R.id.textViewAddress).text =
            dataModel.addressSnippet

        // The position is read when the tap happens, not at bind time, so it follows the row's
        // current adapter position; the tag argument is always empty here.
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
