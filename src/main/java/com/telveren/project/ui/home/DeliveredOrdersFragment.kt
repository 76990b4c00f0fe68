/*
 * Shows the user's delivered orders as a swipeable carousel and sends each tapped order to a
 * collect, exchange, extension or booking-details screen. Orders are fetched from
 * DashBoardViewModel into a list shared with the pager adapter, and fetched again whenever the
 * newOrderReceived local broadcast arrives. For PORTALOO exchanges or extensions, the flow runs
 * through sub-service lookup, an extend dialog, an extend request and, when needed, a Stripe 3D
 * step plus payment check. Success at the end sends the same broadcast, so the carousel reloads
 * itself. The fields serviceId, jobId, extraServiceName and intentId carry values between these
 * asynchronous steps.
 */
package com.telveren.project.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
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
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.models.response.PaymentVerifyResponse
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.ui.home.adapter.JobFlowPageAdapter
import com.telveren.project.ui.home.dialog.DialogExtendFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.Stripe3DFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_orders.view.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber
import kotlin.math.abs

class DeliveredOrdersFragment : BaseChildFragment(){
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    /**
     * The adapter holds this same list object, so clearing and refilling it, then calling
     * notifyDataSetChanged, is how the pager gets new content.
     */
    private val orderList = arrayListOf<BaseModel>()
    private var orderAdapter: JobFlowPageAdapter? = null

    private val telverenPreference: TelverenPreference by inject()
    private var extendResponse: ExtendResponse? = null
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * These are set by handelExchange and handleExtendError and read later inside dialog and
     * payment callbacks, so they must be set before those callbacks run.
     */
    private var serviceId = ""
    private var extraServiceName = ""
    private var intentId = ""
    private var jobId = ""

