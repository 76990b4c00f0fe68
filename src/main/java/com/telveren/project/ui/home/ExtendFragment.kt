/*
 * Shows an existing order so the user can extend it: pick a quantity, optionally swap to another
 * sub-service, choose wallet or credit payment, and send an exchange request for a time slot.
 * handleData must run first, because it fills orderData, serviceName, serviceCost, serviceId and
 * postCode from the arguments. Those fields drive the sub-service fetch and every label update.
 * Two shared view model fetches run in parallel: the card list fills cardId, and the sub-service
 * list fills serviceList for the picker dialog. The switch handlers set paymentType, and
 * handleConfirm combines all these fields into an ExchangeRequest. On success the response is
 * broadcast locally and the screen closes.
 */
package com.telveren.project.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.user.ExchangeRequest
import com.telveren.project.models.user.ExchangeResponse
import com.telveren.project.ui.home.dialog.DialogListFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import java.text.SimpleDateFormat
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * The mutable fields below are the fragment's only state. They are written by argument parsing,
 * observer callbacks, switch toggles and the service picker, and read when building labels or the
 * exchange request.
 */
class ExtendFragment : BaseChildFragment() {


    /**
     * Both view models come from Koin's sharedViewModel, so they are scoped to the host activity
     * and shared with other fragments, not owned by this one.
     */
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Filled from the sub-service response and handed to the picker dialog; it is appended to on
     * success and emptied on error.
     */
    private val serviceList: ArrayList<SubServicesItem> = ArrayList()

