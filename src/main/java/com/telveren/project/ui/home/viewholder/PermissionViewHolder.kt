/*
 * Binds a permission row whose checkbox shows the permission name and mirrors the item's isChecked
 * flag, and keeps the two in step while rows are recycled; a tap on the row goes to the OnClick
 * callback with an empty tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.PermissionDataItem

class PermissionViewHolder(view: View) : BaseViewHolder<PermissionDataItem>(view) {
    override fun bindData(dataModel: PermissionDataItem, onClick: OnClick<PermissionDataItem>) {
        itemView.findViewById<AppCompatCheckBox>(R.id.permissionCheckbox).text = dataModel.name
        // The old listener is removed before isChecked is set. A recycled row still holds the
        // listener of its previous item, and setting the state would otherwise write this item's
        // value into that earlier item.
        itemView.findViewById<AppCompatCheckBox>(R.id.permissionCheckbox).setOnCheckedChangeListener(null)
        // A null isChecked is shown as unchecked.
        itemView.findViewById<AppCompatCheckBox>(R.id.permissionCheckbox).isChecked = dataModel.isChecked == true
        // Each toggle is written back to dataModel.isChecked, so the chosen permissions can be read
        // from the items rather than from the views.
        itemView.findViewById<AppCompatCheckBox>(R.id.permissionCheckbox).setOnCheckedChangeListener { buttonView, isChecked ->
            dataModel.isChecked = buttonView.isChecked
        }
        itemView.setOnClickListener { onClick.onClick(dataModel, adapterPosition, "") }
    }
}
