/*
 * Loads category analytics from DashBoardViewModel and shows them in a vertical RecyclerView. The
 * fragment owns one mutable list, and the adapter is built on that same list, so every change to
 * it must be followed by notifyDataSetChanged. The fetch starts in onViewCreated, and
 * onActivityCreated attaches the layout manager and adapter. A successful response rebuilds the
 * list, and an error empties it.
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
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.AnalyticsGraphModel
import com.telveren.project.models.response.AnalyticsResponse
import com.telveren.project.ui.home.adapter.CategoryAnalyticsAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class CategoryAnalyticsFragment : BaseChildFragment() {
    private val dashBoardViewModel :DashBoardViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * The list starts with one PaginationModel row, so the adapter has something to bind before
     * the first response arrives; any response clears it.
     */
    private val orderAnalyticsList = arrayListOf<BaseModel>().apply {
        this.add(PaginationModel("", ""))
    }
    /**
     * The adapter shares the list reference above; a click only logs the current list.
     */
    private val analyticsAdapter = CategoryAnalyticsAdapter(orderAnalyticsList, object :OnClick<BaseModel>{
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            Timber.d("data" + orderAnalyticsList)
        }
    })

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_category_analytics, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch runs each time the view is created, and observing with viewLifecycleOwner ties
        // the observer to the view's lifecycle.
        dashBoardViewModel.fetchAnalytics(1, "", "",AppConstants.CATEGORY_ANALYTICS_FILTER)
            .observe(viewLifecycleOwner, getOrdersExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryList).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryList).adapter = analyticsAdapter
    }

    private fun getOrdersExistObserver(): Observer<Resource<AnalyticsResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    // The not-null assertion means a SUCCESS carrying null data throws.
                    handleOrderResponse(it.data!!)
                }
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
            }
        }
    }

    private fun handleOrderResponse(data: AnalyticsResponse) {
        orderAnalyticsList.clear()
        val totalCost: String
        val uiData = data.analyticsResult
        // Calling toString on a nullable value gives the text "null" when analyticsResult or
        // totalCost is null.
        totalCost = uiData?.totalCost.toString()
        orderAnalyticsList.add(AnalyticsGraphModel(data.analyticsResult?.data,totalCost))
        orderAnalyticsList.add(RecyclerViewDividerModel("", ""))
        // Rows come out as graph, divider, then the categories; three categories give five rows. A
        // null analyticsResult or data throws here.
        orderAnalyticsList.addAll(data.analyticsResult?.data!!)
        analyticsAdapter.notifyDataSetChanged()
        // When the stored "paid" value is "1", the list is hidden behind textViewNoOrder; nothing
        // here reverses that for other values.
        if(telverenPreference.getString("paid") == "1"){
            requireView().findViewById<AppCompatTextView>(R.id.textViewNoOrder).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryList).visibility = View.GONE
        }
    }

    private fun handleError(message: String) {
        orderAnalyticsList.clear()
        analyticsAdapter.notifyDataSetChanged()
        showError(message)
    }
}
