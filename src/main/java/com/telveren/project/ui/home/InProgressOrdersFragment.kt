/*
 * Shows the user's in-progress orders as a swipeable carousel of pages and routes taps on each
 * page to collect, exchange, delivery or booking-detail screens. The order list is fetched from
 * the dashboard view model when the view is created and again whenever the local
 * "newOrderReceived" broadcast arrives. Each result either refills the shared order list and
 * refreshes the pager adapter, or clears it and shows the empty state. Marking an order delivered
 * calls the corporate view model and, on success, sends that same broadcast, so this fragment
 * re-fetches its own list. The receiver is registered in onActivityCreated and unregistered in
 * onDestroyView.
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
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.OrderConstants
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.models.response.ActiveOrdersResponse
import com.telveren.project.models.response.DeliveredResponse
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.ui.home.adapter.JobFlowPageAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_orders.*
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class InProgressOrdersFragment : BaseChildFragment() {
    private var orderAdapter: JobFlowPageAdapter? = null
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    private val corporateViewModel: CorporateViewModel by viewModel()
    /**
     * Refilled in place rather than replaced, so the instance handed to the adapter is the one
     * updated before each notifyDataSetChanged.
     */
    private val orderList = ArrayList<BaseModel>()


    /**
     * Only the "newOrderReceived" action is added to the filter at registration. Each matching
     * broadcast starts a new fetch and attaches a fresh observer tied to the view lifecycle.
     */
    private val orderStateBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "celvas.xyz.telveren.customer:newOrderReceived", "celvas.xyz.telveren.customermessageReceived" -> {
                    dashBoardViewModel.fetchOrders(OrderConstants.IN_PROGRESS)
                        .observe(viewLifecycleOwner, getOrdersExistObserver())
                }

            }
        }

    }

    /**
     * Items that are not OrderListItem are ignored. The tag picks the action, and any tag other
     * than the three listed opens the booking details.
     */
    private var itemClickListener: OnClick<BaseModel> = object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is OrderListItem) {
                when {
                    StringUtil.isEqual("COLLECT", tag) -> handelCollect(dataModel)
                    StringUtil.isEqual("EXCHANGE", tag) -> handelExchange(dataModel)
                    StringUtil.isEqual("MARK_DELIVERED", tag) -> handleDeliveredClick(dataModel)
                    else -> handleClick(dataModel)
                }
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_orders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built here but attached to the pager only in onActivityCreated. Until
        // then, fetched results update the list without a visible pager adapter.
        orderAdapter = JobFlowPageAdapter(childFragmentManager, orderList,itemClickListener)
        // Keeps up to three pages on each side of the current one alive, so neighbouring order
        // pages are not rebuilt while swiping.
        viewPagerViewOrders.offscreenPageLimit = 3
        // Shrink pages slightly as they move away from the centre position
        viewPagerViewOrders.setPageTransformer(true) { page, position ->
            val normal = Math.abs(Math.abs(position) - 1)
            Timber.d("Page Pos:$position,normal:$normal")
            // normal is 1 at the centre (scale 1.0) and 0 one page away (scale 0.9). For example,
            // position 0.5 gives normal 0.5 and scale 0.95.
            page.scaleX = 0.9f + normal / 10
            page.scaleY = 0.9f + normal / 10
        }
        dashBoardViewModel.fetchOrders(OrderConstants.IN_PROGRESS).observe(viewLifecycleOwner, getOrdersExistObserver())

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewPagerViewOrders.adapter = orderAdapter
        // A 40 dp gap converted to pixels for the current screen density.
        viewPagerViewOrders.pageMargin = CommonUtil.convertDpToPixel(context, 40).toInt()
        val intentFilter = IntentFilter()
        intentFilter.addAction("celvas.xyz.telveren.customer:newOrderReceived")
        LocalBroadcastManager.getInstance(requireContext())
            .registerReceiver(orderStateBroadcastReceiver, intentFilter)
    }

    private fun getOrdersExistObserver(): Observer<Resource<ActiveOrdersResponse>> {
        // SUCCESS and ERROR assert that data and message are non-null, so a resource missing
        // either one throws here.
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleOrderResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading")
            }
        }
    }

    /**
     * Unregisters before the view is torn down, so the receiver cannot fetch with a destroyed
     * viewLifecycleOwner.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext())
            .unregisterReceiver(orderStateBroadcastReceiver)
        super.onDestroyView()
    }

    private fun handleOrderResponse(data: ActiveOrdersResponse) {
        progressCircular.visibility = View.GONE
        clNoOrderContainer.visibility = View.GONE
        viewPagerViewOrders.visibility = View.VISIBLE
        orderList.clear()
        // Both activeOrderResult and its orderList must be non-null, or the !! checks throw.
        // onEach tags every order with orderType 2 before it reaches the adapter.
        val activeOrderList = data.activeOrderResult!!.orderList?.onEach {
            it.orderType = 2
        }
        orderList.addAll(activeOrderList!!)

        orderAdapter?.notifyDataSetChanged()

    }

    private fun handleError(message: String) {
        progressCircular.visibility = View.GONE
        // Clearing the list and notifying the adapter removes stale pages before the pager is
        // hidden and the no-pending message is shown.
        orderList.clear()
        orderAdapter?.notifyDataSetChanged()
        clNoOrderContainer.visibility = View.VISIBLE
        textViewNoOrder.text = resources.getString(R.string.no_pending)
        viewPagerViewOrders.visibility = View.GONE
        Timber.d("Order List Error$message")
    }


    private fun handelCollect(dataModel: OrderListItem) {
        val bundle = Bundle()
        bundle.putParcelable("COLLECT_DATA", dataModel)
        val collectFragment = CollectFragment()
        collectFragment.arguments = bundle
        changeScreen(collectFragment)
    }

    private fun handelExchange(dataModel: OrderListItem) {
        val bundle = Bundle()
        bundle.putParcelable("COLLECT_DATA", dataModel)
        // PORTALOO orders open ExtendFragment and all others open ExchangeFragment. Both receive
        // the order under the same "COLLECT_DATA" key used by the collect flow.
        if (dataModel.parentService == ServiceConstants.PORTALOO) {
            val exchangeFragment = ExtendFragment()
            exchangeFragment.arguments = bundle
            changeScreen(exchangeFragment)
        } else {
            val exchangeFragment = ExchangeFragment()
            exchangeFragment.arguments = bundle
            changeScreen(exchangeFragment)
        }
    }


    private fun changeScreen(baseFragment: BaseFragment) {
        // Navigation happens only when hosted by TelverenHomeActivity. Otherwise the click does
        // nothing.
        if (activity is TelverenHomeActivity) {
            val activityC = activity as TelverenHomeActivity
            activityC.addFragment(baseFragment, baseFragment::class.java.simpleName, true)
        }
    }


    private fun handleClick(dataModel: OrderListItem) {
        val bundle = Bundle()
        // jobId and parentService are asserted non-null, so an order missing either throws before
        // navigation.
        bundle.putString("job_id", dataModel.jobId!!.toString())
        bundle.putInt("PARENT_ID", dataModel.parentService!!)
        val bookingDetailsFragment = BookingDetailsFragment()
        bookingDetailsFragment.arguments = bundle
        if (activity is TelverenHomeActivity) {
            val activityC = activity as TelverenHomeActivity
            activityC.addFragment(
                bookingDetailsFragment,
                BookingDetailsFragment::class.java.simpleName,
                true
            )
        }
    }

    private fun handleDeliveredClick(dataModel: OrderListItem) {
        val bundle = Bundle()
        bundle.putString("job_id", dataModel.jobId!!.toString())
        // The delivery request is sent for the order's jobId. Busy progress is shown while loading
        // and hidden on success or error.
        corporateViewModel.deliveredResponse(dataModel.jobId)
            .observe(viewLifecycleOwner, deliveredJobExistObserver())
    }

    private fun deliveredJobExistObserver(): Observer<Resource<DeliveredResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handelDeliveredJobResponse(it.data!!)
                // A failed delivery update hides the busy progress and shows the message, leaving
                // the order list as is.
                RequestStatus.ERROR -> {
                    hideBusyProgress()
                    showMessage(it.message!!)
                }
                RequestStatus.LOADING -> showBusyProgress()
            }
        }
    }

    private fun handelDeliveredJobResponse(data: DeliveredResponse) {
        context?.let {
            // Uses the same action this fragment listens for, so a successful delivery makes the
            // receiver re-fetch the in-progress list. This is skipped if the fragment has no
            // context.
            val broadCastIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            broadCastIntent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(broadCastIntent)
        }
        // The response description must be non-null, or showMessage is never reached.
        showMessage(data.description!!)
        hideBusyProgress()
    }
}
