/*
 * Holder for divider rows in a list. Its bind is empty, so the row shows only its inflated layout
 * and never reports a click.
 */
package com.telveren.project.common

import android.view.View
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.RecyclerViewDividerModel

data class RecyclerViewDivideViewHolder(val view: View) :
    BaseViewHolder<RecyclerViewDividerModel>(view) {
    override fun bindData(
        dataModel: RecyclerViewDividerModel,
        onClick: OnClick<RecyclerViewDividerModel>
    ) {

    }
}
