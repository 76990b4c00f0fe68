/*
 * Binds a SubItem as a grid cell. The service name is shown as text and the image is loaded from
 * fullUrl. A tap reports the item and its current adapter position to the shared handler.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.load
import com.telveren.project.models.response.SubItem

class GridServicesViewHolder(view: View) : BaseViewHolder<SubItem>(view) {

    override fun bindData(dataModel: SubItem, onClick: OnClick<SubItem>) {

        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceName).text =
            dataModel.serviceName

        val imageViewServices = itemView.findViewById<AppCompatImageView>(R.id.imageViewServices)
        // Uses the same load call and arguments as LinearServicesViewHolder; this holder adds the
        // name text.
        imageViewServices.load(dataModel.fullUrl, 0)

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
