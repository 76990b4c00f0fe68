/*
 * Binds one past booking to a list row: service name, a price prefixed with the stored currency,
 * formatted date and address, plus an exchange label and a tick or cross for segregation. The
 * currency and the paid flag are read from telverenPreference on every bind, and the exchange
 * label's text is picked from parentService only when exchangedBy is non-empty. Tapping the row
 * reports the item to the shared OnClick with an empty action string.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil

class HistoryBookingViewHolder(view: View) : BaseViewHolder<BookingListItem>(view) {

    private val homeFragment = HomeFragment()
    /**
     * Overwritten at the start of each bindData call, so it only holds the currency read for the
     * latest bind.
     */
    private var currency: String = ""

    override fun bindData(dataModel: BookingListItem, onClick: OnClick<BookingListItem>) {
        currency = homeFragment.telverenPreference.getString("CURRENCY")
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.textViewServiceType).text = dataModel.serviceName
            // Plain concatenation with no formatting: currency "X" and transactionCost 25 give
            // "X25".
            findViewById<AppCompatTextView>(R.id.textViewPrice).text = "$currency${dataModel.transactionCost}"
            // saveDate is forced non-null, so a booking without it throws here.
            findViewById<AppCompatTextView>(R.id.textViewDate).text =
                CommonUtil.dateFormatBookingList(dataModel.saveDate!!)
            findViewById<AppCompatTextView>(R.id.textViewAddress).text = dataModel.jobAddress
            setOnClickListener { onClick.onClick(dataModel, adapterPosition, "") }

            // The price is hidden only when the stored "paid" value is exactly the string "1";
            // INVISIBLE keeps its space in the layout, so the row does not shift.
            if (homeFragment.telverenPreference.getString("paid") ==
                "1"
            ) {
                findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.INVISIBLE
            }

            // When exchangedBy is empty the label is only set to GONE, and its text is left
            // unchanged.
            if (!StringUtil.isEmpty(dataModel.exchangedBy)) {
                findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility = View.VISIBLE

                // parentService 2 is labelled exchanged, and 43, 60 or 282 is labelled extended.
                // Any other value clears the label's text while it stays visible.
                when (dataModel.parentService) {
                    ServiceConstants.SKIP -> {
                        findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).text =
                            context.resources.getText(R.string.exchanged)
                    }
                    ServiceConstants.PORTALOO, ServiceConstants.PLANT_HIRE, ServiceConstants.WELFARE_UNIT -> {
                        findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).text =
                            context.resources.getText(R.string.extended)
                    }
                    else -> {
                        findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).text = ""
                    }
                }
            } else {
                findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility = View.GONE
            }

            // segregated must be exactly 1 for the green tick; 0 or any other value shows the red
            // cross.
            if (dataModel.segregated == 1) {
                findViewById<AppCompatImageView>(R.id.img_segregated).setImageResource(R.drawable.green_tick)
            } else {
                findViewById<AppCompatImageView>(R.id.img_segregated).setImageResource(R.drawable.red_cross)
            }
        }

    }

    private fun getJobStatus(jobStatus: Int): String {
        return when (jobStatus) {
            8 ->
                context.resources.getString(R.string.collection_requested)
            13 ->
                context.resources.getString(R.string.confirmed_by_supplier)
            3 ->
                context.resources.getString(R.string.completed)
            4 ->
                context.resources.getString(
                    R.string
                        .delivered
                )
            0, 1, 2, 5, 6, 7, 10, 12, 14 ->
                context.resources.getString(R.string.pending)
            else -> ""
        }
    }
}
