/*
 * Binds one notification row: the title and body texts come straight from the item, and tapping
 * the row reports the item and its current adapter position to the shared OnClick with an empty
 * action string.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.NotificationItem

class NotificationViewHolder(view: View) : BaseViewHolder<NotificationItem>(view) {

    override fun bindData(dataModel: NotificationItem, onClick: OnClick<NotificationItem>) {
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.textViewTitle).text = dataModel.title
            findViewById<AppCompatTextView>(R.id.textViewDescription).text = dataModel.body

            setOnClickListener { onClick.onClick(dataModel, adapterPosition, "") }

        }
    }
}
