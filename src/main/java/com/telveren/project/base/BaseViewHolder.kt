/*
 * Base for list rows that bind one item of type T and report taps through OnClick.
 */
package com.telveren.project.base

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context

    abstract fun bindData(dataModel: T, onClick: OnClick<T>)
}
