/*
 * Shows one booking's details over a map and offers the actions allowed for it: accept or reject,
 * exchange or extend, collect, cancel, track the driver, and open the invoice, the waste transfer
 * document or a proof image. Loading starts in onMapReady, which reads the job id and flags from
 * the arguments and fetches the booking. handleBookingDetailsResponse then fills the fields that
 * the click handlers read later, and sets the status badge, the texts, the map marker and the
 * action buttons. Each network call returns LiveData observed with viewLifecycleOwner through its
 * own Observer, which sends SUCCESS, ERROR and LOADING to handler methods. Most success handlers
 * send a local broadcast, and navigation goes through changeScreen.
 */
package com.telveren.project.ui.home

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.common.load
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.CorpConstants
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.RejectJobRequest
import com.telveren.project.models.response.BookingDetailsItem
import com.telveren.project.models.response.BookingDetailsResponse
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.CancelJobResponse
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.InvoiceResponse
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.RejectJobResponse
import com.telveren.project.models.user.CancelJobRequest
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.ui.home.dialog.DialogExtendFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.mutiUser.BookingAcceptJobFragment
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.orderflow.Stripe3DFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.track.TrackDriverFragment
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * Implements OnMapReadyCallback so the booking fetch waits for the map. mMap is lateinit and the
 * details handler adds a marker to it, so the request is only issued from onMapReady, after mMap
 * has been assigned.
 */
class BookingDetailsFragment : BaseChildFragment(), OnMapReadyCallback {

