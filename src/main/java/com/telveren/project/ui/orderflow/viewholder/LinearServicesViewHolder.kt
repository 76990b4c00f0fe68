/*
 * Binds a SubItem as an image-only row. It loads fullUrl into the image and reports taps with the
 * item and its adapter position. Unlike GridServicesViewHolder, it shows no name text.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.load
import com.telveren.project.models.response.SubItem

class LinearServicesViewHolder(view: View) : BaseViewHolder<SubItem>(view) {

    override fun bindData(dataModel: SubItem, onClick: OnClick<SubItem>) {

        val imageViewServices = itemView.findViewById<AppCompatImageView>(R.id.imageViewServices)
        imageViewServices.load(dataModel.fullUrl, 0)

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }

}
