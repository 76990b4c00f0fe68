/*
 * Shows the order summary and payment choices for an order passed in through the fragment
 * arguments, then submits it as an `OrderRequest` through the shared `JobFlowViewModel`.
 * `onViewCreated` reads the country, VAT and balances from `TelverenPreference`. It then calls
 * `handleData` to fill the service list and compute the totals, sets which payment rows are
 * visible, and starts loading the saved cards. Child screens for promo, card, what3words and Mpay
 * are opened through `changeScreen`. Their selection listeners write back into this fragment's
 * fields (`totalPrice`, `subTotal`, `offerAmount`, `CardId`, `what3Words`, `mpayType` and the
 * switch flags), which `handleConfirm` later reads to build the request. A successful request, or
 * a code 11 failure that `checkPayment` later confirms, leads to the confirmation dialog, then a
 * local broadcast and `OrderSuccessFragment`.
 */
package com.telveren.project.ui.orderflow

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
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
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.orders.CouponDetail
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.OrderServicesItem
import com.telveren.project.models.response.AddCardResult
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.OrderRequestResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.PromoItem
import com.telveren.project.models.response.SelectedInnerServiceItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.response.What3Suggestions
import com.telveren.project.models.response.WhatThreeClickResponse
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.adapter.OrderTypeAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_bottom_payment.*
import kotlinx.android.synthetic.main.fragment_bottom_payment.view.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.HashMap

/**
 * Almost all state lives in mutable fields, because the selection callbacks from the child screens
 * and the `LiveData` observers update it at different times before `handleConfirm` reads it.
 */
class BottomPaymentQuantityFragment : BaseChildFragment() {

