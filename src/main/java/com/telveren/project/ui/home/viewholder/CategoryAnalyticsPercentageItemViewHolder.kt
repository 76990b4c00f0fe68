/*
 * Binds one analytics category as a circular progress entry, showing the service name and setting
 * the progress to percentUsage. The same value is also shown as text followed by the percentage
 * string. A tap on the row hands the item and its position to the callback with an empty tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.custom.CircularProgressBar
import com.telveren.project.models.response.AnalyticsItem

class CategoryAnalyticsPercentageItemViewHolder(view: View) :
    BaseViewHolder<AnalyticsItem>(view) {
    override fun bindData(
        dataModel: AnalyticsItem,
        onClick: OnClick<AnalyticsItem>
    ) {
        itemView.findViewById<AppCompatTextView>(R.id.textViewCategory).text = dataModel.serviceName
     itemView.findViewById<CircularProgressBar>(R.id.progressBarSkipPercentage).setProgress(dataModel.percentUsage)
        itemView.findViewById<AppCompatTextView>(R.id.textViewPercentage).text =
            dataModel.percentUsage.toString() + context.resources.getString(R.string.percentage)
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }

    }
}
