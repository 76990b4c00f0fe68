/*
 * Lets a user exchange an existing order, passed in the arguments under COLLECT_DATA, for a new
 * booking: a delivery day on a calendar, one of that day's time slots, a sub-service, an optional
 * promo, a payment method and an optional photo, then submits an exchange request. onViewCreated
 * wires the listeners, reads the order through handleData and starts the card-list and sub-service
 * fetches. A calendar tap runs fetchTimeSlot, whose response fills the slot rows, and the confirm
 * button sends everything through handleConfirm. The reply leads either to an info dialog or to a
 * 3D Secure screen whose callback verifies the payment before the same dialog appears. The flags
 * isTimeSlotAdded and isPaymentAdded, paymentType and the price fields are shared by all these
 * handlers and decide what gets enabled and sent.
 */
package com.telveren.project.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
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
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.OrderListItem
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
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Each step of the exchange flow is a LiveData observer tied to viewLifecycleOwner, so a response
 * that arrives after the view is destroyed is not delivered. Child screens such as the promo, mPay
 * and 3D Secure pages report back through listener objects that write into this fragment's fields.
 */
class ExchangeFragment : BaseChildFragment() {

    /**
     * Activity-scoped and shared with other screens. After a successful exchange its nextUrl and
     * pageIndex are reset, and it runs the sub-service and exchange requests.
     */
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    /**
     * Also activity-scoped. It runs the card list, time slot and payment check requests.
     */
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * Key-value store read for currency, VAT, country, account type, balances and the user id.
     * Most of the layout choices in handleData depend on it.
     */
    private val telverenPreference: TelverenPreference by inject()

    /**
     * Set by a slot tap and cleared by fetchTimeSlot. Together with isPaymentAdded it decides
     * whether the card, credit, slot and mPay handlers enable the confirm button.
     */
    private var isTimeSlotAdded = false
    /**
     * Set when a default card loads, when mPay is chosen, or for account type 3. A card-list error
     * leaves it false.
     */
    private var isPaymentAdded = false

