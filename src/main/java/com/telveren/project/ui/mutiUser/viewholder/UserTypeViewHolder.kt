/*
 * Binds a user type row by showing its type name, and reports a tap on the whole row to the shared
 * OnClick with the adapter position and an empty action tag.
 */
package com.telveren.project.ui.mutiUser.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.ui.mutiUser.models.UserTypeItem

class UserTypeViewHolder(view: View) : BaseViewHolder<UserTypeItem>(view) {

    override fun bindData(dataModel: UserTypeItem, onClick: OnClick<UserTypeItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewUserType).text = dataModel.typeName
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }

}