    /**
     * Both balances are parsed from preferences as whole numbers in `onViewCreated`.
     * `getPaymentType` compares them with `totalPrice`, and a balance of 0 leaves the matching
     * switch unclickable.
     */
    private var walletBalanceOrder = 0
    private var creditBalanceOrder = 0
    /**
     * Running order amount. `handleData` starts it from haulage plus the inner service price and
     * adds item prices to it. A promo resets it from `subTotal` before subtracting the discount.
     * It is sent in `CouponDetail`, passed to `MpayFragment` and reported as analytics revenue.
     */
    private var totalPrice = 0.0
    private var orderFlowData: OrderFlowModel? = null
    /**
     * Used only as a divisor to show net amounts, so the stored "VAT" value is a multiplier rather
     * than a percentage.
     */
    private var VAT_PERCENTAGE = 0.0
    /**
     * Always reassigned in `handleConfirm` before the request is built: 7 for `PLANT_HIRE`,
     * otherwise the result of `getPaymentType`.
     */
    private var paymentType = 0
    /**
     * Id of the card sent with the order. It comes from the first saved card, a card picked from
     * the list or a newly added card, and stays empty when none of these happened.
     */
    private var CardId = ""
    /**
     * Mirrors the wallet switch; `getPaymentType` reads it together with `creditBoolean`.
     */
    private var walletBoolean = false
    /**
     * Kept from a code 11 order response so that `checkPayment` can be called after
     * `Stripe3DFragment` reports back.
     */
    private var intentId = ""
    private var creditBoolean = false
    /**
     * Price of the inner service as text; an empty string means no inner service price is added to
     * the total.
     */
    private var extraServicePrice = ""
    private val jobFlowViewModel by sharedViewModel<JobFlowViewModel>()
    private val telverenPreference by inject<TelverenPreference>()
    /**
     * Backing list for the adapter. `handleData` puts a divider first, then the services that meet
     * their minimum quantity, then the inner service if there is one. `handleConfirm` turns only
     * its `SubServicesItem` entries into order lines.
     */
    private val selectedSubServiceList = arrayListOf<BaseModel>()
    /**
     * Built with the backing list at construction, so `handleData` can fill the list before
     * `onActivityCreated` attaches the adapter to the `RecyclerView`.
     */
    private val selectedServicesAdapter =
            OrderTypeAdapter(selectedSubServiceList, object : OnClick<BaseModel> {
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    // Right now do nothing
                }
            })
    /**
     * Id of the top-level service. It selects the haulage label, the unit word, the order line
     * name format and the `PLANT_HIRE` quote flow.
     */
    private var parentService = 0
    private var orderRequest: OrderRequest? = null
    /**
     * Read from the "INNER SERVICE" argument; null when no inner service was chosen.
     */
    private var selectedInnerService: SelectedInnerServiceItem? = null
    /**
     * Total before any promo, including haulage and the inner service price. Because each promo
     * starts again from this value, a second promo replaces the first rather than stacking on it.
     */
    private var subTotal = 0.0
    private var offerAmount = 0.0
    private var haulageAmount = 0.0
    /**
     * `orderTotal` and `orderSuccess` hold the total and response from a code 11 error. This lets
     * `handlePaymentVerification` show the success dialog once payment is verified.
     */
    private var orderTotal = 0.0
    private var currencyName = ""
    private var orderSuccess: OrderRequestResponse? = null
    /**
     * Words chosen in `What3WordsFragment`; sent in the request and left empty when nothing was
     * chosen.
     */
    private var
            what3Words = ""
    /**
     * `isCoupon` is set to 1 when any promo is picked and is not set back to 0 elsewhere. It is
     * sent with `couponId` in `CouponDetail`.
     */
    private var isCoupon = 0
    private var couponId = 0
    /**
     * Becomes true only after `MpayFragment` returns a plan. `mpayType` holds the returned plan
     * text that is sent in the request.
     */
    private var mPayBoolean = false
    private var mpayType = ""
    /**
     * Date text from the order data, passed on to `MpayFragment`.
     */
    private var deliveryDate = ""
    /**
     * True once the saved card list loads. It decides between the card picker and the add-card
     * screen, and whether turning the credit switch off disables confirm.
     */
    private var isPaymentAdded = false

    private val selectedServiceItemEnterTransition = TransitionSet()

    /**
     * Milliseconds used both for the shared element move and for the fade-in of the content views.
     */
    private val COMPONENT_ANIMATION = 700L

    /**
     * Sets up a move transition aimed at the view named by the "transitionName" argument.
     * `onViewCreated` gives the `RecyclerView` that same name so the shared element lands on it. A
     * missing argument gives an empty name.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transition = TransitionInflater.from(requireContext()).inflateTransition(
                android.R.transition.move
        ).apply {
            duration = COMPONENT_ANIMATION
        }
        selectedServiceItemEnterTransition.addTransition(transition)
        val transitionName = arguments?.getString("transitionName") ?: ""
        selectedServiceItemEnterTransition.addTarget(transitionName)
        sharedElementEnterTransition = selectedServiceItemEnterTransition
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_payment, container, false)
    }

    /**
     * Step order matters. `currencyName` and `VAT_PERCENTAGE` are set before `handleData` because
     * it uses both, and `parentService` is read only after `handleData` has set it. The switch
     * listeners are registered before the account-type branch checks the credit switch in code.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val transitionName = arguments?.getString("transitionName") ?: ""
        requireView().recyclerViewSubServices.transitionName = transitionName
        // Only the COUNTRY preference chooses the currency label: the euro string when it equals
        // the germany string, the default currency string otherwise. The wallet and credit amounts
        // below always use the default currency string.
        currencyName = if (StringUtil.isEqual(
                    telverenPreference.getString(
                            "COUNTRY"
                    ), resources.getString(R.string.germany)
            )
        ) {
            resources.getString(R.string.currency_euro)
        } else {
            getString(R.string.currency)
        }
        VAT_PERCENTAGE = telverenPreference.getString("VAT").toDouble()
        handleData()
        buttonConfirm.setOnClickListener { handleConfirm() }
        textViewWhatThree.setOnClickListener { handleWhat3ClickClick() }
        textViewAddPayment.setOnClickListener { handleAddPayment() }
        textViewAddedPromo.setOnClickListener { handleAddPromo() }
        switchWallet.setOnCheckedChangeListener { _, isChecked ->
            handleWalletSwitch(isChecked)
        }
        switchCredit.setOnCheckedChangeListener { _, isChecked ->
            handleCreditSwitch(isChecked)
        }
        // Turning the switch on while no plan is chosen opens `MpayFragment`, and
        // `handleMarketPay` flips the switch back off until a plan returns. When the selection
        // callback turns it on with `mPayBoolean` already true, nothing happens, so the screen is
        // not reopened. Turning it off clears the flag and hides the plan label.
        switchMpay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                when (mPayBoolean) {
                    false -> handleMarketPay()
                    true -> {
                    }
                }
            } else {
                mPayBoolean = false
                textViewMpayType.visibility = View.GONE
            }
        }


        // `toInt` throws on empty or decimal text, so WALLET_BALANCE must hold a whole number.
        walletBalanceOrder = telverenPreference.getString("WALLET_BALANCE").toInt()
        textViewWalletAmount.text = getString(R.string.currency) + walletBalanceOrder
        // The credit balance is read under the key "0". When that text is empty,
        // `creditBalanceOrder` stays 0 and the zero string is shown.
        val mPayBalanceOrder = telverenPreference.getString("0")
        val mPayBalance = telverenPreference.getString("MPAY_BALANCE")
        val mPayStatus = telverenPreference.getBoolean("MPAYSTATUS")
        if (!StringUtil.isEmpty(mPayBalanceOrder)) {
            creditBalanceOrder = mPayBalanceOrder.toInt()
            textViewCreditAmount.text = getString(R.string.currency) + "" + telverenPreference.getString(
                    "0"
            )
        } else {
            textViewCreditAmount.text = resources.getString(R.string.zero)
        }
        // With Mpay active, only the Mpay row is left among the payment options: credit, wallet,
        // promo and card rows are hidden.
        if (mPayStatus) {
            textViewMpayAmount.text = currencyName + mPayBalance
            imageViewMpay.visibility = View.VISIBLE
            switchMpay.visibility = View.VISIBLE
            textViewCredit.visibility = View.GONE
            textViewCreditAmount.visibility = View.GONE
            switchCredit.visibility = View.GONE
            textViewPromoCode.visibility = View.GONE
            textViewAddedPromo.visibility = View.GONE
            textViewWallet.visibility = View.GONE
            textViewWalletAmount.visibility = View.GONE
            textViewWalletAmount.visibility = View.GONE
            switchWallet.visibility = View.GONE
            textViewPayment.visibility = View.GONE
            textViewDefaultCard.visibility = View.GONE
            textViewAddPayment.visibility = View.GONE
            textViewPromoCode.visibility = View.GONE
            textViewAddedPromo.visibility = View.GONE
        } else {
            imageViewMpay.visibility = View.GONE
            textViewMpayAmount.visibility = View.GONE
            switchMpay.visibility = View.GONE
        }
        // A switch with no balance behind it cannot be toggled by touch. Code can still check it,
        // as the account-type branch below does for credit.
        switchWallet.isClickable = walletBalanceOrder > 0
        switchCredit.isClickable = creditBalanceOrder > 0
        animateComponents()
        // For ROLE_ID "12" or the germany country, confirm is enabled at once and the payment and
        // promo rows are hidden. In that case `getPaymentType` sees no switch on and returns CARD,
        // unless Mpay was chosen.
        if (StringUtil.isEqual(
                        telverenPreference.getString("ROLE_ID"),
                        "12"
                ) || StringUtil.isEqual(
                        telverenPreference.getString("COUNTRY"),
                        resources.getString(R.string.germany)
                )
        ) {
            buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            buttonConfirm.isEnabled = true
            clPaymentTypes.visibility = View.GONE
            textViewPromoCode.visibility = View.GONE
            textViewAddedPromo.visibility = View.GONE
            textViewPromo.visibility = View.GONE
            textViewPromoPercentage.visibility = View.GONE
            textViewPromoAmount.visibility = View.GONE
        } else {
            // Checking the credit switch here runs `handleCreditSwitch(true)` through the listener
            // registered above. This sets `creditBoolean` and enables confirm, so the order goes
            // out as CREDIT or CARD_CREDIT, with no visible switches left to change that.
            if (telverenPreference.getInt("ACCOUNTTYPE") == 3) {
                paymentType = 2
                buttonConfirm.isEnabled = true
                buttonConfirm.setBackgroundResource(R.drawable.button_bg)
                switchCredit.isChecked = true
                textViewCredit.visibility = View.GONE
                textViewCreditAmount.visibility = View.GONE
                switchCredit.visibility = View.GONE
                textViewPromoCode.visibility = View.GONE
                textViewAddedPromo.visibility = View.GONE
                imageViewMpay.visibility = View.GONE
                textViewMpayType.visibility = View.GONE
                textViewMpayAmount.visibility = View.GONE
                switchMpay.visibility = View.GONE
                textViewWallet.visibility = View.GONE
                textViewWalletAmount.visibility = View.GONE
                textViewWalletAmount.visibility = View.GONE
                switchWallet.visibility = View.GONE
                textViewPayment.visibility = View.GONE
                textViewDefaultCard.visibility = View.GONE
                textViewAddPayment.visibility = View.GONE
                textViewPromoCode.visibility = View.GONE
                textViewAddedPromo.visibility = View.GONE
            } else {
                clPaymentTypes.visibility = View.VISIBLE
            }
        }
        // Each read of `defaultCardExistObserver` builds a new `Observer`, tied here to the view
        // lifecycle.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, defaultCardExistObserver)
        if (parentService == ServiceConstants.Timber) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewHaulage)
                    .setText(resources.getString(R.string.delivery_charge))
        }
        if (!(telverenPreference.getString("SITE_CONTACT").equals(null))) {
            requireView().findViewById<AppCompatEditText>(R.id.editTextSiteContact)
                    .setText(telverenPreference.getString("SITE_CONTACT"))
        }
    }

    /**
     * Fades every direct child of `clContentLayout` from transparent to opaque over
     * `COMPONENT_ANIMATION`, apart from the three views removed from the list.
     */
    private fun animateComponents() {
        var items = clContentLayout.childCount
        val views = mutableListOf<View>()
        for (i in 0 until items) {
            views.add(clContentLayout.getChildAt(i))
        }
        // removing components that we don't want to perform
        // any animation
        views.remove(recyclerViewSubServices)
        views.remove(textViewPlace)
        views.remove(imageViewHeart)
        views.forEach {
            it.alpha = 0.0f
            it.animate().alpha(1f).setDuration(COMPONENT_ANIMATION).start()
        }
    }

    /**
     * Opens the promo screen. A picked `PromoItem` recomputes `totalPrice` and `offerAmount` from
     * `subTotal`: a fixed discount when `isFixed` is 1, a percentage when it is 0. Any other
     * `isFixed` value still sets `isCoupon` and shows the code, but leaves the amounts unchanged.
     * `subTotal` itself is never altered.
     */
    private fun handleAddPromo() {
        val applyPromosFragment = ApplyPromosFragment()
        applyPromosFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is PromoItem) {
                    isCoupon = 1
                    val promoItem = dataModel
                    if (promoItem.isFixed == 1) {
                        // Fixed amount, for example `subTotal` 200 and discount 15 give
                        // `totalPrice` 185 and `offerAmount` 15.
                        couponId = promoItem.couponId!!
                        totalPrice = subTotal
                        totalPrice -= promoItem.discount!!
                        textViewTotalAmount!!.text =
                                currencyName + totalPrice
                        textViewPromoAmount.setTextColor(
                                ContextCompat.getColor(
                                        context!!,
                                        R.color.scarlet
                                )
                        )
                        offerAmount = promoItem.discount!!.toDouble()
                        textViewPromoAmount.text =
                                (resources.getString(R.string.minus)
                                        + currencyName + promoItem.discount)
                        textViewPromoPercentage.text =
                                currencyName + promoItem.discount + " " + resources.getString(
                                        R.string.applied
                                )
                    } else if (promoItem.isFixed == 0) {
                        couponId = promoItem.couponId!!
                        totalPrice = subTotal
                        // Percentage of `subTotal`, for example 250 with discount 10 gives
                        // `offerAmount` 25 and `totalPrice` 225.
                        offerAmount = totalPrice * promoItem.discount!! / 100
                        totalPrice -= offerAmount
                        textViewTotalAmount!!.text =
                                currencyName + totalPrice
                        textViewPromoAmount.setTextColor(
                                ContextCompat.getColor(
                                        context!!,
                                        R.color.scarlet
                                )
                        )
                        textViewPromoAmount.text =
                                (resources.getString(R.string.minus)
                                        + currencyName + offerAmount)
                        textViewPromoPercentage.text = promoItem.discount.toString() + resources.getString(
                                R.string.percentage
                        ) + " " + resources.getString(R.string.applied)
                    }
                    textViewAddedPromo.text = promoItem.couponCode
                }
            }
        })
        changeScreen(applyPromosFragment)
    }

    /**
     * Runs after `onViewCreated`, so the adapter's list is already filled when the `RecyclerView`
     * first reads it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val layoutManager = LinearLayoutManager(context)
        requireView().recyclerViewSubServices.layoutManager = layoutManager
        requireView().recyclerViewSubServices.adapter = selectedServicesAdapter
    }

    /**
     * Reads the "order_data" and "INNER SERVICE" arguments, fills the summary list and computes
     * `totalPrice` and `subTotal`. The `!!` reads throw when the service item, its services or the
     * first service's haulage are missing, and at least one service must exist.
     */
    private fun handleData() {
        orderFlowData = arguments?.getParcelable("order_data") as OrderFlowModel?
        textViewSelectDate.text = orderFlowData?.dateTimeItem?.date.toString()
        textViewSelectTime.text = orderFlowData?.dateTimeItem?.time.toString()
        deliveryDate = orderFlowData?.dateTimeItem?.date.toString()
        parentService = orderFlowData?.serviceItem?.id!!
        // Haulage is taken only from the first service in the list.
        haulageAmount =
                orderFlowData?.serviceItem?.services!![0].haulage!!
        selectedInnerService =
                arguments?.getParcelable("INNER SERVICE") as SelectedInnerServiceItem?
        if (selectedInnerService != null) {
            extraServicePrice = selectedInnerService?.price.toString()
        }
        // Starting amount before items, for example haulage 50 plus inner price "20.0" gives 70.
        // Two items at 30 each then bring it to 130.
        totalPrice = if (!StringUtil.isEmpty(extraServicePrice)) {
            haulageAmount + extraServicePrice.toDouble()
        } else {
            haulageAmount
        }
        if (haulageAmount > 0) {
            textViewHaulage!!.visibility = View.VISIBLE
            textViewHaulageAmount.visibility = View.VISIBLE
            // Shown amount is the haulage divided by the stored VAT multiplier with "+ VAT"
            // appended. For example, 120.0 with VAT 1.2 displays as 100.0 + VAT.
            textViewHaulageAmount.text =
                    currencyName + "" + haulageAmount / VAT_PERCENTAGE + " + VAT"
        } else {
            textViewHaulage.visibility = View.GONE
            textViewHaulageAmount!!.visibility = View.GONE
        }
        textViewPlace.text =
                orderFlowData?.locationItem?.line1 + " " + orderFlowData?.locationItem?.county
        selectedSubServiceList.clear()

        // only services whose quantity reaches the minimum quantity are shown
        val validOrderServices =
                orderFlowData?.serviceItem?.services?.filter { it.quantity >= it.minimumQuantity!! }

        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))
        // True for a non-null list with at least one entry. When every service is filtered out,
        // the total labels and `subTotal` are left unset and the inner service is not listed.
        if (validOrderServices?.isEmpty() != true) {
            validOrderServices?.let {
                selectedSubServiceList.addAll(it)
                for (i in it.indices) {
                    // Ordinary items add price times quantity. An item with `serviceId` 39 instead
                    // replaces the running total with its single price, dropping haulage and
                    // anything added before it. Items after it are still added on top.
                    if (it[i].serviceId != 39) {
                        totalPrice += (it[i].price!! * it[i].quantity)
                    } else {
                        totalPrice = it[i].price!!
                    }
                }
                // Promos start from this value, so the discount applies to the whole amount,
                // haulage and inner service included.
                subTotal = totalPrice
                textViewTotalAmount.text = currencyName + totalPrice
                textViewSubTotalAmount.text =
                        currencyName + totalPrice / VAT_PERCENTAGE + " + VAT"
            }
            selectedInnerService?.let {
                selectedSubServiceList.add(it)
                // Overwrites the earlier text with the inner service price, or "0" when that price
                // is null.
                extraServicePrice = selectedInnerService?.price ?: "0"
            }
        }
        selectedServicesAdapter.notifyDataSetChanged()
        // `PLANT_HIRE` orders ask for a quote: the button text changes and the credit, wallet and
        // card rows are hidden. `handleConfirm` sends payment type 7 for these orders.
        if (parentService == ServiceConstants.PLANT_HIRE) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setText(resources.getString(R.string.get_quote))
            requireView().findViewById<AppCompatTextView>(R.id.textViewCredit)
                    .setVisibility(View.GONE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                    .setVisibility(View.GONE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewPayment)
                    .setVisibility(View.GONE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewAddPayment)
                    .setVisibility(View.GONE)
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).setVisibility(View.GONE)
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).setVisibility(View.GONE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                    .setVisibility(View.GONE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewWallet)
                    .setVisibility(View.GONE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                    .setVisibility(View.GONE)
        }
    }

    /**
     * handle the add payment option
     */
    private fun handleAddPayment() {
        // With saved cards loaded, the card list lets the user switch `CardId`; confirm is already
        // enabled by `handleDefaultCardResponse`. Without saved cards, `AddCardFragment` is
        // opened, and a newly added card also enables confirm.
        if (isPaymentAdded) {
            val orderCardListFragment = OrderCardListFragment()
            orderCardListFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val cardListResponse = dataModel as CardList
                    CardId = cardListResponse.id!!
                    textViewDefaultCard.text =
                            resources.getString(R.string.card_prefix) + cardListResponse.card?.last4
                    Timber.d("card details$cardListResponse")
                }
            })
            changeScreen(orderCardListFragment)
        } else {
            val addCardFragment = AddCardFragment()
            addCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val addCardResult = dataModel as AddCardResult
                    CardId = addCardResult.id!!
                    textViewDefaultCard.text =
                            resources.getString(R.string.card_prefix) + addCardResult.addCardDetails?.last4
                    buttonConfirm.isEnabled = true
                    buttonConfirm.setBackgroundResource(R.drawable.button_bg)
                }
            })
            changeScreen(addCardFragment)
        }
    }

    /**
     * Navigation happens only inside TelverenHomeActivity; in any other host this does nothing.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                    baseFragment,
                    BaseFragment::class.java.simpleName, true
            )
        }
    }

    /**
     * LOADING shows the loading text, SUCCESS takes the first card as the default, and ERROR marks
     * no payment as added.
     */
    private val defaultCardExistObserver: Observer<Resource<GetCardListResponse>>
        private get() = Observer { listResource: Resource<GetCardListResponse>? ->
            when (listResource?.status) {
                RequestStatus.LOADING -> textViewDefaultCard.text =
                        resources.getString(R.string.loading_payment)
                RequestStatus.SUCCESS -> handleDefaultCardResponse(listResource.data!!)
                RequestStatus.ERROR -> handleError(listResource.message!!)
                else -> Timber.d("Loading")
            }
        }

    /**
     * Uses the first entry of `cardList` as the default card, so the list must be non-null with at
     * least one element. Setting `isPaymentAdded` here switches `handleAddPayment` to the card
     * picker.
     */
    private fun handleDefaultCardResponse(cardListResponse: GetCardListResponse) {
        cardListResponse.cardList
        CardId = cardListResponse.cardList!![0].id!!
        textViewDefaultCard.text =
                resources.getString(R.string.card_prefix) + cardListResponse.cardList?.get(0)?.card?.last4
        buttonConfirm.setBackgroundResource(R.drawable.button_bg)
        buttonConfirm.isEnabled = true
        isPaymentAdded = true
    }

    /**
     * Leaves `CardId` as it was. Later, `handleAddPayment` opens the add-card screen and turning
     * credit off disables confirm.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        isPaymentAdded = false
        textViewDefaultCard.text = resources.getString(R.string.no_payment)
        Timber.d("Card Error$message")
    }

    /**
     * Builds the `OrderRequest` from the summary state and submits it. The busy indicator is shown
     * first and hidden by whichever observer branch ends the request.
     */
    private fun handleConfirm() {
        showBusyProgress()
        paymentType = if (ServiceConstants.PLANT_HIRE == parentService) {
            7
        } else {
            getPaymentType()
        }
        // The street part is line1 alone, or line1 joined with line2, line3 or both, whichever are
        // non-empty.
        var strAddress =
                orderFlowData?.locationItem?.line1
        if (!orderFlowData?.locationItem?.line2.isNullOrEmpty() && orderFlowData?.locationItem?.line3.isNullOrEmpty()) {
            strAddress =
                    (orderFlowData?.locationItem?.line1 + " "
                            + orderFlowData?.locationItem?.line2)
        } else if (!orderFlowData?.locationItem?.line3.isNullOrEmpty() && orderFlowData?.locationItem?.line2.isNullOrEmpty()) {
            strAddress =
                    (orderFlowData?.locationItem?.line1 + " "
                            + orderFlowData?.locationItem?.line3)
        } else if (!orderFlowData?.locationItem?.line3.isNullOrEmpty()
                && !orderFlowData?.locationItem?.line3.isNullOrEmpty()) {
            strAddress =
                    (orderFlowData?.locationItem?.line1 + " "
                            + orderFlowData?.locationItem?.line2 + " "
                            + orderFlowData?.locationItem?.line3)
        }
        val siteAddress = (strAddress + " "
                + orderFlowData?.locationItem?.district
                + " "
                + orderFlowData?.locationItem?.postTown
                + " "
                + orderFlowData?.locationItem?.postcode)
        // The time text must be "start-end": the part before "-" gives the start and the part
        // after gives the end. Each is joined to the date and parsed with the `date_format_input`
        // pattern. A time without "-" throws on index 1, and text that does not match the pattern
        // throws `ParseException`.
        val sdf =
                SimpleDateFormat(resources.getString(R.string.date_format_input))
        val formattedDate = sdf
                .parse(
                        orderFlowData?.dateTimeItem?.date + " "
                                + orderFlowData?.dateTimeItem?.time!!.split("-")[0]
                )
        val formattedEndDate = sdf
                .parse(
                        orderFlowData?.dateTimeItem?.date + " "
                                + orderFlowData?.dateTimeItem?.time!!.split("-")[1]
                )

        // Start and end as epoch milliseconds; the start is also the only entry in
        // `actualDateTime`.
        val milliseconds = formattedDate?.time
        val milliseconds1 = formattedEndDate?.time
        Timber.d("date in milli=$milliseconds1")
        val servicesItemsList =
                arrayListOf<OrderServicesItem>()
        val actualDateTime = arrayListOf<Long>().apply {
            add(milliseconds!!)
        }
        // A non-empty ORDER_TYPE_NAME switches every line name to the "quantity unit name (type)"
        // form, whatever the service.
        var whichTypeInner = telverenPreference.getString("ORDER_TYPE_NAME")
        var innerServiceId = "0"
        var innerServiceName = ""
        var extraServices = "0"
        var forValue = ""
        // Unit word for `AGGREGATES` and `CONCRETE`; other services get an empty unit.
        when (parentService) {
            ServiceConstants.AGGREGATES -> {
                forValue = resources.getString(R.string.tonne)
            }
            ServiceConstants.CONCRETE -> {
                forValue = resources.getString(R.string.cubic_meters)
            }
        }
        selectedInnerService?.let {
            innerServiceId = it.subServiceId ?: "0"
            extraServices = it.price ?: "0"
            innerServiceName = it.serviceName ?: ""
        }

        // One order line per `SubServicesItem`; the divider and inner service entries are skipped.
        // For example, with ORDER_TYPE_NAME "Y", 3 tonnes of an item named "X" becomes "3 tonne X
        // (Y)".
        for (i in 0 until selectedSubServiceList.size) {
            if (selectedSubServiceList[i] is SubServicesItem) {
                val item = selectedSubServiceList[i] as SubServicesItem
                val subPrice = item.price!!
                var servicesName = ""
                servicesName = if (!StringUtil.isEmpty(whichTypeInner)) {
                    item.quantity.toString() + " " + forValue + " " + item.serviceName +
                            " (" + telverenPreference.getString("ORDER_TYPE_NAME") + ")"
                } else {
                    when (parentService) {
                        ServiceConstants.PORTALOO -> "${orderFlowData?.serviceItem?.name} (" +
                                "${item.quantity} $forValue ${item.serviceName})"
                        ServiceConstants.PLANT_HIRE -> {
                            "${item.serviceName} (" +
                                    "${item.quantity} " +
                                    "$forValue weeks)"
                        }
                        ServiceConstants.WELFARE_UNIT, ServiceConstants.ACCESS_EQUIPMENTS -> {
                            "${item.serviceName}" +
                                    "( ${item.quantity} ${resources.getString(R.string.weeks)})(" +
                                    "${orderFlowData?.serviceItem?.name} )"
                        }
                        else -> {
                            "${item.quantity} $forValue ${item.serviceName}"
                        }
                    }
                }
                // When an inner service was chosen, its name is appended to every line, and each
                // line also carries the inner service's id and price.
                if (!StringUtil.isEqual(innerServiceId, "0")) {
                    servicesName = "$servicesName + $innerServiceName"
                }
                // innerServiceId is parsed with toInt(), so the inner service's id must be
                // whole-number text. The price text ("150.0") is read as a Double and sent as
                // whole units.
                val orderService = OrderServicesItem(
                        subPrice,
                        actualDateTime,
                        servicesName,
                        milliseconds1,
                        milliseconds,
                        0,
                        siteAddress,
                        orderFlowData?.serviceItem?.id,
                        "",
                        item.serviceId,
                        telverenPreference.getString("ORDER_TYPE"),
                        0, 0, "",0, 0, "0", "0", "0", haulageAmount.toString(), item.quantity,
                        innerServiceId.toInt(), extraServices.toDouble().toInt())
                servicesItemsList.add(orderService)
            }
        }
        // `CouponDetail` carries the promo flag, the coupon id, the discount, the discounted total
        // and the pre-promo subtotal. `CardId` may be empty when no card was set.
        orderRequest = OrderRequest(
                editTextComments.text.toString(),
                "",
                servicesItemsList.size,
                servicesItemsList,
                CouponDetail(isCoupon, couponId, offerAmount, totalPrice, subTotal),
                telverenPreference.getString("USER_ID"),
                orderFlowData?.locationItem,
                CardId,
                paymentType,
                editTextPurchaseOrder.text.toString(),
                what3Words,
                editTextSiteContact.text.toString(),
                mpayType,
        )
        Timber.d("orderRequest=$orderRequest")
        orderRequest?.let {
            // Attached files come from the "image_data" argument, or an empty list when it is
            // absent. The observer captures `totalPrice` as it stands now for the dialog and
            // analytics.
            jobFlowViewModel.getOrderRequest(it, arguments?.getParcelableArrayList<FileInfoItem>("image_data") ?: listOf())
                    .observe(viewLifecycleOwner, geOrderRequestExistObserver(totalPrice))
        }
    }

    /**
     * SUCCESS does not finish the flow at once. It shows the confirmation dialog, and only the
     * dialog's Ok button leads to `handleOrderRequestResponse`.
     */
    private fun geOrderRequestExistObserver(total: Double): Observer<Resource<OrderRequestResponse>> {
        return Observer { listResource: Resource<OrderRequestResponse>? ->
            when (listResource?.status) {
                RequestStatus.LOADING -> Timber.d("Sending order request")
                RequestStatus.SUCCESS -> showDialogue(total, listResource.data!!)
                // The error state is read through its response body. Its code decides between the
                // payment-authentication screen and a plain error; a failure without a body shows
                // its message.
                RequestStatus.ERROR -> {
                    val data = listResource.data
                    if (data != null) handleOrderRequestError(total, data) else {
                        hideBusyProgress()
                        showError(listResource.message!!)
                    }
                }
                else -> Timber.d("Loading")
            }
        }
    }

    /**
     * Reached only from the Ok button of `showDialogue`. It records revenue, announces the new
     * order with a local broadcast carrying the response, then opens `OrderSuccessFragment` with
     * both the response and the original order data.
     */
    private fun handleOrderRequestResponse(total: Double, orderRequestResponse: OrderRequestResponse) {
        hideBusyProgress()
        appsFlyerRevenue(total, orderRequestResponse)
        val bundle = Bundle()
        val orderRequestResult = orderRequestResponse
        bundle.putParcelable("order_success_data", orderRequestResult)
        bundle.putParcelable("order_data", orderFlowData)
        run {
            val localBroadcastIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            localBroadcastIntent.putExtra("order_data", orderRequestResult)
            context?.let {
                LocalBroadcastManager.getInstance(it)
                        .sendBroadcast(localBroadcastIntent)
            }
        }
        val orderSuccessFragment = OrderSuccessFragment()
        orderSuccessFragment.arguments = bundle
        changeScreen(orderSuccessFragment)
    }

    /**
     * Only records the choice and recolours the amount; the confirm button is left as it is.
     */
    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            walletBoolean = true
            textViewWalletAmount.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.light_green
                    )
            )
        } else {
            walletBoolean = false
            textViewWalletAmount.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.grey_c7
                    )
            )
        }
    }

    /**
     * Turning credit on always enables confirm. Turning it off disables confirm only when no saved
     * card loaded, so an order with a card stays confirmable.
     */
    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            creditBoolean = true
            textViewCreditAmount.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.light_green
                    )
            )
            buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            buttonConfirm.isEnabled = true
        } else {
            if (!isPaymentAdded) {
                buttonConfirm.setBackgroundResource(R.drawable.button_bg_fade)
                buttonConfirm.isEnabled = false
            }
            creditBoolean = false
            textViewCreditAmount.setTextColor(
                    ContextCompat.getColor(
                            requireContext(),
                            R.color.grey_c7
                    )
            )
        }
    }

    /**
     * The checks run in order. Credit and wallet together give CREDIT_WALLET_CARD whatever the
     * balances. One balance alone is used in full only when it is strictly greater than
     * `totalPrice`, so a balance of 100 against a total of 100 gives the card-split type. Mpay
     * counts only when neither switch is on, and CARD is the fallback.
     */
    private fun getPaymentType(): Int = if (creditBoolean && walletBoolean) {
            PaymentTConstants.CREDIT_WALLET_CARD
        } else if (creditBoolean && !walletBoolean) {
            if (creditBalanceOrder > totalPrice) {
                PaymentTConstants.CREDIT
            } else {
                PaymentTConstants.CARD_CREDIT
            }
        } else if (walletBoolean && !creditBoolean) {
            if (walletBalanceOrder > totalPrice) {
                PaymentTConstants.WALLET
            } else {
                PaymentTConstants.CARD_WALLET
            }
        } else if (mPayBoolean) {
            PaymentTConstants.MPAY
        } else {
            PaymentTConstants.CARD
        }

    /**
     * Sends an "af_purchase" event with the captured total and the order id as revenue data. The
     * currency is EUR for the germany country and GBP otherwise. `orderRequestResult` must be
     * non-null.
     */
    private fun appsFlyerRevenue(total: Double, dataModel: OrderRequestResponse) {
        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["af_revenue"] = total
        eventValue["af_content_type"] = "Order"
        eventValue["af_content_id"] = dataModel.orderRequestResult!!.orderId.toString()
        eventValue["af_currency"] = if (StringUtil.isEqual(
                        telverenPreference.getString("COUNTRY"),
                        resources.getString(R.string.germany)
                )) "EUR" else "GBP"
        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), "af_purchase", eventValue)
    }

    /**
     * Both result types carry `words`; either one updates the label and the value sent with the
     * order.
     */
    private fun handleWhat3ClickClick() {
        val what3WordsFragment = What3WordsFragment()
        what3WordsFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is What3Suggestions) {
                    textViewWhatThree.text = dataModel.words
                    what3Words = dataModel.words!!
                } else if (dataModel is WhatThreeClickResponse) {
                    textViewWhatThree.text = dataModel.words
                    what3Words = dataModel.words!!
                }
            }
        })
        changeScreen(what3WordsFragment)
    }

    /**
     * Saves the total and response so the later verification can still show the success dialog.
     * Code 11 opens `Stripe3DFragment` with the response's url and return url; once it reports
     * back, `checkPayment` is called with the stored `intentId`. Any other code shows the response
     * description.
     */
    private fun handleOrderRequestError(total: Double, orderRequestResponse: OrderRequestResponse) {
        hideBusyProgress()
        orderTotal = total
        orderSuccess = orderRequestResponse
        when (orderRequestResponse.code) {
            11 -> {
                intentId = orderRequestResponse.orderRequestResult?.intentId!!
                val bundle = Bundle()
                bundle.putString("url", orderRequestResponse.orderRequestResult!!.url)
                bundle.putString(
                        "returnurl",
                        orderRequestResponse.orderRequestResult!!.returnUrl
                )
                val fragment = Stripe3DFragment()
                fragment.arguments = bundle
                fragment.setSelectionListener(object : SelectionListner<String> {
                    override fun onSelect(dataModel: String, tag: String) {
                        jobFlowViewModel.checkPayment(intentId)
                                .observe(viewLifecycleOwner, checkPaymentExistObserver())
                    }
                })
                changeScreen(fragment)
            }
            else -> {
                val error = orderRequestResponse.description!!
                showError(error)
            }
        }
    }

    /**
     * Success goes to `handlePaymentVerification`, and errors only show a message, without opening
     * any screen.
     */
    private fun checkPaymentExistObserver(): Observer<Resource<PaymentVerifyResponse>> {
        return Observer { listResource: Resource<PaymentVerifyResponse> ->
            when (listResource.status) {
                RequestStatus.LOADING -> Timber.d("Loading State")
                RequestStatus.SUCCESS -> handlePaymentVerification(listResource.data!!)
                RequestStatus.ERROR -> handlePaymentError(listResource.message!!)
            }
        }
    }

    private fun handlePaymentError(message: String) {
        showMessage(message)
    }

    /**
     * The verify response itself is not read; reaching SUCCESS is enough to show the dialog with
     * the stored total and order response.
     */
    private fun handlePaymentVerification(paymentResponse: PaymentVerifyResponse) {
        showDialogue(orderTotal, orderSuccess!!)
    }

    /**
     * A non-cancellable dialog that must be acknowledged before the success screen opens.
     * `PLANT_HIRE` orders get their own message, and the message text is parsed as HTML.
     */
    private fun showDialogue(total: Double, orderRequestResponse: OrderRequestResponse) {
        hideBusyProgress()

        val confirmMessage =
                if (parentService == ServiceConstants.PLANT_HIRE)
                    resources.getString(R.string.plant_order_success)
                else
                    resources.getString(R.string.booking_delay)

        MaterialAlertDialogBuilder(requireContext())
                .setTitle(resources.getString(R.string.info))
                .setCancelable(false)
                .setMessage(HtmlCompat.fromHtml(confirmMessage, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton("Ok") { di: DialogInterface, _: Int ->
                    di.dismiss()
                    handleOrderRequestResponse(total, orderRequestResponse)
                }
                .show()
    }

    /**
     * The switch is turned back off before `MpayFragment` opens, so it stays off if the user
     * leaves without choosing a plan. The current `totalPrice` and `deliveryDate` are passed as
     * arguments.
     */
    private fun handleMarketPay() {
        switchMpay.isChecked = false
        mPayBoolean = false
        val fragment = MpayFragment()
        val args = Bundle()
        args.putDouble("total", totalPrice)
        args.putString("deliveryDate", deliveryDate)
        fragment.setSelectionListener(object : SelectionListner<String> {
            override fun onSelect(dataModel: String, tag: String) {
                buttonConfirm.setBackgroundResource(R.drawable.button_bg)
                buttonConfirm.isEnabled = true
                // `mPayBoolean` must be true before the switch is checked, so the switch listener
                // sees a chosen plan and does not reopen this screen.
                mPayBoolean = true
                switchMpay.isChecked = true
                textViewMpayType.visibility = View.VISIBLE
                mpayType = dataModel
                when (mpayType) {
                    "PAY30" -> {
                    }
                    "PAY30EOFM" -> {
                    }
                    "PAY3INSTALMENT" -> {
                    }
                }
            }
        })
        fragment.arguments = args
        changeScreen(fragment)
    }
}
