/*
 * Holder for pagination rows. Its bind is empty, so the row shows only its inflated layout and
 * ignores the item and the click callback.
 */
package com.telveren.project.common

import android.view.View
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.PaginationModel

data class PaginViewHolder(val view: View) : BaseViewHolder<PaginationModel>(view) {
    override fun bindData(
        dataModel: PaginationModel,
        onClick: OnClick<PaginationModel>
    ) {

    }
}
