/*
 * Shows the user's orders as a pager of scaled cards and sends each card action either to a
 * follow-up screen or to a server call. DashBoardViewModel delivers the orders through an observer
 * into orderList. The JobFlowPageAdapter holds that same list, so the list is refilled in place
 * and the adapter is then notified. A card click records jobId and dispatches on the click tag.
 * The extension, reject, delivered and upload flows each observe a LiveData of Resource and toggle
 * the busy indicator as LOADING, SUCCESS or ERROR arrives. Successful reject, delivered, extend
 * and payment results are announced by a local broadcast that carries the response under
 * "order_data", and every resume compares the installed version with a Remote Config minimum.
 */
package com.telveren.project.ui.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.OrderConstants
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.RejectJobRequest
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.DeliveredResponse
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.response.RejectJobResponse
import com.telveren.project.models.upload.FileUploadResponse
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.ui.home.adapter.JobFlowPageAdapter
import com.telveren.project.ui.home.dialog.DialogExtendFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.mutiUser.AcceptJobFragment
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.orderflow.Stripe3DFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.LiveChatFragment
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UriUtils

import kotlinx.android.synthetic.main.dialog_ok_cancel.*
import kotlinx.android.synthetic.main.fragment_all_orders.*

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.getSharedViewModel
import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

/**
 * Keeps per-click state (jobId, serviceId, extraServiceName, intentId) in fields because the
 * extension and upload flows read it later from dialog and fragment callbacks, not from their own
 * arguments.
 */
class AllOrdersFragment : BaseChildFragment() {

