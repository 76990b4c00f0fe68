/*
 * Binds one side menu entry with its title and icon, and reports taps using the title as the
 * action tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.MenuItem

class SideMenuItemViewHolder(view : View) : BaseViewHolder<MenuItem>(view) {
    override fun bindData(dataModel: MenuItem, onClick: OnClick<MenuItem>) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewTitle).text=dataModel.title
        // icon is passed to setImageResource as a resource id; a null icon throws at the !! during
        // binding.
        itemView.findViewById<AppCompatImageView>(R.id.imageViewIcon).setImageResource(dataModel.icon!!)
        itemView.setOnClickListener {
            // The receiver must match titles exactly, because the title is the tag. A null title
            // throws only when the row is tapped, not when it is bound.
            onClick.onClick(dataModel,adapterPosition,dataModel.title!!)
        }
    }
}
