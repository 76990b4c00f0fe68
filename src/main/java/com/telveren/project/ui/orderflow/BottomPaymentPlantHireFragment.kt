/*
 * Runs the payment step of an order flow. It reads the chosen services, date, time and location
 * from its arguments and builds the line-item list and price totals from them. It also shows the
 * wallet and credit balances and loads the default card through the shared JobFlowViewModel.
 * Promo, card and what3words screens are opened through changeScreen and report back via selection
 * listeners, which write into fields such as totalPrice, subTotal, offerAmount, couponId, cardId
 * and what3Words. handleConfirm reads those fields to build an OrderRequest and submit it. On
 * success it reports revenue, sends a local broadcast and opens the success screen.
 */
package com.telveren.project.ui.orderflow

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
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
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_bottom_payment.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class BottomPaymentPlantHireFragment : BaseChildFragment() {

    /**
     * Duration in milliseconds, shared by the shared-element move transition and by the fade-in of
     * the content views.
     */
    private val COMPONENT_ANIMATION = 700L
    private val selectedServiceItemEnterTransition = TransitionSet()
    /**
     * Set from the "order_data" argument in handleData; handleConfirm and the success bundle read
     * it, so handleData must run before either.
     */
    private var orderFlowData: OrderFlowModel? = null
    /**
     * Becomes true only after the card list loads, and false again on a load error; it decides
     * whether Add Payment opens the card picker or the add-card screen.
     */
    private var isPaymentAdded: Boolean = false
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private var selectedInnerService: SelectedInnerServiceItem? = null
    private var paymentType: Int = 0
    private var orderRequest: OrderRequest? = null
    /**
     * Running order total: handleData adds to it, handleAddPromo resets it from subTotal and
     * subtracts the discount, and getPaymentType and the order request read it.
     */
    private var totalPrice: Double = 0.0
    /**
     * Total before any promo, captured at the end of handleData; each promo starts again from it,
     * so a second promo replaces the first instead of stacking.
     */
    private var subTotal: Double = 0.0
    private var offerAmount: Double = 0.0
    /**
     * Coupon flag sent in CouponDetail: 0 until a PromoItem is selected, then 1.
     */
    private var isCoupon: Int = 0
    private var isInsurance: Int? = null
    /**
     * Deposit for all selected services, or 0 when insured; a local of the same name in handleData
     * holds the percentage fee instead, so the field is reached there as this.depositAmount.
     */
    private var depositAmount: Int? = null
    private var haulageAmount: Double = 0.0
    /**
     * Deposit of the first selected service, sent with every order line item.
     */
    private var serviceDeposit: Int = 0
    /**
     * Backing list handed to selectedServicesAdapter at construction; handleData clears and
     * refills this same instance, then notifies the adapter.
     */
    private var selectedSubServiceList = ArrayList<BaseModel>()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Empty until a card is loaded, picked or added; it is passed as is in the OrderRequest.
     */
    private var cardId: String = ""
    private var couponId: Int = 0
    private var parentService: Int = 0
    private var numberOfService: Int = 0
    private var extraServicePrice: String = ""
    private var what3Words: String = ""
    private var creditBoolean: Boolean = false
    private var walletBoolean: Boolean = false
    /**
     * Parsed wallet and credit balances; a switch is clickable only when its balance is above
     * zero, and getPaymentType compares them with totalPrice.
     */
    private var walletBalanceOrder: Int = 0
    private var creditBalanceOrder: Int = 0
    /**
     * The percentage fee computed in handleData, shown in the fee row.
     */
    private var totalFee: Float = 0F
    private var documentPathList: ArrayList<FileInfoItem> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builds a move transition of COMPONENT_ANIMATION length aimed at the "transitionName"
        // argument; onViewCreated gives the recycler that same name, so the shared element lands
        // on the sub-service list. A missing argument makes both names empty.
        selectedServiceItemEnterTransition.addTransition(
            TransitionInflater.from(requireContext())
                .inflateTransition(android.R.transition.move)
                .setDuration(COMPONENT_ANIMATION)
        )
        selectedServiceItemEnterTransition.addTarget(arguments?.getString("transitionName") ?: "")
        sharedElementEnterTransition = selectedServiceItemEnterTransition
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bottom_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must match the target added in onCreate for the shared-element transition to find this
        // view.
        val transitionName = arguments?.getString("transitionName") ?: ""
        recyclerViewSubServices.transitionName = transitionName
        handleData()
        buttonConfirm.setOnClickListener { handleConfirm() }
        textViewAddPayment.setOnClickListener { handleAddPayment() }
        textViewAddedPromo.setOnClickListener { handleAddPromo() }
        textViewWhatThree.setOnClickListener { handleWhat3ClickClick() }
        switchWallet.setOnCheckedChangeListener { _, value -> handleWalletSwitch(value) }
        switchCredit.setOnCheckedChangeListener { _, value -> handleCreditSwitch(value) }
        // WALLET_BALANCE must hold an integer string; anything else makes parseInt throw.
        walletBalanceOrder = Integer.parseInt(telverenPreference.getString("WALLET_BALANCE"))
        textViewWalletAmount.text = getString(R.string.currency) + walletBalanceOrder
        val creditBalance = telverenPreference.getString("0")
        // An empty stored credit value leaves creditBalanceOrder at 0 and shows the zero string
        // instead of parsing.
        if (!StringUtil.isEmpty(creditBalance)) {
            creditBalanceOrder = Integer.parseInt(creditBalance)
            textViewCreditAmount.text = getString(R.string.currency) + telverenPreference.getString("0")
        } else textViewCreditAmount.text = resources.getString(R.string.zero)
        // With a zero balance the switch cannot be toggled, so walletBoolean and creditBoolean
        // stay false and getPaymentType falls through to CARD.
        switchWallet.isClickable = walletBalanceOrder > 0
        switchCredit.isClickable = creditBalanceOrder > 0
        animateComponents()
        if (StringUtil.isEqual(telverenPreference.getString("ROLE_ID"), "12")) {
            clPaymentTypes.visibility = View.GONE
        } else {
            clPaymentTypes.visibility = View.VISIBLE
        }
        // On success the first card becomes the default and Confirm is enabled; on error no
        // payment is shown and isPaymentAdded is cleared.
        jobFlowViewModel.fetchCardList()
            .observe(viewLifecycleOwner, getDefaultCardExistObserver())
    }

    private fun animateComponents() {
        // Collects every direct child of clContentLayout and fades it from alpha 0 to 1. The
        // recycler (the shared-element target) and textViewPlace and imageViewHeart are removed
        // first, so they keep their current alpha.
        val sequentialViews = arrayListOf<View>().apply {
            for (i in 0 until clContentLayout.childCount) add(clContentLayout.getChildAt(i))
        }
        sequentialViews.remove(recyclerViewSubServices)
        sequentialViews.remove(textViewPlace)
        sequentialViews.remove(imageViewHeart)
        sequentialViews.forEach { view ->
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(COMPONENT_ANIMATION).start()
        }
    }

    private fun handleAddPromo() {
        val applyPromosFragment = ApplyPromosFragment()
        applyPromosFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {

                // Any selected PromoItem sets isCoupon to 1 and shows its code. Totals change only
                // for isFixed 1 or 0; other values leave the prices as they were. couponId and
                // discount must be non-null.
                if (dataModel is PromoItem) {
                    isCoupon = 1
                    val promoItem = dataModel
                    when (promoItem.isFixed) {
                        // Fixed amount: with subTotal 200 and discount 20, totalPrice becomes 180
                        // and offerAmount 20.
                        1 -> {
                            couponId = promoItem.couponId!!
                            totalPrice = subTotal
                            totalPrice -= promoItem.discount!!
                            textViewTotalAmount.text = resources.getString(R.string.currency) + "$totalPrice"
                            textViewPromoAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet))
                            offerAmount = promoItem.discount!!.toDouble()
                            textViewPromoAmount.text = resources.getString(R.string.minus) + resources.getString(R.string.currency) + promoItem.discount
                            textViewPromoPercentage.text = resources.getString(R.string.currency) + promoItem.discount + " " + resources.getString(R.string.applied)
                        }
                        // Percentage: with subTotal 200 and discount 15, offerAmount is 200*15/100
                        // = 30 and totalPrice becomes 170.
                        0 -> {
                            couponId = promoItem.couponId!!
                            totalPrice = subTotal
                            offerAmount = totalPrice * (promoItem.discount!!) / 100
                            totalPrice -= offerAmount
                            textViewTotalAmount.text = resources.getString(R.string.currency) + "$totalPrice"
                            textViewPromoAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.scarlet))
                            textViewPromoAmount.text = resources.getString(R.string.minus) + resources.getString(R.string.currency) + "$offerAmount"
                            textViewPromoPercentage.text = promoItem.discount.toString() + resources.getString(R.string.percentage) + " " + resources.getString(R.string.applied)
                        }
                    }
                    textViewAddedPromo.text = promoItem.couponCode
                }
            }
        })
        changeScreen(applyPromosFragment)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so handleData has already filled selectedSubServiceList when
        // the adapter is attached.
        recyclerViewSubServices.layoutManager = LinearLayoutManager(context)
        recyclerViewSubServices.adapter = selectedServicesAdapter
    }

    private fun handleData() {
        orderFlowData = arguments?.getParcelable("order_data")
        documentPathList = arguments?.getParcelableArrayList("image_data") ?: arrayListOf()
        textViewSelectDate.text = orderFlowData?.dateTimeItem?.date.toString()
        textViewSelectTime.text = orderFlowData?.dateTimeItem?.time.toString()
        // The order data must carry a service item with at least one service and a non-null
        // haulage on the first one; the !! assertions throw otherwise.
        parentService = orderFlowData?.serviceItem?.id!!
        haulageAmount = orderFlowData?.serviceItem?.services!![0].haulage!!
        selectedInnerService = arguments?.getParcelable("INNER SERVICE")
        // Stores the inner service price as text; it is set again from the same item after the
        // totals are computed.
        selectedInnerService?.let {
            extraServicePrice = selectedInnerService?.price.toString()
        }
        if (haulageAmount > 0) {
            textViewHaulage.visibility = View.VISIBLE
            textViewHaulageAmount.visibility = View.VISIBLE
        } else {
            textViewHaulage.visibility = View.GONE
            textViewHaulageAmount.visibility = View.GONE
        }

        textViewPlace.text =
            "${orderFlowData?.locationItem?.line1} ${orderFlowData?.locationItem?.county}"

        selectedSubServiceList.clear()
        val subServicesItem = orderFlowData?.serviceItem?.services
        val listQty =
            subServicesItem?.filter { it -> it.quantity >= it.minimumQuantity!! }
        // The divider goes first, so the adapter list always starts with it, even when no service
        // qualifies.
        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))
        if (listQty?.size != 0) {
            numberOfService = listQty?.size!!
            // Haulage is charged once per qualifying service: 20 haulage with 2 services gives 40.
            val haulageQty = haulageAmount * numberOfService
            isInsurance = telverenPreference.getInt("have_insurance")
            // have_insurance 0 shows the deposit and fee rows and charges the first service's
            // deposit once per service (25 × 2 = 50); any other value hides those rows and sets
            // both deposits to 0.
            if (isInsurance == 0) {
                handleInsuranceData(View.VISIBLE)
                depositAmount = numberOfService * (listQty[0].deposit!!)
                textViewDepositAmount.text = "${resources.getString(R.string.currency)}$depositAmount"
                serviceDeposit = listQty[0].deposit!!
            } else {
                handleInsuranceData(View.GONE)
                depositAmount = 0
                serviceDeposit = 0
            }
            textViewHaulageAmount.text = "${resources.getString(R.string.currency)}$haulageQty"
            selectedSubServiceList.addAll(listQty)
            // Adds price × quantity for each qualifying service onto totalPrice; for example, 50×2
            // plus 30×1 gives 130 when starting from 0.
            for (i: Int in 0 until listQty.size) {
                totalPrice += (listQty[i].price!!) * (listQty[i].quantity)
            }

            //Insurance deposit hardcoded to 10 %
            val depositAmount = totalPrice * 10 / 100
            // Adds haulage, the deposit field and the 10% fee: 130 + 40 + 50 + 13 = 233. The fee
            // is added whether or not the fee row is visible.
            totalPrice += (haulageQty + this.depositAmount!!.toFloat() + depositAmount)
            totalFee = depositAmount.toFloat()
            // subTotal is captured here, after haulage, deposit and fee, so promos discount that
            // full amount.
            subTotal = totalPrice
            textViewTotalAmount.text = "${resources.getString(R.string.currency)}$totalPrice"
            textViewSubTotalAmount.text = "${resources.getString(R.string.currency)}$totalPrice"
            textViewFeeAmount.text = totalFee.toString()
            // The inner service is appended after the sub-services, so it shows in the list;
            // handleConfirm skips it when building line items.
            selectedInnerService?.let {
                selectedSubServiceList.add(it)
                extraServicePrice = selectedInnerService?.price ?: "0"
            }
        }
        selectedServicesAdapter.notifyDataSetChanged()
    }

    /**
     * Shows or hides the deposit and fee label and amount rows together.
     */
    private fun handleInsuranceData(visible: Int) {
        textViewDeposit.visibility = visible
        textViewDepositAmount.visibility = visible
        textViewFee.visibility = visible
        textViewFeeAmount.visibility = visible
    }

    /**
     * Built at construction around selectedSubServiceList, which is declared earlier, so it is
     * already initialised here; item clicks do nothing.
     */
    private val selectedServicesAdapter =
        OrderTypeAdapter(selectedSubServiceList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, position: Int, tag: String) {
            }
        })

    private fun handleAddPayment() {
        // After a successful card load, the user picks from existing cards. Otherwise they add a
        // card, and only that path re-enables Confirm itself.
        if (isPaymentAdded) {
            val cardDetailsFragment = OrderCardListFragment()
            cardDetailsFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    // The picker is expected to return a CardList; another type would fail the
                    // cast.
                    val cardListItem = dataModel as CardList
                    cardId = cardListItem.id!!
                    textViewDefaultCard.text =
                        (resources.getString(R.string.card_prefix) + cardListItem.card?.last4).toString()
                    Timber.d("card details$dataModel")
                }
            })
            changeScreen(cardDetailsFragment)
        } else {
            val addCardFragment = AddCardFragment()
            addCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val addCardResult = dataModel as AddCardResult
                    cardId = addCardResult.id!!
                    textViewDefaultCard.text =
                        (resources.getString(R.string.card_prefix) + addCardResult.addCardDetails?.last4).toString()
                    buttonConfirm.isEnabled = true
                    buttonConfirm.setBackgroundResource(R.drawable.button_bg)
                }
            })
            changeScreen(addCardFragment)
        }
    }

    /**
     * Navigation only happens when the host is TelverenHomeActivity; otherwise the tap does nothing.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(baseFragment, "BaseFragment", true)
        }
    }

    private fun getDefaultCardExistObserver(): Observer<Resource<GetCardListResponse>> {
        // A null resource or an unknown status falls to the else branch and is only logged.
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    handleDefaultCardResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    textViewDefaultCard.text = resources.getString(R.string.loading_payment)
                }
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleDefaultCardResponse(data: GetCardListResponse) {
        // A successful response must contain at least one card with an id; the first one becomes
        // the default card.
        cardId = data.cardList!![0].id!!
        textViewDefaultCard.text = (resources.getString(R.string.card_prefix) + data.cardList!![0]?.card?.last4).toString()
        buttonConfirm.setBackgroundResource(R.drawable.button_bg)
        buttonConfirm.isEnabled = true
        isPaymentAdded = true
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        // Clearing the flag sends the next Add Payment tap to AddCardFragment.
        isPaymentAdded = false
        textViewDefaultCard.text = resources.getString(R.string.no_payment)
        Timber.d("Card Error$message")
    }

    private fun handleConfirm() {
        showBusyProgress()
        // The payment type is fixed from the switch states and balances at the moment Confirm is
        // tapped.
        paymentType = getPaymentType()
        var address = this.orderFlowData?.locationItem?.line1
        // The address takes line1 plus whichever of line2 and line3 are present, then appends
        // district, post town and postcode.
        if (!this.orderFlowData?.locationItem?.line2.isNullOrEmpty() && this.orderFlowData?.locationItem?.line3.isNullOrEmpty()) {
            address += " " + this.orderFlowData?.locationItem?.line2
        } else if (!this.orderFlowData?.locationItem?.line3.isNullOrEmpty() && this.orderFlowData?.locationItem?.line2.isNullOrEmpty()) {
            address += " " + this.orderFlowData?.locationItem?.line3
        } else if (!this.orderFlowData?.locationItem?.line3.isNullOrEmpty() && !this.orderFlowData?.locationItem?.line3.isNullOrEmpty()) {
            address = this.orderFlowData?.locationItem?.line1 + " " + this.orderFlowData?.locationItem?.line2 + " " + this.orderFlowData?.locationItem?.line3
        }
        // District, post town and postcode are appended in every case, after whichever line2 and
        // line3 handling applied.
        address += " " + this.orderFlowData?.locationItem?.district +
                " " + this.orderFlowData?.locationItem?.postTown +
                " " + this.orderFlowData?.locationItem?.postcode

        // The time value must be a range with a "-", such as "A-B". Each side is joined to the
        // date with a space and parsed with the resource pattern; the first side gives the start
        // and the second the end.
        val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format_input))
        val startDate =
            dateFormat.parse(orderFlowData?.dateTimeItem?.date + " " + orderFlowData?.dateTimeItem?.time!!.split("-")[0])
        val endDate =
            dateFormat.parse(orderFlowData?.dateTimeItem?.date + " " + orderFlowData?.dateTimeItem?.time!!.split("-")[1])
        val startDateInMilli = startDate?.time
        val endDateInMilli = endDate?.time
        Timber.d("date in milli=$endDateInMilli")
        val orderServices = ArrayList<OrderServicesItem>()
        // Holds only the start time in milliseconds; the same list is shared by every line item.
        val dateList = ArrayList<Long>()
        dateList.add(startDateInMilli!!)
        // The inner service id and price default to "0". The id is converted with toInt(), so it
        // must be an integer string; the price text is read as a Double and sent as whole units.
        val innInnerServiceId = selectedInnerService?.subServiceId ?: "0"
        val innPrice = selectedInnerService?.price ?: "0"
        val weekString = resources.getString(R.string.weeks)

        // Only SubServicesItem entries become line items. The leading divider and the appended
        // inner service are skipped; the inner service's id and price are copied into every line
        // item instead.
        for (index: Int in 0 until selectedSubServiceList.size) {
            if (selectedSubServiceList[index] is SubServicesItem) {
                val subService = selectedSubServiceList[index] as SubServicesItem
                // The fee is 10% of the unit price, not of price × quantity: a price of 40 gives
                // 4.
                val insuranceAmount = (subService.price!!) * 10 / 100
                orderServices.add(
                    OrderServicesItem(
                        subService.price!!,
                        dateList,
                        subService.serviceName + "(" + subService.quantity + " " + weekString + ")",
                        endDateInMilli,
                        startDateInMilli,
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
                        "0",
                        "0",
                        "0",
                        haulageAmount.toString(),
                        subService.quantity,
                        innInnerServiceId.toInt(),
                        innPrice.toDouble().toInt(),
                        serviceDeposit,
                        fee = insuranceAmount.toString()
                    )
                )
            }
        }
        val additionDetails = editTextComments.text.toString()
        val orderCode = editTextPurchaseOrder.text.toString()
        // Carries the promo state from handleAddPromo. With no promo this is 0, 0, 0.0 and a
        // totalPrice equal to subTotal.
        val couponDetail =
            CouponDetail(isCoupon, couponId, offerAmount, totalPrice, subTotal)
        for (index: Int in 0 until documentPathList.size) {
        }

        // Bundles the comments, line items, coupon, stored user id, location, card, payment type,
        // purchase order code, what3words and site contact. The insurance flag is read from
        // preferences again here.
        orderRequest = OrderRequest(
            additionDetails,
            "",
            orderServices.size,
            orderServices,
            couponDetail,
            telverenPreference.getString("USER_ID"),
            orderFlowData?.locationItem,
            cardId,
            paymentType,
            orderCode,
            what3Words,
            editTextSiteContact.text.toString(),
            "",
            null,
            telverenPreference.getInt("have_insurance")
        )
        Timber.d("orderRequest=$orderRequest")
        // The documents go to the view model beside the request; totalPrice is passed by value, so
        // the success handler reports the total as it was at submission.
        jobFlowViewModel.getOrderRequest(orderRequest!!, documentPathList).observe(
            viewLifecycleOwner,
            geOrderRequestExistObserver(
                totalPrice
            )
        )
    }

    private fun geOrderRequestExistObserver(totalPrice: Double): Observer<Resource<OrderRequestResponse>> {
        // Success needs non-null data and error a non-null message; LOADING and unknown states are
        // only logged.
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    handleOrderRequestResponse(totalPrice, it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleOrderRequestError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Sending order request")
                }
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleOrderRequestResponse(
        totalPrice: Double,
        data: OrderRequestResponse
    ) {
        // The order goes out in three ways: a revenue event, a local broadcast carrying the
        // response under "order_data", and the success screen, which gets both the response and
        // the original order data.
        hideBusyProgress()
        appsFlyerRevenue(totalPrice, data)
        val bundle = Bundle().apply {
            putParcelable("order_success_data", data)
            putParcelable("order_data", orderFlowData)
        }
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        val orderSuccessFragment = OrderSuccessFragment().apply {
            arguments = bundle
        }
        changeScreen(orderSuccessFragment)
    }

    private fun handleWalletSwitch(value: Boolean) {
        // Only the flag and the colour change; the flag is read by getPaymentType at confirm time.
        if (value) {
            walletBoolean = true
            textViewWalletAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            walletBoolean = false
            textViewWalletAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
        }
    }

    private fun handleCreditSwitch(value: Boolean) {
        if (value) {
            creditBoolean = true
            textViewCreditAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            creditBoolean = false
            textViewCreditAmount.setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
        }
    }

    private fun getPaymentType(): Int {
        // Both switches on gives CREDIT_WALLET_CARD whatever the balances. A single switch needs a
        // balance strictly above totalPrice to pay alone: credit 100 against a total of 100 gives
        // CARD_CREDIT. Neither switch gives CARD.
        return when {
            creditBoolean && walletBoolean -> PaymentTConstants.CREDIT_WALLET_CARD
            creditBoolean && !walletBoolean -> {
                return if (creditBalanceOrder > totalPrice) {
                    PaymentTConstants.CREDIT
                } else PaymentTConstants.CARD_CREDIT
            }
            walletBoolean && !creditBoolean -> {

                return if (walletBalanceOrder > totalPrice) {
                    PaymentTConstants.WALLET
                } else PaymentTConstants.CARD_WALLET
            }
            else -> PaymentTConstants.CARD
        }
    }

    private fun appsFlyerRevenue(
        costPerDot: Double,
        dataModel: OrderRequestResponse
    ) {
        val eventValues = HashMap<String, Any>()
        // Reports the passed total as revenue in GBP with the order id as content id;
        // orderRequestResult must be non-null.
        eventValues[AFInAppEventParameterName.REVENUE] = costPerDot
        eventValues[AFInAppEventParameterName.CONTENT_TYPE] = "Order"
        eventValues[AFInAppEventParameterName.CONTENT_ID] = dataModel.orderRequestResult!!.orderId.toString()
        eventValues[AFInAppEventParameterName.CURRENCY] = "GBP"

        // The application context comes from FacebookSdk rather than from this fragment.
        AppsFlyerLib.getInstance().trackEvent(
            FacebookSdk.getApplicationContext(), AFInAppEventType.PURCHASE,
            eventValues
        )
    }

    private fun handleOrderRequestError(message: String) {
        // Hides the progress shown by handleConfirm, then shows the server message.
        hideBusyProgress()
        showError(message)
    }

    private fun handleWhat3ClickClick() {
        val what3WordsFragment = What3WordsFragment()
        what3WordsFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                // Both a typed suggestion and a map click give the words shown and stored for the
                // order request; other result types are ignored.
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
}
