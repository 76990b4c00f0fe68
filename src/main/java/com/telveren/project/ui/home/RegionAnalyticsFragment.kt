/*
 * Loads region analytics from DashBoardViewModel and shows them in a vertical RecyclerView. One
 * mutable list backs the adapter and starts with a single PaginationModel added during
 * construction. onViewCreated subscribes to the fetch result, and onActivityCreated attaches the
 * layout manager and adapter. Each handler changes that list in place and then calls
 * notifyDataSetChanged. A success replaces the contents with the response data, and an error
 * empties the list and shows the message.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.constants.AppConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.AnalyticsResponse
import com.telveren.project.ui.home.adapter.RegionAnalyticsAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel

import kotlinx.android.synthetic.main.fragment_region_analytics.*

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class RegionAnalyticsFragment : BaseChildFragment() {

    /**
     * The adapter keeps this exact instance, so handlers must clear and refill it rather than
     * assign a new list.
     */
    private val orderAnalyticsList = ArrayList<BaseModel>()
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * The click callback only logs the current list and does nothing else.
     */
    private val analyticsAdapter = RegionAnalyticsAdapter(orderAnalyticsList, object :
        OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            Timber.d("data" + orderAnalyticsList)
        }


    })

    init {
        // Until the first successful response replaces it, the list holds just this
        // PaginationModel built from two empty strings.
        orderAnalyticsList.add(PaginationModel("", ""))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_region_analytics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view subscribes again and refetches.
        dashBoardViewModel.fetchAnalytics(0, "", "", AppConstants.REGION_ANALYTICS_FILTER)
            .observe(viewLifecycleOwner, Observer {
                when (it.status) {
                    RequestStatus.SUCCESS -> {
                        // A SUCCESS must carry non-null data, and an ERROR must carry a non-null
                        // message, or the !! throws.
                        handleOrderResponse(it.data!!)
                    }

                    RequestStatus.ERROR -> {
                        handleError(it.message!!)
                    }

                    RequestStatus.LOADING -> {
                        Timber.d("Loading State")
                    }
                    else -> {
                        //no op
                    }
                }
            })

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerViewRegionAnalytics.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerViewRegionAnalytics.adapter = analyticsAdapter

    }

    private fun handleOrderResponse(data: AnalyticsResponse) {
        // Clearing first keeps repeated emissions from piling up and removes the placeholder
        // entry.
        orderAnalyticsList.clear()
        orderAnalyticsList.addAll(data.analyticsResult?.data!!)


        analyticsAdapter.notifyDataSetChanged()
        // If the "paid" preference is "1", the loaded rows stay hidden and the no-order text shows
        // instead; nothing in this class switches them back.
        if (telverenPreference.getString("paid") == "1") {
            textViewNoOrder.visibility = View.VISIBLE
            recyclerViewRegionAnalytics.visibility = View.GONE
        }

    }

    private fun handleError(message: String) {
        // After an error the list is left fully empty, placeholder included, before the base class
        // shows the message.
        orderAnalyticsList.clear()
        analyticsAdapter.notifyDataSetChanged()
        showError(message)
    }
}