    private var orderData: OrderListItem? = null
    private var serviceCost: Double? = null
    private var dateTimeItem: DateTimeItem = DateTimeItem("", "")
    /**
     * Epoch milliseconds parsed from the chosen slot's start and end; they stay 0 until
     * handleConfirm runs.
     */
    private var startDate = 0L
    private var endDate = 0L
    /**
     * Set to the first card of the card list response, and blanked in handleConfirm whenever
     * paymentType is not 0.
     */
    private var cardId: String = ""
    private var serviceId: String = ""
    /**
     * 0 when neither switch is on, 1 when the wallet switch is on, 2 when the credit switch is on.
     */
    private var paymentType: Int = 0
    private var isTimeSlotAdded = false
    private var postCode: String = ""
    private var serviceName: String = ""
    /**
     * Count chosen with the add and remove buttons; every change is pushed through
     * populateItemQuantity.
     */
    private var quantity = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_extend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the fetch below, which dereferences orderData?.parentService with !!
        // and uses postCode; without the COLLECT_DATA argument that call throws.
        handleData()
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewChooseNew).setOnClickListener {
            handleChangeSkip()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
        }

        // The two switches act as a pair: turning one on turns the other off through its own
        // listener (see handleWalletSwitch and handleCreditSwitch).
        requireView().findViewById<SwitchCompat>(R.id.switchWallet)
            .setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
                handleWalletSwitch(b)
            }

        requireView().findViewById<SwitchCompat>(R.id.switchCredit)
            .setOnCheckedChangeListener { compoundButton: CompoundButton, b: Boolean ->
                handleCreditSwitch(b)

            }
        // Shows the currency prefix followed by whatever string is stored under WALLET_BALANCE,
        // unformatted.
        requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount)
            .setText(getString(R.string.currency) + telverenPreference.getString("WALLET_BALANCE"))
        if((telverenPreference.getString("0")).isNotEmpty()){
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setText(getString(R.string.currency) + telverenPreference.getString("0"))

        }else{
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount)
                .setText(resources.getString(R.string.zero))
        }
        // The observer shows a loading text, then fills cardId and the default card label, or a
        // no-payment text on error.
        jobFlowViewModel.fetchCardList()
            .observe(viewLifecycleOwner, getDefaultCardListExistObserver())

        // The progress indicator is hidden by whichever sub-service observer branch fires, success
        // or error.
        showBusyProgress()
        dashBoardViewModel.fetchSubServices(orderData?.parentService!!, postCode)
            .observe(viewLifecycleOwner, getSubServiceExistObserver())
        requireView().findViewById<AppCompatTextView>(R.id.textViewRemove).setOnClickListener {
            // Each tap changes the count by one and re-renders the quantity, label, price and
            // button state.
            quantity--
            populateItemQuantity(quantity)

        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAdd).setOnClickListener {
            quantity++
            populateItemQuantity(quantity)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }


    /**
     * Reads the parcelable order from the arguments and copies its fields into state and labels.
     * If the argument is absent, nothing is set and the fields keep their defaults. requireView()
     * works here only because this is called from onViewCreated.
     */
    private fun handleData() {
        orderData = arguments?.getParcelable("COLLECT_DATA")
        orderData?.let { orderItem ->
            serviceName = orderItem.serviceName!!
            requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType)
                .setText(orderItem.serviceName)
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice)
                .setText(resources.getString(R.string.currency) + orderData?.serviceRate)
            requireView().findViewById<AppCompatTextView>(R.id.textViewServicePrice)
                .setText(resources.getString(R.string.currency) + orderData?.serviceRate)
            requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress)
                .setText(orderItem.jobAddress)
            serviceCost = orderItem.serviceRate
            serviceId = orderItem.serviceId.toString()
            // postCode stays empty when the order has none, and is passed to the sub-service fetch
            // as is.
            if (orderData?.postCode != null) {
                postCode = orderData?.postCode!!
            }
        }
    }

    /**
     * Builds and sends an exchange request for one time slot. It does nothing but show a message
     * when serviceId is empty.
     */
    private fun handleConfirm(date: String, time: String) {
        if (!StringUtil.isEmpty(serviceId)) {
            showBusyProgress()
            // DateTimeItem takes the time first and the date second.
            val slot: DateTimeItem = DateTimeItem(time, date)
            dateTimeItem = slot
            // Both parses use the date_format_input pattern, so date plus a space plus one half of
            // the slot must match that pattern.
            val simpleDateFormat = SimpleDateFormat(resources.getString(R.string.date_format_input))
            // The time slot is given as "start-end"
            val startTimeData =
                simpleDateFormat.parse(date + " " + time.split("-")[0])
            val endTimeData =
                simpleDateFormat.parse(date + " " + time.split("-")[1])
            // For a time of "10:00-11:00", the start is parsed from the date followed by " 10:00"
            // and the end from the date followed by " 11:00". A time with no "-" makes index 1
            // throw, and a failed parse throws ParseException before these lines.
            startDate = startTimeData!!.time
            endDate = endTimeData!!.time
            // The slot list carries only the start timestamp.
            val timeSlot = ArrayList<Long>()
            timeSlot.add(startDate)
            // The card id is sent only when neither wallet nor credit is selected; for wallet (1)
            // or credit (2) it is blanked.
            if (!StringUtil.isEqual(paymentType.toString(), "0")) {
                cardId = ""
            }
            // Arguments are positional: user id from preferences, slot list, job id, service id,
            // end time, cost, start time, card id and payment type, with fixed zeros in the
            // remaining positions.
            var exchangeRequest = ExchangeRequest(
                0,
                telverenPreference.getString("USER_ID"),
                timeSlot,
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
                paymentType

            )
            dashBoardViewModel.exchangeRequest(exchangeRequest)
                .observe(viewLifecycleOwner, exchangeRequestExistObserver())
        } else {
            showMessage(resources.getString(R.string.please_choose_skip))
        }
    }

    /**
     * SUCCESS and ERROR use !! on data and message, so a resource in those states without the
     * matching value throws inside the observer.
     */
    private fun exchangeRequestExistObserver(): Observer<Resource<ExchangeResponse>> {
        return Observer { it ->
            when (it.status) {
                RequestStatus.SUCCESS -> exchangeRequestResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Hides progress, shows the server description, then notifies other listeners before leaving
     * the screen.
     */
    private fun exchangeRequestResponse(orderDetail: ExchangeResponse) {
        hideBusyProgress()

        showMessage(orderDetail?.description!!)
        // Resets the shared dashboard view model's paging fields to their start values.
        dashBoardViewModel.nextUrl = null
        dashBoardViewModel.pageIndex = 0
        // The broadcast is sent only while the fragment still has a context, and carries the whole
        // ExchangeResponse under order_data.
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", orderDetail)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        handleBackPress()
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * This observer handles a null status through the else branch, which only logs.
     */
    private fun getDefaultCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer { it ->
            when (it?.status) {
                RequestStatus.SUCCESS -> handleDefaultCardResponse(it.data!!)
                RequestStatus.ERROR -> handleCrdListError(it.message!!)
                // The card label doubles as a status line, showing a loading text until the list
                // arrives.
                RequestStatus.LOADING -> requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
                    .setText(resources.getString(R.string.loading_payment))
                else -> {
                    Timber.d("Loading")
                }

            }
        }
    }

    /**
     * Treats the first card in the list as the default. A null or empty list throws here.
     */
    private fun handleDefaultCardResponse(response: GetCardListResponse) {
        response.cardList
        cardId = response.cardList!![0].id!!
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
            .setText(resources.getString(R.string.card_prefix) + response.cardList!![0].card?.last4)
        // Confirm is enabled here only if a quantity was already chosen before the card list
        // arrived; otherwise populateItemQuantity enables it later.
        if(quantity>0){
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true

        }
    }

    /**
     * Replaces the card label with the no-payment text; cardId keeps its previous value.
     */
    private fun handleCrdListError(message: String) {
        hideBusyProgress()
        requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard)
            .setText(resources.getString(R.string.no_payment))
        Timber.d("card error" + message)
    }

    /**
     * Opens the sub-service picker over the activity's fragment manager. The selection listener
     * updates cost, id and name in place.
     */
    private fun handleChangeSkip() {
        val fm: FragmentManager = requireActivity().supportFragmentManager
        // Clears every item's selection flag before the list is bundled, so the dialog opens with
        // nothing marked.
        for (service in serviceList) {
            service.selectionStatus = false
        }
        val bundle = Bundle()
        bundle.putParcelableArrayList("service_item", serviceList)
        val filterFragment: DialogListFragment = DialogListFragment()
        filterFragment.arguments = bundle
        // Only SubServicesItem selections are applied; any other BaseModel is ignored.
        filterFragment.serviceSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(param: BaseModel, position: Int, pageType: String) {
                if (param is SubServicesItem) {
                    // After a swap, textViewPrice shows the new unit price; quantity is left as it
                    // was until the next add or remove re-renders the total.
                    serviceCost = param.price
                    serviceId = param.serviceId.toString()
                    param.serviceName?.let { serviceName = it }
                    requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType)
                        .setText(param.serviceName)
                    requireView().findViewById<AppCompatTextView>(R.id.textViewPrice)
                        .setText(resources.getString(R.string.currency) + param.price)
                }
            }
        })
        filterFragment.show(fm, "FilterFragment")
    }


    /**
     * Same three-state dispatch as the other observers; LOADING only logs.
     */
    private fun getSubServiceExistObserver(): Observer<Resource<GetSubServicesResponse>> {
        return Observer { it ->
            when (it.status) {
                RequestStatus.SUCCESS -> handleSubServiceExistObserver(it.data!!)
                RequestStatus.ERROR -> handleSubServicesError(it.message!!)
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    /**
     * An error empties the list, so the picker dialog then opens with no items.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        serviceList.clear()
        Timber.d("sub service error" + message)
    }

    private fun handleSubServiceExistObserver(response: GetSubServicesResponse) {
        hideBusyProgress()

        // Appends rather than replaces, so repeated successful responses add duplicates to the
        // list.
        serviceList.addAll(response.subServicesList!!)
    }

    /**
     * Turning wallet on sets paymentType 1 and switches credit off. Because paymentType is set
     * before credit is unchecked, the credit listener then sees 1, not 2, and leaves it unchanged.
     */
    private fun handleWalletSwitch(isChecked: Boolean) {
        if (isChecked) {
            paymentType = 1
            requireView().findViewById<SwitchCompat>(R.id.switchCredit).isChecked = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_c7
                )
            )

            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_green
                )
            )
        } else {
            // Resets to 0 only if wallet was the current choice. When credit is turned on, its
            // handler has already set 2, which this keeps.
            if (paymentType == 1) paymentType = 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewWalletAmount).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_c7
                )
            )
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.darker_grey
                )
            )
        }
    }

    /**
     * Mirror of handleWalletSwitch, using paymentType 2 and the credit labels.
     */
    private fun handleCreditSwitch(isChecked: Boolean) {
        if (isChecked) {
            paymentType = 2
            // Unchecking wallet fires handleWalletSwitch(false), which keeps paymentType at 2
            // because it only clears the value 1.
            requireView().findViewById<SwitchCompat>(R.id.switchWallet).isChecked = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_c7
                )
            )
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.light_green
                )
            )
        } else {
            // Clears only its own value, so switching to wallet leaves wallet's 1 in place.
            if (paymentType == 2) paymentType = 0
            requireView().findViewById<AppCompatTextView>(R.id.textViewCreditAmount).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.grey_c7
                )
            )

            requireView().findViewById<AppCompatTextView>(R.id.textViewDefaultCard).setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.darker_grey
                )
            )
        }
    }

    /**
     * Used by the base fragment to pick its transition; this screen fades in and out over 300 ms.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }

    /**
     * Redraws everything that depends on the count. The service label becomes, for example, "3 "
     * plus serviceName, and the price becomes the currency plus CommonUtil.calculateServicePrice
     * applied to serviceCost and the count.
     */
    private fun populateItemQuantity(quantity: Int) {
        requireView().findViewById<AppCompatTextView>(R.id.textViewQuantity)
            .setText(quantity.toString())
        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType)
            .setText(quantity.toString() + " " + serviceName)
        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).setText(
            StringBuilder().append(context?.resources?.getString(R.string.currency))
                .append(CommonUtil.calculateServicePrice((serviceCost), quantity)).toString()
        )

        // A positive count enables confirm and shows the remove control and count. Zero or less
        // disables confirm and hides them, so the remove button cannot be tapped again at 0.
        if (quantity > 0) {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemove)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewQuantity)
                .setVisibility(View.VISIBLE)

        } else {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg_fade)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.textViewRemove)
                .setVisibility(View.INVISIBLE)
            requireView().findViewById<AppCompatTextView>(R.id.textViewQuantity)
                .setVisibility(View.INVISIBLE)
        }

    }
}