    private val orderStateBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Either action reloads delivered orders with a fresh observer from
            // ordersExistObserver.
            when (intent?.action) {
                "celvas.xyz.telveren.customer:newOrderReceived" -> {
                    dashBoardViewModel.fetchOrders(OrderConstants.DELIVERED)
                        .observe(viewLifecycleOwner, ordersExistObserver)
                }
                "celvas.xyz.telveren.customermessageReceived" -> {
                    dashBoardViewModel.fetchOrders(OrderConstants.DELIVERED)
                        .observe(viewLifecycleOwner, ordersExistObserver)
                }
            }
        }
    }
    /**
     * The adapter reports the button through tag: COLLECT, EXCHANGE and EXTEND get their own
     * flows, and any other tag opens booking details.
     */
    private val itemClickListener = object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is OrderListItem) {
                if (StringUtil.isEqual("COLLECT", tag)) {
                    handelCollect(dataModel)
                }else if (StringUtil.isEqual("EXCHANGE", tag)) {
                    handelExchange(dataModel)
                }else if (StringUtil.isEqual("EXTEND", tag)) {
                    // EXTEND goes through handelExchange too, so it gets the same PORTALOO
                    // sub-service path as EXCHANGE.
                    handelExchange(dataModel)
                }else{
                    handleClick(dataModel);
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built here but attached in onActivityCreated, which runs after this
        // method.
        orderAdapter = JobFlowPageAdapter(childFragmentManager,orderList,itemClickListener)
        // ViewPager keeps three pages on each side of the current one alive, which keeps the
        // neighbouring scaled pages ready while swiping.
        requireView().viewPagerViewOrders.offscreenPageLimit = 3
        // Pages away from the centre shrink down to 90% of their size
        requireView().viewPagerViewOrders.setPageTransformer(true) { page, position ->
            val normal = abs(abs(position) - 1)
            Timber.d("Page Pos:$position,normal:$normal")

            page.scaleX = 0.9f + normal / 10
            page.scaleY = 0.9f + normal / 10
        }
        dashBoardViewModel.fetchOrders(OrderConstants.DELIVERED)
            .observe(viewLifecycleOwner, ordersExistObserver)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The 40 dp margin is converted to pixels because pageMargin takes pixels.
        requireView().viewPagerViewOrders.adapter = orderAdapter
        requireView().viewPagerViewOrders.pageMargin = CommonUtil.convertDpToPixel(requireContext(),40).toInt()
        val filter = IntentFilter()
        filter.addAction("celvas.xyz.telveren.customer:newOrderReceived")
        // Registered here and unregistered in onDestroyView, so the receiver is only live while
        // the view exists.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(orderStateBroadcastReceiver, filter)
    }

    /**
     * This is a getter, so each read returns a new Observer; every fetchOrders call above gets its
     * own instance.
     */
    private val ordersExistObserver: Observer<Resource<ActiveOrdersResponse>>
        get() = Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    // The !! operators throw if a SUCCESS or ERROR resource comes without data or
                    // message.
                    handleOrderResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading")
                }
            }
        }
    /**
     * Hides the spinner and empty state and shows the pager before the list is refilled.
     */
    private fun handleOrderResponse(data: ActiveOrdersResponse) {
        requireView().progressCircular.visibility = View.GONE
        requireView().clNoOrderContainer.visibility = View.GONE
        requireView().viewPagerViewOrders.visibility = View.VISIBLE
        orderList.clear()
        val list = data.activeOrderResult!!.orderList
        list?.forEach {
            // Each item is marked with orderType 3 before it reaches the adapter.
            it.orderType=3
        }
        // This throws if orderList is null; the forEach above simply skips a null list.
        orderList.addAll(list!!)
        orderAdapter?.notifyDataSetChanged()
    }

    /**
     * Any fetch error is shown as the no-delivered-jobs empty state, and the list is emptied so
     * the pager shows no stale pages.
     */
    private fun handleError(message: String) {
        requireView().progressCircular.visibility = View.GONE
        orderList.clear()
        orderAdapter?.notifyDataSetChanged()
        requireView().clNoOrderContainer.visibility = View.VISIBLE
        requireView().viewPagerViewOrders.visibility = View.GONE
        requireView().textViewNoOrder.text=resources.getString(R.string.no_delivered_jobs)

        Timber.d("Order List Error$message")

    }
    private fun handelCollect(dataModel: OrderListItem) {
        val bundle = Bundle()
        bundle.putParcelable("COLLECT_DATA", dataModel)
        val fragment =CollectFragment()
        fragment.arguments = bundle;
        changeScreen(fragment)
    }

    private fun handelExchange(dataModel: OrderListItem) {
        val bundle = Bundle()
        // String templates store the values as text for the dialog callback; serviceId is turned
        // back into an Int when the request is built.
        serviceId = "${dataModel.serviceId}"
        jobId = "${dataModel.jobId}"
        extraServiceName = "${dataModel.extraServiceName}"
        bundle.putParcelable("COLLECT_DATA", dataModel)
        if (dataModel.parentService == ServiceConstants.PORTALOO) {
            // A PORTALOO exchange needs a non-empty postCode for the sub-service lookup; without
            // one the user gets an error and nothing is fetched.
            if(dataModel.postCode!=null && !dataModel.postCode.isEmpty())
            {
                showBusyProgress()
                dashBoardViewModel.fetchSubServices(dataModel.parentService, dataModel.postCode)
                    .observe(viewLifecycleOwner, getSubServiceExistObserver(bundle))
            }else{
                showError(resources.getString(R.string.unable_to_place_your_request))
            }
        } else {
            val fragment =ExchangeFragment()
            fragment.arguments = bundle;
            changeScreen(fragment)
        }
    }

    /**
     * The bundle is captured so that, on success, the sub-service data can be added to the same
     * bundle that already carries COLLECT_DATA.
     */
    private fun getSubServiceExistObserver(bundle: Bundle): Observer<Resource<GetSubServicesResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleServiceExistObserver(it.data!!, bundle)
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
     * Does nothing unless the host activity is TelverenHomeActivity.
     */
    private fun changeScreen(baseFragment: BaseFragment) {
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                baseFragment,
                baseFragment.javaClass.simpleName,
                true
            )
        }
    }


    private fun handleServiceExistObserver(data: GetSubServicesResponse, bundle: Bundle) {
        hideBusyProgress()
        // A null or empty sub-service list only clears the busy indicator and opens no dialog.
        data.subServicesList?.let { subServicesList ->
            if (subServicesList.isNotEmpty()) {
                bundle.putParcelable("SUB_SERVICE_DATA", data);
                val manager = requireActivity().supportFragmentManager
                val dialog: DialogExtendFragment = DialogExtendFragment();
                dialog.arguments = bundle
                dialog.serviceSelectionListener = (object : OnClick<BaseModel> {
                    override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                        if (dataModel is ExtendRequest) {
                            Timber.d("data extend$dataModel")
                            // serviceId comes from the tapped order in handelExchange; if it is
                            // empty the request is not sent.
                            if (!StringUtil.isEmpty(serviceId)) {
                                val description =
                                    resources.getString(R.string.portaloo) + " (" + dataModel.quantity + " " + extraServiceName + ")"
                                showBusyProgress()
                                // The quantity, payment type, amount and card come from the
                                // dialog's result, while the user id, job and service come from
                                // preferences and the tapped order.
                                val request = ExtendRequest(
                                    dataModel.paymentType,
                                    dataModel.quantity,
                                    telverenPreference.getString("USER_ID"),
                                    jobId,
                                    description,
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

                });
                dialog.show(manager, "FilterFragment");
            }
        }
    }

    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        Timber.d("sub service error$message")
    }

    private fun extendRequestExistObserver(): Observer<Resource<ExtendResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handelExtendResponse(it.data!!)
                }

                RequestStatus.ERROR -> {
                    val data = it.data
                    // An error that still carries an ExtendResponse goes to the overload that can
                    // start 3D verification; otherwise only the message is shown.
                    if (data != null) handleExtendError(data) else handleExtendError(it.message!!)
                }

                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }

    }

    /**
     * A missing extendResult.intentId is stored as an empty string.
     */
    private fun handleExtendError(data: ExtendResponse) {
        hideBusyProgress()
        extendResponse = data;
        // Stored in a field because the Stripe3DFragment callback reads intentId later, not at
        // this moment.
        intentId = data.extendResult?.intentId.orEmpty()
        // With code 11 the user is sent to Stripe3DFragment with the url and returnurl from
        // extendResult; any other code shows description, which must not be null.
        if (data.code == 11) {
            val bundle = Bundle()
            bundle.putString("url", data.extendResult?.url)
            bundle.putString("returnurl", data.extendResult?.returnUrl)
            val fragment: Stripe3DFragment =
                Stripe3DFragment()
            fragment.arguments = bundle;
            fragment.setSelectionListener(object : SelectionListner<String> {
                override fun onSelect(dataModel: String, tag: String) {
                    // When the 3D screen reports back, the payment intent is checked; the original
                    // ExtendResponse is passed along so success can broadcast it.
                    jobFlowViewModel.checkPayment(intentId)
                        .observe(
                            viewLifecycleOwner,
                            checkPaymentExistObserver(data)
                        )
                }
            })
            changeScreen(fragment)
        } else {
            showError(data.description!!)
        }
    }

    private fun checkPaymentExistObserver(extendResponse: ExtendResponse): Observer<Resource<PaymentVerifyResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handlePaymentVerification(extendResponse)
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
     * Both this method and handelExtendResponse send newOrderReceived with order_data; this
     * fragment's own receiver catches it and reloads the delivered list.
     */
    private fun handlePaymentVerification(data: ExtendResponse) {
        hideBusyProgress()
        showMessage(resources.getString(R.string.extension_was_sucessfull))
        // Skipped when the fragment is no longer attached to a context.
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(
                intent
            )
        }
    }

    private fun handlePaymentError(message: String) {
        showMessage(message)
    }

    private fun handelExtendResponse(data: ExtendResponse) {
        hideBusyProgress()
        context?.let {
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(
                intent
            )
        }
    }

    override fun onDestroyView() {
        // Unregistering before super.onDestroyView stops the receiver from calling
        // viewLifecycleOwner after the view is gone.
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(orderStateBroadcastReceiver)
        super.onDestroyView()
    }

    private fun handleExtendError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleClick(dataModel: OrderListItem) {
        val bundle = Bundle()
        // Both jobId and parentService must be non-null or these lines throw before navigation.
        bundle.putString("job_id", dataModel.jobId!!.toString())
        bundle.putInt("PARENT_ID", dataModel.parentService!!)
        val fragment = BookingDetailsFragment()
        fragment.arguments = bundle
        // Like changeScreen, navigation happens only when the host is TelverenHomeActivity, and
        // the fragment is added under its class name.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                fragment,
                BookingDetailsFragment::class.java.simpleName, true
            )
        }
    }
}