    /**
     * Looked up in the child fragment manager by id. If the layout holds no such fragment, this
     * stays null, getMapAsync is skipped, and onMapReady never runs, so the booking details are
     * never requested.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Assigned only in onMapReady. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Empty until onMapReady copies the "job_id" argument. The invoice download and the extend
     * request send whatever value it holds when they run.
     */
    private var jobId: String = ""
    /**
     * Read from the "exchange status" argument. The value "1" hides the cancel link and, for the
     * skip, portaloo and trailer parents, hides both action buttons.
     */
    private var exchangeStatus: String? = null
    /**
     * Filled from the "PARENT_ID" argument. Bundle.getInt returns 0 for a missing key, so this is
     * null only when there are no arguments at all. It chooses between exchange and extend and is
     * used for the sub-service lookup.
     */
    private var parentId: Int? = null
    /**
     * Copied from the booking details and sent as the appointment to cancel.
     */
    private var appointmentId: String? = null
    private var orderId: String? = null
    /**
     * Needed for the portaloo sub-service lookup. A null or empty value stops that path with an
     * error message.
     */
    private var postCode: String? = null
    /**
     * Set in handleExtendError to the latest extend response that came back as an error with a
     * body.
     */
    private var extendResponse: ExtendResponse? =null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_booking_details, container, false)
    }

    /**
     * Koin creates both of these view models scoped to this fragment.
     */
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    private val corporateViewModel: CorporateViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Starts as an empty default and is rebuilt from each details response. The accept, reject,
     * exchange and collect actions pass it on, so a press before the response arrives passes the
     * empty item.
     */
    private var bookingListItem: BookingListItem = BookingListItem()
    /**
     * Holds the first result of the details response. Driver tracking hands it on whole.
     */
    private var bookingDetailsItem: BookingDetailsItem = BookingDetailsItem()
    /**
     * Zero until the details arrive. Its string form is compared with
     * CorpConstants.PENDING_APPROVAL to decide whether the two buttons mean accept and reject.
     */
    private var orderJobStatus: Int = 0
    /**
     * Obtained with sharedViewModel, so it is scoped to the host activity rather than to this
     * fragment. checkPayment is called on that instance.
     */
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * String form of the detail's serviceId. An empty value stops the extend request, and
     * otherwise it is sent as an Int.
     */
    private var serviceId: String = ""
    /**
     * Read once in onViewCreated and put straight in front of the transaction cost in the price
     * text. For example, "€" and a cost of 120 show "€120".
     */
    private var currency: String= ""
    private var intentId:String=""
    /**
     * URI string of the waste transfer PDF. The link that opens it is made visible only when this
     * string is non-empty.
     */
    private var wasteTransferDoc:String=""
    /**
     * Used as the unit word in the extension name. For example, quantity 2 gives the portaloo
     * string followed by "(2 " + this + ")".
     */
    private var extraServiceName:String=""
    /**
     * Wires every click handler. The handlers read fields that the details response fills later,
     * so what they do depends on whether that response has already arrived.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // getMapAsync calls onMapReady later on the main thread, and the booking request waits for
        // that callback.
        mapFragment = childFragmentManager.findFragmentById(R.id.mMapFragmentBookingLocation) as SupportMapFragment?
        mapFragment?.getMapAsync(this)


        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        currency = telverenPreference.getString("CURRENCY")
        // The same button means accept when the order job is pending approval and the stored role
        // id is not "12", and exchange or extend otherwise. handleBookingDetailsResponse sets the
        // button's label by the same test.
        requireView().findViewById<AppCompatButton>(R.id.buttonExchange).setOnClickListener {
            if (StringUtil.isEqual(orderJobStatus.toString(), CorpConstants.PENDING_APPROVAL) &&
                    !StringUtil.isEqual(telverenPreference.getString("ROLE_ID"),"12")){
                handelAcceptJob(bookingListItem)
            }else {
                handleExchange()
            }
        }
        // Mirrors the button above: it rejects under the pending-approval test and opens the
        // collect screen otherwise.
        requireView().findViewById<AppCompatButton>(R.id.buttonCollect).setOnClickListener {
            if (StringUtil.isEqual(orderJobStatus.toString(), CorpConstants.PENDING_APPROVAL)&&
                    !StringUtil.isEqual(telverenPreference.getString("ROLE_ID"),"12")){
                showRejectDialogue(bookingListItem)
            }else {
                handelCollect()
            }
        }

        // Opens the dialer. The link is only made visible when the stored country matches the
        // Germany string.
        requireView().findViewById<AppCompatTextView>(R.id.textViewContactUs).setOnClickListener {
          handleCall()
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewDownloadStatement).setOnClickListener {
            // The busy indicator shown here is hidden by handleInvoiceResponse on success or by
            // handleInvoiceError on failure.
            showBusyProgress()
            dashBoardViewModel.fetchInvoice(jobId).observe(viewLifecycleOwner, getInvoiceExistObserver())
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewWastTransfer).setOnClickListener {
            // handleWasteTransferDoc hides the indicator again straight away, since opening the
            // document makes no request.
            showBusyProgress()
            handleWasteTransferDoc(wasteTransferDoc)
        }


        // Asks for confirmation first. The cancel request is sent only from the dialog's Ok
        // button.
        requireView().findViewById<AppCompatTextView>(R.id.textViewCancelJob).setOnClickListener {
            showCancelDialogue()
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewTrackDriver).setOnClickListener {
            handleTrackDriver()
        }
    }



    /**
     * Routes the details result. SUCCESS and ERROR use !! on data and message, so each assumes its
     * field is present.
     */
    private fun getBookingsExistObserver(): Observer<Resource<BookingDetailsResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleBookingDetailsResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * Invoice result routing. Errors go to handleInvoiceError, which hides the busy indicator that
     * the click showed.
     */
    private fun getInvoiceExistObserver(): Observer<Resource<InvoiceResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleInvoiceResponse(it.data!!)
                RequestStatus.ERROR -> handleInvoiceError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * Opens the invoice URL as a PDF through a chooser titled with the app name.
     * FLAG_ACTIVITY_NEW_TASK is set on the chooser intent, not on the inner view intent.
     */
    private fun handleInvoiceResponse(data: InvoiceResponse) {
        hideBusyProgress()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(data.invoiceResult?.url),"application/pdf")
        val openPdfIntent=Intent.createChooser(intent,resources.getString(R.string.app_name))
        openPdfIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(openPdfIntent)

    }

    /**
     * Cancel results share handleInvoiceError for errors, which shows the message and hides the
     * busy indicator.
     */
    private fun getCancelJobExistObserver(): Observer<Resource<CancelJobResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleCancelJobResponse(it.data!!)
                RequestStatus.ERROR -> handleInvoiceError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * Shared error path for the invoice, cancel and reject requests.
     */
    private fun handleInvoiceError(message: String) {
        showError(message)
        hideBusyProgress()
    }

    /**
     * After a successful cancel, shows a success dialog with the server's description and
     * broadcasts the response locally under "order_data". It then leaves the screen through
     * handleBackPress. The broadcast is sent only while a context is attached.
     */
    private fun handleCancelJobResponse(data: CancelJobResponse) {
        hideBusyProgress()
        UiUtils.showSuccessDialog(requireContext(),getString(R.string.success),data.description!!)
        context?.let {
            val notifyIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            notifyIntent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(notifyIntent)
        }
        handleBackPress()

    }

    /**
     * Central step of the screen. It reveals the content, stores the fields the click handlers
     * need, sets the status badge, fills the texts and the map, rebuilds bookingListItem, and then
     * decides which action buttons show, with which labels and whether they are enabled.
     */
    private fun handleBookingDetailsResponse(data: BookingDetailsResponse) {
        requireView().findViewById<NestedScrollView>(R.id.scrollContainer).visibility=View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
               // Only the first element of result is used. An empty list throws
               // IndexOutOfBoundsException, and a null result throws on !!.
               bookingDetailsItem = data.result!!.get(0)

        orderId=bookingDetailsItem.orderId

        wasteTransferDoc=bookingDetailsItem.wasteTransferDocument!!
        if (!StringUtil.isEmpty(wasteTransferDoc)){
            requireView().findViewById<AppCompatTextView>(R.id.textViewWastTransfer).visibility=View.VISIBLE
        }
        orderJobStatus =  bookingDetailsItem.orderJobStatus!!
        serviceId = bookingDetailsItem.serviceId.toString()
        extraServiceName = bookingDetailsItem.extraServiceName.toString()
        appointmentId= bookingDetailsItem.appointmentId
        postCode=bookingDetailsItem.postcode
        // A jobStatus of "2" shows the cancelled badge and hides the statement link, and
        // appointmentStatus is then not consulted.
        if (StringUtil.isEqual(bookingDetailsItem.jobStatus,"2")){
            setStatusData(R.drawable.red_status,R.string.cancelled,R.color.scarlet)
            requireView().findViewById<AppCompatTextView>(R.id.textViewDownloadStatement).visibility=View.GONE
        }else {
            // Chooses the badge, label and color. Values not listed here (9, 11, anything above
            // 14, negatives or null) leave the status view as the layout set it. Status 2 also
            // reveals driver tracking, and status 4 hides the cancel link.
            when (bookingDetailsItem.appointmentStatus) {
                0 -> setStatusData(R.drawable.orange_status, R.string.pending, R.color.dark_orange)
                1 -> setStatusData(R.drawable.green_status, R.string.heading, R.color.light_green)
                2 -> {
                    setStatusData(R.drawable.orange_status, R.string.ongoing, R.color.dark_orange)
                    requireView().findViewById<AppCompatTextView>(R.id.textViewTrackDriver).visibility=View.VISIBLE

                }
                3 -> setStatusData(R.drawable.green_status, R.string.completed, R.color.light_green)
                4 -> {
                    setStatusData(R.drawable.green_status, R.string.delivered, R.color.light_green)
                    requireView().findViewById<AppCompatTextView>(R.id.textViewCancelJob).visibility=View.GONE

                }
                5 -> setStatusData(R.drawable.red_status,R.string.pick_up_heading,R.color.scarlet)
                6 -> setStatusData(R.drawable.red_status,R.string.pick_up_ongoing,R.color.scarlet)
                7 -> setStatusData(R.drawable.red_status,R.string.exchanged,R.color.scarlet)
                8 -> setStatusData(R.drawable.red_status,R.string.collection,R.color.scarlet)
                10 -> setStatusData(R.drawable.red_status,R.string.pick_up_booked,R.color.scarlet)
                12 -> setStatusData(R.drawable.orange_status,R.string.allocated_to_supplier,R.color.scarlet)
                13 -> setStatusData(R.drawable.orange_status,R.string.confirmed_by_supplier,R.color.scarlet)
                14 -> setStatusData(R.drawable.red_status,R.string.collection_requested,R.color.scarlet)
            }
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text = bookingDetailsItem.serviceName
        // Both branches set the same price text. Only a stored country equal to the Germany string
        // also reveals the contact link.
        if (telverenPreference.getString("COUNTRY")==resources.getString(R.string.germany)){
            requireView().findViewById<AppCompatTextView>(R.id.textViewContactUs).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text =currency + bookingDetailsItem.transactionCost
        }else {
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text =currency + bookingDetailsItem.transactionCost
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewAddress).text = bookingDetailsItem.jobAddress
        // jobStartTime is asserted non-null and formatted by CalendarUtils.getDateDasBoard.
        requireView().findViewById<AppCompatTextView>(R.id.textViewDateTime).text =CalendarUtils.getDateDasBoard(bookingDetailsItem.jobStartTime!!)

        // A marker is added only when latitude is present, and longitude is then asserted
        // non-null. The camera jumps to that point at zoom 15. mMap is already set, because this
        // response is requested from onMapReady.
        if (bookingDetailsItem.latitude!=null) {
            val sydney = LatLng(bookingDetailsItem.latitude!!.toDouble(), bookingDetailsItem.longitude!!.toDouble())
            mMap.addMarker(
                MarkerOptions()
                    .position(sydney)
                    .title("")
            )
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sydney, 15f))
        }
        // Rebuilt so the accept, exchange and collect screens receive a parcel. parentId comes
        // from the arguments, not the details, and transactionCost becomes a Double. Comments are
        // joined one per line with null entries dropped. For example, "Gate code", a null entry
        // and "Call first" give "Gate code\nCall first".
        bookingListItem= BookingListItem(
            bookingDetailsItem.driverNumber,
            bookingDetailsItem.serviceRate,
            bookingDetailsItem.jobAddress,
            bookingDetailsItem.saveDate,
            bookingDetailsItem.appointmentStatus,
            bookingDetailsItem.jobId,
            bookingDetailsItem.serviceName,
            bookingDetailsItem.jobEndTime,
            bookingDetailsItem.lastName,
            bookingDetailsItem.jobStartTime,
            bookingDetailsItem.firstName,
            bookingDetailsItem.orderJobStatus,
            parentId,
            bookingDetailsItem.postcode,
            bookingDetailsItem.exchangedBy,
            bookingDetailsItem.serviceId,
            bookingDetailsItem. extraServiceName,
            bookingDetailsItem.quantity,
            bookingDetailsItem.orderId,
            bookingDetailsItem.comments?.mapNotNull { it?.comment }?.joinToString("\n"),
            bookingDetailsItem.parentServiceName,
            bookingDetailsItem.serviceCost,
            bookingDetailsItem.purchaseOrder,
            bookingDetailsItem.postCodeOut,
            bookingDetailsItem.transactionCost?.toDouble()
        )

        // Pending approval with a role id other than "12" shows both buttons enabled as accept and
        // reject, with reject on a red background. The parent-based branch below is then skipped
        // entirely.
        if (StringUtil.isEqual(bookingDetailsItem.orderJobStatus.toString(), CorpConstants.PENDING_APPROVAL) &&
                !StringUtil.isEqual(telverenPreference.getString("ROLE_ID"),"12")){

            requireView().findViewById<AppCompatTextView>(R.id.textViewDateTime).text =
                CalendarUtils.getDateDasBoard(bookingDetailsItem.jobStartTime!!)
            requireView().findViewById<AppCompatButton>(R.id.buttonExchange).visibility=View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect).visibility=View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonExchange).text=getString(R.string.accept_job)
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect).text=getString(R.string.reject)
            requireView().findViewById<AppCompatButton>(R.id.buttonExchange).setEnabled(true)
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect).setEnabled(true)
            requireView().findViewById<AppCompatButton>(R.id.buttonCollect).setBackgroundResource(R.drawable.red_button_bg)


        }else {

            // Outside the approval case, only skip, portaloo and trailer parents get buttons from
            // this code. For any other parent, the buttons keep whatever state the layout gave
            // them.
            if (parentId == ServiceConstants.SKIP || parentId == ServiceConstants.PORTALOO||parentId==ServiceConstants.TRAILER) {
                // An exchange status of "1" hides both buttons, whatever the appointment status.
                if (StringUtil.isEqual(exchangeStatus, "1")) {
                    requireView().findViewById<AppCompatButton>(R.id.buttonExchange).visibility = View.GONE
                    requireView().findViewById<AppCompatButton>(R.id.buttonCollect).visibility = View.GONE
                } else {
                    // Portaloo relabels the first button as extend. handleExchange then takes the
                    // sub-service path instead of opening BookingExchangeFragment.
                    if (parentId != ServiceConstants.PORTALOO)
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange).text =
                                resources.getString(R.string.exchange)
                    else {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange).text =
                                resources.getString(R.string.extend)
                    }

                    requireView().findViewById<AppCompatButton>(R.id.buttonExchange).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatButton>(R.id.buttonCollect).visibility = View.VISIBLE

                    // The buttons are enabled when appointmentStatus is 4 or the stored account
                    // type is 3, and shown faded and disabled otherwise. For example, status 2
                    // with account type 1 disables both buttons, while status 2 with account type
                    // 3 enables them.
                    if (bookingDetailsItem.appointmentStatus == 4 || telverenPreference.getInt("ACCOUNTTYPE") == 3) {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setBackgroundResource(R.drawable.button_bg)
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange).isEnabled = true
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setBackgroundResource(R.drawable.button_bg)
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect).isEnabled = true
                    } else {
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange)
                            .setBackgroundResource(R.drawable.button_bg_fade)
                        requireView().findViewById<AppCompatButton>(R.id.buttonExchange).isEnabled = false
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect)
                            .setBackgroundResource(R.drawable.button_bg_fade)
                        requireView().findViewById<AppCompatButton>(R.id.buttonCollect).isEnabled = false
                    }
                }
            }
        }






        // A stored "paid" value of "1" hides the price, the statement link and the waste transfer
        // link. Any other value offers the proof image link instead.
        if (telverenPreference.getString("paid")=="1") {
            requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).visibility=View.INVISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewDownloadStatement).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.textViewWastTransfer).visibility=View.GONE

        }else {
            // A null images list yields null, which is not 0, so the link shows in that case too,
            // and its click then finds no first image and opens nothing. Only an empty list keeps
            // the link hidden.
            if (bookingDetailsItem.images?.size != 0){
                requireView().findViewById<AppCompatTextView>(R.id.textViewSkipImage).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewSkipImage).setOnClickListener {
                    bookingDetailsItem.images?.get(0)?.let { image ->
                        showImageDialogue(image.imageUrl!!)
                    }
                }
            }
        }

    }

    /**
     * Opens BookingCollectFragment with bookingListItem under "COLLECT_DATA".
     */
    private fun handelCollect() {
        val bundle = Bundle()
        bundle.putParcelable("COLLECT_DATA", bookingListItem)
        val bookingFragment = BookingCollectFragment()
        bookingFragment.arguments = bundle
        changeScreen(bookingFragment)
    }

    /**
     * Other parents open BookingExchangeFragment with the booking under "BOOKING_DATA". Portaloo
     * first fetches sub-services for parentId and postCode, and the same bundle, with the
     * sub-services added, then goes to the extend dialog.
     */
    private fun handleExchange() {
        val bundle = Bundle()
        bundle.putParcelable("BOOKING_DATA", bookingListItem)
        if (parentId!=ServiceConstants.PORTALOO) {
            val bookingFragment = BookingExchangeFragment()
            bookingFragment.arguments = bundle
            changeScreen(bookingFragment)
        }else {
            if (!postCode.isNullOrEmpty()) {
                showBusyProgress()
                // parentId is asserted non-null here. It is null only when the fragment had no
                // arguments.
                dashBoardViewModel.fetchSubServices(parentId!!,postCode!!)
                    .observe(viewLifecycleOwner, getSubServiceExistObserver(bundle))
            }else {
                showError(resources.getString(R.string.unable_to_place_your_request))
            }
        }
    }

    /**
     * Passes the full details item, not the list item, under "COLLECT_DATA" to
     * TrackDriverFragment.
     */
    private fun handleTrackDriver() {
        val bundle = Bundle()
        bundle.putParcelable("COLLECT_DATA", bookingDetailsItem)
        val bookingFragment = TrackDriverFragment()
        bookingFragment.arguments = bundle
        changeScreen(bookingFragment)
    }

    /**
     * Takes the bundle built in handleExchange so the success path can add the sub-services to it
     * before opening the dialog.
     */
    private fun getSubServiceExistObserver(bundle: Bundle): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleServiceExistObserver(it.data!!,bundle)
                RequestStatus.ERROR -> handleSubServicesError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading")
                else -> {}
            }
        }
    }

    /**
     * Sub-service errors are only logged. The user sees the busy indicator close and nothing else.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        Timber.d("sub service error$message")
    }

    /**
     * A null or empty sub-service list ends the flow after hiding the indicator, with no dialog
     * and no message.
     */
    private fun handleServiceExistObserver(data: GetSubServicesResponse, bundle: Bundle) {
        hideBusyProgress()
        if (data.subServicesList.isNullOrEmpty()){
            return
        }

        bundle.putParcelable("SUB_SERVICE_DATA",data)

        // The dialog is shown on the activity's fragment manager rather than this fragment's child
        // manager, tagged "FilterFragment".
        val fm = requireActivity().supportFragmentManager
        val extendDialog = DialogExtendFragment()
        extendDialog.arguments = bundle
        // Only ExtendRequest selections are acted on. Any other BaseModel passed back is ignored.
        extendDialog.serviceSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is ExtendRequest) {
                    Timber.d("data extend$dataModel")
                    if (!StringUtil.isEmpty(serviceId)) {
                        val name=resources.getString(R.string.portaloo)+" ("+dataModel.quantity+" "+ extraServiceName+")"
                        showBusyProgress()
                        // Combines the dialog's payment type, quantity, amount and card with the
                        // stored user id, this job's id, the name built above and serviceId as an
                        // Int. The last argument is 0.
                        val extendRequest=ExtendRequest(dataModel.paymentType,
                            dataModel.quantity, telverenPreference.getString("USER_ID"), jobId,name, serviceId.toInt(),
                            dataModel.extentionAmount, dataModel.cardId, 0)
                        dashBoardViewModel.extendRequest(extendRequest).observe(viewLifecycleOwner, extendRequestExistObserver())
                    } else {
                        showMessage(resources.getString(R.string.unable_fetch_service))
                    }

                }
            }
        })
        extendDialog.show(fm, "FilterFragment")

    }


    private fun changeScreen(baseFragment: BaseFragment) {
        // Navigation only happens inside TelverenHomeActivity. Under any other host activity this
        // call does nothing.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(baseFragment, baseFragment.javaClass.simpleName, true)
        }
    }

    /**
     * Handles extend failures that still carry a body. Code 11 opens Stripe3DFragment with the
     * response's url and return URL, and any other code shows the server's description. For
     * example, a code 11 response leads to the payment check, while a code 5 only shows its
     * description.
     */
    private fun handleExtendError(data: ExtendResponse) {
        hideBusyProgress()
        extendResponse=data
        // intentId is stored before the redirect so the payment check can use it once
        // Stripe3DFragment reports back. A missing intentId is stored as an empty string.
        intentId= data.extendResult?.intentId.orEmpty()
        when(data.code){
            11->{
                val bundle= Bundle()
                bundle.putString("url",data.extendResult!!.url)
                bundle.putString("returnurl",data.extendResult!!.returnUrl)
                val redirectUrl= Stripe3DFragment()
                redirectUrl.arguments=bundle
                // The selected string and tag are ignored. Any selection triggers a payment check
                // for the stored intentId.
                redirectUrl.setSelectionListener(object : SelectionListner<String> {
                    override fun onSelect(dataModel: String, tag: String) {
                        jobFlowViewModel.checkPayment(intentId).observe(viewLifecycleOwner,
                            checkPaymentExistObserver(data))
                    }
                })
                changeScreen(redirectUrl)
            }
            else->showError(data.description!!)
        }
    }

    /**
     * On success, the original extend response is passed on instead of the verification data.
     */
    private fun checkPaymentExistObserver(extendResponse: ExtendResponse): Observer<Resource<PaymentVerifyResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handlePaymentVerification(extendResponse)
                RequestStatus.ERROR -> handlePaymentError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }

    }

    /**
     * Broadcasts the extend response under "order_data". Unlike handelExtendResponse, it stays on
     * this screen.
     */
    private fun handlePaymentVerification( data: ExtendResponse) {
        hideBusyProgress()
        showMessage(resources.getString(R.string.extension_was_sucessfull))
        context?.let {
            val notifyIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            notifyIntent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(notifyIntent)
        }
    }

    private fun handlePaymentError(message: String) {
        showMessage(message)
    }

    /**
     * Used only for the details request. It hides the page's own progress bar rather than the busy
     * overlay, and leaves the scroll content as it was.
     */
    private fun handleError(message: String) {
        showError(message)
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility=View.GONE
    }

    /**
     * Styles the map from a raw resource, then reads the arguments and starts the details fetch.
     * The fetch starts here so that mMap is set before the response handler uses it. A missing
     * "job_id" or "exchange status" becomes an empty string.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        googleMap.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                context, R.raw.google_style
            )
        )

        jobId = (arguments?.getString("job_id") ?: "")
        exchangeStatus= (arguments?.getString("exchange status") ?: "")
        dashBoardViewModel.fetchBookingDetails(jobId).observe(viewLifecycleOwner, getBookingsExistObserver())
        // parentId is used by the details handler to build bookingListItem and to choose the
        // buttons.
        parentId=arguments?.getInt("PARENT_ID")
        if (StringUtil.isEqual(exchangeStatus,"1")){
            requireView().findViewById<AppCompatTextView>(R.id.textViewCancelJob).visibility=View.GONE
        }

    }

    /**
     * Sets the label text and color on textViewStatus, and the badge drawable on a different view,
     * textViewStatusText, at its start edge with intrinsic bounds.
     */
    private fun setStatusData(imageInt: Int, txtVale: Int, colorCode:Int) {
        val  drawable = ContextCompat.getDrawable(requireContext(), imageInt)
        requireView().findViewById<AppCompatTextView>(R.id.textViewStatus).text = context?.resources?.getString(txtVale)
        requireView().findViewById<AppCompatTextView>(R.id.textViewStatus).setTextColor(ContextCompat.getColor(requireContext(), colorCode))
        requireView().findViewById<AppCompatTextView>(R.id.textViewStatusText).setCompoundDrawablesWithIntrinsicBounds(drawable,  null,  null,  null)
    }

    /**
     * Sends the cancel with an empty first field, the stored user id, "2", appointmentId and "0",
     * passed as they stand. The result goes to getCancelJobExistObserver.
     */
    private fun handleCancelJobClick() {
        showBusyProgress()
        val cancelJobRequest= CancelJobRequest("",telverenPreference.getString("USER_ID"),"2",appointmentId,"0")
       dashBoardViewModel.cancelJob(cancelJobRequest).observe(viewLifecycleOwner,getCancelJobExistObserver())
    }

    /**
     * SUCCESS goes to handelExtendResponse, which leaves the screen after broadcasting.
     */
    private fun extendRequestExistObserver(): Observer<Resource<ExtendResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handelExtendResponse(it.data!!)
                // Errors pass it.data rather than it.message, because handleExtendError reads the
                // response code and extendResult. A failure without a body shows its message.
                RequestStatus.ERROR -> {
                    val data = it.data
                    if (data != null) handleExtendError(data) else {
                        hideBusyProgress()
                        showError(it.message!!)
                    }
                }
                RequestStatus.LOADING -> Timber.d("Loading State")
                else -> {}
            }
        }
    }

    /**
     * Shows the server's description, broadcasts the response under "order_data" while a context
     * is attached, and then returns to the previous screen.
     */
    private fun handelExtendResponse(data: ExtendResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        context?.let {
            val notifyIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            notifyIntent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(notifyIntent)
        }
        handleBackPress()
    }

    /**
     * The screen fades in and out, and getAnimDuration sets the length to 300 ms.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    /**
     * The dialog is not cancelable, so only its Ok or Cancel text closes it. Ok dismisses the
     * dialog before sending the cancel request.
     */
    private fun showCancelDialogue() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text = resources.getString(R.string.are_you_sure_cancel)

        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener {
            dialog.dismiss()
            handleCancelJobClick()
        }
        dialog.show()
    }

    /**
     * Opens BookingAcceptJobFragment with the given item under "COLLECT_DATA".
     */
    private fun handelAcceptJob(dataModel: BookingListItem) {
        val bundle= Bundle()
        bundle.putParcelable("COLLECT_DATA",dataModel)
        val bookingFragment= BookingAcceptJobFragment()
        bookingFragment.arguments=bundle
        changeScreen(bookingFragment)
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    /**
     * Reuses the confirmation layout of the cancel dialog with the reject text. Ok dismisses it
     * and then sends the rejection.
     */
    private fun showRejectDialogue(dataModel: BookingListItem) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.findViewById<AppCompatTextView>(R.id.textViewDescription).text = resources.getString(R.string.are_you_sure_reject)

        dialog.findViewById<AppCompatTextView>(R.id.textViewCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<AppCompatTextView>(R.id.textViewOk).setOnClickListener {
            dialog.dismiss()
            handleRejectJobClick(dataModel)
        }
        dialog.show()
    }

    /**
     * Sends the stored user id, 1 and the item's jobId through the corporate view model.
     */
    private fun handleRejectJobClick(dataModel: BookingListItem) {
        showBusyProgress()
        val cancelJobRequest= RejectJobRequest(telverenPreference.getString("USER_ID"),1,dataModel.jobId)
        corporateViewModel.rejectJob(cancelJobRequest).observe(viewLifecycleOwner,rejectJobExistObserver())
    }

    private fun rejectJobExistObserver(): Observer<Resource<RejectJobResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleRejectJobResponse(it.data!!)
                RequestStatus.ERROR -> handleInvoiceError(it.message!!)
                // Unlike the other observers, LOADING shows the busy indicator here. An error goes
                // to handleInvoiceError, which also hides it.
                RequestStatus.LOADING -> showBusyProgress()
                else -> {}
            }
        }
    }

    /**
     * Broadcasts the response under "order_data" before showing the message. Unlike a cancel, a
     * rejection stays on this screen.
     */
    private fun handleRejectJobResponse(data: RejectJobResponse) {
        context?.let {
            val notifyIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            notifyIntent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(notifyIntent)
        }
        showMessage(data.description!!)
        hideBusyProgress()
    }

    /**
     * Opens the given URI string as a PDF through a chooser titled with the app name, the same way
     * as the invoice.
     */
    private fun handleWasteTransferDoc(data: String) {
        hideBusyProgress()
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(data),"application/pdf")
        val openPdfIntent=Intent.createChooser(intent,resources.getString(R.string.app_name))
        openPdfIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(openPdfIntent)
    }

    /**
     * Loads the image URL through the common load extension with 0 as its second argument. Only
     * the close icon dismisses the dialog.
     */
    private fun showImageDialogue(urls: String) {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_proof_image)
        dialog.findViewById<AppCompatImageView>(R.id.imageViewProof).load(urls, 0)
        dialog.findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * call permission is needed.
     */
    private fun handleCall() {
        val dialIntent = Intent(
            Intent.ACTION_DIAL,
            Uri.fromParts("tel", "+440000000000", null)
        )
        startActivity(dialIntent)
    }
}
