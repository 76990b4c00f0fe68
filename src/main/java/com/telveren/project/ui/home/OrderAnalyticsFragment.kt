/*
 * Loads order analytics through the dashboard view model once the view exists and shows the rows
 * in a vertical RecyclerView. The request uses page 0, two empty strings and
 * ORDER_ANALYTICS_FILTER, and its LiveData is observed with viewLifecycleOwner, so updates stop
 * when the view is destroyed. The adapter and its backing list are built with the fragment and
 * reused if the view is recreated. After a successful load, a stored "paid" value of "1" swaps the
 * list for the no-order text.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AppConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.AnalyticsResponse
import com.telveren.project.ui.home.adapter.OrderAnalyticsAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class OrderAnalyticsFragment : BaseChildFragment() {

    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()
    private val orderAnalyticsList = ArrayList<BaseModel>()

    init {
        // This init block comes before the analyticsAdapter initializer, so the adapter starts
        // with this single placeholder row.
        orderAnalyticsList.add(PaginationModel("", ""))
    }

    private val analyticsAdapter: OrderAnalyticsAdapter = OrderAnalyticsAdapter(
        orderAnalyticsList,
        (object : OnClick<BaseModel> {
            // Clicks only log the current list and do not navigate.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                Timber.d("data$orderAnalyticsList")
            }
        })
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_order_analytics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view makes a new request with a fresh observer, and the old observer is removed
        // when its view is destroyed.
        dashBoardViewModel.fetchAnalytics(0,"","",AppConstants.ORDER_ANALYTICS_FILTER).observe(viewLifecycleOwner, getOrdersExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderAnalytics).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderAnalytics).adapter = analyticsAdapter
    }

    /**
     * LOADING only logs, and any other status is ignored; SUCCESS and ERROR use !!, so a missing
     * data or message throws.
     */
    private fun getOrdersExistObserver() = Observer<Resource<AnalyticsResponse>> { resource ->
        when (resource.status) {
            RequestStatus.LOADING -> Timber.d("Loading State")
            RequestStatus.SUCCESS -> {
                handleOrderResponse(resource.data!!)
            }
            RequestStatus.ERROR -> {
                handleError(resource.message!!)
            }
            else -> {
            }
        }
    }

    /**
     * If analyticsResult or its data is null, the call throws before the list is cleared again.
     * For example, with "paid" equal to "1" the rows are still loaded, but the RecyclerView is
     * hidden and textViewNoOrder is shown; any other value leaves visibility unchanged.
     */
    private fun handleOrderResponse(data: AnalyticsResponse) {
        orderAnalyticsList.clear()
        orderAnalyticsList.addAll(data.analyticsResult?.data!!)
        analyticsAdapter.notifyDataSetChanged()
        if(telverenPreference.getString("paid") == "1") {
            requireView().findViewById<AppCompatTextView>(R.id.textViewNoOrder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderAnalytics).visibility = View.GONE
        }
    }

    /**
     * The list is emptied before the message is shown, so earlier rows, including the placeholder,
     * disappear.
     */
    private fun handleError(message: String) {
        orderAnalyticsList.clear()
        analyticsAdapter.notifyDataSetChanged()
        showError(message)
    }
}
