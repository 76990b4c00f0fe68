/*
 * Runs the last step of booking an order: it shows the chosen services with their totals, lets the
 * user pick a card, wallet, credit, MPAY plan, promo code and a What3Words location, and then
 * sends the order. Order data comes in as the "order_data" parcelable argument, while currency,
 * VAT, balances and account flags are read from TelverenPreference. handleData sets subTotal and
 * totalPrice, and promo selection, getPaymentType and handleConfirm read those values afterwards.
 * Sub-screens opened through changeScreen report back through selection listeners that set cardId,
 * mpayType, couponId or what3Words. handleConfirm sends an OrderRequest through the shared
 * JobFlowViewModel. A success passes through an info dialog to OrderSuccessFragment, while an
 * error response with code 11 first goes through Stripe3DFragment and a payment check.
 */
package com.telveren.project.ui.orderflow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.PaymentTConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.orders.CouponDetail
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.OrderServicesItem
import com.telveren.project.models.response.AddCardResult
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.OrderRequestResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.PromoItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.response.What3Suggestions
import com.telveren.project.models.response.WhatThreeClickResponse
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.adapter.SelectedServiceVATAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.StringUtil
import java.text.SimpleDateFormat
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * All state lives in plain mutable fields set during view setup, by listeners and by observers;
 * nothing is written to savedInstanceState, so the values are rebuilt from arguments and
 * preferences each time the view is created.
 */
class BottomPaymentFragment : BaseChildFragment() {
    /**
     * Haulage plus price times quantity of every listed service, set once in handleData; each
     * promo recomputes from this value, so choosing a second promo replaces the first discount
     * instead of adding to it.
     */
    private var subTotal = 0.0
    /**
     * Starts as the haulage, grows to the subtotal in handleData, then drops by any promo
     * discount; getPaymentType compares balances against it, MpayFragment receives it and
     * CouponDetail carries it.
     */
    private var totalPrice = 0.0
    /**
     * Whole-number wallet balance parsed from the "WALLET_BALANCE" preference; it decides whether
     * the wallet switch takes taps and whether wallet alone can cover the total.
     */
    private var walletBalanceOrder = 0
    private var orderRequest: OrderRequest? = null
    private var orderFlowData: OrderFlowModel? = null
    /**
     * Stays 0 when the credit preference is empty, which also keeps the credit switch from taking
     * taps.
     */
    private var creditBalanceOrder = 0
    /**
     * 0 until a promo is selected, then 1; sent as the first value of CouponDetail on every order.
     */
    private var isCoupon = 0
    /**
     * Mirrors the wallet switch and, like creditBoolean, is only read by getPaymentType.
     */
    private var walletBoolean = false
    private var creditBoolean = false
    /**
     * Set true when the card list loads and false when it fails; it picks the card list or add
     * card screen and decides whether turning credit off disables the confirm button.
     */
    private var isPaymentAdded = false
    private var paymentType = 0
    /**
     * True only after a plan is picked in MpayFragment, whereas mPayStatus is the stored flag that
     * decides whether MPAY controls are shown at all.
     */
    private var mPayBoolean = false
    private var mPayStatus = false
    private var haulageAmount = 0.0
    /**
     * Used as a divisor for the pre-VAT labels, for example a stored 1.2 turns a total of 120.0
     * into 100.00 + VAT.
     */
    private var VAT_PERCENTAGE = 0.0

