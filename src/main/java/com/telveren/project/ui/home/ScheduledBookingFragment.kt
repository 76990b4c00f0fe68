/*
 * Shows the user's scheduled bookings in a paged list that can be filtered by service, date and
 * appointment type, and sends taps on a booking to the detail, collect or exchange screens. Each
 * fetch from the dashboard view model is observed through getOrdersExistObserver. On success, its
 * handler strips loading rows and appends the page to bookingList, while a scroll listener adds a
 * loading row and asks for the next page once the last row is reached. Every filter change, and
 * apiCall, resets the view model's nextUrl and pageIndex, bumps listGeneration and clears the list
 * before fetching again, so replies to an older query are dropped. Exchanges under one parent
 * service go through a sub-service lookup and an extend dialog, and the extend result is sent out
 * as a local broadcast.
 */
package com.telveren.project.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.FilterDateItem
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.BookingResponse
import com.telveren.project.models.response.ExtendResponse
import com.telveren.project.models.response.GetSubServicesResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.models.user.AppointmentTypeItem
import com.telveren.project.models.user.ExtendRequest
import com.telveren.project.ui.home.dialog.DatePickerFragment
import com.telveren.project.ui.home.dialog.DialogAppointmentStatusFragment
import com.telveren.project.ui.home.dialog.DialogExtendFragment
import com.telveren.project.ui.home.dialog.DialogServiceListFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class ScheduledBookingFragment : BaseChildFragment() {

    /**
     * Created through Koin. Its nextUrl and pageIndex are set back to null and 0 before every
     * first-page fetch that follows a reset.
     */
    private val dashBoardViewModel: DashBoardViewModel by viewModel()

    /**
     * Rows for the list: BookingListItem entries plus PaginationModel loading rows. It is declared
     * before init and orderAdapter, and Kotlin runs initializers in declaration order, so the
     * loading row is added before the adapter is built.
     */
    private val bookingList = arrayListOf<BaseModel>()
    /**
     * Current appointment-type and date filters, sent with every page request. apiCall sets both
     * back to empty.
     */
    private var appointmentType: String = ""
    private var filterDate: String = ""
    /**
     * Taken from the tapped booking in handelExchange and used to decide on, and run, the
     * sub-service lookup.
     */
    private var postCode: String? = null
    private var parentId: Int? = null
    private val telverenPreference: TelverenPreference by inject()

    /**
     * Captured in handelExchange and read later, when the extend dialog reports a choice.
     */
    private var jobId: String = ""
    private var extraServiceName: String = ""

    /**
     * Service filter sent with every page request. It is set back to 0 by apiCall.
     */
    private var serviceId: Int = 0
    /**
     * Service id of the booking being exchanged. It goes into the ExtendRequest built in the
     * extend dialog callback.
     */
    private var exchangeServiceId: Int = 0
    /**
     * Bumped on every list reset. Each orders observer remembers the value it was created with and
     * ignores emissions once the counter has moved on.
     */
    private var listGeneration: Int = 0

    init {
        // Loading row shown until the first page arrives
        bookingList.add(
            PaginationModel(
                "",
                ""
            )
        )
    }

    /**
     * Routes row clicks by tag: "COLLECT" opens the collect screen, "EXCHANGE" starts the exchange
     * flow, and any other tag opens the booking details. Rows that are not BookingListItem, such
     * as loading rows, are ignored.
     */
    private val orderAdapter = JobFlowAdapter(bookingList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is BookingListItem) {
                if (StringUtil.isEqual("COLLECT", tag)) {
                    handelCollect(dataModel)
                } else if (StringUtil.isEqual("EXCHANGE", tag)) {
                    handelExchange(dataModel)
                } else {
                    handleClick(dataModel)
                }
            }
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sheduled_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each filter bar opens a dialog. The dialog's callback stores the new filter and reloads
        // the list from the first page.
        requireView().findViewById<ConstraintLayout>(R.id.clServiceTypeFilter)
            .setOnClickListener {
                showServiceFilterDialog()
            }

        requireView().findViewById<ConstraintLayout>(R.id.clJobDateFilter)
            .setOnClickListener {
                showAppointmentDateFilterDialog()
            }

        requireView().findViewById<ConstraintLayout>(R.id.clJobStatusFilter)
            .setOnClickListener {
                showAppointmentTypeFilterDialog()
            }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewScheduledBooking)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // When scrolling stops while the view model reports a page load running, the
                // adapter is refreshed so the loading row appended in onScrolled is drawn.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (dashBoardViewModel.isBookingListPaginationIsRunning()) {
                            orderAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The cast depends on the LinearLayoutManager set in onActivityCreated.
                    val mLayoutManager =
                        (recyclerView.layoutManager as LinearLayoutManager)
                    val pos = mLayoutManager.findLastVisibleItemPosition()
                    // findLastVisibleItemPosition gives -1 when no row is visible, so an empty
                    // view never starts a request.
                    if (pos >= 0)
                        // Example: with 10 rows, last visible index 9 is at least 10 - 1, so the
                        // check passes. dy > 0 limits this to downward scrolls.
                        if (pos >= bookingList.size - 1) {
                            if (dy > 0) {
                                // No page is requested while the view model reports one running,
                                // or when it reports that pagination cannot run.
                                if (!dashBoardViewModel.isBookingListPaginationIsRunning()) {
                                    if (dashBoardViewModel.bookingListPaginationCanRun()) {

                                        // Loading row added before the request.
                                        // handleOrderResponse removes every such row when the page
                                        // arrives.
                                        bookingList.add(
                                            PaginationModel(
                                                "",
                                                ""
                                            )
                                        )
                                        // Later pages reuse the current service, date and
                                        // appointment type.
                                        dashBoardViewModel.fetchScheduledBooking(
                                            0,
                                            serviceId,
                                            filterDate,
                                            appointmentType
                                        )
                                            .observe(
                                                viewLifecycleOwner,
                                                getOrdersExistObserver()
                                            )
                                    }
                                }
                            }
                        }
                }
            })
        // First load uses the current service and appointment type with an empty date. Until the
        // reply arrives, the list still holds the loading row added in init.
        dashBoardViewModel.fetchScheduledBooking(
            0,
            serviceId,
            "",
            appointmentType
        ).observe(viewLifecycleOwner, getOrdersExistObserver())
    }

    /**
     * Full reset for callers outside the fragment. It restores the filter labels, clears filters
     * and paging, then fetches the first page with no filters. requireView throws if it is called
     * while the fragment has no view.
     */
    fun apiCall() {
        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType)
            .text = resources.getString(R.string.service)

        requireView().findViewById<AppCompatTextView>(R.id.textViewDate)
            .text = resources.getString(R.string.date)

        requireView().findViewById<AppCompatTextView>(R.id.textViewJobStatus)
            .text = resources.getString(R.string.status)

        dashBoardViewModel.nextUrl = null
        dashBoardViewModel.pageIndex = 0
        serviceId = 0
        appointmentType = ""
        filterDate = ""

        // Bumped before the list is cleared, so replies still pending for the previous query no
        // longer write into the emptied list.
        listGeneration++
        bookingList.clear()
        // Unlike init and the scroll path, no loading row is added here. The list stays empty
        // until the reply arrives.
        orderAdapter.notifyDataSetChanged()
        dashBoardViewModel.fetchScheduledBooking(0, 0, "", "")
            .observe(viewLifecycleOwner, getOrdersExistObserver())
    }

    /**
     * Attaches the vertical layout manager that the scroll listener casts to, along with the
     * adapter whose rows come from bookingList.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewScheduledBooking).run {
            layoutManager =
                LinearLayoutManager(this@ScheduledBookingFragment.context, RecyclerView.VERTICAL, false)
            adapter = orderAdapter
        }
    }

    private fun getOrdersExistObserver(): Observer<Resource<BookingResponse>> {
        // Snapshot taken when the observer is built. Example: snapshot 2 while the counter is now
        // 3 after a filter change, so this and every later emission return early.
        val generation = listGeneration
        return Observer { resource ->
            if (generation != listGeneration) return@Observer
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    // Success is assumed to carry data, and error is assumed to carry a message. A
                    // null in either throws.
                    handleOrderResponse(resource.data!!)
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
     * Appends the page instead of replacing the list, so pages build up until a reset clears them.
     * Loading rows are gathered first and removed afterwards, because removing inside the for-loop
     * would throw ConcurrentModificationException.
     */
    private fun handleOrderResponse(data: BookingResponse) {
        val remove = ArrayList<BaseModel>()
        for (obj in bookingList) if (obj is PaginationModel) remove.add(obj)

        bookingList.removeAll(remove)

        // Throws if the response lacks bookingResult or its list.
        val dataItems: List<BookingListItem> = data.bookingResult?.bookingList!!
        for (index in dataItems.indices) {
            // Each item gets the ROLE_ID value from preferences, which is read once per item.
            dataItems[index].setUserType(telverenPreference.getString("ROLE_ID"))
        }
        bookingList.addAll(dataItems)
        // Hides the no-order container and shows the list plus the service and status filter bars.
        // The date filter bar is left as it is.
        requireView().findViewById<ConstraintLayout>(R.id.clNoOrderContainer).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewScheduledBooking).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clServiceTypeFilter).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clJobStatusFilter).visibility =
            View.VISIBLE
        orderAdapter.notifyDataSetChanged()
    }

    /**
     * Any error empties the list, including loading rows, and shows the no-order container in
     * place of the list. The message is only logged.
     */
    private fun handleError(message: String) {
        bookingList.clear()
        orderAdapter.notifyDataSetChanged()
        requireView().findViewById<ConstraintLayout>(R.id.clNoOrderContainer).visibility =
            View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewScheduledBooking).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clServiceTypeFilter).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clJobStatusFilter).visibility =
            View.VISIBLE
        Timber.d("booking list error$message")
    }

    /**
     * Opens booking details with the job id as a string and a fixed "exchange status" of "2".
     * PARENT_ID is put only when the booking has a parent service. A null jobId throws.
     */
    private fun handleClick(bookingListItem: BookingListItem) {
        val bundle = Bundle()
        bundle.run {
            putString("job_id",bookingListItem.jobId!!.toString())
            putString("exchange status","2")
            bookingListItem.parentService?.let {
                putInt("PARENT_ID", it)
            }
        }

        val fragment = BookingDetailsFragment().apply {
            arguments = bundle
        }
        changeScreen(fragment)
    }

    /**
     * Passes the whole booking as a parcelable to the collect screen.
     */
    private fun handelCollect(dataModel : BookingListItem) {
        val bundle = Bundle()
        bundle.run {
            putParcelable("COLLECT_DATA",dataModel)
        }
        val fragment = BookingCollectFragment().apply {
            arguments = bundle
        }
        changeScreen(fragment)
    }

    /**
     * The fields are stored before the branch, so a null extraServiceName or serviceId throws even
     * on the direct exchange path.
     */
    private fun handelExchange(dataModel : BookingListItem) {
        parentId = dataModel.parentService
        postCode = dataModel.postCode
        jobId = dataModel.jobId.toString()
        extraServiceName = dataModel.extraServiceName!!
        exchangeServiceId = dataModel.serviceId!!
        val bundle = Bundle()
        bundle.run {
            putParcelable("BOOKING_DATA",dataModel)
        }
        // Only bookings whose parent service equals PORTALOO go through the sub-service lookup,
        // and a blank postcode stops that with an error before any request. All others open the
        // exchange screen straight away.
        if (parentId != null && (parentId == ServiceConstants.PORTALOO)) {
            if (postCode.isNullOrEmpty()) {
                showError(resources.getString(R.string.unable_to_place_your_request))
            } else {
                // Progress shown here is hidden by handleServiceExistObserver on success or by
                // handleSubServicesError on failure.
                showBusyProgress()
                dashBoardViewModel.fetchSubServices(
                    parentId!!,
                    postCode!!
                ).observe(
                    viewLifecycleOwner,
                    getSubServiceExistObserver(bundle)
                )
            }
        } else {
            val fragment = BookingExchangeFragment().apply {
                arguments = bundle
            }
            changeScreen(fragment)
        }
    }

    /**
     * Carries the bundle holding BOOKING_DATA through to the success handler.
     */
    private fun getSubServiceExistObserver(bundle: Bundle): Observer<Resource<GetSubServicesResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleServiceExistObserver(resource.data!!, bundle)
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
     * When the sub-service list is null or empty, nothing follows: no dialog and no message.
     */
    private fun handleServiceExistObserver(data: GetSubServicesResponse, bundle: Bundle) {
        hideBusyProgress()
        if (!data.subServicesList.isNullOrEmpty()) {
            // Added to the same bundle that already holds BOOKING_DATA, so the dialog receives
            // both.
            bundle.putParcelable("SUB_SERVICE_DATA", data)

            val manager = requireActivity().supportFragmentManager
            val dialogFragment = DialogExtendFragment()
            dialogFragment.arguments = bundle

            dialogFragment.serviceSelectionListener = (object : OnClick<BaseModel> {
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    if (dataModel is ExtendRequest) {
                        Timber.d("data extend$dataModel")
                        if (!StringUtil.isEmpty(exchangeServiceId.toString())) {
                            // Example: quantity 2 with extraServiceName "Unit" gives the portaloo
                            // string followed by " (2 Unit)".
                            val extraName =
                                resources.getString(R.string.portaloo) + " (${dataModel.quantity} ${extraServiceName})"
                            showBusyProgress()
                            // The user id comes from preferences. jobId and exchangeServiceId come from
                            // the booking captured in handelExchange.
                            val extendRequestMap = ExtendRequest(
                                dataModel.paymentType,
                                dataModel.quantity,
                                telverenPreference.getString("USER_ID"),
                                jobId, extraName, exchangeServiceId, dataModel.extentionAmount, dataModel.cardId,0
                            )
                            // Progress shown just above is hidden by the extend response or error
                            // handler.
                            dashBoardViewModel.extendRequest(extendRequestMap).observe(
                                viewLifecycleOwner, getExtendRequestExistObserver()
                            )
                        } else {
                            showMessage(resources.getString(R.string.unable_fetch_service))
                        }
                    }
                }
            })
            // Shares its tag with the service filter dialog.
            dialogFragment.show(manager, "FilterFragment")
        }
    }

    /**
     * Failure only hides progress and logs. The user sees no message.
     */
    private fun handleSubServicesError(message: String) {
        hideBusyProgress()
        Timber.d("sub service error$message")
    }

    /**
     * Navigation happens only when the host is TelverenHomeActivity. Under any other activity the
     * click does nothing. The fragment's class name is used as its tag.
     */
    private fun changeScreen(screen: BaseFragment) {
        // Copied into a local so the is-check below can smart-cast it, which the activity property
        // itself does not allow.
        val activity = activity
        when (activity) {
            is TelverenHomeActivity -> {
                val fragmentTag = screen.javaClass.simpleName
                activity.addFragment(screen, fragmentTag, true)
            }
        }
    }

    /**
     * Stores the chosen service id and name, resets paging, generation and rows, then reloads the
     * first page. The current date and appointment-type filters are kept.
     */
    private fun showServiceFilterDialog() {
        val manager = requireActivity().supportFragmentManager
        val dialogFragment = DialogServiceListFragment()
        dialogFragment.serviceSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is ServicesItem) {
                    val data = dataModel
                    // A service without an id throws here.
                    serviceId = data.id!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType)
                        .text = data.name
                    dashBoardViewModel.apply {
                        nextUrl = null
                        pageIndex = 0
                    }

                    listGeneration++
                    bookingList.clear()
                    orderAdapter.notifyDataSetChanged()
                    dashBoardViewModel.fetchScheduledBooking(
                        0,
                        serviceId,
                        filterDate,
                        appointmentType
                    ).observe(viewLifecycleOwner, getOrdersExistObserver())
                }
            }
        })
        dialogFragment.show(manager, "FilterFragment")
    }

    /**
     * Stores the chosen type's id as a string and shows its name, then reloads like the other
     * filters, keeping service and date.
     */
    private fun showAppointmentTypeFilterDialog() {
        val manager = requireActivity().supportFragmentManager
        val dialogFragment = DialogAppointmentStatusFragment()
        dialogFragment.serviceSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is AppointmentTypeItem) {
                    val data = dataModel
                    appointmentType = data.id!!.toString()
                    requireView().findViewById<AppCompatTextView>(R.id.textViewJobStatus)
                        .text = data.appointmentType
                    dashBoardViewModel.apply {
                        pageIndex = 0
                        nextUrl = null
                    }

                    listGeneration++
                    bookingList.clear()
                    orderAdapter.notifyDataSetChanged()
                    dashBoardViewModel.fetchScheduledBooking(
                        0,
                        serviceId,
                        filterDate,
                        appointmentType
                    ).observe(viewLifecycleOwner, getOrdersExistObserver())
                }
            }
        })
        dialogFragment.show(manager, "FilterFragment")
    }

    /**
     * Routes the extend request result to the response or error handler. Both hide the busy
     * progress.
     */
    private fun getExtendRequestExistObserver(): Observer<Resource<ExtendResponse>> {
        return Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handelExtendResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleExtendError(resource.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Hides progress and shows the server message as an error.
     */
    private fun handleExtendError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Shows the response description, which throws if null. The response is broadcast only while
     * the fragment has a context.
     */
    private fun handelExtendResponse(data: ExtendResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        context?.let {
            // Local receivers registered for this action get the ExtendResponse under
            // "order_data".
            val intent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            intent.putExtra("order_data", data)
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
    }

    /**
     * Only logs. The list is not reloaded on resume.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("checkingon resume")
    }

    /**
     * Date filter: the picked year, month and day are formatted by CommonUtil, stored as
     * filterDate and shown as the label. A null result from the formatter throws.
     */
    private fun showAppointmentDateFilterDialog() {
        val manager = requireActivity().supportFragmentManager
        val dialogFragment = DatePickerFragment()
        dialogFragment.dateSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is FilterDateItem) {
                    val data = dataModel
                    filterDate =
                        CommonUtil.getFormattedFilterDate(
                            data.year.toString(),
                            data.month.toString(),
                            data.day.toString()
                        )!!
                    Timber.d("filter date$filterDate")
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDate)
                        .text = filterDate
                    dashBoardViewModel.apply {
                        nextUrl = null
                        pageIndex = 0
                    }
                    // Same reset order as the other filters: generation, rows and refresh come
                    // before the fetch, which keeps service and appointment type.
                    listGeneration++
                    bookingList.clear()
                    orderAdapter.notifyDataSetChanged()
                    dashBoardViewModel.fetchScheduledBooking(
                        0,
                        serviceId,
                        filterDate,
                        appointmentType
                    ).observe(viewLifecycleOwner, getOrdersExistObserver())
                }
            }
        })
        // Uses its own tag, unlike the two other filter dialogs.
        dialogFragment.show(manager, "datePicker")
    }
}
