/*
 * Shows a screen for extending an existing booking by a chosen quantity of one sub-service, and
 * submits that extension with a chosen payment source. onViewCreated reads the booking from the
 * fragment arguments, then starts two LiveData requests: the card list fills in the default card,
 * and the sub-service list supplies the unit name and price from its first item. The quantity
 * buttons recompute the total into extensionCost, and the wallet and credit switches swap
 * paymentType and CardId. handleConfirm sends all of that state in an ExtendRequest. A successful
 * extension shows the pickup date, is broadcast locally with the response attached, and then
 * leaves the screen through a back press.
 */
package com.telveren.project.ui.home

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
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

class BookingExtendFragment : BaseChildFragment() {

    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private val serviceList = ArrayList<SubServicesItem>()
    private var bookingData: BookingListItem? = null
    /**
     * Only the two switch handlers change this, so the card stays the payment source until wallet
     * or credit is switched on.
     */
    private var paymentType = 0 //0=card 1=wallet 2=credit
    /**
     * The add and remove listeners change this with prefix operators, so the field already holds
     * the new value when it reaches populateItemQuantity.
     */
    private var quantity = 0
    /**
     * This is the card id sent with the request. It is cleared to empty while wallet or credit is
     * chosen, and restored from defaultCardId when that switch is turned off again.
     */
    private var CardId: String = ""
    /**
     * Holds the id of the first card in the card-list response, so a card payment can be restored
     * after a switch is turned off.
     */
    private var defaultCardId: String = ""
    private var serviceId: String = ""
    private var serviceName = ""
    /**
     * Unit price of the first sub-service. It stays null until the sub-service response arrives
     * with a non-empty list.
     */
    private var serviceCost: Double? = null
    private var isTimeSlotAdded = false
    private var postCode: String = ""
    /**
     * Total for the current quantity. It is recomputed on every quantity change and stays 0.0
     * until the first add or remove tap.
     */
    private var extensionCost:Double = 0.0
    private val telverenPreference : TelverenPreference by inject()

