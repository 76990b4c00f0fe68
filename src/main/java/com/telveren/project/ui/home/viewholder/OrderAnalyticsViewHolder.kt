/*
 * Fills one analytics list row for a single postcode: the place label gets the postcode, the price
 * label gets a currency prefix plus the formatted cost, and the percentage label gets the usage
 * figure followed by a percent suffix string. A tap on the row goes back through the OnClick
 * callback with an empty action tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.models.response.AnalyticsItem
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.utils.CommonUtil

class OrderAnalyticsViewHolder(view: View) : BaseViewHolder<AnalyticsItem>(view) {
    private var homeFragment = HomeFragment()
    private var currency = ""
    override fun bindData(dataModel: AnalyticsItem, onClick: OnClick<AnalyticsItem>) {
        // The currency prefix is read from the CURRENCY preference on every bind, through the
        // HomeFragment instance this holder creates.
        currency = homeFragment.telverenPreference.getString("CURRENCY")
        itemView.findViewById<AppCompatTextView>(R.id.textViewPlace).text = dataModel.postcode
        // A null cost throws at the !! while the row is bound; the value is converted to Int
        // before CommonUtil formats it.
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                currency + CommonUtil.getFormattedAmount(dataModel.cost!!.toInt())
        itemView.findViewById<AppCompatTextView>(R.id.textViewPercentage).text =
                dataModel.percentUsage.toString() + context.resources.getString(R.string.percentage)
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
