/*
 * Binds one order to a dashboard card: it fills the service name, address, requested-on date and a
 * currency-prefixed price, then sets a status label, a colour strip and the Collect and Exchange
 * buttons from numeric fields of the item. Button visibility depends on parentService, while the
 * enabled look depends on appointmentStatus, so a button can be visible yet disabled. Every tap
 * goes to the one shared OnClick callback, and the action string tells the handler which control
 * was pressed.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import timber.log.Timber

class DashboardViewHolder(view: View) : BaseViewHolder<OrderListItem>(view) {

    override fun bindData(dataModel: OrderListItem, onClick: OnClick<OrderListItem>) {
        with(itemView) {
            findViewById<AppCompatTextView>(R.id.textViewServiceType).text = dataModel.serviceName
            findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text = dataModel.jobAddress
            findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text = dataModel.jobAddress
            findViewById<AppCompatTextView>(R.id.textViewRequestedBy).text =
                context.resources.getString(R.string.requested_on)
            // saveDate and, below, serviceRate are forced non-null with !!, so an item missing
            // either throws during binding; serviceRate goes through toInt before CommonUtil
            // formats it.
            findViewById<AppCompatTextView>(R.id.textViewOrderRequestedBy).text =
                CommonUtil.dateFormatDashboard(dataModel.saveDate!!)
            findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                "${context.resources.getString(R.string.currency)}${CommonUtil.getFormattedAmount(
                    dataModel.serviceRate!!.toInt()
                )}"
            // The two buttons are told apart only by these exact strings, so renaming "COLLECT" or
            // "EXCHANGE" here means changing any handler that compares them.
            findViewById<AppCompatButton>(R.id.buttonCollect)
                .setOnClickListener { onClick.onClick(dataModel, adapterPosition, "COLLECT") }
            findViewById<AppCompatButton>(R.id.buttonExchange)
                .setOnClickListener { onClick.onClick(dataModel, adapterPosition, "EXCHANGE") }

            if (!StringUtil.isEmpty(dataModel.exchangedBy)) {
                findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility = View.GONE
            }

            // Only status values 1, 2 and 3 set the label; any other value writes nothing, so the
            // text view keeps what it already held, which on a reused row is the earlier item's
            // status.
            when (dataModel.orderJobStatus) {
                1 -> {
                    findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                        context.resources.getString(R.string.in_progress)
                }
                2 -> {
                    findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                        context.resources.getString(R.string.accepted_approval)
                }
                3 -> {
                    findViewById<AppCompatTextView>(R.id.textViewStatus).text =
                        context.resources.getString(R.string.rejected)
                }
            }

            // Both buttons are shown only when parentService equals ServiceConstants.SKIP; every
            // other service hides them together.
            if (dataModel.parentService != ServiceConstants.SKIP) {
                findViewById<AppCompatButton>(R.id.buttonExchange).visibility = View.GONE
                findViewById<AppCompatButton>(R.id.buttonCollect).visibility = View.GONE
            } else {
                findViewById<AppCompatButton>(R.id.buttonExchange).visibility = View.VISIBLE
                findViewById<AppCompatButton>(R.id.buttonCollect).visibility = View.VISIBLE
            }

            // As with the status label, the strip colour is set only for orderType 1, 2 or 3.
            when (dataModel.orderType) {
                1 -> {
                    findViewById<View>(R.id.viewStatus).setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.colorPrimary
                        )
                    )
                }
                2 -> {
                    findViewById<View>(R.id.viewStatus).setBackgroundColor(
                        ContextCompat.getColor(
                            context, R.color.dark_orange
                        )
                    )
                }
                3 -> {
                    findViewById<View>(R.id.viewStatus)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.light_green))
                }
            }

            // Buttons get the normal background and are enabled only when appointmentStatus is
            // exactly 4; any other value fades and disables both, and a disabled button does not
            // deliver the click listeners attached above.
            if (dataModel.appointmentStatus != 4) {
                findViewById<AppCompatButton>(R.id.buttonExchange).setBackgroundResource(R.drawable.button_bg_fade)
                findViewById<AppCompatButton>(R.id.buttonExchange).isEnabled = false

                findViewById<AppCompatButton>(R.id.buttonCollect).setBackgroundResource(R.drawable.button_bg_fade)
                findViewById<AppCompatButton>(R.id.buttonCollect).isEnabled = false
            } else {
                Timber.d("appointment status" + dataModel.appointmentStatus)
                findViewById<AppCompatButton>(R.id.buttonExchange).setBackgroundResource(R.drawable.button_bg)
                findViewById<AppCompatButton>(R.id.buttonExchange).isEnabled = true

                findViewById<AppCompatButton>(R.id.buttonCollect).setBackgroundResource(R.drawable.button_bg)
                findViewById<AppCompatButton>(R.id.buttonCollect).isEnabled = true
            }

            // adapterPosition is read when the tap happens, not at bind time, so it reports the
            // row's current position; the empty action string marks a tap on the card itself.
            setOnClickListener { onClick.onClick(dataModel, adapterPosition, "") }
        }
    }
}