    /**
     * Request code passed to startActivityForResult in openGalleryForImage and checked in
     * onActivityResult; with any other code no files are collected.
     */
    private val REQUEST_CODE_GALLERY = 100
    /**
     * Scoped to this fragment and created on first use; it loads the order list, looks up
     * sub-services and sends extension requests.
     */
    private val dashBoardViewModel by lazy { getViewModel<DashBoardViewModel>() }
    /**
     * Built in onViewCreated and attached to the pager in onActivityCreated; it is null before
     * that, hence the safe calls.
     */
    private var orderAdapter: JobFlowPageAdapter? = null
    private val corporateViewModel by lazy { getViewModel<CorporateViewModel>() }
    /**
     * Owned by the hosting activity, so the same instance is shared with the activity's other
     * fragments; it runs the payment checks and file uploads. The cast needs an attached activity
     * the first time the property is read.
     */
    private val jobFlowViewModel by lazy { getSharedViewModel<JobFlowViewModel>(owner = { org.koin.android.viewmodel.ViewModelOwner.from(activity as ViewModelStoreOwner) }) }
    /**
     * This is the same instance the adapter is built with. It must be cleared and refilled in
     * place, because assigning a new list would leave the adapter showing the old one.
     */
    private val orderList = ArrayList<BaseModel>()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Set from the clicked order in handleExchange and parsed with toInt when the extension
     * request is built, so it must be numeric by then.
     */
    private var serviceId: String = ""
    /**
     * Taken from the last extension error response and passed to checkPayment when
     * Stripe3DFragment reports back.
     */
    private var intentId: String = ""
    /**
     * Collects the files chosen in the picker. Each result appends to it, and the whole list is
     * uploaded when OK is pressed in the confirm dialog.
     */
    private var documentPathList: ArrayList<FileInfoItem> = arrayListOf()
    private var extraServiceName = ""
    /**
     * Holds the last extension response that went through the error path.
     */
    private var extendResponse: ExtendResponse? = null
    /**
     * Overwritten on every card click, so the extension request and the file upload both use the
     * order clicked last.
     */
    private var jobId = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_all_orders, container, false)
    }

    /**
     * Requests READ_EXTERNAL_STORAGE through Dexter and opens the picker only when every requested
     * permission is granted; a denial or a null report ends without any message.
     */
    private fun handlePermission() {
        Dexter.withActivity(activity)
            .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    report?.let {
                        if (!report.areAllPermissionsGranted()) {
                            return
                        } else {
                            openGalleryForImage()
                        }
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continuing the token lets the permission request go ahead without a custom
                    // rationale screen.
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { }
            .check()
    }

    private fun openGalleryForImage() {
        val intentImage = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intentImage.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // The action set here replaces ACTION_OPEN_DOCUMENT, so the final intent is
        // ACTION_GET_CONTENT with multiple selection allowed.
        intentImage.action = Intent.ACTION_GET_CONTENT
        // Accepts every MIME type.
        intentImage.type = "*/*"
        // The result comes back in onActivityResult under REQUEST_CODE_GALLERY.
        startActivityForResult(intentImage, REQUEST_CODE_GALLERY)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter receives orderList by reference, so later refills only need
        // notifyDataSetChanged.
        orderAdapter =
            JobFlowPageAdapter(
                childFragmentManager,
                orderList,
                itemClickListener
            )
        // Keeps three pages on each side alive, so the neighbouring cards stay laid out while they
        // are scaled.
        viewPagerViewOrders.offscreenPageLimit = 3
        viewPagerViewOrders.setPageTransformer(true,
            ViewPager.PageTransformer { page, position ->
                val normal = Math.abs(Math.abs(position) - 1)
                Timber.d("Page Pos:${position},normal:${normal}")
                val pageWidth = normal / 10 + 0.9f
                page.scaleX = pageWidth
                page.scaleY = pageWidth
            })
        // Observing with viewLifecycleOwner stops updates when the view is destroyed; the fetch is
        // issued again each time the view is created.
        dashBoardViewModel.fetchOrders(OrderConstants.ALL).observe(viewLifecycleOwner, getOrdersExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onViewCreated, so orderAdapter has already been built here.
        viewPagerViewOrders.adapter = orderAdapter
        // Converts 40 dp to pixels for the gap between cards.
        viewPagerViewOrders.pageMargin = CommonUtil.convertDpToPixel(context,40f).toInt()
    }

    /**
     * Maps each Resource state onto the views. A SUCCESS without data, or an ERROR without a
     * message, throws on the non-null assertion.
     */
    private fun getOrdersExistObserver(): Observer<Resource<ActiveOrdersResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleOrderResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }

                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                    // The spinner stays visible until a SUCCESS or ERROR arrives.
                    progressCircular.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun handleOrderResponse(data: ActiveOrdersResponse) {
        progressCircular.visibility = View.GONE
        clNoOrderContainer.visibility = View.GONE
        viewPagerViewOrders.visibility = View.VISIBLE
        orderList.clear()
        // Marks every order with orderType 1 before it enters the shared list.
        data.activeOrderResult?.orderList?.forEach {
            it.orderType = 1
        }
        // A success whose activeOrderResult or orderList is null throws here, after the list has
        // already been cleared.
        orderList.addAll(data.activeOrderResult?.orderList!!)
        orderAdapter?.notifyDataSetChanged()
    }

    /**
     * Used when the order list cannot be loaded; it empties the pager and shows the no-orders
     * text.
     */
    private fun handleError(message: String) {
        progressCircular.visibility = View.GONE
        orderList.clear()
        orderAdapter?.notifyDataSetChanged()
        clNoOrderContainer.visibility = View.VISIBLE
        textViewNoOrder.text = resources.getString(R.string.no_active_orders)
        viewPagerViewOrders.visibility = View.GONE
        Timber.d("Order List Error" + message)
    }

    /**
     * Receives card actions from the adapter and ignores items that are not OrderListItem. jobId
     * is recorded before dispatch, so every branch leaves it pointing at the clicked order.
     */
    private val itemClickListener = object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            Timber.d("appointmenteew tag${tag}")
            if (dataModel is OrderListItem) {
                jobId = dataModel.jobId.toString()
                when {
                    StringUtil.isEqual("COLLECT", tag) -> {
                        handelCollect(dataModel)
                    }

                    StringUtil.isEqual("EXCHANGE", tag) -> {
                        handleExchange(dataModel)
                    }

                    StringUtil.isEqual("report problem", tag) -> {
                        handleReportIssue(dataModel)
                    }
                    StringUtil.isEqual("ACCEPT", tag) -> {
                        handleAcceptJob(dataModel)
                    }
                    StringUtil.isEqual("REJECT", tag) -> {
                        showRejectDialogue(dataModel)
                    }
                    // EXTEND takes the same path as EXCHANGE.
                    StringUtil.isEqual("EXTEND", tag) -> {
                        handleExchange(dataModel)
                    }
                    StringUtil.isEqual("MARK_DELIVERED", tag) -> {
                        handleDeliveredClick(dataModel)
                    }
                    else -> {
                        // Any tag not matched above opens the booking details.
                        handleClick(dataModel)
                    }

                }
            }
        }

    }

    /**
     * Passes the order under COLLECT_DATA, the same key the exchange, accept and live chat screens
     * receive.
     */
    private fun handelCollect(dataModel: OrderListItem) {
        val orderBundle = Bundle()
        orderBundle.putParcelable("COLLECT_DATA", dataModel)
        val collectFragment = CollectFragment()
        collectFragment.arguments = orderBundle
        changeScreen(collectFragment)
    }

    /**
     * Stores serviceId, jobId and extraServiceName for the extension dialog callback. Orders of
     * the PORTALOO parent service need a post code to load sub-services and open
     * DialogExtendFragment; without one, an error is shown and nothing is fetched. Orders of any
     * other service open ExchangeFragment directly.
     */
    private fun handleExchange(dataModel: OrderListItem) {
        serviceId = dataModel.serviceId.toString()
        jobId = dataModel.jobId.toString()
        extraServiceName = dataModel.extraServiceName.toString()
        val orderBundle = Bundle()
        orderBundle.putParcelable("COLLECT_DATA", dataModel)
        when (dataModel.parentService) {
            ServiceConstants.PORTALOO -> {
                if (!dataModel.postCode.isNullOrEmpty()) {
                    // The progress is hidden again by handleServiceExistObserver or by
                    // handleSubServicesError.
                    showBusyProgress()
                    dashBoardViewModel.fetchSubServices(
                        dataModel.parentService,
                        dataModel.postCode
                    ).observe(viewLifecycleOwner, getSubServiceExistObserver(orderBundle))
                } else {
                    showError(resources.getString(R.string.unable_to_place_your_request))
                }
            }
            else -> {
                val exchangeFragment = ExchangeFragment()
                exchangeFragment.arguments = orderBundle
                changeScreen(exchangeFragment)
            }
        }
    }

    private fun handleAcceptJob(dataModel: OrderListItem) {
        val orderBundle = Bundle()
        orderBundle.putParcelable("COLLECT_DATA", dataModel)
        val collectFragment = AcceptJobFragment()
        collectFragment.arguments = orderBundle
        changeScreen(collectFragment)
    }

    /**
     * The bundle is captured so the success branch can add the sub-service data to the same bundle
     * that already carries COLLECT_DATA.
     */
    private fun getSubServiceExistObserver(orderBundle: Bundle): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleServiceExistObserver(it.data!!, orderBundle)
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
     * When the sub-service list is null or empty, only the progress is hidden and no dialog opens.
     */
    private fun handleServiceExistObserver(data: GetSubServicesResponse, orderBundle: Bundle) {
        hideBusyProgress()
        if (data.subServicesList.isNullOrEmpty().not()) {
            orderBundle.putParcelable("SUB_SERVICE_DATA", data)
            val fragmentManagerVar = requireActivity().supportFragmentManager
            val dialogExtendFragment = DialogExtendFragment()
            dialogExtendFragment.arguments = orderBundle
            // Runs when the user confirms in the dialog. It reads serviceId, jobId and
            // extraServiceName from the fields, so it uses the values of the order clicked last.
            dialogExtendFragment.serviceSelectionListener = (object : OnClick<BaseModel> {
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    if (dataModel is ExtendRequest) {
                        Timber.d("data extend" + dataModel)
                        if (StringUtil.isEmpty(serviceId).not()) {
                            // For example, quantity 2 with extraServiceName "week" gives the
                            // portaloo label followed by " (2 week)".
                            val extendedServiceName = resources.getString(R.string.portaloo) +
                                    " (" + (dataModel.quantity) + " " + extraServiceName + ")"
                            showBusyProgress()
                            // serviceId must parse as an Int, and USER_ID comes from the stored
                            // preferences.
                            val request = ExtendRequest(
                                dataModel.paymentType,
                                dataModel.quantity,
                                telverenPreference.getString("USER_ID"),
                                jobId,
                                extendedServiceName,
                                serviceId.toInt(),
                                dataModel.extentionAmount,
                                dataModel.cardId,
                                0
                            )
                            dashBoardViewModel.extendRequest(request)
                                .observe(viewLifecycleOwner, extendRequestExistObserver())
                        } else {
                            showMessage(resources.getString(R.string.unable_fetch_service))
                        }
                    }
                }
            })
            // Shown on the activity's fragment manager, not the child fragment manager.
            dialogExtendFragment.show(fragmentManagerVar, "FilterFragment")
        }
    }

    /**
     * An ERROR that still carries a response body goes to handleExtendError. An ERROR without data
     * shows its message, or the fallback string when the message is null.
     */
    private fun extendRequestExistObserver(): Observer<Resource<ExtendResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handelExtendResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    val data = it.data
                    if (data != null) {
                        handleExtendError(data)
                    } else {
                        hideBusyProgress()
                        showError(it.message ?: resources.getString(R.string.unable_to_place_your_request))
                    }
                }

                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Code 11 opens Stripe3DFragment with the url and return url from extendResult; any other code
     * shows the description. A missing extendResult.intentId is stored as an empty string.
     */
    private fun handleExtendError(data: ExtendResponse) {
        hideBusyProgress()
        extendResponse = data
        intentId = data.extendResult?.intentId.orEmpty()
        if (data.code != null && data.code == 11) {
            val stripeBundle = Bundle()
            stripeBundle.putString("url", data.extendResult?.url)
            stripeBundle.putString("returnurl", data.extendResult?.returnUrl)
            val stripeFragment = Stripe3DFragment()
            stripeFragment.arguments = stripeBundle
            stripeFragment.setSelectionListener(object : SelectionListner<String> {
                override fun onSelect(dataModel: String, tag: String) {
                    // intentId is read when this callback fires, not when the screen opens. The
                    // extend response captured earlier is handed on for the success broadcast.
                    jobFlowViewModel.checkPayment(intentId)
                        .observe(viewLifecycleOwner, checkPaymentExistObserver(data))
                }
            })
            changeScreen(stripeFragment)
        } else {
            showError(data.description!!)
        }
    }

    /**
     * On SUCCESS the verify response body is not read; the ExtendResponse captured at the start is
     * what gets broadcast.
     */
    private fun checkPaymentExistObserver(data: ExtendResponse): Observer<Resource<PaymentVerifyResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handlePaymentVerification(data)
                }

                RequestStatus.ERROR -> {
                    handlePaymentError(it.message!!)
                }

                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Hides the progress, shows the success text, then broadcasts the extend response locally
     * under order_data. When no context is attached, no broadcast is sent.
     */
    private fun handlePaymentVerification(data: ExtendResponse) {
        hideBusyProgress()
        showMessage(resources.getString(R.string.extension_was_sucessfull))
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived").putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Shows only the error text from the payment check.
     */
    private fun handlePaymentError(message: String) {
        showMessage(message)
    }

    /**
     * The success path without a payment step; description must be non-null, and the same
     * broadcast is sent as after a verified payment.
     */
    private fun handelExtendResponse(data: ExtendResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived").putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Opens LiveChatFragment with the order under COLLECT_DATA.
     */
    private fun handleReportIssue(dataModel: OrderListItem) {
        val orderBundle = Bundle()
        orderBundle.putParcelable("COLLECT_DATA", dataModel)
        val liveChatFragment = LiveChatFragment()
        liveChatFragment.arguments = orderBundle
        changeScreen(liveChatFragment)
    }

    /**
     * Navigates only when the host is TelverenHomeActivity; under any other host the call does
     * nothing. The tag is the fragment's simple class name.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        when (activity) {
            is TelverenHomeActivity -> {
                (activity as TelverenHomeActivity).addFragment(
                    baseFragment,
                    baseFragment.javaClass.simpleName,
                    true
                )
            }
        }
    }

    /**
     * Only hides the progress and logs the error; the user sees no message.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        Timber.d("sub service error" + message)
    }

    /**
     * Opens BookingDetailsFragment with job_id as a string and PARENT_ID as the parent service,
     * and both values are asserted non-null. It uses a fixed tag and the same host check as
     * changeScreen.
     */
    private fun handleClick(dataModel: OrderListItem) {
        val orderBundle = Bundle()
        orderBundle.putString("job_id", dataModel.jobId!!.toString())
        orderBundle.putInt("PARENT_ID", dataModel.parentService!!)
        val bookingDetailsFragment = BookingDetailsFragment()
        bookingDetailsFragment.arguments = orderBundle
        when (activity) {
            is TelverenHomeActivity -> {
                (activity as TelverenHomeActivity).addFragment(
                    bookingDetailsFragment,
                    "BookingDetailsFragment",
                    true
                )
            }
        }
    }

    /**
     * Marks the job delivered through CorporateViewModel; deliveredJobExistObserver handles the
     * progress and the result.
     */
    private fun handleDeliveredClick(dataModel: OrderListItem) {
        val orderBundle = Bundle()
        orderBundle.putString("job_id", dataModel.jobId!!.toString())
        corporateViewModel.deliveredResponse(dataModel.jobId)
            .observe(viewLifecycleOwner, deliveredJobExistObserver())
    }

    /**
     * Shows the progress before the request, then the observer shows it again on LOADING and hides
     * it on either outcome. The request carries USER_ID from the preferences and the order's job
     * id.
     */
    private fun handleRejectJobClick(dataModel: OrderListItem) {
        showBusyProgress()
        val request = RejectJobRequest(telverenPreference.getString("USER_ID"), 1, dataModel.jobId)
        corporateViewModel.rejectJob(request).observe(viewLifecycleOwner, rejectJobExistObserver())
    }

    private fun rejectJobExistObserver(): Observer<Resource<RejectJobResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleRejectJobResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
            }
        }
    }

    /**
     * Mirrors rejectJobExistObserver for the delivered call.
     */
    private fun deliveredJobExistObserver(): Observer<Resource<DeliveredResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handelDeliveredJobResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
            }
        }
    }

    /**
     * The broadcast goes out before the message and the progress change. It is skipped when no
     * context is attached, and description!! throws if the description is absent.
     */
    private fun handleRejectJobResponse(data: RejectJobResponse) {
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived").putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        showMessage(data.description!!)
        hideBusyProgress()
    }

    private fun handelDeliveredJobResponse(data: DeliveredResponse) {
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived").putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        showMessage(data.description!!)
        hideBusyProgress()
    }

    /**
     * The confirmation dialog cannot be dismissed by back or an outside touch, so the user must
     * choose. Only OK sends the rejection, after the dialog is dismissed.
     */
    private fun showRejectDialogue(dataModel: OrderListItem) {
        val dialog =
            Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.textViewDescription.text = resources.getString(R.string.are_you_sure_reject)
        dialog.textViewCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.textViewOk.setOnClickListener {
            dialog.dismiss()
            handleRejectJobClick(dataModel)
        }
        dialog.show()
    }

    /**
     * Handles the picker result: a multi-selection arrives in clipData and a single file in
     * data.data. Each URI is resolved through UriUtils.getPath; entries whose first part is null
     * are dropped, and a null second part becomes an empty string.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GALLERY) {
                if (data != null) {
                    val clipData = data.clipData
                    var imageNames = ""
                    if (clipData != null) {
                        val count = clipData.itemCount
                        for (i in 0 until count) {
                            val uri = clipData.getItemAt(i).uri
                            val pair = UriUtils.getPath(requireContext(), uri)
                            Timber.d("imagePath" + pair)
                            pair?.let {
                                if (it.first != null) {
                                    documentPathList.add(
                                        FileInfoItem(
                                            it.first!!,
                                            it.second.orEmpty()
                                        )
                                    )
                                }
                            }
                        }
                        if (documentPathList.isNotEmpty()) {
                            for (i in documentPathList.indices) {
                                imageNames += " , " + documentPathList[i].name
                            }
                        }
                    } else {
                        data.data?.let{
                            val pair = UriUtils.getPath(requireContext(), data.data!!)
                            Timber.d("imagePath" + pair)
                            pair?.let {
                                if (it.first != null) {
                                    documentPathList.add(
                                        FileInfoItem(
                                            it.first!!,
                                            it.second.orEmpty()
                                        )
                                    )
                                }
                            }
                            imageNames += pair.toString()
                        }
                    }
                }
            }
        }
        // Runs for every result, so the confirm dialog appears whenever documentPathList is
        // non-empty, whatever the request code or result code.
        if (documentPathList.size != 0) {
            showImageSelection(documentPathList)
        }
    }

    /**
     * The message names only the first file, but OK uploads the whole documentPathList under the
     * current jobId. Cancel closes the dialog and leaves the list as it is.
     */
    private fun showImageSelection(documentList: ArrayList<FileInfoItem>) {
        val dialog =
            Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_ok_cancel)
        dialog.textViewDescription.text =
            resources.getString(R.string.file_name_do) + (documentList[0].name)
        dialog.textViewOk.setOnClickListener {
            jobFlowViewModel.doPlantFileUpload(jobId, documentPathList)
                .observe(viewLifecycleOwner, getImageUploadRequestExistObserver())
            dialog.dismiss()
        }
        dialog.textViewCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * A null Resource falls through to else and is only logged.
     */
    private fun getImageUploadRequestExistObserver(): Observer<Resource<FileUploadResponse>> {
        return Observer {
            when (it?.status) {
                RequestStatus.SUCCESS -> {
                    handleDefaultFileUploadResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    showBusyProgress()
                }
                else -> {
                    Timber.d("Loading")
                }
            }
        }
    }

    private fun handleDefaultFileUploadResponse(dataModel: FileUploadResponse) {
        hideBusyProgress()
        showMessage(dataModel.description!!)
    }

    /**
     * Compares the installed version name with min_version_of_app from Remote Config. The check
     * only runs when both latest_version_of_app and the installed version are non-empty. It reads
     * whatever values Remote Config currently holds, and no fetch happens here.
     */
    private fun checkForUpdate() {
        // Get current version name
        val currentVersionCode = getAppVersion(requireContext())

        // Get latest version code
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val lowestRequiredVersionCode = firebaseRemoteConfig.getString("min_version_of_app")
        val latestVersionCode = firebaseRemoteConfig.getString("latest_version_of_app")

        // Check required version is met
        if (!TextUtils.isEmpty(latestVersionCode) && !TextUtils.isEmpty(currentVersionCode)) {
            // Version strings are compared part by part as integers; for example "2.10.0" is
            // newer than "2.9.0".
            var requiresMandateUpdate = isVersionLower(currentVersionCode, lowestRequiredVersionCode)
            // isVersionLower returns false on any non-numeric part, so a malformed minimum never
            // forces an update; onUpdateNeeded(false) shows nothing.
            if (requiresMandateUpdate) {
                onUpdateNeeded(true)
            } else {
                onUpdateNeeded(false)
            }
        }
    }

    /**
     * Returns the installed versionName, or an empty string when the name is null or the package
     * lookup fails.
     */
    private fun getAppVersion(context: Context): String {
        var result = ""
        try {
            result = context.packageManager
                .getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return result
    }

    /**
     * A non-numeric part anywhere makes the whole function return false, through the non-local
     * return inside map. Missing trailing parts count as 0, so "1.2" against "1.2.0" gives false.
     * "1.2" against "1.3" gives true, decided at the second part.
     */
    private fun isVersionLower(currentVersion: String, requiredVersion: String): Boolean {
        val current = currentVersion.split(".").map { it.toIntOrNull() ?: return false }
        val required = requiredVersion.split(".").map { it.toIntOrNull() ?: return false }
        for (i in 0 until maxOf(current.size, required.size)) {
            val c = current.getOrElse(i) { 0 }
            val r = required.getOrElse(i) { 0 }
            if (c != r) return c < r
        }
        return false
    }

    /**
     * Only a mandatory update builds a dialog. It cannot be cancelled, and its button opens the
     * app's store listing.
     */
    private fun onUpdateNeeded(isMandatoryUpdate: Boolean) {
        if (isMandatoryUpdate) {
            val dialog = AlertDialog.Builder(context)
                .setTitle(getString(R.string.update_app))
                .setCancelable(false)
                .setMessage(
                    if (isMandatoryUpdate)
                        getString(R.string.dialog_update_available_message)
                    else
                        "A newer version of the app is available to install now. " +
                                "Update the app to continue to use it."
                )
                .setPositiveButton(getString(R.string.update_now)) { dialog, which ->
                    openAppOnPlayStore(requireContext())
                }.create()
            dialog.show()
        }
    }

    /**
     * Builds a market details link for the given package, defaulting to this app's own package
     * name.
     */
    private fun openAppOnPlayStore(
        ctx: Context,
        package_name: String? = null
    ) {
        openURI(
            ctx,
            Uri.parse("market://details?id=${package_name ?: ctx.packageName}"),
            "Play Store not found in your device"
        )
    }

    /**
     * NEW_TASK lets the intent start from any context, and NO_HISTORY keeps the opened screen out
     * of the back stack. When no activity resolves the intent, the error text is toasted; if that
     * text is null, nothing happens.
     */
    private fun openURI(
        ctx: Context,
        uri: Uri,
        errorMsg: String? = null
    ) {
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        }
        if (ctx.packageManager.queryIntentActivities(intent, 0).size > 0)
            ctx.startActivity(intent)
        else errorMsg?.also { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Runs the update check on every resume, so the mandatory dialog comes back each time the
     * screen returns until the installed version meets the minimum.
     */
    override fun onResume() {
        super.onResume()
        checkForUpdate()
    }

}
