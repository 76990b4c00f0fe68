/*
 * Shows an existing booking, lets the user pick a new day, time slot and sub-service plus a way to
 * pay, and submits the change as an ExchangeRequest with an optional photo. onViewCreated runs
 * handleData, which reads the booking, hides sections by country, account type and MPay state, and
 * starts the sub-service fetch; the card list is fetched next. A calendar tap calls fetchTimeSlot,
 * and handleTimeSlotResponse then fills slotCount and slotSelected. Confirm calls handleConfirm,
 * whose observer either broadcasts the new order and goes back, or for code 11 runs a Stripe 3-D
 * page, a payment check and an info dialog first. Switches, pickers and callbacks all write shared
 * mutable fields such as paymentType, CardId, totalPrice, isPaymentAdded and isTimeSlotAdded,
 * which handleConfirm reads when it builds the request.
 */
package com.telveren.project.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.util.FileUriUtils
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.calendar.CalendarDataModel
import com.telveren.project.calendar.TelverenCalendarView
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.orders.CouponDetail
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.PromoItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.models.user.ExchangeRequest
import com.telveren.project.models.user.ExchangeResponse
import com.telveren.project.ui.home.dialog.DialogListFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.ApplyPromosFragment
import com.telveren.project.ui.orderflow.MpayFragment
import com.telveren.project.ui.orderflow.Stripe3DFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

/**
 * Lets the user exchange the skip of an existing booking for a new date, time slot and service.
 */
class BookingExchangeFragment : BaseChildFragment(){
    /**
     * Sub-services for the booking's parent service and postcode. handleRecentAddressExistObserver
     * adds to it, a sub-service error clears it, and handleChangeSkip hands it to the picker
     * dialog.
     */
    private val serviceList = ArrayList<SubServicesItem>()
    private val telverenPreference : TelverenPreference by inject()
    private var bookingData: BookingListItem? = null
    private var dateTimeItem = DateTimeItem("","")
    /**
     * Amount after any promo. It starts as serviceCost once sub-services load, is lowered in
     * handleAddPromo, and goes to MpayFragment and into CouponDetail.
     */
    private var totalPrice = 0.0
    /**
     * Price before any promo. Each promo recomputes totalPrice from this value, so a second promo
     * replaces the first rather than stacking on it.
     */
    private var subTotal = 0.0
    /**
     * Payment mode sent in the request. The wallet switch sets 1, the credit switch or a Germany
     * account sets 2, and an MPay choice sets 10; switching any of these off resets it to 0.
     */
    private var paymentType = 0
    private var couponId = 0
    /**
     * Id of the first card in the fetched card list. Turning on the wallet or credit switch clears
     * it.
     */
    private var CardId = ""
    /**
     * Starts as the booking's service id and is replaced when a sub-service is picked. An empty
     * value stops handleConfirm with a message.
     */
    private var serviceId =""
    /**
     * Postcode used for the sub-service fetch: postCodeOut outside the UK, otherwise postCode.
     */
    private var postCode =""
    /**
     * True once a card, an MPay choice or account type 3 provides payment. Together with
     * isTimeSlotAdded it decides whether most paths enable Confirm.
     */
    private var isPaymentAdded = false
    /**
     * Slot text in the form "start-end", which handleConfirm splits on "-". fetchTimeSlot resets
     * it to null, and while it is null Confirm sends nothing.
     */
    private var slotSelected: String? = null
    /**
     * Set by a slot tap and cleared on every slot reload.
     */
    private var isTimeSlotAdded = false
    /**
     * Size of the last slot list. Slot taps write slotSelected only when it is 2, because with a
     * single slot handleTimeSlotResponse has already set it.
     */
    private var slotCount: Int? = null
    /**
     * Response of the failed exchange, kept so the 3-D payment callback can pass it on to the
     * payment check.
     */
    private var exchangeResponse : ExchangeResponse?=null
    /**
     * Credit balance parsed from preferences. The credit switch is clickable only when this is
     * above zero.
     */
    private var creditBalanceOrder = 0
    /**
     * Cost sent in the request. It starts as the booking's transactionCost, then takes the
     * matching sub-service price, or the price of a sub-service picked in the dialog.
     */
    private var serviceCost : Double? = null
    /**
     * Becomes true when MpayFragment reports a choice. It is set before that callback checks the
     * MPay switch, so the switch listener sees true and does not open MpayFragment a second time.
     */
    private var mPayBoolean = false
    private var mProfileUri: Uri? = null
    /**
     * Both view models come from the host activity and are shared with the other screens it hosts.
     */
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * MPay plan code returned by MpayFragment. It goes into the request and is cleared when the
     * MPay switch turns off.
     */
    private var mpayType =""
    private var currency =""
    /**
     * Payment intent id from a code 11 response, used later to check the payment.
     */
    private var intentId =""
    /**
     * Day string from CalendarUtils.getDate. Confirm sends it and MpayFragment receives it.
     */
    private var deliveryDate =""
    /**
     * Picked image paths. Only the key "image" is written, so each new pick replaces the previous
     * one.
     */
    private val documentsPathMap: MutableMap<String, String> = HashMap()
    private var VAT_PERCENTAGE = 0.0
    /**
     * Discount amount taken off subTotal by the chosen promo, sent in CouponDetail.
     */
    private var offerAmount = 0.0
    /**
     * Epoch millis of the slot start and end, parsed in handleConfirm.
     */
    private var startDate = 0L
    private var endDate = 0L
    /**
     * Becomes 1 once any promo is chosen, and goes into CouponDetail.
     */
    private var isCoupon = 0

