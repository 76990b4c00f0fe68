/*
 * Binds one analytics category row with its image, name, transaction count, currency-prefixed cost
 * and usage percentage, and forwards row taps with an empty tag. Currency and VAT are read again
 * from preferences on every bind, through a fragment instance that the holder owns.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.load
import com.telveren.project.models.response.AnalyticsItem
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.utils.CommonUtil

class CategoryAnalyticsViewHolder(view: View) :
    BaseViewHolder<AnalyticsItem>(view) {
    private var homeFragment =
        HomeFragment()
    private var currency: String = ""
    private var VAT_PERCENTAGE: Double
        = 0.0
    override fun bindData(
        dataModel: AnalyticsItem,
        onClick: OnClick<AnalyticsItem>
    ) {
        currency = homeFragment.telverenPreference.getString("CURRENCY")
        VAT_PERCENTAGE= homeFragment.telverenPreference.getString("VAT").toDouble()
        itemView.findViewById<AppCompatImageView>(R.id.imageViewCategory).load(dataModel.fullUrl, 0)
        itemView.findViewById<AppCompatTextView>(R.id.textViewCategory).text = dataModel.serviceName
        // For example, a count of 3 shows as 3, then a space, then the transactions text.
        itemView.findViewById<AppCompatTextView>(R.id.textViewTransactionCount).text = dataModel.transactions.toString() +" " + context.resources.getText(R.string.transactions)
        // cost must be non-null, and it is converted with toInt before formatting.
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text = currency+ CommonUtil.getFormattedAmount(dataModel.cost!!.toInt())
        itemView.findViewById<AppCompatTextView>(R.id.textViewPercentage).text =
            dataModel.percentUsage.toString() + context.resources.getString(R.string.percentage)
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
