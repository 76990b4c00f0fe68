/*
 * Shows a booking passed in through the arguments, lets the user pick or add a card and switch
 * wallet or credit balance on or off, then sends an accept-job request for that booking. When the
 * request succeeds, it broadcasts the response locally and goes back. onViewCreated reads both
 * balances from preferences, wires the buttons and switches, and starts the card-list fetch, whose
 * first card becomes the default cardId. onActivityCreated then fills the booking fields and
 * totalPrice. The confirm button reads the switch flags, balances, totalPrice and cardId at click
 * time to build the request.
 */
package com.telveren.project.ui.mutiUser

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.PaymentTConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.AcceptJobRequest
import com.telveren.project.models.response.AcceptJobResponse
import com.telveren.project.models.response.AddCardResult
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.orderflow.OrderCardListFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CalendarUtils
import kotlinx.android.synthetic.main.fragment_accept_order.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class BookingAcceptJobFragment : BaseChildFragment() {

    /**
     * Filled in onActivityCreated from the "COLLECT_DATA" argument; only its jobId goes into the
     * accept request, the rest is display text.
     */
    private var orderData: BookingListItem? = null
    /**
     * Becomes true only when the card-list fetch succeeds; handleAddPayment uses it to choose
     * between the card picker and the add-card screen.
     */
    private var isPaymentAdded: Boolean = false
    private val corporateViewModel: CorporateViewModel by viewModel()
    /**
     * Obtained with sharedViewModel, so the instance is scoped to the host activity rather than to
     * this fragment.
     */
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * Taken from the booking's transactionCost and compared against both balances in
     * getPaymentType; it stays 0.0 when the cost is missing.
     */
    private var totalPrice: Double = 0.0
    private var paymentType: Int = 0
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Mirrors the credit switch and is changed only by handleCreditSwitch; walletBoolean below
     * does the same for the wallet switch.
     */
    private var creditBoolean: Boolean = false
    private var walletBoolean: Boolean = false
    /**
     * Both balances are held as whole numbers parsed from preference strings, while the labels
     * show the raw strings.
     */
    private var walletBalanceOrder: Int = 0
    private var creditBalanceOrder: Int = 0
    /**
     * Stays empty until the card list loads or the user picks or adds a card, and is sent as it is
     * in the accept request.
     */
    private var cardId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_accept_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imageViewBack.setOnClickListener { handleBackPress() }
        textViewAddPayment.setOnClickListener { handleAddPayment() }
        walletBalanceOrder = telverenPreference.getString("WALLET_BALANCE").toInt()
        textViewWalletAmount.text = getString(R.string.currency) +
                telverenPreference.getString("WALLET_BALANCE")
        // The credit balance is stored under the key "0". When that value is empty, the label
        // shows the zero resource and creditBalanceOrder keeps its 0.
        if (telverenPreference.getString("0").isNotEmpty())
            textViewCreditAmount.text = getString(R.string.currency) +
                    telverenPreference.getString("0")
        else
            textViewCreditAmount.text = resources.getString(R.string.zero)
        if (telverenPreference.getString("0").isNotEmpty()) creditBalanceOrder = telverenPreference.getString("0").toInt()
        // Each switch takes taps only while its balance is above zero, so a zero balance leaves
        // its flag false unless the checked state is set some other way.
        switchWallet.isClickable = walletBalanceOrder > 0
        switchCredit.isClickable = creditBalanceOrder > 0
        // The observer is tied to viewLifecycleOwner, so card-list updates stop reaching this
        // screen once its view is destroyed.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getDefaultCardListExistObserver())
        buttonConfirm.setOnClickListener { handleContinueClick() }
        switchWallet.setOnCheckedChangeListener { _, isChecked ->
            handleWalletSwitch(isChecked)
        }
        switchCredit.setOnCheckedChangeListener { _, isChecked ->
            handleCreditSwitch(isChecked)
        }
    }

    /**
     * Runs after onViewCreated, so the synthetic views that handleData writes to already exist.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            orderData = arguments?.getParcelable("COLLECT_DATA")
            handleData(orderData)
        }
    }

    /**
     * Each tap shows progress, reads the current switch flags through getPaymentType and starts a
     * new acceptJob call with its own observer.
     */
    private fun handleContinueClick() {
        showBusyProgress()
        paymentType = getPaymentType()
        val acceptJobRequest =
            AcceptJobRequest(
                paymentType,
                telverenPreference.getString("USER_ID"),
                1,
                orderData?.jobId,
                cardId
            )
        corporateViewModel.acceptJob(acceptJobRequest)
            .observe(viewLifecycleOwner, acceptJobExistObserver())
    }

    /**
     * SUCCESS leads to the broadcast and back navigation, ERROR hides progress and shows the
     * message, and LOADING keeps the progress indicator up.
     */
    private fun acceptJobExistObserver(): Observer<Resource<AcceptJobResponse>> {
        return Observer {
            it.run {
                when (status) {
                    RequestStatus.SUCCESS -> {
                        handleAcceptJobResponse(data!!)
                    }
                    RequestStatus.ERROR -> {
                        handleError(message!!)
                    }
                    RequestStatus.LOADING -> {
                        showBusyProgress()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    //Setting the service data
    private fun handleData(orderListItem: BookingListItem?) {
        // Every field comes from the nullable booking, so a missing value shows up as the text
        // "null" in the concatenated labels.
        textViewService.also { it.text = orderListItem?.serviceName }
        textViewServicePrice.text =
            getString(R.string.currency) + " " + orderListItem?.serviceCost
        textViewBookedByName.text =
            orderListItem?.firstName + " " + orderListItem?.lastName
        textViewPriceValue.text =
            getString(R.string.currency) + " " + orderListItem?.transactionCost
        // For example, a transactionCost of "25" gives totalPrice 25.0.
        totalPrice = orderListItem?.transactionCost?.toDouble() ?: 0.0
        textViewDeliveryDate.text =
            CalendarUtils.getDateDasBoard(
                orderListItem?.jobStartTime!!
            )
        textViewOrderAddress.text =
            orderListItem?.jobAddress
        textViewComments.text =
            orderListItem?.comments
        textViewParentService.text =
            orderListItem?.parentServiceName
    }

    /**
     * The response travels as the "order_data" extra, so any local receiver registered for this
     * action gets the accepted job before this screen closes.
     */
    private fun handleAcceptJobResponse(data: AcceptJobResponse) {
        context?.also {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        showMessage(data.description!!)
        hideBusyProgress()
        handleBackPress()
    }

    /**
     * LOADING shows a placeholder in the card label and ERROR shows the no-payment text. The fetch
     * goes through the activity-scoped view model.
     */
    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer { it ->
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    handleDefaultCardResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleCrdListError(it.message!!)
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

    /**
     * Enables confirm and makes the first card in the list the default cardId, which the user can
     * replace later through the card picker.
     */
    private fun handleDefaultCardResponse(data: GetCardListResponse) {
        buttonConfirm.setBackgroundResource(R.drawable.button_bg)
        buttonConfirm.isEnabled = true
        isPaymentAdded = true
        cardId = data.cardList!![0].id!!
        textViewDefaultCard.text =
            resources.getString(R.string.card_prefix) + data.cardList[0].card?.last4
    }

    /**
     * Both branches open a child screen whose selection callback replaces cardId and the card
     * label. Only the add-card branch enables confirm, because the picker branch is reached after
     * handleDefaultCardResponse has already enabled it.
     */
    private fun handleAddPayment() {
        if (isPaymentAdded) {
            val cardListFragment = OrderCardListFragment()
            cardListFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val cardList = dataModel as CardList
                    cardId = cardList.id!!
                    textViewDefaultCard.text =
                        resources.getString(R.string.card_prefix) + cardList.card?.last4
                    Timber.d("card details$dataModel")
                }
            })
            changeScreen(cardListFragment)
        } else {
            val addCardFragment = AddCardFragment()
            addCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val addCardResult = dataModel as AddCardResult
                    cardId = addCardResult.id!!
                    textViewDefaultCard.text =
                        resources.getString(R.string.card_prefix) + addCardResult.addCardDetails?.last4
                    buttonConfirm.isEnabled = true
                    buttonConfirm.setBackgroundResource(R.drawable.button_bg)
                }
            })
            changeScreen(addCardFragment)
        }
    }

    private fun changeScreen(baseFragment: BaseFragment) {
        // Outside TelverenHomeActivity this does nothing and no screen opens.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity?)!!.addFragment(
                baseFragment,
                "BaseFragment",
                true
            )
        }
    }

    //Checking the payment type
    private fun getPaymentType(): Int {
        // Both switches on gives CREDIT_WALLET_CARD whatever the balances. With one switch on, the
        // balance must exceed the total strictly: a credit of 30 against 25.0 gives CREDIT, while
        // 25 or 20 gives CARD_CREDIT. The wallet branch works the same way, and with no switch on
        // the result is CARD.
        return if (creditBoolean && walletBoolean) {
            PaymentTConstants.CREDIT_WALLET_CARD
        } else if (creditBoolean && !walletBoolean) {
            if (creditBalanceOrder > totalPrice)
                PaymentTConstants.CREDIT
            else
                PaymentTConstants.CARD_CREDIT
        } else if (walletBoolean && !creditBoolean) {
            if (walletBalanceOrder > totalPrice)
                PaymentTConstants.WALLET
            else
                PaymentTConstants.CARD_WALLET
        } else
            PaymentTConstants.CARD
    }

    //Handling Wallet balance
    private fun handleWalletSwitch(isChecked: Boolean) {
        // Sets the flag that getPaymentType reads and colours the wallet amount green when on or
        // grey when off.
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

    //Handling Credit Balance
    private fun handleCreditSwitch(isChecked: Boolean) {
        // Same pattern as the wallet switch, for the credit flag and its amount label.
        if (isChecked) {
            creditBoolean = true
            textViewCreditAmount.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_green
                )
            )
        } else {
            creditBoolean = false
            textViewCreditAmount.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_c7
                )
            )
        }
    }

    //Handling error while fetching the card list
    private fun handleCrdListError(message: String) {
        // isPaymentAdded stays false here, so the add-payment link opens the add-card screen
        // instead of the card picker.
        hideBusyProgress()
        textViewDefaultCard.text = resources.getString(R.string.no_payment)
        Timber.d("card error$message")
    }

    /**
     * Together with getAnimTypes, this gives the screen a 300 ms fade-in and fade-out.
     */
    override fun getAnimDuration(): Long {
        return 300L
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

}
