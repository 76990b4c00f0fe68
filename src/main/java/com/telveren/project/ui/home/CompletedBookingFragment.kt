/*
 * Shows a paged list of completed bookings that can be filtered by service and by date, and opens
 * booking details when a row is tapped. Every fetch goes through the shared DashBoardViewModel.
 * Its LiveData result is handled by an observer from getOrdersExistObserver, which merges rows
 * into bookingList and refreshes orderAdapter. Scrolling to the end adds a placeholder and asks
 * for the next page while the view model allows it. Picking a filter resets the view model's
 * paging fields, bumps listGeneration, clears the list and starts again, so results of earlier
 * requests are ignored.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.models.FilterDateItem
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.BookingResponse
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.ui.home.adapter.BookingHistoryAdapter
import com.telveren.project.ui.home.dialog.DatePickerFragment
import com.telveren.project.ui.home.dialog.DialogServiceListFragment
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.utils.CommonUtil

import org.koin.android.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

class CompletedBookingFragment : BaseChildFragment() {

    /**
     * Koin's sharedViewModel scopes this to the host activity, so the same instance and its paging
     * state are seen by the activity's other fragments, HomeFragment included.
     */
    private val dashBoardViewModel: DashBoardViewModel by sharedViewModel()

    /**
     * The adapter reads this list directly, so every change here must be followed by a notify call
     * on orderAdapter. It mixes BookingListItem rows with PaginationModel placeholders.
     */
    private val bookingList = ArrayList<BaseModel>()
    private val orderAdapter = BookingHistoryAdapter(bookingList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            handleClick(dataModel as BookingListItem)
        }
    })

    /**
     * These filters are sent with every fetch. The first request sends 0 and an empty string until
     * the user picks a filter.
     */
    private var serviceId: Int = 0
    private var filterDate: String = ""
    /**
     * Raised on each filter change. Each observer keeps the value it was created with and drops
     * results once the two differ.
     */
    private var listGeneration: Int = 0

    /**
     * The list starts with one PaginationModel placeholder before the first page arrives.
     * handleOrderResponse strips all placeholders when a page comes in.
     */
    init {
        bookingList.add(PaginationModel("", ""))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_completed_booking, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dashBoardViewModel
            .fetchHistoryBooking(
                0, serviceId,
                filterDate, ""
            )
            .observe(
                viewLifecycleOwner, getOrdersExistObserver()
            )

        requireView().findViewById<ConstraintLayout>(R.id.clServiceTypeFilter).setOnClickListener {
            showServiceFilterDialog()
        }

        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).setOnClickListener {
            showAppointmentTypeFilterDialog()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // When scrolling stops while a page request is running, the adapter is
                    // refreshed so the placeholder added in onScrolled gets drawn.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (dashBoardViewModel.isBookingListPaginationIsRunning()) {
                            orderAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // Fires when the last entry is visible and the user scrolls down. With 10
                    // entries it fires once position 9 is on screen and dy is positive. The >= 0
                    // test skips the -1 returned when nothing is laid out.
                    if (lastVisibleItemPosition >= 0 &&
                        lastVisibleItemPosition >= (bookingList.size - 1) && dy > 0) {
                        // Only one page request runs at a time, and only while the view model
                        // allows another page. The placeholder is added before the request so
                        // handleOrderResponse can remove it along with adding the results.
                        if (!dashBoardViewModel.isBookingListPaginationIsRunning() &&
                            dashBoardViewModel.bookingListPaginationCanRun()
                        ) {
                            bookingList.add(PaginationModel("", ""))
                            dashBoardViewModel
                                .fetchHistoryBooking(
                                    0, serviceId,
                                    filterDate, ""
                                )
                                .observe(
                                    viewLifecycleOwner, getOrdersExistObserver()
                                )
                        }
                    }
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onScrolled casts layoutManager to LinearLayoutManager, so it relies on the manager set
        // here.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking).adapter =
            orderAdapter


    }


    /**
     * Captures listGeneration when the observer is created. For example, an observer made while it
     * is 0 ignores every result after a filter change raises it to 1. SUCCESS needs non-null data
     * and ERROR a non-null message, because both are unwrapped with !!.
     */
    private fun getOrdersExistObserver(): Observer<Resource<BookingResponse>> {
        val generation = listGeneration
        return Observer { result ->
            if (generation != listGeneration) return@Observer
            when (result.status) {

                RequestStatus.SUCCESS -> {
                    handleOrderResponse(result.data!!)

                }
                RequestStatus.ERROR -> {
                    handleError(result.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                else -> {
                    // Do nothing
                }
            }
        }
    }

    private fun handleOrderResponse(data: BookingResponse) {

        // Placeholders are collected first and removed in one call, so bookingList is not changed
        // while it is being iterated.
        val collection = ArrayList<BaseModel>()

        for (item in bookingList) {
            if (item is PaginationModel) {
                collection.add(item)
            }
        }

        bookingList.removeAll(collection)

        // New rows are appended after the existing ones, which is how later pages extend the list.
        // bookingResult and its bookingList must be non-null.
        bookingList.addAll(data.bookingResult?.bookingList!!)

        requireView().findViewById<ConstraintLayout>(R.id.clNoOrderContainer).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clServiceTypeFilter).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).visibility = View.VISIBLE

        orderAdapter.notifyDataSetChanged()
    }

    private fun handleError(message: String) {
        // An error empties the list, placeholders included, and shows the empty-state container.
        // The filters stay visible so another filter can be tried.
        bookingList.clear()
        orderAdapter.notifyDataSetChanged()
        requireView().findViewById<ConstraintLayout>(R.id.clNoOrderContainer).visibility =
            View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.clServiceTypeFilter).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clDateFilter).visibility = View.VISIBLE

        requireView().findViewById<AppCompatTextView>(R.id.textViewNoOrder).text =
            resources.getString(R.string.no_complted_jobs)
        Timber.d("No promo codes are available$message")
    }

    /**
     * Passes the job id as a string, a fixed exchange status of "1" and the parent service id.
     * jobId and parentService must both be non-null.
     */
    private fun handleClick(bookingListItem: BookingListItem) {
        val bundle = Bundle()
        bundle.putString("job_id", bookingListItem.jobId!!.toString())
        bundle.putString("exchange status", "1")
        bundle.putInt("PARENT_ID", bookingListItem.parentService!!)
        val fragment = BookingDetailsFragment()
        fragment.arguments = bundle
        // Outside TelverenHomeActivity the click does nothing.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(
                fragment,
                BookingDetailsFragment::class.java.simpleName, true
            )
        }
    }

    private fun showServiceFilterDialog() {
        val fm = activity!!.supportFragmentManager
        val editNameDialogFragment = DialogServiceListFragment()
        editNameDialogFragment.serviceSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                // Only a ServicesItem selection changes the filter; any other model is ignored.
                if (dataModel is ServicesItem) {
                    val servicesItem: ServicesItem = dataModel
                    serviceId = servicesItem.id!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text =
                        servicesItem.name

                    // Paging is reset, listGeneration raised and the list cleared before the new
                    // fetch. This makes the first page start from scratch and drops late results
                    // of the old filter.
                    dashBoardViewModel.nextUrl = null
                    dashBoardViewModel.pageIndex = 0
                    listGeneration++
                    bookingList.clear()
                    orderAdapter.notifyDataSetChanged()

                    dashBoardViewModel
                        .fetchHistoryBooking(
                            0, serviceId,
                            filterDate, ""
                        )
                        .observe(
                            viewLifecycleOwner, getOrdersExistObserver()
                        )
                }
            }

        })
        editNameDialogFragment.show(fm, "FilterFragment")
    }

    private fun showAppointmentTypeFilterDialog() {
        val fm = activity!!.supportFragmentManager
        val editNameDialogFragment = DatePickerFragment()
        editNameDialogFragment.dateSelectionListener = (object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is FilterDateItem) {
                    val selectedDate: FilterDateItem = dataModel
                    // CommonUtil formats the picked year, month and day. The result is shown in
                    // the filter bar and sent as filterDate, and it must not be null.
                    filterDate = CommonUtil.getFormattedFilterDate(
                        selectedDate.year.toString(),
                        selectedDate.month.toString(),
                        selectedDate.day.toString()
                    )!!
                    requireView().findViewById<AppCompatTextView>(R.id.textViewDateFilter).text =
                        filterDate

                    // Same reset order as the service filter. serviceId keeps its value, so both
                    // filters apply together.
                    dashBoardViewModel.nextUrl = null
                    dashBoardViewModel.pageIndex = 0
                    listGeneration++
                    bookingList.clear()
                    orderAdapter.notifyDataSetChanged()

                    dashBoardViewModel
                        .fetchHistoryBooking(
                            0, serviceId,
                            filterDate, ""
                        )
                        .observe(
                            viewLifecycleOwner, getOrdersExistObserver()
                        )
                }
            }

        })
        editNameDialogFragment.show(fm, "datePicker")

    }
}