    private val COMPONENT_ANIMATION = 700L
    /**
     * Holds the move transition targeted at the shared list so it animates in from the previous
     * screen.
     */
    private val selectedServiceItemEnterTransition = TransitionSet()
    /**
     * sharedViewModel gives the ViewModel scoped to the host activity, so this screen and the
     * others in the flow share one instance.
     */
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * Discount in currency units from the last promo; for a percentage promo it is derived from
     * subTotal, for a fixed one it equals the discount.
     */
    private var offerAmount = 0.0
    private var couponId = 0
    /**
     * Backing list of selectedServicesAdapter; handleData clears and refills it, and handleConfirm
     * builds order items from its SubServicesItem entries.
     */
    private val selectedSubServiceList = arrayListOf<BaseModel>()
    /**
     * The rows are display only, so the click callback does nothing.
     */
    private val selectedServicesAdapter = SelectedServiceVATAdapter(selectedSubServiceList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

        }
    })
    val telverenPreference: TelverenPreference by inject()
    /**
     * Empty until the default card loads or the user picks or adds a card; it is sent unchanged in
     * OrderRequest.
     */
    private var cardId: String = ""
    /**
     * Filled only from What3WordsFragment, otherwise sent as an empty string.
     */
    private var what3Words: String = ""

    /**
     * Plan name returned by MpayFragment, sent as the last OrderRequest value.
     */
    private var mpayType: String = ""
    /**
     * Raw date text from the order data, passed to MpayFragment.
     */
    private var deliveryDate = ""

    /**
     * Kept from an error response with code 11 so the payment check after Stripe3DFragment can
     * look it up.
     */
    private var intentId: String = ""
    /**
     * orderTotal and orderSuccess store the amount and response of a code 11 error so the info
     * dialog can use them once the payment check succeeds.
     */
    private var orderTotal: Double = 0.0
    private var orderSuccess: OrderRequestResponse? = null
    private var currencyName: String = ""

    /**
     * The enter transition has to be set in onCreate, before the view is built, for the shared
     * element animation to run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val changeTransform = TransitionInflater.from(requireContext())
            .inflateTransition(android.R.transition.move)
        changeTransform.duration = COMPONENT_ANIMATION
        selectedServiceItemEnterTransition.addTransition(changeTransform)
        // The target name comes from the "transitionName" argument and falls back to an empty
        // string; onViewCreated puts the same name on the RecyclerView.
        selectedServiceItemEnterTransition.addTarget(arguments?.getString("transitionName") ?: "")
        sharedElementEnterTransition = selectedServiceItemEnterTransition
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_bottom_payment, container, false)
    }


    /**
     * Reads preferences, fills the order data, wires every listener and then adjusts which payment
     * options show depending on MPAY status, role, country and account type.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val transitionName = arguments?.getString("transitionName") ?: ""
        // Giving the list the same name as the transition target lets the move transition from
        // onCreate find it.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).transitionName =
            transitionName
        currencyName = telverenPreference.getString("CURRENCY")
        // VAT must be read before handleData, which divides by it; a value that does not parse as
        // a number throws here.
        VAT_PERCENTAGE = telverenPreference.getString("VAT").toDouble()
        handleData()
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleConfirm()
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewAddPayment).setOnClickListener {
            handleAddPayment()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).setOnClickListener {
            handleAddPromo()
        }


        // Wallet and credit switches only update flags and colours; the real payment choice is
        // made in getPaymentType when confirming.
        requireView().findViewById<SwitchCompat>(R.id.switchWallet)
            .setOnCheckedChangeListener { _, isChecked ->
                handleWalletSwitch(
                    isChecked
                )
            }

        requireView().findViewById<SwitchCompat>(R.id.switchCredit)
            .setOnCheckedChangeListener { _, isChecked ->
                handleCreditSwitch(
                    isChecked
                )
            }

        // Turning MPAY on does not set it directly; it opens the plan screen, and only a chosen
        // plan leaves the switch on.
        requireView().findViewById<SwitchCompat>(R.id.switchMpay)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // After a plan is picked, onSelect sets mPayBoolean before checking the
                    // switch, so that programmatic check does not open the plan screen again.
                    if (!mPayBoolean) {
                        handleMarketPay()
                    }
                } else {
                    mPayBoolean = false
                    requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType)
                        .visibility = View.GONE
                }
            }
        requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).setOnClickListener {
            handleMarketPay()
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewWhatThree).setOnClickListener {
            handleWhat3ClickClick()
        }

        // toInt needs the stored balance to be a whole-number string.
        walletBalanceOrder = telverenPreference.getString("WALLET_BALANCE").toInt()
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).text =
            currencyName + walletBalanceOrder
        // The credit balance is read from the preference key "0" and the MPAY balance is read from
        // "MPAY_BALANCE".
        val balanceCredit = telverenPreference.getString("0")
        val mPayBalance = telverenPreference.getString("MPAY_BALANCE")
        mPayStatus = telverenPreference.getBoolean("MPAYSTATUS")
        if (!StringUtil.isEmpty(balanceCredit)) {
            creditBalanceOrder = balanceCredit.toInt()
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text =
                currencyName + telverenPreference.getString("0")
        } else {
            // This setting is overwritten a few lines below by the balance check, which gives the
            // same result because the credit balance stays 0.
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isClickable = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text =
                resources.getString(R.string.zero)
        }
        // When MPAY is on, its image, balance and switch are shown and the credit, wallet, card
        // and promo rows are hidden; otherwise only the MPAY controls are hidden.
        if (mPayStatus) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).text =
                currencyName + mPayBalance
            requireView().findViewById<AppCompatImageView>(R.id.imageViewMpay).visibility =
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
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddPayment).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                View.GONE

        } else {
            requireView().findViewById<AppCompatImageView>(R.id.imageViewMpay).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility =
                View.GONE
            requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.GONE

        }

        // Each switch takes taps only with a positive balance, for example a wallet balance of 0
        // leaves the wallet switch fixed.
        requireView().findViewById<SwitchCompat>(R.id.switchWallet).isClickable =
            walletBalanceOrder > 0
        requireView().findViewById<SwitchCompat>(R.id.switchCredit).isClickable =
            creditBalanceOrder > 0
        // Runs after the visibility changes above have been made.
        animateComponents()
        // For role id "12" or a stored country equal to the germany string, the payment options
        // and promo rows are hidden and confirm is enabled with no card.
        if (StringUtil.isEqual(telverenPreference.getString("ROLE_ID"), "12") || StringUtil.isEqual(
                telverenPreference.getString("COUNTRY"),
                resources.getString(R.string.germany)
            )
        ) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            requireView().findViewById<ConstraintLayout>(R.id.clPaymentTypes).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility =
                View.GONE

        } else {
            if (telverenPreference.getInt("ACCOUNTTYPE") == 3) {
                // when payment is to be paaid by credit in company
                paymentType = 2
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
                // The credit listener is already registered, so checking the switch here calls
                // handleCreditSwitch(true), which sets creditBoolean and enables confirm before
                // the switch is hidden.
                requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = true
                requireView().findViewById<AppCompatTextView>(R.id.textViewCredit).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).visibility =
                    View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchCredit).visibility = View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                    View.GONE

                requireView().findViewById<AppCompatImageView>(R.id.imageViewMpay).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayAmount).visibility =
                    View.GONE
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).visibility = View.GONE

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
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddPayment).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewPromoCode).visibility =
                    View.GONE
                requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).visibility =
                    View.GONE


            } else {
                // Any other account shows the payment options; confirm then waits for a card, a
                // switch or an MPAY plan.
                requireView().findViewById<ConstraintLayout>(R.id.clPaymentTypes).visibility =
                    View.VISIBLE
            }
        }

        // The site contact is prefilled from preferences and read back in handleConfirm.
        requireView().findViewById<AppCompatEditText>(R.id.editTextSiteContact)
            .setText(telverenPreference.getString("SITE_CONTACT"))

        // observe with viewLifecycleOwner stops updates once this view is destroyed; the observer
        // sets the default card and enables confirm.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getDefaultCardExistObserver())

    }


    /**
     * Handle animation for the components in the layout
     */
    private fun animateComponents() {
        // Collects the direct children of clContentLayout so each can fade from transparent to
        // opaque over COMPONENT_ANIMATION.
        val contentChildren = arrayListOf<View>()
        val children = requireView().findViewById<ConstraintLayout>(R.id.clContentLayout).childCount
        for (i in 0 until children) {
            val childView = requireView().findViewById<ConstraintLayout>(R.id.clContentLayout)
                .getChildAt(i)
            contentChildren.add(childView)
        }
        // The services list, place text and heart image are left out and keep their current alpha
        // instead of fading.
        contentChildren.remove(requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices))
        contentChildren.remove(requireView().findViewById<AppCompatTextView>(R.id.textViewPlace))
        contentChildren.remove(requireView().findViewById<AppCompatImageView>(R.id.imageViewHeart))

        contentChildren.forEach {
            it.alpha = 0.0F
            it.animate().alpha(1.0f).setDuration(COMPONENT_ANIMATION).start()
        }
    }

    /**
     * Opens ApplyPromosFragment; when a PromoItem comes back, it recomputes totalPrice from
     * subTotal, records the coupon and updates the promo labels.
     */
    private fun handleAddPromo() {
        val applyPromosFragment = ApplyPromosFragment()
        applyPromosFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is PromoItem) {
                    val promoItem = dataModel
                    isCoupon = 1
                    // isFixed 0 means a percentage and 1 means a fixed amount; any other value
                    // sets isCoupon and the coupon code text but leaves totals and couponId
                    // unchanged.
                    when (promoItem.isFixed) {
                        0 -> {
                            couponId = promoItem.couponId!!
                            totalPrice = subTotal
                            // Example: subTotal 200.0 with discount 10 gives offerAmount 20.0 and
                            // totalPrice 180.0.
                            offerAmount = (totalPrice * promoItem.discount!!) / 100
                            totalPrice = totalPrice - offerAmount


                            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                                currencyName + totalPrice
                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet))
                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).text =
                                resources.getString(R.string.minus) + currencyName + "${offerAmount}"

                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).text =
                                "${promoItem.discount}" + resources.getString(R.string.percentage) + " " + resources.getString(
                                    R.string.applied
                                )
                        }
                        1 -> {
                            couponId = promoItem.couponId!!
                            totalPrice = subTotal
                            // Example: subTotal 200.0 with discount 15 gives totalPrice 185.0 and
                            // offerAmount 15.0.
                            totalPrice -= promoItem.discount!!
                            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                                currencyName + totalPrice
                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount)
                                .setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet))
                            offerAmount = promoItem.discount!!.toDouble()
                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).text =
                                resources.getString(R.string.minus) + currencyName + "${promoItem.discount}"
                            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).text =
                                currencyName + "${promoItem.discount}" + " " + resources.getString(R.string.applied)
                        }

                    }
                    requireView().findViewById<AppCompatTextView>(R.id.textViewAddedPromo).text =
                        promoItem.couponCode
                }

            }
        })
        changeScreen(applyPromosFragment)
    }

    /**
     * The layout manager and adapter are attached here, after onViewCreated has filled
     * selectedSubServiceList; the adapter holds that same list, so it shows the data already
     * loaded.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).adapter =
            selectedServicesAdapter
    }


    /**
     * Handles data for address and service integration
     */
    private fun handleData() {
        // Requires "order_data" to hold at least one service, because services!![0] supplies the
        // purchase order and haulage.
        orderFlowData = arguments?.getParcelable("order_data")
        // When "paid" is "1", every price row is hidden and the purchase order field is locked.
        if (telverenPreference.getString("paid") == "1") {
            requireView().findViewById<AppCompatTextView>(R.id.textViewSubTotal).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromo).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewTotal).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoAmount).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewSubTotalAmount).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPromoPercentage).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewVatInc).visibility = View.GONE
            requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder).isEnabled =
                false
            requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder)
                .setText(orderFlowData?.serviceItem?.services!![0].purchaseOrder.toString())

        }

        // The purchase order is filled in both cases, so it stays editable unless the paid branch
        // above disabled it.
        requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder)
            .setText(orderFlowData?.serviceItem?.services!![0].purchaseOrder.toString())
        deliveryDate = orderFlowData?.dateTimeItem?.date.toString()
        requireView().findViewById<AppCompatTextView>(R.id.textViewSelectDate).text =
            orderFlowData?.dateTimeItem?.date.toString()
        requireView().findViewById<AppCompatTextView>(R.id.textViewSelectTime).text =
            orderFlowData?.dateTimeItem?.time.toString()


        // totalPrice starts from the haulage so the service prices below are added on top of it.
        haulageAmount = orderFlowData?.serviceItem?.services!![0].haulage!!
        totalPrice = haulageAmount
        if (haulageAmount > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewHaulage).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewHaulageAmount).visibility =
                View.VISIBLE
            // Example: haulage 60.0 with VAT 1.2 shows 50.0 + VAT without rounding, while the
            // subtotal label below formats to two decimals.
            requireView().findViewById<AppCompatTextView>(R.id.textViewHaulageAmount).text =
                currencyName + haulageAmount / VAT_PERCENTAGE + " + VAT"
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewHaulage).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewHaulageAmount).visibility =
                View.GONE
        }


        requireView().findViewById<AppCompatTextView>(R.id.textViewPlace).text =
            orderFlowData?.locationItem?.line1 + " " + orderFlowData?.locationItem?.county
        selectedSubServiceList.clear()
        // Only services with quantity at or above their minimum are shown and charged;
        // minimumQuantity must be non-null.
        val list = orderFlowData?.serviceItem?.services?.filter {
            it.quantity >= it.minimumQuantity!!
        }
        if (list != null && list.isNotEmpty()) {
            selectedSubServiceList.addAll(list)
            for (i in 0 until list.size) {
                // Example: haulage 60.0 and one service at 50.0 with quantity 2 give totalPrice
                // and subTotal 160.0; with an empty list subTotal stays 0.0 while totalPrice holds
                // the haulage.
                totalPrice += (list[i].price!! * list[i].quantity)
            }
            subTotal = totalPrice
            requireView().findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text =
                currencyName + totalPrice
            requireView().findViewById<AppCompatTextView>(R.id.textViewSubTotalAmount).text =
                currencyName + String.format("%.2f", totalPrice / VAT_PERCENTAGE) + " + VAT"


        }
        // The list is refilled in place, so the adapter must be told the whole data set changed.
        selectedServicesAdapter.notifyDataSetChanged()
    }

    /**
     * With a loaded card, opens OrderCardListFragment to pick another card; without one, opens
     * AddCardFragment and also enables confirm once a card is added.
     */
    private fun handleAddPayment() {
        if (isPaymentAdded) {

            // card exists
            val fragment = OrderCardListFragment()
            fragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    // The listener casts to CardList, so it needs that screen to return CardList
                    // items with a non-null id.
                    cardId = (dataModel as CardList).id!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
                        (resources.getString(R.string.card_prefix)) + dataModel.card?.last4
                    Timber.d("card details" + dataModel)
                }
            })
            changeScreen(fragment)
        } else {


            val fragment = AddCardFragment()
            fragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {


                    // AddCardFragment must return an AddCardResult with a non-null id.
                    cardId = (dataModel as AddCardResult).id!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
                        (resources.getString(R.string.card_prefix)) + dataModel.addCardDetails?.last4

                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                        .setBackgroundResource(R.drawable.button_bg)
                }
            })
            changeScreen(fragment)
        }
    }


    /**
     * Opens the given fragment in the home activity
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        (activity as? TelverenHomeActivity)?.addFragment(baseFragment, "BaseFragment", true)
    }

    /**
     * A null resource or an unknown status goes to the else branch and is only logged.
     */
    private fun getDefaultCardExistObserver() = Observer<Resource<GetCardListResponse>> {
        when (it?.status) {
            RequestStatus.SUCCESS -> {
                val response = it.data!!
                handleDefaultCardResponse(response)
            }
            RequestStatus.ERROR -> {
                val errorResponse = it.message!!
                handleError(errorResponse)
            }
            RequestStatus.LOADING -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
                    resources.getString(R.string.loading_payment)
            }

            else -> {
                Timber.d("Loading")
            }
        }
    }

    /**
     *  Handle the default card to populate
     */
    private fun handleDefaultCardResponse(cardResponse: GetCardListResponse?) {
        // The first card in the list becomes the default card; the list and its id must not be
        // null.
        cardId = cardResponse?.cardList!![0].id!!
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            (resources.getString(R.string.card_prefix)) + cardResponse.cardList!![0].card?.last4
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
            .setBackgroundResource(R.drawable.button_bg)
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        isPaymentAdded = true
    }

    /**
     * Handle Errors
     */
    private fun handleError(errorResponse: String) {
        // isPaymentAdded is cleared so the add payment link opens AddCardFragment.
        hideBusyProgress()
        isPaymentAdded = false
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            resources.getString(R.string.no_payment)
        Timber.d("Card Error" + errorResponse)


    }

    /**
     * Builds the whole OrderRequest from fields, arguments and edit texts, then sends it; the busy
     * indicator stays on until the response is handled.
     */
    private fun handleConfirm() {

        showBusyProgress()

        // Account type 3 always sends payment type 2; other accounts use the switch states through
        // getPaymentType.
        paymentType = if (telverenPreference.getInt("ACCOUNTTYPE") == 3) {
            2
        } else {
            getPaymentType()
        }
        val locLine3 = orderFlowData?.locationItem?.line3
        val locLine2 = orderFlowData?.locationItem?.line2
        val locLine1 = orderFlowData?.locationItem?.line1
        var locLine4 = ""
        // Example with line1 A: line2 B and empty line3 give "A B"; empty line2 and line3 C give
        // "A C"; both filled give "A B C"; neither gives "A".
        locLine4 = if (!locLine2.isNullOrEmpty() && locLine3.isNullOrEmpty()) {
            "${locLine1} ${locLine2}"
        } else if (!locLine3.isNullOrEmpty() && locLine2.isNullOrEmpty()) {
            "${locLine1} ${locLine3}"
        } else if (!locLine3.isNullOrEmpty()) {
            "${locLine1} ${locLine2} ${locLine3}"
        } else {
            "${locLine1}"
        }


        // District, post town and postcode follow the joined lines, separated by spaces.
        val address =
            "${locLine4} ${orderFlowData?.locationItem?.district} ${orderFlowData?.locationItem?.postTown} ${orderFlowData?.locationItem?.postcode}"

        //DateFormat
        val inputFormat = SimpleDateFormat(resources.getString(R.string.date_format_input))
        val date = orderFlowData?.dateTimeItem?.date
        val time = orderFlowData?.dateTimeItem?.time
        // The time is a range split on "-": for 09:00-11:00 the start is the date plus 09:00 and
        // the end is the date plus 11:00; time must be non-null and contain a dash.
        val date1S = date + " " + time!!.split("-")[0]
        val date2S = date + " " + time.split("-")[1]

        val date1 = inputFormat.parse(date1S)
        val date2 = inputFormat.parse(date2S)

        val startMillis = date1?.time
        val endMillis = date2?.time
        Timber.d("date in milli=$endMillis")
        var orderServices: ArrayList<OrderServicesItem> = arrayListOf()
        // totalAmount captures the total at confirm time and is passed to the observer for the
        // revenue event.
        val totalAmount = totalPrice

        // Every order item shares this one list, which holds only the start time.
        val adjustedList: ArrayList<Long> = ArrayList()
        adjustedList.add(startMillis!!)
        for (i in 0 until selectedSubServiceList.size) {
            if (selectedSubServiceList[i] is SubServicesItem) {
                val subService = selectedSubServiceList[i] as SubServicesItem
                // Each unit of quantity becomes its own OrderServicesItem, so a service with
                // quantity 3 adds three items and raises the count sent below.
                for (qty in 0 until subService.quantity) {
                    val servicesItem = OrderServicesItem(
                        subService.price,
                        adjustedList,
                        subService.serviceName,
                        endMillis,
                        startMillis,
                        0,
                        address,
                        orderFlowData?.serviceItem?.id,
                        "",
                        subService.serviceId,
                        telverenPreference.getString("ORDER_TYPE"),
                        0,
                        0,
                        "",
                        0,
                        0,
                        "0", "0",
                        "0"
                    )
                    orderServices.add(servicesItem)
                }
            }
        }
        var coupon: CouponDetail?
        var comments = requireView().findViewById<AppCompatEditText>(R.id.editTextComments).text.toString()
        val poNo = requireView().findViewById<AppCompatEditText>(R.id.editTextPurchaseOrder).text.toString()
        // A coupon detail is always sent; without a promo it carries isCoupon 0, couponId 0 and
        // offerAmount 0.0.
        coupon = CouponDetail(isCoupon, couponId, offerAmount, totalPrice, subTotal)
        orderRequest = OrderRequest(
            comments,
            "",
            orderServices.size,
            orderServices,
            coupon,
            telverenPreference.getString("USER_ID"),
            orderFlowData?.locationItem,
            cardId,
            paymentType,
            poNo,
            what3Words,
            requireView().findViewById<AppCompatEditText>(R.id.editTextSiteContact).text.toString(),
            mpayType
        )

        Timber.d("orderRequest=" + orderRequest)
        // Each confirm tap adds a new observer for a fresh request.
        jobFlowViewModel.getOrderRequest(orderRequest!!)
            .observe(viewLifecycleOwner, geOrderRequestExistObserver(totalAmount))
    }

    /**
     * SUCCESS shows the info dialog and then the success screen; ERROR either starts the payment
     * step or shows a message.
     */
    private fun geOrderRequestExistObserver(amount: Double) =
        Observer<Resource<OrderRequestResponse>> {

            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    val response = it.data!!

                    showDialogue(amount, response)

                }
                RequestStatus.ERROR -> {

                    // On ERROR this reads the response body, not the message; a failure without a
                    // body shows its message.
                    val data = it.data
                    if (data != null) handleOrderRequestError(amount, data) else {
                        hideBusyProgress()
                        showError(it.message!!)
                    }
                }
                RequestStatus.LOADING -> {
                    Timber.d("Sending order request")
                }

                else -> {
                    Timber.d("Loading")
                }
            }
        }

    /**
     * Sends the revenue event, broadcasts the new order inside the app and opens
     * OrderSuccessFragment with both the response and the original order data.
     */
    private fun handleOrderRequestResponse(amount: Double, orderRequestResponse: OrderRequestResponse) {


        hideBusyProgress()
        appsFlyerRevenue(amount, orderRequestResponse)
        val dataBundle = Bundle()
        dataBundle.putParcelable("order_success_data", orderRequestResponse)
        dataBundle.putParcelable("order_data", orderFlowData)
        //send a local broadcast inside the app for the new order
        context?.let {
            // Local broadcasts only reach receivers registered in this app with this exact action
            // string.
            val newOrderIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            newOrderIntent.putExtra("order_data", orderRequestResponse)
            LocalBroadcastManager.getInstance(it).sendBroadcast(newOrderIntent)
        }
        val successfulOrderFlowFragment = OrderSuccessFragment().apply {
            arguments = dataBundle
        }
        changeScreen(successfulOrderFlowFragment)
    }

    //payment switches
    private fun handleWalletSwitch(isChecked: Boolean) {
        // Turning the wallet on enables confirm, but turning it off leaves the button as it was.
        if (isChecked) {
            walletBoolean = true
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        } else {
            walletBoolean = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
        }
    }

    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            creditBoolean = true
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        } else {
            // Turning credit off disables confirm only when no card is loaded, because a loaded
            // card can still pay.
            if (!isPaymentAdded) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg_fade)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
            }
            creditBoolean = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
        }
    }

    /**
     * Switches are checked in order: credit and wallet together always give CREDIT_WALLET_CARD; a
     * single balance pays alone only when strictly greater than totalPrice; MPAY counts only when
     * both switches are off.
     */
    private fun getPaymentType(): Int {

        var paymentType = PaymentTConstants.CARD
        paymentType = when {
            creditBoolean && walletBoolean -> {
                PaymentTConstants.CREDIT_WALLET_CARD
            }
            creditBoolean && !walletBoolean -> {
                // Example: credit 100 with totalPrice 100.0 gives CARD_CREDIT because the check is
                // strict; credit 150 gives CREDIT.
                if (creditBalanceOrder > totalPrice) PaymentTConstants.CREDIT else PaymentTConstants.CARD_CREDIT

            }
            walletBoolean && !creditBoolean -> {
                if (walletBalanceOrder > totalPrice) PaymentTConstants.WALLET else PaymentTConstants.CARD_WALLET

            }
            mPayBoolean -> {
                PaymentTConstants.MPAY
            }
            else -> {
                PaymentTConstants.CARD
            }
        }
        return paymentType
    }

    /**
     * Reports a purchase event to AppsFlyer with the order id and amount; orderRequestResult must
     * be non-null.
     */
    private fun appsFlyerRevenue(amount: Double, dataModel: OrderRequestResponse) {
        //appsflyer

        val eventValue: MutableMap<String, Any?> = HashMap()
        eventValue[AFInAppEventParameterName.REVENUE] = amount
        eventValue[AFInAppEventParameterName.CONTENT_TYPE] = "Order"
        eventValue[AFInAppEventParameterName.CONTENT_ID] = (dataModel.orderRequestResult!!.orderId).toString()
        // German orders are in euros, all others in pounds.
        eventValue[AFInAppEventParameterName.CURRENCY] = if (StringUtil.isEqual(
                telverenPreference.getString("COUNTRY"),
                resources.getString(R.string.germany)
            )) "EUR" else "GBP"
        // The application context comes from FacebookSdk, not from this fragment.
        AppsFlyerLib.getInstance().trackEvent(
            FacebookSdk.getApplicationContext(),
            AFInAppEventType.PURCHASE,
            eventValue
        )

    }


    /**
     * Resets MPAY before opening the plan screen, so the switch stays off unless a plan is
     * returned; the screen gets the current totalPrice and delivery date.
     */
    private fun handleMarketPay() {

        // Unchecking here fires the switch listener, which clears mPayBoolean and hides the plan
        // label.
        requireView().findViewById<SwitchCompat>(R.id.switchMpay).isChecked = false
        mPayBoolean = false
        val mpayFragment = MpayFragment()
        val args = Bundle()
        args.putDouble("total", totalPrice)
        args.putString("deliveryDate", deliveryDate)
        mpayFragment.setSelectionListener(object : SelectionListner<String> {
            override fun onSelect(mpayTypes: String, tag: String) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg)
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                mPayBoolean = true
                requireView().findViewById<SwitchCompat>(R.id.switchMpay).isChecked = true
                requireView().findViewById<AppCompatTextView>(R.id.textViewMpayType).visibility =
                    View.VISIBLE
                mpayType = mpayTypes
                // the plan type is only stored for the order request
                when (mpayType) {
                    "PAY30" -> {
                    }
                    "PAY3INSTALMENT" -> {
                    }
                    "PAY30EOFM" -> {
                    }
                }
            }
        })
        mpayFragment.arguments = args
        changeScreen(mpayFragment)
    }

    /**
     * Opens What3WordsFragment; either a suggestion or a click response sets the label and
     * what3Words, and any other type is ignored.
     */
    private fun handleWhat3ClickClick() {

        val what3WordsFragment = What3WordsFragment()
        what3WordsFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is What3Suggestions) {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewWhatThree).text =
                        dataModel.words
                    what3Words = dataModel.words!!
                }
                else if (dataModel is WhatThreeClickResponse) {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewWhatThree).text =
                        dataModel.words
                    what3Words = dataModel.words!!

                }

            }
        })
        changeScreen(what3WordsFragment)
    }

    /**
     * Stores the amount and response first, because a later payment check reuses them to finish
     * the order.
     */
    private fun handleOrderRequestError(amount: Double,orderRequestResponse: OrderRequestResponse) {
        hideBusyProgress()
        orderTotal=amount
        orderSuccess= orderRequestResponse
        // Code 11 opens Stripe3DFragment with the response url and returnurl and needs a non-null
        // intentId; any other code shows the description in the error dialog.
        if (orderRequestResponse.code == 11) {
            intentId = orderRequestResponse.orderRequestResult?.intentId!!
            val bundle = Bundle()
            bundle.putString("url", orderRequestResponse.orderRequestResult!!.url)
            bundle.putString("returnurl", orderRequestResponse.orderRequestResult!!.returnUrl)
            val stripeFragment = Stripe3DFragment().apply {
                arguments = bundle
            }
            stripeFragment.setSelectionListener(object : SelectionListner<String> {
                override fun onSelect(dataModel: String, tag: String) {

                    // When Stripe3DFragment reports back, the stored intentId is checked, and a
                    // successful check leads on to the info dialog.
                    jobFlowViewModel.checkPayment(intentId)
                        .observe(viewLifecycleOwner, checkPaymentExistObserver())


                }

            })
            changeScreen(stripeFragment)
        } else {
            showDialogueError(orderRequestResponse.description!!)
        }

    }

    private fun checkPaymentExistObserver() =
        Observer<Resource<PaymentVerifyResponse>> {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    val response = it.data!!
                    handlePaymentVerification(response)
                }
                RequestStatus.ERROR -> {
                    val errorResponse = it.message!!
                    handlePaymentError(errorResponse)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                else -> {
                }
            }
        }

    /**
     * The verification response is not read; success alone finishes the order with the stored
     * amount and error response.
     */
    private fun handlePaymentVerification(response: PaymentVerifyResponse?) {

        showDialogue(orderTotal,orderSuccess!!)

    }

    /**
     * The error text must be non-null.
     */
    private fun handlePaymentError(errorResponse: String?) {
        showMessage(errorResponse!!)

    }

    /**
     * The dialog cannot be cancelled, so Ok is the only way out, and it always opens the success
     * screen.
     */
    private fun showDialogue(amount: Double, orderRequestResponse: OrderRequestResponse) {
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
                handleOrderRequestResponse(amount, orderRequestResponse)
            }
            .show()
    }
    /**
     * Unlike showDialogue, Ok only closes the dialog and the user stays on this screen to try
     * again.
     */
    private fun showDialogueError(msg: String) {
        hideBusyProgress()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(resources.getString(R.string.errorOrder))
            .setCancelable(false)
            .setMessage(
                HtmlCompat.fromHtml(
                    msg,
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            )
            .setPositiveButton("Ok") { dialog, which ->
                dialog.dismiss()

            }
            .show()
    }
}
