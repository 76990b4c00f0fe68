/*
 * Binds a settings toggle row by showing its title. Tapping the row reports the item with its
 * title as the tag, and a null title throws only at that tap.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.user.SettingsToggleItem

class SettingsToggleViewHolder(view: View) : BaseViewHolder<SettingsToggleItem>(view) {

    override fun bindData(dataModel: SettingsToggleItem, onClick: OnClick<SettingsToggleItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).text = dataModel.title
        itemView.setOnClickListener { onClick.onClick(dataModel, adapterPosition, dataModel.title!!) }
    }
}