    /**
     * Discount in currency units from the last promo applied. It is sent in CouponDetail and reset
     * to 0 when another sub-service is chosen.
     */
    private var offerAmount: Double = 0.0
    /**
     * 1 once any promo is selected, 0 after a sub-service change. It goes into CouponDetail
     * together with couponId.
     */
    private var isCoupon: Int = 0
    private var couponId: Int = 0
    /**
     * Filled by the sub-service response and handed to DialogListFragment. Responses are appended
     * with addAll, and an error clears the list.
     */
    private val serviceList = ArrayList<SubServicesItem>()
    /**
     * The slot text that handleConfirm splits on "-". With one slot it is the displayed slot text.
     * With two slots a tap sets it to a fixed string resource. While it is null the confirm click
     * does nothing.
     */
    private var slotSelected: String? = null
    private var cardId = ""
    /**
     * Size of the last time slot list. It is null before any response or when the result carries
     * no slots, and the slot row listeners only assign slotSelected when it equals 2.
     */
    private var slotCount: Int? = null
    /**
     * Set to 1 by the wallet switch, 2 by the credit switch or account type 3, and 10 by an mPay
     * choice. It falls back to 0 when a switch is turned off.
     */
    private var paymentType = 0
    /**
     * Epoch millis of the slot start and end, parsed in handleConfirm. The local vals with the
     * same names in onActivityCreated and fetchTimeSlot shadow these fields.
     */
    private var startDate = 0L
    private var endDate = 0L
    /**
     * Payment intent id taken from a code-11 error reply. The 3D Secure callback passes it to
     * checkPayment.
     */
    private var intentId = ""
    /**
     * Holds the code-11 reply so the 3D Secure callback, which fires later, can show the dialog
     * and broadcast that same response.
     */
    private var exchangeResponse: ExchangeResponse? = null
    /**
     * Service id as text: first taken from the order, then replaced by the chosen sub-service. An
     * empty value blocks confirm. It must hold digits by the time sub-services arrive, because it
     * is parsed with toInt there.
     */
    private var serviceId: String = ""
    /**
     * Day string from CalendarUtils.getDate for the selected calendar day. It is sent to
     * handleConfirm and MpayFragment.
     */
    private var deliveryDate: String = ""
    private var dateTimeItem = DateTimeItem("", "")
    /**
     * Price after the promo discount. It is what MpayFragment receives as "total".
     */
    private var totalPrice = 0.0
    /**
     * Price before any promo. Both promo branches start from it, so a second promo replaces the
     * first instead of stacking.
     */
    private var subTotal: Double = 0.0
    /**
     * True once MpayFragment has reported a choice. It stops the switch listener from reopening
     * the picker when the choice re-checks the switch.
     */
    private var mPayBoolean: Boolean = false
    /**
     * mPay option code returned by MpayFragment, such as PAY30. It is cleared when the mPay switch
     * is turned off.
     */
    private var mpayType = ""
    /**
     * Credit balance parsed from the preference key "0". The credit switch is clickable only while
     * this is above zero.
     */
    private var creditBalanceOrder = 0
    private var orderData: OrderListItem? = null
    /**
     * Nullable cost sent in the request. It is seeded from the order's serviceRate and replaced by
     * the matching sub-service price.
     */
    private var serviceCost: Double? = null
    private var VAT_PERCENTAGE: Double = 0.0
    private var currency: String = ""
    /**
     * Postcode sent to fetchSubServices: postCodeOut for non-UK accounts and postCode for UK ones.
     * It stays empty if that field is null.
     */
    private var postCode = ""
    private var comments = ""
    private var purchaseOrder = ""
    private val documentsPathMap = mutableMapOf<String, String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates the exchange layout. All the view lookups below go through requireView, so they
        // need this view to exist.
        return inflater.inflate(R.layout.fragment_exchange, container, false)
    }

    @SuppressLint("SetTextI18n", "AppCompatCustomView")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back arrow leaves this screen through handleBackPress.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        // Opens the sub-service list so a different service can be chosen for the exchange.
        requireView().findViewById<AppCompatTextView>(R.id.textViewChooseNew).setOnClickListener {
            handleChangeSkip()
        }

        // Both values are read once here. The mPay balance is shown as text, and the status
        // decides which payment rows stay visible.
        val mPayStatus = telverenPreference.getBoolean("MPAYSTATUS")
        val mPay = telverenPreference.getString("MPAY_BALANCE")

        // The two slot rows toggle their radio buttons by hand, so only the tapped one is checked.
        requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).setOnClickListener {
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = true
            // With one slot, slotSelected already holds that slot's text from
            // handleTimeSlotResponse, so only the two-slot case assigns it here.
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

        // Wallet and credit switches clear each other inside their handlers, so at most one of
        // them stays checked.
        requireView().findViewById<SwitchCompat>(R.id.switchWallet).setOnCheckedChangeListener { buttonView, isChecked ->
            handleWalletSwitch(isChecked)
        }

        // Photo picker entry. handleData makes this container visible only for non-UK accounts.
        requireView().findViewById<RelativeLayout>(R.id.container_with_dotted_border)
            .setOnClickListener {
                pickImage()
            }

        // This listener is attached before handleData runs, so the credit switch that handleData
        // checks for account type 3 goes through handleCreditSwitch.
        requireView().findViewById<SwitchCompat>(R.id.switchCredit)
            .setOnCheckedChangeListener { btn, isChecked ->
                handleCreditSwitch(isChecked)
            }

        // With mPay enabled, the mPay row replaces the credit, wallet, card and promo rows.
        // Otherwise the mPay rows are hidden.
        if (mPayStatus) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount)
                .setText(getString(R.string.currency) + mPay)
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility =
                View.VISIBLE
            requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.GONE
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo)
            .setOnClickListener {
                handleAddPromo()
            }

        // Shows the wallet balance exactly as stored, prefixed by the currency string.
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
            .setText(getString(R.string.currency) + telverenPreference.getString("WALLET_BALANCE"))

        // The credit balance comes from the preference key "0" and is parsed with toInt, which
        // throws on a non-integer value. An empty value makes the switch unclickable and shows
        // zero.
        if (telverenPreference.getString("0")
                .isNotEmpty()
        ) {
            creditBalanceOrder = telverenPreference.getString("0").toInt()
            requireView().findViewById<SwitchCompat>(R.id.switchCredit)
                .isClickable = (creditBalanceOrder > 0)
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setText(getString(R.string.currency) + telverenPreference.getString("0"))
        } else {
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isClickable = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setText(resources.getString(R.string.zero))
        }
        // Must run before the sub-service fetch, because it fills orderData and postCode. The !!
        // on parentService throws if the arguments carried no order or the order has no parent
        // service.
        handleData()

        // The LOADING state shows a loading text on the card row, and success fills cardId.
        jobFlowViewModel.fetchCardList()
            .observe(viewLifecycleOwner, getDefaultCardListExistObserver())

        // The busy indicator is hidden by the sub-service success or error handler.
        showBusyProgress()
        dashBoardViewModel.fetchSubServices(orderData?.parentService!!, postCode)
            .observe(viewLifecycleOwner, getSubServiceExistObserver())

        // Each day tap recomputes deliveryDate and refetches slots, which also clears any earlier
        // slot choice.
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).onClick = (object :
            OnClick<CalendarDataModel> {
            override fun onClick(dataModel: CalendarDataModel, pos: Int, tag: String) {
                deliveryDate =
                    CalendarUtils.getDate(requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time!!)
                fetchTimeSlot()
            }

        })
        // Checking the switch opens the picker only when no choice is held. handleMarketPay first
        // unchecks the switch, which runs the else branch and clears the state. Picking an option
        // sets mPayBoolean to true before re-checking, so this listener sees true and does not
        // reopen the picker.
        requireView().findViewById<SwitchCompat>(R.id.switchMpay)
            .setOnCheckedChangeListener { btn, isChecked ->
                if (isChecked) {
                    if (!mPayBoolean) {
                        handleMarketPay()
                    }
                } else {
                    mPayBoolean = false
                    paymentType = 0
                    mpayType = ""
                    requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text = ""
                    requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility =
                        View.GONE
                }
            }

        // A tap while slotSelected is null does nothing, even if the button is enabled.
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
            .setOnClickListener {
                if (slotSelected != null) {
                    handleConfirm(deliveryDate, slotSelected!!)
                }
            }
    }

    /**
     * Limits the calendar to the range from today to one year ahead, both formatted with
     * date_format. refreshCalendar runs after both bounds are set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val sCurrentDate = Calendar.getInstance()
        val sNextDate = Calendar.getInstance()
        val startDate: Date = sCurrentDate.time
        sNextDate.add(Calendar.YEAR, 1)
        val endDate: Date = sNextDate.time
        val format1 = SimpleDateFormat(resources.getString(R.string.date_format))

        val sStartDate = format1.format(startDate)
        val sEndDate = format1.format(endDate)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).setStartDate(sStartDate)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).setEndDate(sEndDate)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).refreshCalendar()
    }

    /**
     * Reads the order from the arguments and adjusts the layout for country, account type, paid
     * state and mPay. When the arguments or the order are missing, only the later account-type and
     * flag checks run.
     */
    private fun handleData() {
        arguments?.let {
            val data: OrderListItem? = it.getParcelable("COLLECT_DATA")
            orderData = data
            data?.let {
                currency = telverenPreference.getString("CURRENCY")
                VAT_PERCENTAGE = telverenPreference.getString("VAT").toDouble()
                // Any country other than the UK string gets the photo container and the outbound
                // postcode, and all promo, credit, wallet and card rows are hidden. The confirm
                // button is enabled straight away, without the slot and payment flags.
                if (!StringUtil.isEqual(
                        telverenPreference.getString("COUNTRY"),
                        resources.getString(R.string.uk)
                    )
                ) {
                    requireView().findViewById<RelativeLayout>(R.id.container_with_dotted_border).visibility =
                        View.VISIBLE
                    orderData?.let {
                        if (orderData?.postCodeOut != null){
                            postCode = orderData?.postCodeOut!!
                        }

                    }
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility =
                        View.GONE
                    requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                        View.GONE
                    requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                        .setBackgroundResource(R.drawable.button_bg)
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                } else {
                    orderData?.let {
                        if (orderData?.postCode != null){
                            postCode = orderData?.postCode!!
                        }

                    }
                }
                // The service name, price, address and purchase order all come from the passed
                // order until a sub-service is chosen.
                requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text =
                    data.serviceName
                data.parentService?.let {
                    // For trailer orders the change-service link is hidden and the heading reads
                    // as trailer, so the service cannot be switched.
                    if (it == ServiceConstants.TRAILER) {
                        requireView().findViewById<AppCompatTextView>(R.id.textViewChooseNew).visibility =
                            View.GONE
                        requireView().findViewById<AppCompatTextView>(R.id.textViewExchange).text =
                            resources.getString(R.string.trailer)
                    }
                }
                // The string template turns a null purchaseOrder into the text null in the field.
                requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder).setText("${data.purchaseOrder}")
                // Temporary label. The sub-service response overwrites it with the price excluding
                // VAT.
                requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                    "$currency${orderData?.serviceRate}"
                requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text =
                    data.jobAddress
                serviceCost = data.serviceRate
                serviceId = "${data.serviceId}"
            }
        }

        // Account type 3 skips payment selection. Confirm is enabled, the credit switch is checked
        // (its handler sets paymentType to 2), and every promo, credit, wallet, card and mPay row
        // is hidden.
        if (telverenPreference.getInt("ACCOUNTTYPE") == 3) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)

            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = true
            isPaymentAdded = true

            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                View.GONE
        }

        // When the "paid" preference is "1", the price, VAT note and total rows are hidden.
        if (telverenPreference.getString("paid") == "1") {
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewTotal).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).visibility =
                View.GONE
        }
        // Repeats the mPay layout from onViewCreated for accounts other than type 3, and also
        // shows the mPay type row.
        if (telverenPreference.getInt("ACCOUNTTYPE") != 3) {
            if (telverenPreference.getBoolean("MPAYSTATUS")) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility =
                    View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility =
                    View.VISIBLE
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).visibility =
                    View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchWallet).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPayment).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Builds and sends the exchange request. The slot text must contain "-": for a slot such as
     * 09:00-12:00, the date is parsed once with 09:00 and once with 12:00 using date_format_input.
     * A null parse result or a missing second half throws.
     */
    private fun handleConfirm(
        date: String,
        time: String
    ) {
        if (!StringUtil.isEmpty(serviceId)) {
            showBusyProgress()
            dateTimeItem = DateTimeItem(time, date)

            val format1 = SimpleDateFormat(resources.getString(R.string.date_format_input))
            val formatedDateStart: Date? = format1.parse("$date ${time.split("-")[0]}")
            val formatedDateEnd: Date? = format1.parse("$date ${time.split("-")[1]}")
            startDate = formatedDateStart!!.time
            endDate = formatedDateEnd!!.time

            // The time list carries only the start instant.
            val timeList = ArrayList<Long>()
            timeList.add(0, startDate)

            // A card id is sent only when paymentType is 0. Wallet, credit and mPay requests send
            // an empty one.
            if (!StringUtil.isEqual("$paymentType", "0")) {
                cardId = ""
            }
            purchaseOrder = "${requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder).text}"
            comments = "${requireView().findViewById<AppCompatEditText>(R.id.editTextComments).text}"
            // Account type 3 always sends paymentType 2, whatever the switches show.
            if (telverenPreference.getInt("ACCOUNTTYPE") == 3){
                paymentType = 2
            }
            // Promo state goes with the request. Without a promo, isCoupon and couponId are 0 and
            // both totals equal the service price.
            val couponDetail = CouponDetail(isCoupon,couponId,offerAmount,totalPrice,subTotal)
            val request = ExchangeRequest(
               0,
                telverenPreference.getString("USER_ID"),
                timeList,
                orderData?.jobId,
                serviceId,
                endDate,
                serviceCost,
                0,
                startDate,
                0,
                0,
                0,
                cardId,
                paymentType,
                comments,
                purchaseOrder,
                mpayType,
                couponDetail
            )
            val files = ArrayList<FileInfoItem>()
            if (documentsPathMap.isNotEmpty()){
                for (entry in documentsPathMap.entries) {
                    files.add(FileInfoItem(entry.value,"image/*"))
                }
            }

            dashBoardViewModel.exchangeRequest(request,files)
                .observe(viewLifecycleOwner, exchangeRequestExistObserver())
        } else {
            showMessage(resources.getString(R.string.please_choose_skip))
        }
    }

    /**
     * On success the busy indicator stays up until showDialogue hides it, and the broadcast and
     * back navigation wait for the dialog's OK.
     */
    private fun exchangeRequestExistObserver(): Observer<Resource<ExchangeResponse>> {
        return Observer { response ->
            when (response.status) {
                // A success without data throws on the !!.
                RequestStatus.SUCCESS -> showDialogue(response.data!!)
                // The error branch reads data rather than message; a failure without a body shows
                // its message.
                RequestStatus.ERROR -> {
                    val data = response.data
                    if (data != null) handleError(data) else {
                        hideBusyProgress()
                        showError(response.message!!)
                    }
                }
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * Runs only after the info dialog is confirmed. It resets the shared list paging, broadcasts
     * the response locally as "order_data", and leaves the screen.
     */
    private fun exchangeRequestResponse(exchangeResponse: ExchangeResponse) {
        hideBusyProgress()

        showMessage(resources.getString(R.string.skip_successfully_exchanged))

        dashBoardViewModel.nextUrl = null
        dashBoardViewModel.pageIndex = 0
        context?.let {
            val intent1 = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent1.putExtra("order_data", exchangeResponse)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent1)
        }
        handleBackPress()

    }

    /**
     * With no exchangeResult the description is shown as an error. Code 11 opens the 3D Secure
     * page, and any other code shows the description in an error dialog. A null description
     * throws.
     */
    private fun handleError(exchangeResponse: ExchangeResponse) {
        hideBusyProgress()
        if (exchangeResponse.exchangeResult == null) {
            showError(exchangeResponse.description!!)
        } else {
            if (exchangeResponse.code == 11) {
                // Payment needs 3D Secure confirmation before the exchange is verified
                this.exchangeResponse = exchangeResponse
                // The 3D Secure listener ignores the string it receives. It always verifies using
                // this stored intentId and the stored response.
                intentId = exchangeResponse.exchangeResult!!.intentId!!
                val i = Bundle()
                i.putString("url", exchangeResponse.exchangeResult!!.url)
                i.putString("returnurl", exchangeResponse.exchangeResult!!.returnUrl)
                val fragment = Stripe3DFragment()
                fragment.arguments = i
                fragment.setSelectionListener(object : SelectionListner<String> {
                    override fun onSelect(dataModel: String, tag: String) {
                        jobFlowViewModel.checkPayment(intentId)
                            .observe(viewLifecycleOwner, checkPaymentExistObserver(this@ExchangeFragment.exchangeResponse!!))
                    }
                })
                changeScreen(fragment)
            } else {
                showDialogueError(exchangeResponse.description!!)
            }
        }
    }

    /**
     * The message is rendered as HTML in legacy mode, so tags from the server text become
     * formatting. The dialog can only be closed with its button.
     */
    private fun showDialogueError(message: String) {
        hideBusyProgress()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.errorOrder))
            .setCancelable(false)
            .setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton("Ok") { dialog, which ->
                dialog.dismiss()
            }.show()
    }

    /**
     * Bound to the response that started 3D Secure, so a verified payment shows the dialog for
     * that same exchange.
     */
    private fun checkPaymentExistObserver(exchangeResponse: ExchangeResponse): Observer<Resource<PaymentVerifyResponse>> {
        return Observer { response ->
            when (response.status) {
                RequestStatus.SUCCESS -> handlePaymentVerification(exchangeResponse)
                RequestStatus.ERROR -> handlePaymentError(response.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * A verified payment takes the same path as a direct success: the info dialog, then the
     * broadcast and back navigation.
     */
    private fun handlePaymentVerification(exchangeResponse: ExchangeResponse) {
        showDialogue(exchangeResponse)
    }

    /**
     * A failed check only shows the message and leaves the screen open, so confirm can be tried
     * again.
     */
    private fun handlePaymentError(message: String) {
        showMessage(message)
    }

    /**
     * The when uses a safe call, so a null Resource falls into the else branch and is only logged.
     */
    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer { response ->
            when (response?.status) {
                RequestStatus.SUCCESS -> handleDefaultCardResponse(response.data!!)
                RequestStatus.ERROR -> handleCrdListError(response.message!!)
                RequestStatus.LOADING -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setText(
                        resources.getString(R.string.loading_payment)
                    )
                }
                else -> Timber.d("Loading")
            }
        }
    }

    /**
     * Takes the first card in the list as the default. A null list or an empty one throws. Confirm
     * is enabled here only if a slot was already tapped.
     */
    private fun handleDefaultCardResponse(data: GetCardListResponse) {
        val list = data.cardList
        var primary = 0
        isPaymentAdded = true

        cardId = list!![primary].id!!

        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            resources.getString(R.string.card_prefix) + list[primary].card?.last4

        if (isTimeSlotAdded) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        }
    }

    /**
     * A slot tap enables confirm only when a payment source is already set. Otherwise the payment
     * handlers enable it later, because they check isTimeSlotAdded.
     */
    private fun handleTimeSlotSelection() {
        isTimeSlotAdded = true
        if (isPaymentAdded) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            isTimeSlotAdded = true
        }
    }

    /**
     * Shows the no-payment text and leaves isPaymentAdded false, so a slot tap alone does not
     * enable confirm.
     */
    private fun handleCrdListError(message: String) {
        hideBusyProgress()
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
            .setText(resources.getString(R.string.no_payment))
        Timber.d("card error$message")
    }

    /**
     * Clears every item's selection flag before showing the list, so no item comes up preselected.
     * The dialog runs on the activity's fragment manager.
     */
    private fun handleChangeSkip() {
        val manager = requireActivity().supportFragmentManager
        serviceList.forEach {
            it.selectionStatus = false
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList("service_item", serviceList)
        val fragment = DialogListFragment()
        fragment.arguments = bundle
        fragment.serviceSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is SubServicesItem) {
                    serviceCost = dataModel.price
                    serviceId = "${dataModel.serviceId}"
                    requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text =
                        dataModel.serviceName

                    requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text =
                        currency+dataModel.price
                    // The new price resets both totals, the applied promo and its display text.
                    totalPrice = dataModel.price!!
                    // subTotal and totalPrice both become the new price. With no promo they are
                    // equal.
                    subTotal = totalPrice
                    isCoupon = 0
                    couponId = 0
                    offerAmount = 0.0

                    requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                        "$currency$subTotal"

                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount)
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.darker_grey))
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount)
                        .setText("0")

                    // The promo row goes back to its add-promo text, so a new promo has to be
                    // applied to the new price.
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo)
                        .setText(resources.getString(R.string.add_promo))

                }
            }
        })
        fragment.show(manager, "FilterFragment")
    }

    /**
     * Unlike the card observer, this one reads response.status without a safe call.
     */
    private fun getSubServiceExistObserver(): Observer<Resource<GetSubServicesResponse>> {
        return Observer { response ->
            when (response.status) {
                RequestStatus.SUCCESS -> handleSubServiceExistObserver(response.data!!)
                RequestStatus.ERROR -> handleSubServicesError(response.message!!)
                RequestStatus.LOADING -> Timber.d("Loading")
                else -> {}
            }
        }
    }

    /**
     * Clears the list, so the change-service dialog opens empty. The busy indicator is hidden on
     * both success and error.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        serviceList.clear()
        Timber.d("sub service error$message")
    }

    /**
     * Takes the price of the sub-service whose id matches serviceId. With no match, serviceCost
     * keeps the order's serviceRate, and if both are null the !! throws.
     */
    private fun handleSubServiceExistObserver(exchangeResponse: GetSubServicesResponse) {
        hideBusyProgress()
        serviceList.addAll(exchangeResponse.subServicesList!!)
        serviceList.forEach {
            if (it.serviceId == serviceId.toInt()) {
                serviceCost = it.price
            }
        }
        subTotal = serviceCost!!
        requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
            "$currency$subTotal"
        // The price label shows the cost divided by VAT_PERCENTAGE to two decimals: a cost of
        // 120.0 with a VAT value of 1.2 shows 100.00 + VAT. The total keeps the full cost.
        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text =
            "$currency${String.format("%.2f", (serviceCost!! / VAT_PERCENTAGE))} + VAT"
        totalPrice = serviceCost!!
    }

    /**
     * Checking the wallet unchecks credit first. Credit's off branch sets paymentType to 0 and may
     * disable confirm, then this sets it to 1. Unchecking sets 0 and restores the card row's
     * colour.
     */
    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = false
            paymentType = 1
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            paymentType = 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    /**
     * Checking credit enables confirm if a slot was tapped, then unchecks the wallet. The wallet's
     * off branch sets paymentType to 0 before this line sets 2.
     */
    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            if (isTimeSlotAdded){
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            }

            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isChecked = false
            paymentType = 2
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.grey_c7
                    )
                )
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.light_green)
            )
        } else {

            // Turning credit off disables confirm only when no other payment source was recorded.
            if (!isPaymentAdded){
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg_fade)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
            }

            paymentType = 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7)
            )
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.darker_grey
                    )
                )
        }
    }

    /**
     * Clears the slot rows, radios, selection and confirm button before asking for the new day's
     * slots, so no choice from the previous day survives. The request is sent only when the
     * calendar has a selected day.
     */
    private fun fetchTimeSlot() {
        if (view != null) {
            requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewNoSlots).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                View.INVISIBLE

            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg_fade)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = false
            isTimeSlotAdded = false
            slotSelected = null
        }

        // Local value that shadows the field. It holds the current time in millis and is sent as
        // the first argument.
        val endDate = System.currentTimeMillis()

        if (requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar) != null && requireView().findViewById<TelverenCalendarView>(
                R.id.telverenCalendar
            ).selectedDate != null
        ) {
            Timber.d(
                "timeslot" + requireView().findViewById<TelverenCalendarView>(
                    R.id.telverenCalendar
                ).selectedDate?.time
            )
            // The selected day is formatted and parsed back with date_format, giving midnight of
            // that day in millis. A null parse result sends the text null as the second argument.
            val format1 = SimpleDateFormat(resources.getString(R.string.date_format))
            val selectedDate: Date? = format1.parse(
                CalendarUtils.getDate(
                    requireView().findViewById<TelverenCalendarView>(
                        R.id.telverenCalendar
                    ).selectedDate?.time!!
                )
            )

            // Selected day shifted by 8 hours
            jobFlowViewModel.fetchTimeSlots(
                "$endDate",
                "${selectedDate?.time?.plus(28800000)}",
                telverenPreference.getString("USER_ID")
            ).observe(viewLifecycleOwner, getTimeSlotExistObserver())
        }
    }

    /**
     * Slot responses are delivered to handleTimeSlotResponse, and errors go to
     * handleTimeslotError, which only shows a message.
     */
    private fun getTimeSlotExistObserver(): Observer<Resource<TimeSlotResponse>> {
        return Observer { response ->
            when (response.status) {
                RequestStatus.SUCCESS -> handleTimeSlotResponse(response.data!!)
                RequestStatus.ERROR -> handleTimeslotError(response.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * Only the spinner is hidden, so the slot rows stay invisible and confirm stays disabled until
     * another day is tapped.
     */
    private fun handleTimeslotError(message: String) {
        requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.GONE
        showMessage(message)
    }

    /**
     * One slot is shown and preselected as text, but confirm still needs a tap on the row. Two
     * slots wait for a tap. Zero shows the no-slots label. A null count or more than two leaves
     * both rows invisible.
     */
    private fun handleTimeSlotResponse(data: TimeSlotResponse) {
        Timber.d("time slots" + data.timeSlotResult?.timeSlots)

        requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility =
            View.GONE
        slotCount = data.timeSlotResult?.timeSlots?.size
        when (slotCount) {
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                    View.INVISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text =
                    data.timeSlotResult?.timeSlots!![0].timeSlot
                slotSelected = requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text.toString()
            }
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text =
                    data.timeSlotResult?.timeSlots!![0].timeSlot

                requireView().findViewById<AppCompatTextView>(R.id.textViewSecondSlot).text =
                    data.timeSlotResult?.timeSlots!![1].timeSlot

            }
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                    View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                    View.INVISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewNoSlots).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Shared final step for both a direct success and a verified 3D Secure payment. The dialog
     * cannot be cancelled, so its OK is the only way to the broadcast and back navigation.
     */
    private fun showDialogue(exchangeResponse: ExchangeResponse) {
        hideBusyProgress()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.info))
            .setCancelable(false)
            .setMessage(
                HtmlCompat.fromHtml(
                    resources.getString(R.string.booking_delay),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            )
            .setPositiveButton("Ok") { dialog, which ->
                dialog.dismiss()
                exchangeRequestResponse(exchangeResponse)
            }.show()
    }

    /**
     * Opens the promo page. The chosen promo replaces the totals computed from subTotal. If
     * isFixed is neither 1 nor 0, isCoupon becomes 1 while couponId and the totals are left
     * unchanged.
     */
    private fun handleAddPromo() {
        val fragment = ApplyPromosFragment()
        fragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is PromoItem) {
                    isCoupon = 1
                    when (dataModel.isFixed) {
                        // Fixed amount: with subTotal 100.0 and discount 15, totalPrice is 85.0
                        // and offerAmount is 15.0.
                        1 -> {
                            couponId = dataModel.couponId!!
                            totalPrice = subTotal
                            totalPrice -= (dataModel.discount)!!

                            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                                "$currency$totalPrice"

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.scarlet
                                    )
                                )

                            offerAmount = (dataModel.discount)!!.toDouble()

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).text =
                                "${resources.getString(R.string.minus)}$currency${dataModel.discount}"

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).text =
                                "$currency${dataModel.discount} ${resources.getString(R.string.applied)}"
                        }
                        // Percentage: with subTotal 80.0 and discount 25, offerAmount is 20.0 and
                        // totalPrice is 60.0. totalPrice is used briefly as scratch for the
                        // discount amount.
                        0 -> {
                            couponId = dataModel.couponId!!
                            totalPrice = subTotal
                            totalPrice =
                                (totalPrice * dataModel.discount!!) / 100
                            offerAmount = totalPrice
                            totalPrice = subTotal
                            totalPrice -=
                                (offerAmount)
                            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                                "$currency$totalPrice"

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.scarlet
                                    )
                                )

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).text =
                                "${resources.getString(R.string.minus)}$currency$offerAmount"

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).text =
                                "${dataModel.discount}${resources.getString(R.string.percentage)} ${resources.getString(
                                    R.string.applied
                                )}"

                        }
                    }
                    // The promo row then shows the coupon code in place of the add-promo text.
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).text =
                        dataModel.couponCode
                }
            }

        })
        changeScreen(fragment)
    }

    /**
     * Does nothing unless the host is TelverenHomeActivity. Every screen is added with the
     * BaseFragment class name as its tag.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity?)?.addFragment(
                baseFragment,
                BaseFragment::class.java.simpleName,
                true
            )

        }
    }

    /**
     * Animation type for this screen's transition.
     */
    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    /**
     * Refreshes deliveryDate from the calendar when a day is selected, then opens the mPay page
     * with the current totalPrice and that day.
     */
    private fun handleMarketPay() {
        if (requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar) != null) {
            val selectedDate: CalendarDataModel? =
                requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).selectedDate
            if (selectedDate != null) {
                selectedDate.time
                deliveryDate =
                    CalendarUtils.getDate(requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time!!)
            }
        }
        // Unchecking here runs the switch's off branch, which clears mpayType, paymentType and the
        // label. The switch is checked again only after an option is picked.
        requireView().findViewById<SwitchCompat>(R.id.switchMpay).isChecked = false
        mPayBoolean = false
        val fragment = MpayFragment()
        val i = Bundle()
        i.putDouble("total", totalPrice)
        i.putString("deliveryDate", deliveryDate)

        fragment.setSelectionListener(object : SelectionListner<String> {
            override fun onSelect(mpayTypes: String, tag: String) {
                // Picking an option counts as a payment source and enables confirm if a slot was
                // tapped.
                isPaymentAdded = true
                if (isTimeSlotAdded) {
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                        .setBackgroundResource(R.drawable.button_bg)
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                }
                mPayBoolean = true
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).isChecked = true

                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility =
                    View.VISIBLE

                mpayType = mpayTypes
                paymentType = 10
                // Only these three codes set the label text. Any other code leaves it empty,
                // because it was cleared when the switch was turned off.
                when (mpayType) {
                    "PAY3INSTALMENT" -> {
                        requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text =
                            resources.getString(R.string.pay_3_install)
                    }
                    "PAY30" -> {
                        requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text =
                            resources.getString(R.string.pay_30)
                    }
                    "PAY30EOFM" -> {
                        requireView().findViewById<AppCompatTextView>(R.id.textViewMpay).text =
                            resources.getString(R.string.pay_60)
                    }
                }

            }
        })
        fragment.arguments = i
        changeScreen(fragment)
    }

    /**
     * Results are told apart by resultCode only, so any result delivered to this fragment is
     * treated as the image picker's. On RESULT_OK a missing data intent throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                val fileUri = data?.data!!
                Glide.with(requireView().findViewById<AppCompatImageView>(R.id.Img_skip_image).context).load(fileUri).into(requireView().findViewById<AppCompatImageView>(R.id.Img_skip_image))
                // The file path is stored only when FileUriUtils resolves one. The preview is
                // loaded with Glide either way.
                FileUriUtils.getRealPath(requireContext(), fileUri)?.let {
                    documentsPathMap["image"] = it
                }
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Starts the picker with cropping and size limits. The result comes back through
     * onActivityResult.
     */
    private fun pickImage() {
        ImagePicker.with(this)
            .crop()
            .compress(1024)			//Final image size will be less than 1 MB
            .maxResultSize(
                1080,
                1080
            )	//Final image resolution will be less than 1080 x 1080
            .start()
    }

    /**
     * Transition duration in milliseconds, used with the animation type above.
     */
    override fun getAnimDuration(): Long = 300L


}
