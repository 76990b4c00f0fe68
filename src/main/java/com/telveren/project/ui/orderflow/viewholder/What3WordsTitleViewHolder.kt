/*
 * Binds a section heading row by copying What3WordsTitle.title into txtTitle, and it registers no
 * click handler.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import android.widget.TextView

import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick

class What3WordsTitleViewHolder(view: View) :
    BaseViewHolder<What3WordsTitle>(view) {

    override fun bindData(dataModel: What3WordsTitle, onClick: OnClick<What3WordsTitle>) {

        itemView.findViewById<TextView>(R.id.txtTitle).text = dataModel.title

    }
}
