/*
 * Shows one order's details and lets the user accept it, choosing how to pay from a wallet
 * balance, a credit balance and a saved card. The order comes in through the fragment arguments
 * and fills the view in onActivityCreated. Before that, onViewCreated reads both balances from
 * preferences, wires the switches and buttons, and starts loading the card list, whose first card
 * becomes the default cardId. The switches set walletBoolean and creditBoolean, which
 * getPaymentType combines with the balances and totalPrice when Confirm is pressed. The accept
 * request goes through CorporateViewModel, and on success the response is broadcast locally and
 * the screen closes.
 */
package com.telveren.project.ui.mutiUser

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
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
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.orderflow.OrderCardListFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CalendarUtils

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class AcceptJobFragment : BaseChildFragment() {
    /**
     * Scoped to this fragment, while jobFlowViewModel below is shared with the host activity
     * through sharedViewModel.
     */
    private val corporateViewModel: CorporateViewModel by viewModel()
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * These flags mirror the wallet and credit switches, and getPaymentType reads them only when
     * Confirm is clicked.
     */
    private var walletBoolean: Boolean = false
    private var creditBoolean: Boolean = false
    private var paymentType: Int = 0
    /**
     * These balances are whole numbers parsed from preference strings in onViewCreated. They
     * decide whether the switches can be touched and are compared against totalPrice.
     */
    private var walletBalanceOrder=0
    private var creditBalanceOrder=0
    /**
     * Taken from the order's serviceRate in handleData, and 0.0 when that rate is null.
     */
    private var totalPrice=0.0
    /**
     * Set true once the card list loads successfully; it decides whether Add Payment opens the
     * card picker or the add-card screen.
     */
    private var isPaymentAdded: Boolean = false
    private var orderData: OrderListItem? = null

    /**
     * The card sent with the request; it stays empty until the card list loads or a card is picked
     * or added.
     */
    private var cardId: String = ""


    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration(): Long = 300


    /********************************************************Override Methods*************************************************/

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = layoutInflater.inflate(R.layout.fragment_accept_order, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAddPayment).setOnClickListener {
            handleAddPayment()
        }
        // The wallet label shows the raw preference string, while the parsed value drives the
        // switch gate and getPaymentType.
        walletBalanceOrder=telverenPreference.getString("WALLET_BALANCE").toInt()
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).text = getString(R.string.currency)+telverenPreference.getString("WALLET_BALANCE")
        // An empty value leaves creditBalanceOrder at 0, so the credit switch below is made
        // unclickable and creditBoolean cannot be turned on by touch.
        val creditBalance=telverenPreference.getString("0")
        if (creditBalance.isNotEmpty()) {
            creditBalanceOrder=creditBalance.toInt()
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text = getString(R.string.currency)+telverenPreference.getString("0")
        }
        else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text =  resources.getString(R.string.zero)

        }
        // A balance of zero or less makes its switch unclickable, so that payment source can only
        // be chosen when it holds money.
        if (walletBalanceOrder>0)
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isClickable=true
        else
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isClickable=false
        if (creditBalanceOrder>0)
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isClickable=true
        else
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isClickable=false


        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. Each
        // SUCCESS emission sets cardId back to the first card in the list.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getDefaultCardListExistObserver())
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleContinueClick()
        }
        requireView().findViewById<SwitchCompat>(R.id.switchWallet).setOnCheckedChangeListener { _, isChecked ->
            handleWalletSwitch(isChecked)
        }
        requireView().findViewById<SwitchCompat>(R.id.switchCredit).setOnCheckedChangeListener { _, isChecked ->
            handleCreditSwitch(isChecked)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onActivityCreated runs after onViewCreated, so requireView inside handleData finds the
        // inflated layout.
        if (arguments != null) {
            orderData = arguments?.getParcelable("COLLECT_DATA")
            handleData(orderData)
        }
    }


    private fun handleContinueClick() {
        showBusyProgress()
        // The type is fixed from the switch flags at the moment of the click, not when the
        // switches change.
        paymentType = getPaymentType()
        // The card is left out only for type 1 or 2, when one balance covers the price alone.
        // Every other type goes with the selected cardId.
        var requestCardId = cardId
        if (paymentType==1 || paymentType==2)
            requestCardId=""
        val acceptJobRequest = AcceptJobRequest(paymentType, telverenPreference.getString("USER_ID"), 1, orderData?.jobId, requestCardId)
        // Each click builds a new request and observes a new LiveData, so the busy progress stays
        // up until that request reports SUCCESS or ERROR.
        corporateViewModel.acceptJob(acceptJobRequest).observe(viewLifecycleOwner, acceptJobExistObserver())
    }

    private fun acceptJobExistObserver(): Observer<Resource<AcceptJobResponse>> {
        return Observer {
            when (it.status) {
                // LOADING shows the progress again, which handleContinueClick already showed;
                // SUCCESS and ERROR both end by hiding it.
                RequestStatus.SUCCESS -> handleAcceptJobResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> showBusyProgress()
            }
        }
    }


    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleData(data: OrderListItem?) {
        requireView().findViewById<AppCompatTextView>(R.id.textViewService).text = data?.serviceName
        requireView().findViewById<AppCompatTextView>(R.id.textViewServicePrice).text = getString(R.string.currency) + " " + data?.serviceCost
        requireView().findViewById<AppCompatTextView>(R.id.textViewBookedByName).text = data?.firstName + " " + data?.lastName
        requireView().findViewById<AppCompatTextView>(R.id.textViewPriceValue).text = getString(R.string.currency) + " " + data?.serviceRate
        // For a serviceRate of 40 this gives 40.0, the value getPaymentType compares each balance
        // against.
        totalPrice = data?.serviceRate?.toDouble() ?: 0.0
        // After the non-null assertion on jobStartTime, data is known to be non-null, so the lines
        // below read it without safe calls.
        requireView().findViewById<AppCompatTextView>(R.id.textViewDeliveryDate).text = CalendarUtils.getDateDasBoard(data?.jobStartTime!!)
        requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text = data.jobAddress
        requireView().findViewById<AppCompatTextView>(R.id.textViewComments).text = data.comments
        requireView().findViewById<AppCompatTextView>(R.id.textViewParentService).text = data.parentServiceName

    }

    /**
     * Sends the response under the order_data extra to local receivers of this action, then shows
     * the server's description, hides the progress and leaves the screen. The broadcast is skipped
     * when the fragment has no context, but the remaining steps still run.
     */
    private fun handleAcceptJobResponse(data: AcceptJobResponse) {
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        showMessage(data.description!!)
        hideBusyProgress()
        handleBackPress()

    }

    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> handleDefaultCardResponse(it.data!!)
                RequestStatus.ERROR -> handleCrdListError(it.message!!)
                // A null status falls through to the else branch, which only logs.
                RequestStatus.LOADING -> requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =  resources.getString(R.string.loading_payment)
                else -> Timber.d("Loading")
            }

        }
    }

    /**
     * isPaymentAdded stays false here, so Add Payment will open AddCardFragment instead of the
     * card list.
     */
    private fun handleCrdListError(message: String) {
        hideBusyProgress()
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =  resources.getString(R.string.no_payment)

        Timber.d("card error" + message)


    }


    /**
     * The first card in the list becomes the default. Confirm is enabled and isPaymentAdded is set
     * before cardId is read from that card.
     */
    private fun handleDefaultCardResponse(data: GetCardListResponse?) {
        val cardList = data?.cardList
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg)
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        isPaymentAdded = true
        cardId=data?.cardList?.get(0)?.id!!
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =  resources.getString(R.string.card_prefix)+ data.cardList?.get(0)?.card?.last4


    }

    /**
     * Both branches give the pushed screen a listener. The chosen card's id replaces cardId, and
     * its last four digits replace the card label.
     */
    private fun handleAddPayment() {
        if (isPaymentAdded) {
            val orderCardFragment = OrderCardListFragment()
            orderCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val cardDetails=dataModel as CardList
                    cardId=cardDetails.id!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text = resources.getString(R.string.card_prefix) + cardDetails.card?.last4
                    Timber.d("card details" + dataModel)
                }
            })
            changeScreen(orderCardFragment)
        } else {
            val addCardFragment = AddCardFragment()
            addCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    val dataModelDetails = dataModel as AddCardResult
                    // The add-card path enables Confirm but leaves isPaymentAdded false, so a
                    // later tap opens AddCardFragment again rather than the card list.
                    cardId=dataModelDetails.id!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text = resources.getString(R.string.card_prefix) + dataModelDetails.addCardDetails?.last4
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
                    requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg)
                }

            })

            changeScreen(addCardFragment)
        }
    }

    /**
     * Nothing is shown unless the host activity is TelverenHomeActivity.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(baseFragment,
                "BaseFragment", true
            )
        }
    }

    /**
     * Starts from CARD and changes only when at least one switch is on. With both on it gives
     * CREDIT_WALLET_CARD without looking at the balances. With one on, that balance must be
     * strictly greater than totalPrice: a credit of 50 against 40.0 gives CREDIT, while a credit
     * of 40 against 40.0 gives CARD_CREDIT.
     */
    private fun getPaymentType(): Int {
        var paymentType : Int = PaymentTConstants.CARD

        if (creditBoolean && walletBoolean)
            paymentType=  PaymentTConstants.CREDIT_WALLET_CARD

        else if (creditBoolean && !walletBoolean){
            paymentType = if (creditBalanceOrder > totalPrice)  
                PaymentTConstants.CREDIT
            else 
                PaymentTConstants.CARD_CREDIT
            
        }
            

        else if (walletBoolean && !creditBoolean){
            paymentType =if (walletBalanceOrder > totalPrice)
                PaymentTConstants.WALLET
             else 
                 PaymentTConstants.CARD_WALLET
        
        }
        return paymentType

    }


    /**
     * Only the flag and the amount's colour change here; nothing is sent until Confirm.
     */
    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            walletBoolean = true
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            walletBoolean = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
        }
    }

    /**
     * Mirrors handleWalletSwitch for the credit flag and the credit amount text.
     */
    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            creditBoolean = true
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            creditBoolean = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
        }
    }
}
