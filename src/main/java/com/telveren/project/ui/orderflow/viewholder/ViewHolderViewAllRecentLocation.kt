/*
 * Holder for ViewAllRecentLocation rows whose bindData is empty, so it sets no text and registers
 * no click listener.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View

import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick

class ViewHolderViewAllRecentLocation(view: View) :
    BaseViewHolder<ViewAllRecentLocation>(view) {

    override fun bindData(dataModel: ViewAllRecentLocation, onClick: OnClick<ViewAllRecentLocation>) {
    }
}