    /**
     * The inflater is called with attachToRoot false because the fragment manager adds the
     * returned view to the container itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exchange, container, false)
    }

    /**
     * handleData runs first because it reads views and starts the sub-service fetch that later
     * fills the prices.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleData()
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewChooseNew).setOnClickListener {
            handleChangeSkip()
        }
        // MPay status and balance are read once here. Later balance changes do not refresh the
        // label.
        val isMpayConnected = telverenPreference.getBoolean("MPAYSTATUS")
        val mpayBalance = telverenPreference.getString("MPAY_BALANCE")
        currency = telverenPreference.getString("CURRENCY")
        requireView().findViewById<RelativeLayout>(R.id.container_with_dotted_border).setOnClickListener {
            pickImage()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            val sCurrentDateMillis = requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time
            if (sCurrentDateMillis != null) {
                val mDate = CalendarUtils.getDate(requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time!!)
                slotSelected?.let { it1 -> handleConfirm(mDate, it1) }
            }
        }
        // The two radio buttons are kept mutually exclusive by hand, because each sits in its own
        // row.
        requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).setOnClickListener {
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = true
            if (slotCount == 2) {
                slotSelected = resources.getString(R.string.first_slot)
            }
            handleTimeSlotSelection()
        }
        requireView().findViewById<LinearLayout>(R.id.lySecondSlot).setOnClickListener {
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = true
            if (slotCount == 2) {
                slotSelected = resources.getString(R.string.second_slot)
            }
            handleTimeSlotSelection()
        }
        // The wallet and credit switches turn each other off; see handleWalletSwitch and
        // handleCreditSwitch for the order of the steps.
        requireView().findViewById<SwitchCompat>(R.id.switchWallet).setOnCheckedChangeListener { _, isChecked ->
            handleWalletSwitch(isChecked)
        }
        requireView().findViewById<SwitchCompat>(R.id.switchCredit).setOnCheckedChangeListener { _, isChecked ->
            handleCreditSwitch(isChecked)
        }
        // This runs after handleData, so for a connected MPay account these views end up visible
        // whatever handleData set for them.
        if (isMpayConnected) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).text = "${getString(R.string.currency)}$mpayBalance"
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility = View.VISIBLE
            requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.VISIBLE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility = View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.GONE
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).setOnClickListener {
            handleAddPromo()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).text = "${getString(R.string.currency)}${telverenPreference.getString(
            "WALLET_BALANCE")}"
        // Reads the credit balance under the preference key "0". toInt throws if the stored text
        // is not a whole number, and an empty value only shows the zero label.
        val creditBalance = telverenPreference.getString("0")
        if (creditBalance.isNotEmpty()) {
            creditBalanceOrder = creditBalance.toInt()
            // With a zero balance the switch is not clickable, so handleCreditSwitch cannot be
            // started by a tap.
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isClickable = creditBalanceOrder > 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text = "${getString(R.string.currency)}${telverenPreference.getString("0")}"
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text = resources.getString(R.string.zero)
        }
        // The busy indicator shown here is hidden by the sub-service response or by a card-list
        // error, whichever path runs.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getDefaultCardListExistObserver())
        showBusyProgress()
        // The onClick field holds one listener, so the assignment just below replaces this one.
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)
            .onClick = (object : OnClick<CalendarDataModel> {
                override fun onClick(dataModel: CalendarDataModel, pos: Int, tag: String) {
                    fetchTimeSlot()
                }
            })
        // A day tap stores the day in deliveryDate for Confirm and MPay, then reloads the slots.
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)
            .onClick = (object : OnClick<CalendarDataModel> {
                override fun onClick(dataModel: CalendarDataModel, pos: Int, tag: String) {

                    deliveryDate = CalendarUtils.getDate(requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time!!)
                    fetchTimeSlot()
                }
            })
        // Turning the switch on opens MpayFragment unless a choice is already held. Turning it off
        // drops the MPay plan and resets paymentType to 0.
        requireView().findViewById<SwitchCompat>(R.id.switchMpay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (!mPayBoolean) {
                    handleMarketPay()
                }
            } else {
                mPayBoolean = false
                paymentType = 0
                mpayType = ""
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text = ""
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility = View.GONE
            }
        }
        // This listener replaces the one set near the top of this method, because a view keeps
        // only one click listener. Confirm therefore sends deliveryDate, which is filled only by a
        // calendar tap or by opening MPay. With no slot chosen yet, slotSelected is null and
        // nothing is sent.
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            val mDate = deliveryDate
            slotSelected?.let { it1 -> handleConfirm(mDate, it1) }
        }
    }

    /**
     * Limits the calendar to a range from today to the same day one year later. refreshCalendar
     * applies both limits.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val date = Calendar.getInstance()
        val startDate = date.time
        date.add(Calendar.YEAR, 1)
        val endDate = date.time

        // The limit strings use R.string.date_format, the same pattern fetchTimeSlot uses to parse
        // a selected day.
        val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format))
        // initialize limit dates
        val startStringDate = dateFormat.format(startDate)
        val endStringDate = dateFormat.format(endDate)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).setStartDate(startStringDate)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).setEndDate(endStringDate)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).refreshCalendar()
    }
    /**
     * Opens the promo list. A pick recomputes totalPrice from subTotal: with subTotal 120, a fixed
     * discount of 20 gives offerAmount 20 and total 100, while a 10 percent discount gives
     * offerAmount 12 and total 108. Any other isFixed value only updates the code label and
     * isCoupon. couponId and discount are unwrapped with !!, so a null value throws.
     */
    private fun handleAddPromo() {
        val applyPromoFragment = ApplyPromosFragment()
        applyPromoFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is PromoItem) {
                    isCoupon = 1
                    if (dataModel.isFixed == 1) {
                        couponId = dataModel.couponId!!
                        totalPrice = subTotal
                        totalPrice -= dataModel.discount!!
                        requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text = resources.getString(R.string.currency) + totalPrice.toString()
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.scarlet))
                        offerAmount = dataModel.discount!!.toDouble()
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).text = resources.getString(R.string.minus) + resources.getString(R.string.currency) + dataModel.discount
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).text = resources.getString(R.string.currency) + dataModel.discount + " " + resources.getString(R.string.applied)
                    } else if (dataModel.isFixed == 0) {
                        couponId = dataModel.couponId!!
                        totalPrice = subTotal
                        offerAmount = totalPrice * dataModel.discount!! / 100
                        totalPrice -= offerAmount
                        requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text = resources.getString(R.string.currency) + totalPrice.toString()
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).setTextColor(
                            ContextCompat.getColor(requireContext(), R.color.scarlet))
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).text = resources.getString(R.string.minus) + resources.getString(R.string.currency) + offerAmount.toString()
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).text = dataModel.discount.toString() + resources.getString(R.string.percentage) + " " + resources.getString(R.string.applied)
                    }
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).text = dataModel.couponCode
                }
            }
        })
        changeScreen(applyPromoFragment)
    }
    /**
     * Fills the screen from the "BOOKING_DATA" argument. It sets postCode, serviceId and
     * serviceCost, and adjusts which sections are visible. The blocks run in order, so where they
     * touch the same view the last one to run decides. It ends by fetching sub-services, and
     * parentService!! throws if there is no booking.
     */
    private fun handleData() {
        arguments.let {
            this.bookingData = arguments?.getParcelable("BOOKING_DATA")
            VAT_PERCENTAGE = telverenPreference.getString("VAT").toDouble()
            // Accounts outside the UK get the image container, lose the promo, credit, wallet and
            // card sections, and have Confirm enabled at once.
            if (!StringUtil.isEqual(telverenPreference.getString("COUNTRY"), resources.getString(R.string.uk))) {
                requireView().findViewById<RelativeLayout>(R.id.container_with_dotted_border).visibility = View.VISIBLE
                bookingData?.postCodeOut?.let {
                    postCode = bookingData?.postCodeOut!!
                }
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            } else {
                bookingData?.postCode?.let {
                    postCode = bookingData?.postCode!!
                }
            }
            requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text = bookingData?.serviceName
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text = "$currency${bookingData?.transactionCost.toString()}"
            requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text = bookingData?.jobAddress
            requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder).setText(bookingData?.purchaseOrder.toString())
            // A trailer booking hides the change-service link, so its service cannot be changed
            // here.
            if (bookingData?.parentService == ServiceConstants.TRAILER) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewChooseNew).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewExchange).text = resources.getString(R.string.trailer)
            }
            // toString on a null serviceId gives the text "null", which is not empty and so passes
            // the check in handleConfirm.
            serviceId = bookingData?.serviceId.toString()
            serviceCost = bookingData?.transactionCost

            // Account type 3 counts as paid, so a slot tap alone is enough to enable Confirm.
            if (telverenPreference.getInt("ACCOUNTTYPE") == 3) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                isPaymentAdded = true
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg)
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility = View.GONE
            }
            // When the "paid" preference is "1", the price and total rows are hidden.
            if (telverenPreference.getString("paid") == "1") {
                requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewTotal).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).visibility = View.GONE
            }
            // A connected MPay account that is not type 3 sees only the MPay payment option.
            if (telverenPreference.getInt("ACCOUNTTYPE") != 3 && telverenPreference.getBoolean("MPAYSTATUS")) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility = View.VISIBLE
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility = View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility = View.GONE
            }
            dashBoardViewModel.fetchSubServices(this.bookingData?.parentService!!, postCode)
                    .observe(viewLifecycleOwner, getSubServiceExistObserver())
        }
    }
    /**
     *
     * sends the exchange request for the chosen date and time slot
     *
     */
    private fun handleConfirm(date: String, time: String) {
        // Builds and sends the exchange for the selected slot. For a time of "09:00-13:00", it
        // parses date plus " 09:00" and date plus " 13:00" with R.string.date_format_input into
        // startDate and endDate. A slot without "-" throws on index 1, and text that does not
        // match the pattern makes parse throw. A Germany account forces paymentType to 2 whatever
        // the switches set.
        when {
            StringUtil.isEmpty(serviceId) -> {
                showMessage(resources.getString(R.string.please_choose_skip))
            }
            else -> {
                showBusyProgress()
                dateTimeItem = DateTimeItem(time,date)
                val sdf = SimpleDateFormat(resources.getString(R.string.date_format_input))
                val sdfEndDate = SimpleDateFormat(resources.getString(R.string.date_format_input))
                val stTime = time.split("-")
                val strDate = date+" "+stTime[0]
                val edTime = time.split("-")
                val edDate = date+" "+edTime[1]
                val mStartDate: Date? = sdf.parse(strDate)
                val mEndDate: Date? = sdfEndDate.parse(edDate)
                startDate = mStartDate!!.time
                endDate = mEndDate!!.time

                // The start-time list always holds just the single slot start.
                val mStartTimes = ArrayList<Long>()
                mStartTimes.add(startDate)
                // CouponDetail carries the promo state: isCoupon, couponId, offerAmount,
                // totalPrice and subTotal. Without a promo these are 0 and the loaded price.
                val couponDetail = CouponDetail(isCoupon,couponId,offerAmount,totalPrice,subTotal)
                if (StringUtil.isEqual(telverenPreference.getString("COUNTRY"), resources.getString(R.string.germany))) {
                    paymentType = 2
                }
                val requestData = ExchangeRequest(
                    0,
                    telverenPreference.getString("USER_ID"),
                    mStartTimes,
                    bookingData?.jobId,
                    serviceId,
                    endDate,
                    serviceCost,
                    0,
                    startDate,
                    0,
                    0,
                    0,
                    CardId,
                    paymentType,
                    requireView().findViewById<AppCompatEditText>(R.id.editTextComments).text.toString(),
                    requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder).text.toString(),
                    mpayType,
                    couponDetail
                )
                val documentsList : ArrayList<FileInfoItem> = ArrayList()
                if (!documentsPathMap.isEmpty()) {
                    for (entry in documentsPathMap.entries) {
                        documentsList.add(FileInfoItem(entry.value, "image/*"))
                    }
                }
                // Each Confirm tap observes a fresh LiveData, so the result goes to the observer
                // made for that request.
                dashBoardViewModel.exchangeRequest(requestData,documentsList).observe(viewLifecycleOwner, exchangeRequestExistObserver())
            }
        }
    }

    /**
     *
     * handle booking exchange response
     *
     */

    private fun exchangeRequestExistObserver(): Observer<Resource<ExchangeResponse>> {
        // On SUCCESS, data!! throws if the body is missing.
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    exchangeRequestResponse(it.data!!)
                }
                // On ERROR the observer reads the response body, not the message; a failure without
                // a body shows its message.
                RequestStatus.ERROR -> {
                    val data = it.data
                    if (data != null) handleError(data) else {
                        hideBusyProgress()
                        showError(it.message!!)
                    }
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Hides progress and notifies listeners in this process through a local broadcast that carries
     * the response under "order_data". It then leaves the screen.
     */
    private fun exchangeRequestResponse(data: ExchangeResponse) {
        hideBusyProgress()
        showMessage(resources.getString(R.string.skip_successfully_exchanged))
        this.context?.let {
            LocalBroadcastManager.getInstance(it)
                .sendBroadcast(Intent("celvas.xyz.telveren.customer:newOrderReceived").apply {
                    putExtra("order_data", data)
                })
        }
        handleBackPress()
    }

    /**
     * Code 11 opens Stripe3DFragment with the response's url and returnurl. When that screen
     * reports back, checkPayment runs for intentId and uses the stored exchangeResponse. Any other
     * code shows the response description in an error dialog. intentId and description are
     * unwrapped with !!.
     */
    private fun handleError(data: ExchangeResponse) {
        hideBusyProgress()
        exchangeResponse = data
        when (data.code) {
            11 -> {
                intentId = data.exchangeResult?.intentId!!
                val args = Bundle()
                args.putString("url",data.exchangeResult.url)
                args.putString("returnurl",data.exchangeResult.returnUrl)
                val stripePaymentFragment = Stripe3DFragment()
                stripePaymentFragment.arguments = args
                stripePaymentFragment.setSelectionListener(object : SelectionListner<String> {
                    override fun onSelect(dataModel: String, tag: String) {
                        jobFlowViewModel.checkPayment(intentId).observe(
                            viewLifecycleOwner,
                            checkPaymentExistObserver(exchangeResponse!!)
                        )
                    }
                })
                changeScreen(stripePaymentFragment)
            }
            else -> {
                showDialogueError(data.description!!)
            }
        }
    }

    /**
     * The message is read as HTML in legacy mode. The dialog cannot be cancelled and only closes
     * through Ok.
     */
    private fun showDialogueError(data: String) {
        hideBusyProgress()
        val dialogue = MaterialAlertDialogBuilder(requireContext())
        dialogue.setTitle(resources.getString(R.string.errorOrder)).setCancelable(false).setMessage(HtmlCompat.fromHtml(data, HtmlCompat.FROM_HTML_MODE_LEGACY)).setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
        }
        dialogue.show()
    }

    /**
     * Shown once the 3-D payment is verified. Only Ok runs exchangeRequestResponse, so the
     * broadcast and the back step wait until the user accepts the notice.
     */
    private fun showDialogue(data: ExchangeResponse) {
        hideBusyProgress()
        val dialogue = MaterialAlertDialogBuilder(requireContext())
        dialogue.setTitle(resources.getString(R.string.info)).setCancelable(false).setMessage(HtmlCompat.fromHtml(resources.getString(R.string.booking_delay), HtmlCompat.FROM_HTML_MODE_LEGACY)).setPositiveButton("Ok") { dialog, _ ->
            dialog.dismiss()
            exchangeRequestResponse(data)
        }
        dialogue.show()
    }

    /**
     * Only shows the message; the busy indicator and the stored response are left as they are.
     */
    private fun handlePaymentError(message: String) {
        showMessage(message)
    }

    /**
     * Uses the exchange response captured when it was created. On SUCCESS the payment-verify body
     * is not read, and on ERROR message!! throws if there is no message.
     */
    private fun checkPaymentExistObserver(exchangeResponse: ExchangeResponse): Observer<Resource<PaymentVerifyResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handlePaymentVerification(exchangeResponse)
                }
                RequestStatus.ERROR -> {
                    handlePaymentError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                else -> {
                }
            }
        }
    }

    private fun handlePaymentVerification(data: ExchangeResponse) {
        showDialogue(data)
    }

    /**
     * While loading, the card label shows a loading text, which stays in place if the list comes
     * back empty.
     */
    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    handleDefaultCardResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleCrdListError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text = resources.getString(R.string.loading_payment)
                }
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    /**
     * Takes the first card as the default. An empty list leaves isPaymentAdded and CardId as they
     * were, and a null list throws on !!.
     */
    private fun handleDefaultCardResponse(data: GetCardListResponse) {
        if (data.cardList!!.isNotEmpty()) {
            isPaymentAdded = true
            CardId = data.cardList!![0].id!!
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text = resources.getString(R.string.card_prefix) + data.cardList!![0].card?.last4
            if (isTimeSlotAdded) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(
                    R.drawable.button_bg
                )
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            }
        }
    }

    /**
     * Marks a slot as chosen. Confirm turns on only if payment is already set; otherwise the card,
     * MPay or credit path enables it later.
     */
    private fun handleTimeSlotSelection() {
        isTimeSlotAdded = true
        if (isPaymentAdded) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(
                R.drawable.button_bg
            )
            isTimeSlotAdded = true
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        }
    }

    /**
     * Shows the no-payment text and leaves isPaymentAdded unchanged, so Confirm waits for another
     * payment path.
     */
    private fun handleCrdListError(message: String) {
        hideBusyProgress()
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text = resources.getString(R.string.no_payment)
        Timber.d("card error$message")
    }

    /**
     * On SUCCESS or ERROR, data!! or message!! throws if missing.
     */
    private fun getSubServiceExistObserver(): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleRecentAddressExistObserver(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleSubServicesError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    /**
     * Clearing the list leaves the change-service dialog with nothing to show.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        serviceList.clear()
        Timber.d("sub service error$message")
    }

    /**
     * Appends the sub-services and takes the price of the one whose id matches serviceId. If none
     * matches, the booking's transactionCost is kept, and if that is null too, !! throws. The net
     * label divides by the "VAT" preference: a cost of 120 and a stored 1.2 show 100.0 + VAT. The
     * total label uses a fixed escaped symbol rather than R.string.currency.
     */
    private fun handleRecentAddressExistObserver(data: GetSubServicesResponse) {
        hideBusyProgress()
        serviceList.addAll(data.subServicesList!!)
        for (subServicesItem in serviceList) {
            // serviceId.toInt throws if the id text is not numeric.
            if(subServicesItem.serviceId == serviceId.toInt()){
                serviceCost = subServicesItem.price
            }
        }
        subTotal = serviceCost!!
        requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text = "\u00a3$subTotal"
        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text = resources.getString(
                R.string.currency) + (serviceCost!!/telverenPreference.getString("VAT").toDouble()).toString() + " + VAT"
        totalPrice = serviceCost!!
    }
    /**
     * Turning credit off fires handleCreditSwitch(false), which sets paymentType to 0, so
     * paymentType is set to 1 only after that call. When the wallet is turned off without a card
     * or MPay payment, Confirm is disabled again.
     */
    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = false
            paymentType = 1
            CardId = ""
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            if (!isPaymentAdded)  {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(
                    R.drawable.button_bg_fade
                )
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
            }
            paymentType = 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    /**
     * Resets every item's selectionStatus before showing the list, so no earlier pick shows as
     * selected. A pick updates serviceCost, serviceId and the labels, while totalPrice and
     * subTotal keep their values from the sub-service load.
     */
    private fun handleChangeSkip() {
        requireActivity().supportFragmentManager.run {
            for (subServicesItem in serviceList) {
                subServicesItem.selectionStatus = false
            }
            val bundle = Bundle()
            bundle.putParcelableArrayList("service_item",serviceList)
            val skipChangeFragment = DialogListFragment()
            skipChangeFragment.arguments = bundle
            skipChangeFragment.serviceSelectionListener = (object : OnClick<BaseModel>{
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    if (dataModel is SubServicesItem) {
                        serviceCost = dataModel.price
                        serviceId = dataModel.serviceId.toString()
                        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text = dataModel.serviceName
                        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text = resources.getString(
                                R.string.currency) + dataModel.price.toString()
                    }

                }
            })
            skipChangeFragment.show(this,"SkipFragment")
        }
    }
    /**
     * Fade in and fade out over 300 ms, as the base class requires.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }
    override fun getAnimDuration(): Long {
        return 300L
    }
    /**
     * With a slot chosen, Confirm is enabled first. Turning the wallet off then fires
     * handleWalletSwitch(false), which sets paymentType to 0 and may disable Confirm again if no
     * card or MPay payment is set; paymentType becomes 2 only after that.
     */
    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            if (isTimeSlotAdded) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(
                    R.drawable.button_bg
                )
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            }
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isChecked = false
            paymentType = 2
            CardId = ""
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            paymentType = 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    /**
     * Before each request it clears the slot choice and disables Confirm, so a slot from an
     * earlier day cannot be sent. The range runs from now to the parsed start of the selected day
     * plus 28800000 ms, that is 8 × 3600 × 1000. With no selected day, no request is made.
     */
    private fun fetchTimeSlot() {
        if (view != null) {
            requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewNoSlots).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(
                R.drawable.button_bg_fade
            )
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = false
            isTimeSlotAdded = false
            slotSelected = null
        }
        val datemillis = System.currentTimeMillis()
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time?.let {
            Timber.d("timeslot${it}")
            // The day goes through CalendarUtils.getDate and back through R.string.date_format, so
            // the parsed Date holds only what that pattern keeps.
            val sdf = SimpleDateFormat(
                resources.getString(R.string.date_format)
            )
            val date = sdf.parse(
                requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time?.let { it1 ->
                    CalendarUtils.getDate(
                        it1
                    )
                }
            )
            // the slot range ends 8 hours after the start of the selected day
            jobFlowViewModel.fetchTimeSlots(
                datemillis.toString(), (date?.time?.plus(28800000)).toString(),
                telverenPreference.getString("USER_ID")
            ).observe(viewLifecycleOwner, getTimeSlotExistObserver())
        }
    }

    /**
     * On SUCCESS or ERROR, data!! or message!! throws if missing.
     */
    private fun getTimeSlotExistObserver(): Observer<Resource<TimeSlotResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleTimeSlotResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleTimeslotError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Only the spinner is hidden; the slot rows stay invisible from fetchTimeSlot.
     */
    private fun handleTimeslotError(message: String) {
        requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.GONE
        showMessage(message)
    }

    /**
     * Zero slots shows the no-slot text. One slot shows its row and takes its text as slotSelected
     * without checking the radio, so Confirm still waits for a tap. Two slots show both rows and
     * wait for a tap. A null or larger count matches no branch and leaves the rows invisible.
     */
    private fun handleTimeSlotResponse(data: TimeSlotResponse) {
        Timber.d("time slots${data.timeSlotResult?.timeSlots}")
        requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.GONE
        slotCount = data.timeSlotResult?.timeSlots?.size
        when (slotCount) {
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility = View.INVISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewNoSlots).visibility= View.VISIBLE
            }
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility = View.INVISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text = data.timeSlotResult?.timeSlots!![0].timeSlot
                slotSelected = requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text.toString()
            }
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text = data.timeSlotResult?.timeSlots!![0].timeSlot
                requireView().findViewById<AppCompatTextView>(R.id.textViewSecondSlot).text = data.timeSlotResult.timeSlots[1].timeSlot

            }
        }
    }
    /**
     * Refreshes deliveryDate, then unchecks the switch, which fires its listener and clears any
     * earlier MPay plan. MpayFragment gets totalPrice and deliveryDate. Its callback marks payment
     * as added, sets paymentType to 10 and the plan label; an unknown plan code leaves the label
     * text unchanged.
     */
    private fun handleMarketPay() {
        val sCurrentDateMillis = requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time
        if (sCurrentDateMillis != null) {
            // deliveryDate is refreshed from the calendar only when a day is selected. Otherwise
            // MpayFragment gets the last stored value, which may be empty.
            val selectedDate: Long? = requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time
            deliveryDate = CalendarUtils.getDate(selectedDate!!)
        }
        requireView().findViewById<SwitchCompat>(R.id.switchMpay).isChecked = false
        mPayBoolean = false
        val mPayFragment = MpayFragment()
        val args = Bundle()
        args.putDouble("total",totalPrice)
        args.putString("deliveryDate",deliveryDate)
        mPayFragment.setSelectionListener(object : SelectionListner<String> {
            override fun onSelect(mpayTypes: String, tag: String) {
                isPaymentAdded = true
                if (isTimeSlotAdded) {
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(
                        R.drawable.button_bg
                    )
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                }
                mPayBoolean = true
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).isChecked = true
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility = View.VISIBLE
                mpayType = mpayTypes
                paymentType = 10
                when(mpayType){
                    "PAY3INSTALMENT" -> requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text = resources.getString(R.string.pay_3_install)
                    "PAY30" -> requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text = resources.getString(R.string.pay_30)
                    "PAY30EOFM" -> requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text = resources.getString(R.string.pay_60)
                }
            }
        })
        mPayFragment.arguments = args
        changeScreen(mPayFragment)
    }
    /**
     * Every screen is added with the same tag, BaseFragment's simple name, and the third argument
     * passed is true.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        // Screens open only inside TelverenHomeActivity; in any other activity nothing happens.
        when (activity) {
            is TelverenHomeActivity -> {
                val mainActivity: TelverenHomeActivity = requireActivity() as TelverenHomeActivity
                mainActivity.addFragment(baseFragment, BaseFragment::class.java.simpleName, true)
            }
        }
    }

    /**
     * skip image picker result handling
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val fileUri = data?.data!!
                Glide.with(requireView().findViewById<AppCompatImageView>(R.id.Img_skip_image).context).load(fileUri).into(
                    requireView().findViewById<AppCompatImageView>(R.id.Img_skip_image))
                val uri = FileUriUtils.getRealPath(requireContext(), fileUri)
                if (uri != null) {
                    documentsPathMap["image"] = uri
                }
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
            }else -> {
            Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Starts the picker with cropping, the library's 1024 compression limit and a 1080 × 1080
     * maximum. The result comes back through onActivityResult.
     */
    private fun pickImage() {
        ImagePicker.with(this)
            .crop()
            .compress(1024)
            .maxResultSize(1080, 1080)
            .start()
    }
}
