/*
 * Shows a LocationTitle header's text in its color; no click listener is set, so header rows
 * ignore taps.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick

class LocationTitleViewHolder(view: View) : BaseViewHolder<LocationTitle>(view) {

    override fun bindData(
        dataModel: LocationTitle,
        onClick: OnClick<LocationTitle>
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.txtTitle).text = dataModel.title
        // setTextColor takes a color value, so color must be a resolved ARGB int, not a resource
        // ID.
        itemView.findViewById<AppCompatTextView>(R.id.txtTitle).setTextColor(dataModel.color)
    }


}