    override fun getAnimTypes(): AnimTypes
        = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration(): Long
        = 300


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_extend, container, false)
    }

    /**
     * handleData must run before the sub-service fetch, because that fetch reads
     * bookingData.parentService and postCode, which handleData fills. The non-null assertion there
     * throws if the argument or its parentService is missing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleData()
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleConfirm()
        }
        requireView().findViewById<SwitchCompat>(R.id.switchWallet).setOnCheckedChangeListener { _, isChecked ->
            handleWalletSwitch(
                isChecked
            )
        }
        requireView().findViewById<SwitchCompat>(R.id.switchCredit).setOnCheckedChangeListener { _, isChecked ->
            handleCreditSwitch(
                isChecked
            )
        }
        // The stored wallet balance is shown as text with the currency prefix, with no number
        // formatting.
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).text = getString(R.string.currency )+ telverenPreference.getString("WALLET_BALANCE")
        // The credit label falls back to the zero string resource when the stored value is empty.
        if (telverenPreference.getString("0").isNotEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text = getString(R.string.currency )+ telverenPreference.getString("0")
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).text = resources.getString(R.string.zero)
        }
        // The observer is tied to viewLifecycleOwner, so card results stop arriving once the view
        // is destroyed.
        jobFlowViewModel.fetchCardList()
            .observe(viewLifecycleOwner, getDefaultCardListExistObserver())
        // The busy indicator is hidden again by the sub-service success or error handler.
        showBusyProgress()
        dashBoardViewModel.fetchSubServices(bookingData?.parentService!!, postCode).observe(viewLifecycleOwner, getSubServiceExistObserver())
        // Removing at quantity 1 drops it to 0, and populateItemQuantity then hides this button,
        // so the screen offers no further decrement.
        requireView().findViewById<AppCompatTextView>(R.id.textViewRemove).setOnClickListener {
            populateItemQuantity(--quantity)
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAdd).setOnClickListener {
            populateItemQuantity(++quantity)
        }
    }

    private fun handleData() {
        // The booking arrives as a Parcelable under the "COLLECT_DATA" argument key.
        bookingData = arguments?.getParcelable("COLLECT_DATA")
        requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text = bookingData?.jobAddress
        // The service id is kept as text, and handleConfirm converts it back with toInt().
        serviceId = bookingData?.serviceId.toString()
        // postCode stays empty when the booking or its postcode is absent.
        if (bookingData != null && bookingData?.postCode != null){
            postCode = bookingData?.postCode!!
        }
    }

    /**
     * Builds the request from the fragment's current state. For example, quantity 2 with an
     * extraServiceName of "Hour" gives the job name "2 Hour", and the cost sent is extensionCost.
     */
    private fun handleConfirm() {
        if (!StringUtil.isEmpty(serviceId)) {
            val extraJobName = "$quantity ${bookingData?.extraServiceName}"
            showBusyProgress()
            val extendRequest = ExtendRequest(paymentType,quantity,telverenPreference.getString("USER_ID"),
                bookingData?.jobId.toString(),extraJobName,serviceId.toInt(),extensionCost,CardId,0)
            // Every confirm tap starts a new request and attaches a new observer to it.
            dashBoardViewModel.extendRequest(extendRequest).observe(viewLifecycleOwner, extendRequestExistObserver())
        } else {
            showMessage(resources.getString(R.string.please_choose_skip))
        }
    }

    /**
     * SUCCESS assumes non-null data and ERROR assumes a non-null message. A missing value throws
     * there.
     */
    private fun extendRequestExistObserver(): Observer<Resource<ExtendResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handelExtendResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(resource.message!!)

                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }

            }
        }
    }

    /**
     * The pickup date from the response is formatted by CommonUtil and shown as the message. The
     * local broadcast is sent only while the fragment has a context, and the screen is then closed
     * through handleBackPress.
     */
    private fun handelExtendResponse(data: ExtendResponse) {
        hideBusyProgress()
        showMessage(CommonUtil.dateFormatDashboard(data.extendResult?.pickupDate!!))
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        handleBackPress()
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * The resource itself is nullable here, so a null value falls into the else branch and is only
     * logged.
     */
    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>?> {
        return Observer { resource ->
            when (resource?.status) {
                RequestStatus.SUCCESS -> {
                    handleDefaultCardResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleCrdListError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
                        resources.getString(R.string.loading_payment)
                }
                else -> Timber.d("Loading")
            }
        }
    }

    /**
     * Takes the first card as the default. This assumes the list is non-null and has a first entry
     * with an id, and any other case throws. The label shows the card prefix plus that card's last
     * four digits.
     */
    private fun handleDefaultCardResponse(data: GetCardListResponse) {
        val cardList = data.cardList!!
        CardId = cardList[0]?.id!!
        defaultCardId = CardId
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            resources.getString(R.string.card_prefix) + cardList[0]?.card?.last4
        // This path enables Confirm only when isTimeSlotAdded is true. Otherwise the button is
        // enabled by populateItemQuantity.
        if (isTimeSlotAdded) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        }
    }

    /**
     * Hiding the busy indicator here can also hide the one shown for the sub-service request if
     * that request is still running.
     */
    private fun handleCrdListError(message: String) {
        hideBusyProgress()
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).text =
            resources.getString(R.string.no_payment)
        Timber.d("card error" + message)
    }

    private fun getSubServiceExistObserver(): Observer<Resource<GetSubServicesResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleServiceExistObserver(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleSubServicesError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    /**
     * Clears the fragment's service list and leaves the shown name and price unchanged.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        serviceList.clear()
        Timber.d("sub service error" + message)
    }

    /**
     * Only the first sub-service is used. A null or empty list leaves the name and price unchanged
     * and serviceCost null.
     */
    private fun handleServiceExistObserver(data: GetSubServicesResponse) {
        hideBusyProgress()
        if (data.subServicesList != null) {
            // This local value shadows the serviceList field, so the field is not filled here.
            val serviceList = data.subServicesList
            if (serviceList.isNotEmpty()) {
                serviceName = serviceList[0].serviceName.toString()
                requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text = serviceName
                requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text = resources.getString(R.string.currency) + serviceList[0].price
                serviceCost = serviceList[0].price
            }
        }
    }

    /**
     * Switching the wallet on sets type 1, clears the card and unchecks the credit switch, which
     * calls handleCreditSwitch(false). Because paymentType is already 1 by then, that call does
     * not reset the type to card.
     */
    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            paymentType = 1
            CardId = ""
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7)
            )
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            // The type falls back to card only if wallet was the active source. Without this
            // check, turning off one switch while the other takes over would wipe the new choice.
            if (paymentType == 1) {
                paymentType = 0
                CardId = defaultCardId
            }
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    /**
     * Mirrors the wallet handler with type 2. Unchecking the wallet switch here triggers
     * handleWalletSwitch(false), whose guard keeps type 2.
     */
    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            paymentType = 2
            CardId = ""
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isChecked = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.grey_c7)
            )
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.light_green))
        } else {
            if (paymentType == 2) {
                paymentType = 0
                CardId = defaultCardId
            }
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_c7))
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.darker_grey))
        }
    }

    /**
     * Updates the count, the "quantity name" label and the price from
     * CommonUtil.calculateServicePrice(serviceCost, quantity), and stores that price in
     * extensionCost. For example, quantity 3 with name "Hour" shows "3 Hour".
     */
    private fun populateItemQuantity(quantity: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.textViewQuantity).text = quantity.toString()
        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text = "$quantity $serviceName"
        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text = "${context?.resources?.getString(R.string.currency)}${
            CommonUtil.calculateServicePrice(serviceCost,quantity)}"
        extensionCost = CommonUtil.calculateServicePrice(serviceCost,quantity)
        val visibility: Int
        // Confirm is enabled only for a positive quantity. At 0 it gets the faded background and
        // is disabled.
        if (quantity > 0) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE hides the remove button and the count but keeps their
            // space in the layout.
            visibility = View.INVISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg_fade)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewRemove).visibility = visibility
        requireView().findViewById<AppCompatTextView>(R.id.textViewQuantity).visibility = visibility
    }
}
