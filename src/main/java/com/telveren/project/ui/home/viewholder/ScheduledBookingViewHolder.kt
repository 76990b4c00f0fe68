/*
 * Binds a scheduled booking row: the price with a currency prefix, the start date, the service
 * name, a status label taken from the appointment status code, an optional supplier name and an
 * exchanged or extended marker. Exchange and Collect buttons appear only for the two service types
 * in the when block, and they are enabled or faded according to the appointment status and the
 * stored account type. All three click targets report to one OnClick callback, which tells them
 * apart by the tag: "COLLECT", "EXCHANGE", or empty for the row itself. The display choices read
 * preference values at bind time, so each rebind reflects the current stored settings.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil
import timber.log.Timber

class ScheduledBookingViewHolder(view: View) : BaseViewHolder<BookingListItem>(view) {
    /**
     * The HomeFragment is created per holder and is used here only for its telverenPreference
     * lookups of CURRENCY, ACCOUNTTYPE and paid.
     */
    private val homeFragment = HomeFragment()
    private var currency = ""
    override fun bindData(dataModel: BookingListItem, onClick: OnClick<BookingListItem>) {
        currency = homeFragment.telverenPreference.getString("CURRENCY")
        itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).text = currency + dataModel.transactionCost
        // A null jobStartTime throws at the !!; CalendarUtils.getDateDasBoard produces the text
        // that follows the fixed "Delivery date : " prefix.
        itemView.findViewById<AppCompatTextView>(R.id.textViewDate).text =
                "Delivery date : " + CalendarUtils.getDateDasBoard(dataModel.jobStartTime!!)
        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceType).text = dataModel.serviceName
        // A null appointmentStatus throws here, before any button state is set, so the status
        // check further down always sees a value.
        itemView.findViewById<AppCompatTextView>(R.id.textViewStatus).text = getJobStatus(dataModel.appointmentStatus!!)
        // Exchange/collect actions are only offered for parent services 2 and 43
        when (dataModel.parentService) {
            ServiceConstants.SKIP, ServiceConstants.PORTALOO -> {
                itemView.findViewById<AppCompatButton>(R.id.buttonExchange).visibility = View.VISIBLE
                itemView.findViewById<AppCompatButton>(R.id.buttonCollect).visibility = View.VISIBLE
                // The same left button gets a different label per service: PORTALOO shows the
                // extend text and SKIP shows the exchange text. Its click tag is "EXCHANGE" in
                // both cases.
                if (dataModel.parentService == ServiceConstants.PORTALOO) {
                    itemView.findViewById<AppCompatButton>(R.id.buttonExchange).text =
                            context.resources.getString(R.string.extend)
                } else {
                    itemView.findViewById<AppCompatButton>(R.id.buttonExchange).text =
                            context.resources.getString(R.string.exchange)
                }
                // Both buttons are enabled together when the status is 4 or the stored ACCOUNTTYPE
                // is 3, and both are faded and disabled otherwise. For example, status 1 with
                // account type 3 enables them, while status 1 with account type 2 does not.
                if (dataModel.appointmentStatus == 4 || homeFragment.telverenPreference.getInt(
                        "ACCOUNTTYPE"
                    ) == 3
                ) {
                    itemView.findViewById<AppCompatButton>(R.id.buttonExchange).setBackgroundResource(R.drawable.button_bg)
                    itemView.findViewById<AppCompatButton>(R.id.buttonExchange).isEnabled = true
                    itemView.findViewById<AppCompatButton>(R.id.buttonCollect).setBackgroundResource(R.drawable.button_bg)
                    itemView.findViewById<AppCompatButton>(R.id.buttonCollect).isEnabled = true
                } else {
                    itemView.findViewById<AppCompatButton>(R.id.buttonExchange).setBackgroundResource(R.drawable.button_bg_fade)
                    itemView.findViewById<AppCompatButton>(R.id.buttonExchange).isEnabled = false
                    itemView.findViewById<AppCompatButton>(R.id.buttonCollect).setBackgroundResource(R.drawable.button_bg_fade)
                    itemView.findViewById<AppCompatButton>(R.id.buttonCollect).isEnabled = false
                }
            }
            else -> {
                // Setting GONE also resets a recycled row that showed the buttons before; their
                // listeners are still attached below, but a GONE view receives no taps.
                itemView.findViewById<AppCompatButton>(R.id.buttonExchange).visibility = View.GONE
                itemView.findViewById<AppCompatButton>(R.id.buttonCollect).visibility = View.GONE
            }
        }

        // Both branches set the visibility, so a recycled row never keeps the previous booking's
        // supplier. INVISIBLE in the empty case keeps the label's space in the layout.
        if (!StringUtil.isEmpty(dataModel.supplierName)) {
            Timber.d("supplier name" + dataModel.supplierName)
            itemView.findViewById<AppCompatTextView>(R.id.textViewSupplier).visibility = View.VISIBLE
            itemView.findViewById<AppCompatTextView>(R.id.textViewSupplier).text = "(" + dataModel.supplierName + ")"
        } else
            itemView.findViewById<AppCompatTextView>(R.id.textViewSupplier).visibility = View.INVISIBLE

        itemView.findViewById<AppCompatButton>(R.id.buttonCollect).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "COLLECT")
        }

        itemView.findViewById<AppCompatButton>(R.id.buttonExchange).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "EXCHANGE")
        }

        itemView.setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "")
        }
        // The price is hidden only when the stored "paid" value equals "1"; the price text has
        // already been set above either way.
        if (homeFragment.telverenPreference.getString("paid") == "1")
            itemView.findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.INVISIBLE

        // A non-empty exchangedBy shows "exchanged" for service 2 and "extended" for services 43,
        // 60 and 282. For any other service the text is cleared.
        if (!StringUtil.isEmpty(dataModel.exchangedBy)) {
            // The marker is made visible before its text is chosen, so a service outside the
            // listed ones leaves a visible but empty view.
            itemView.findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility = View.VISIBLE
            when (dataModel.parentService) {
                ServiceConstants.SKIP -> itemView.findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).text =
                        context.resources.getText(R.string.exchanged)
                ServiceConstants.PORTALOO, ServiceConstants.PLANT_HIRE, ServiceConstants.WELFARE_UNIT ->
                    itemView.findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).text = context.resources.getText(R.string.extended)
                else -> itemView.findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).text = ""
            }

        } else
            itemView.findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility = View.GONE
    }

    // Maps an appointment status code to its display label
    private fun getJobStatus(jobStatus: Int): String {
        // Codes that are not listed, such as 9 or 11, reach the else branch and produce an empty
        // status label.
        return when (jobStatus) {
            // Nine codes share the pending label, so for example status 0 and status 12 show the
            // same text.
            0, 1, 2,
            5, 6, 7,
            10, 12, 14 -> {
                context.resources.getString(R.string.pending)
            }
            8 -> {
                context.resources.getString(R.string.collection_requested)
            }
            4 -> {
                context.resources.getString(R.string.delivered)
            }
            3 -> {
                context.resources.getString(R.string.completed)
            }
            13 -> {
                context.resources.getString(R.string.confirmed_by_supplier)
            }
            else -> {
                ""
            }
        }
    }
}
