/*
 * Shows one order as a dashboard card. Once the activity is created, it reads an OrderListItem and
 * a position from its arguments and fills the card's texts, colors, image and button states from
 * that order and from values in TelverenPreference. Each button and the card itself pass taps to
 * the optional onClick callback, along with the order, the position and a label string, and the
 * host picks the action from that label. bindData looks up every view again through requireView,
 * so it must run only while the fragment's view exists. refreshData lets the host rebind a new
 * order later.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.skarp.project.R
import com.telveren.project.base.OnClick
import com.telveren.project.base.PageBaseFragment
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.getKoin
import timber.log.Timber

/**
 * A simple [Fragment] subclass.
 */
class PageOrderJobScreen : PageBaseFragment() {
    /**
     * Set by the host. The listeners read it only when a tap happens, so it can be assigned after
     * bindData has run. While it is null, taps do nothing because of the safe call.
     */
    var onClick: OnClick<BaseModel>? = null
    /**
     * Resolved from Koin on first use, which is the first bindData call.
     */
    private val telverenPreference: TelverenPreference by lazy { getKoin().get<TelverenPreference>() }
    /**
     * Only inflates the card, without attaching it to the container. Binding waits for
     * onActivityCreated, when the view is sure to exist.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.view_holder_dashboard_item, container, false)

    }

    /**
     * Runs after onCreateView, so the requireView calls inside bindData find the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the "data" key is missing or null, nothing is bound and the card keeps the defaults
        // from its layout XML.
        val dataModel = arguments?.getParcelable<OrderListItem?>("data")
        // The log falls back to a position of -1, but binding falls back to 0. A missing
        // "position" therefore logs -1 and binds as 0.
        Timber.d("OrderData:" + dataModel?.firstName + ",pos:" + arguments?.getInt("position", -1))
        if (dataModel != null) {
            Timber.d("Order data is not null")
            bindData(dataModel, arguments?.getInt("position", 0) ?: 0)

        }
    }

    /**
     * Work happens in this order: plain texts, listeners, the exchange status line, the status and
     * button block, the image, and finally the orderType block. That last block overwrites the
     * textViewStatus text set earlier but keeps its color. For example, orderJobStatus 2 sets the
     * accepted_approval text in dark grey; with orderType 1 and appointmentStatus 4, the text then
     * becomes the delivered string, still in dark grey.
     */
    fun bindData(
        dataModel: OrderListItem,
        adapterPosition: Int
    ) {
        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType)
            .setText(dataModel.serviceName)
        requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress)
            .setText(dataModel.jobAddress)
        // Enabled on every bind. No code here ever disables this button.
        requireView().findViewById<AppCompatButton>(R.id.buttonDelivered)
            .setEnabled(true)
        // Plain string concatenation with no formatting: a rate of 120 shows as the stored
        // CURRENCY prefix directly followed by 120.
        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice)
            .setText(telverenPreference.getString("CURRENCY") + dataModel.serviceRate)
        // Hidden only when "paid" is "1". This method never sets it back to visible, so after a
        // refresh it stays hidden.
        if (telverenPreference.getString("paid") == "1") {
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).visibility =
                View.INVISIBLE
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
            .setOnClickListener {
                // Sends the button's current label, read at tap time. The host therefore receives
                // whatever text the status block set last, such as collect, or reject in the
                // accept/reject case.
                onClick?.onClick(
                    dataModel,
                    adapterPosition,
                    requireView().findViewById<AppCompatButton>(R.id.buttonCollect).getText()
                        .toString()
                )
            }
        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
            .setOnClickListener {
                // Also sends the label read at tap time. That is the exchange, extend or
                // accept_job string, depending on the branch taken below.
                onClick?.onClick(
                    dataModel,
                    adapterPosition,
                    requireView().findViewById<AppCompatButton>(R.id.buttonExchange).getText()
                        .toString()
                )
            }
        requireView().findViewById<AppCompatTextView>(R.id.textViewReportProblem)
            .setOnClickListener {
                // A fixed literal, so the host gets the same value in every locale.
                onClick?.onClick(
                    dataModel,
                    adapterPosition,
                    "report problem"
                )
            }
        requireView().findViewById<AppCompatButton>(R.id.buttonDelivered)
            .setOnClickListener {
                // A fixed literal, so it stays the same whatever the button text says.
                onClick?.onClick(
                    dataModel,
                    adapterPosition,
                    "MARK_DELIVERED"
                )
            }
        // A non-empty exchangedBy shows the status line. For parentService values outside both
        // cases below, it stays visible with its text cleared.
        if (!StringUtil.isEmpty(dataModel.exchangedBy)) {
            // Example: for a SKIP order from supplier "Depot A", the line reads the exchanged
            // string followed by " (Depot A)".
            requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility =
                View.VISIBLE
            when (dataModel.parentService) {
                ServiceConstants.SKIP, ServiceConstants.TRAILER -> if (!StringUtil.isEmpty(dataModel.supplierName)) {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus)
                        .setText(
                            resources.getText(R.string.exchanged)
                                .toString() + " (" + dataModel.supplierName + ")"
                        )
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus)
                        .setText(resources.getText(R.string.exchanged))
                }
                // These three services show the extended string and ignore the supplier name.
                ServiceConstants.PORTALOO, ServiceConstants.PLANT_HIRE, ServiceConstants.WELFARE_UNIT -> requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus)
                    .setText(resources.getText(R.string.extended))
                else -> requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus)
                    .setText("")
            }
        } else {
            // With no exchangedBy, the status line shows the supplier name alone, or is removed
            // from the layout when there is none.
            if (!StringUtil.isEmpty(dataModel.supplierName)) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus)
                    .setText(dataModel.supplierName)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.textViewExchangeStatus).visibility =
                    View.GONE
            }
        }

        // getting status
        if (!StringUtil.isEqual(dataModel.orderJobStatus.toString(), "1")
            || StringUtil.isEqual(telverenPreference.getString("ROLE_ID"), "12")
        ) {
            // This branch runs when orderJobStatus is anything but 1, or when the ROLE_ID
            // preference is "12". A null orderJobStatus becomes the string "null", which does not
            // equal "1", so it also lands here. Only status 1 combined with any other role goes to
            // the accept/reject branch below.
            when (dataModel.orderJobStatus) {
                1 ->
                    if (!StringUtil.isEqual(
                            telverenPreference.getString("ROLE_ID"),
                            "12"
                        )
                    ) {
                        requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                            .setText(requireContext().resources.getString(R.string.in_progress))
                    } else {
                        // Same requested text and scarlet color that the accept/reject branch
                        // uses.
                        requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                            .setText(getString(R.string.requested))
                        requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                            .setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet))
                    }
                // For status 2 and 3 the color is set as well as the text. Any other
                // orderJobStatus leaves textViewStatus as an earlier bind, or the XML, left it.
                2 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.dark_grey))
                    requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                        .setText(requireContext().resources.getString(R.string.accepted_approval))
                }
                3 -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewStatus).text
                        .let {
                            requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.dark_grey
                                    )
                                )
                            requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                                .setText(requireContext().resources.getString(R.string.rejected))
                        }
                }
            }
            // In this branch the RequestedBy label sits next to the save date, and the
            // RequestedTime label next to the job start time.
            requireView().findViewById<AppCompatTextView>(R.id.textViewRequestedBy)
                .setText(getString(R.string.requested_on))
            requireView().findViewById<AppCompatTextView>(R.id.textViewRequestedTime)
                .setText(resources.getString(R.string.delivery_on))
            // When jobStartTime is null, the time text keeps its previous value instead of being
            // cleared.
            if (dataModel.jobStartTime != null) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewOrderRequestedTime)
                    .setText(CalendarUtils.getDateDasBoard(dataModel.jobStartTime!!))
            }
            // saveDate must be non-null here, because the !! throws otherwise.
            requireView().findViewById<AppCompatTextView>(R.id.textViewOrderRequestedBy)
                .setText(CommonUtil.dateFormatDashboard(dataModel.saveDate!!))

            // Only PORTALOO, SKIP and TRAILER orders offer the exchange/extend and collect
            // actions. Every other service gets the report-problem link instead.
            when (dataModel.parentService) {
                ServiceConstants.PORTALOO, ServiceConstants.SKIP, ServiceConstants.TRAILER -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewReportProblem)
                        .visibility = View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.buttonExchange).visibility =
                        View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.buttonCollect).visibility =
                        View.VISIBLE
                    // SKIP and TRAILER label the first button exchange, and PORTALOO labels it
                    // extend. Both label the second button collect. These labels are also the
                    // strings the listeners send to the host.
                    if (dataModel.parentService != ServiceConstants.PORTALOO) {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setText(resources.getString(R.string.exchange))
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setText(getString(R.string.collect))
                    } else {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setText(resources.getString(R.string.extend))
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setText(getString(R.string.collect))
                    }
                    Timber.d("account type=" + telverenPreference.getInt("ACCOUNTTYPE"))
                    // Both buttons are enabled with the normal background when appointmentStatus
                    // is 4, the value getJobStatus labels delivered, or when the ACCOUNTTYPE
                    // preference is 3. Otherwise both are disabled with the faded background. A
                    // null appointmentStatus does not equal 4.
                    if (dataModel.appointmentStatus == 4 || telverenPreference.getInt(
                            "ACCOUNTTYPE"
                        ) == 3
                    ) {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setBackgroundResource(R.drawable.button_bg)
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setEnabled(true)
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setBackgroundResource(R.drawable.button_bg)
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setEnabled(true)
                    } else {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setBackgroundResource(R.drawable.button_bg_fade)
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setEnabled(false)
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setBackgroundResource(R.drawable.button_bg_fade)
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setEnabled(false)
                    }
                }
                else -> {
                    // Hiding both buttons also hides their listeners from the user, so this card
                    // can only send the report-problem, delivered and whole-card taps.
                    requireView().findViewById<AppCompatButton>(R.id.buttonExchange).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.buttonCollect).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewReportProblem).visibility =
                        View.VISIBLE
                }
            }
        } else {
            // accept and reject model
            requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                .setText(getString(R.string.requested))
            // Scarlet marks a request still waiting for accept or reject.
            requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet))
            requireView().findViewById<AppCompatTextView>(R.id.textViewRequestedBy)
                .setText(getString(R.string.requested_by))
            requireView().findViewById<AppCompatTextView>(R.id.textViewRequestedTime)
                .setText(resources.getString(R.string.requested_on))
            // Unlike the other branch, this one requires jobStartTime to be non-null; the !!
            // throws on null.
            requireView().findViewById<AppCompatTextView>(R.id.textViewOrderRequestedTime)
                .setText(CalendarUtils.getDateDasBoard(dataModel.jobStartTime!!))
            // In this branch the requester's full name takes the place of the save date.
            requireView().findViewById<AppCompatTextView>(R.id.textViewOrderRequestedBy)
                .setText(dataModel.firstName + " " + dataModel.lastName)
            // The exchange and collect buttons are reused as accept and reject. Their listeners
            // send these labels, so the host tells the actions apart by the accept_job and reject
            // strings.
            requireView().findViewById<AppCompatButton>(R.id.buttonExchange).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                .setText(getString(R.string.accept_job))
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                .setText(getString(R.string.reject))
            // Enabled here no matter what ACCOUNTTYPE or appointmentStatus hold.
            requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                .setEnabled(true)
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                .setEnabled(true)
            // Only the collect button's background is set in this branch. The exchange button
            // keeps whatever background it had before.
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                .setBackgroundResource(R.drawable.red_button_bg)
        }
        // The image depends only on parentService, so its place in this sequence does not matter.
        getServiceImage(dataModel)
        // orderType 1, 2 and 3 replace the status text with the getJobStatus label and color the
        // status strip primary, dark orange and light green, in that order. Each of these needs
        // appointmentStatus to be non-null because of the !!. Other order types keep the status
        // text chosen above and do not touch the strip.
        when (dataModel.orderType) {
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .setText(getJobStatus(dataModel.appointmentStatus!!))
                requireView().findViewById<View>(R.id.viewStatus).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.colorPrimary
                    )
                )
            }
            2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .setText(getJobStatus(dataModel.appointmentStatus!!))
                requireView().findViewById<View>(R.id.viewStatus).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.dark_orange
                    )
                )
            }
            3 -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewStatus)
                    .setText(getJobStatus(dataModel.appointmentStatus!!))
                requireView().findViewById<View>(R.id.viewStatus)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.light_green))

            }
        }
        // A tap on the whole card sends an empty label, which sets it apart from every button tap.
        requireView().findViewById<ConstraintLayout>(R.id.clDashBoardItem).setOnClickListener {
            onClick?.onClick(dataModel, adapterPosition, "")
        }
    }

    /**
     * Skips binding when the fragment is not added, because bindData needs resources and the view.
     * Each rebind replaces all the listeners, so they capture the new order and position.
     */
    fun refreshData(dataModel: OrderListItem, position: Int) {
        if (isAdded) bindData(dataModel, position)
    }

    /**
     * getting service type image
     */
    private fun getServiceImage(dataModel: OrderListItem) {
        // A parentService that matches no case leaves the image as it was, whether from the XML or
        // an earlier bind.
        when (dataModel.parentService) {
            1 -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.grab_hire)
            }
            ServiceConstants.CAGE -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.cage_hire)
            }
            ServiceConstants.AGGREGATES -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.aggregates_order)
            }
            ServiceConstants.CONCRETE -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.concrete_order)
            }
            ServiceConstants.PORTALOO -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.portalo)
            }
            ServiceConstants.PLANT_HIRE -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.plant_hire)
            }
            ServiceConstants.ACCESS_EQUIPMENTS -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.access_equipments)
            }
            ServiceConstants.WELFARE_UNIT -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.welfare_unit)
            }
            ServiceConstants.TIPPER_HIRE -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.tipper_hire)
            }
            ServiceConstants.SKIP -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.orange_skip)
            }
            ServiceConstants.TRAILER -> {
                requireView().findViewById<AppCompatImageView>(R.id.imageViewSkip)
                    .setImageResource(R.drawable.trailer)
            }
        }
    }

    /**
     * Maps an appointment status code to a display string. For example, 8 gives
     * collection_requested and 13 gives confirmed_by_supplier. Codes that are not listed, such as
     * 9, 11 or anything above 14, give an empty string, which blanks the status text.
     */
    private fun getJobStatus(jobStatus: Int): String {
        return when (jobStatus) {
            0, 1, 2, 5, 6, 7, 10, 12, 14 -> {
                resources.getString(R.string.pending)
            }

            3 -> {
                resources.getString(R.string.completed)
            }

            4 -> {
                resources.getString(R.string.delivered)
            }

            8 -> {
                resources.getString(R.string.collection_requested)
            }

            13 -> {
                resources.getString(R.string.confirmed_by_supplier)
            }

            else -> {
                ""
            }
        }
    }
}
