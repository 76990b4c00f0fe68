/*
 * Binds a credit balance card: the available amount as text, and a vertical progress bar showing
 * how much of the approved limit has been used.
 */
package com.telveren.project.ui.sidemenu.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.custom.VerticalProgressView
import com.telveren.project.models.response.CreditBalanceResult
import com.telveren.project.utils.CommonUtil

class CreditMenuItemViewHolder(view: View) : BaseViewHolder<CreditBalanceResult>(view) {

    override fun bindData(
        dataModel: CreditBalanceResult,
        onClick: OnClick<CreditBalanceResult>
    ) {
        // Available credit is the approved amount minus the used amount. For example, 5000 given
        // and 1200 used gives 3800, shown after the currency prefix. If either field is null the
        // !! throws, and usage above the limit gives a negative number.
        val balance: Int = dataModel.givenAmount!!.toInt() - dataModel.usedBalance!!.toInt()
        itemView.findViewById<AppCompatTextView>(R.id.textViewWalletBalance).text =
            context.resources.getString(R.string.currency) + CommonUtil.getFormattedAmount(balance)
        // The bar runs from 0 (startValue) to givenAmount, with usedBalance as progress, so its
        // fill is the share of credit used. The progress label shows usedBalance unformatted.
        itemView.findViewById<VerticalProgressView>(R.id.verticalProgress).maxValue = (dataModel.givenAmount!!.toFloat())
        itemView.findViewById<AppCompatTextView>(R.id.textViewApprovedLimit).text =
            context.resources.getString(R.string.currency) + CommonUtil.getFormattedAmount((dataModel.givenAmount!!.toInt()))
        // The bottom label is cleared so that a recycled view shows no leftover text.
        itemView.findViewById<VerticalProgressView>(R.id.verticalProgress).bottomText = ("")
        itemView.findViewById<VerticalProgressView>(R.id.verticalProgress).progressText =
            context.resources.getString(R.string.currency) + dataModel.usedBalance
        itemView.findViewById<VerticalProgressView>(R.id.verticalProgress).progressValue = dataModel.usedBalance!!.toFloat()
        itemView.findViewById<VerticalProgressView>(R.id.verticalProgress).startValue = 0f
        // A click reports the whole balance model with an empty tag.
        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
    }
}
