/*
 * Shows three analytics pages (category, order and region) in a ViewPager2 with tabs. Pages are
 * held in a position-keyed SparseArray and passed to HomePagerAdapter. The tabs are labelled with
 * the constants declared below.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayoutMediator
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.ui.home.adapter.HomePagerAdapter
import kotlinx.android.synthetic.main.fragment_analytics.*

const val CATEGORY = "CATEGORY"
/**
 * The tab titles are these literal values, so the second tab reads "SITES".
 */
const val ORDERS = "SITES"
const val REGION = "REGION"

class AnalyticsFragment : BaseChildFragment() {
    private var homePagerAdapter: HomePagerAdapter? = null
    /**
     * The keys are page positions 0 to 2; they must match the positions used for the tab titles
     * below.
     */
    private val promoFragmentList = SparseArray<BaseFragment>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_analytics, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBookingScreen()
    }


    private fun initBookingScreen() {
        // Swiping is turned off, so pages change only when a tab is selected.
        viewPagerAnalytics.isUserInputEnabled = false

        val category = CategoryAnalyticsFragment()
        val orders = OrderAnalyticsFragment()
        val region = RegionAnalyticsFragment()

        promoFragmentList.put(0, category)
        promoFragmentList.put(1, orders)
        promoFragmentList.put(2, region)

        homePagerAdapter = HomePagerAdapter(this, promoFragmentList)
        viewPagerAnalytics.adapter = homePagerAdapter

        // Attached after the adapter is set, because the mediator builds its tabs from the
        // adapter's pages.
        TabLayoutMediator(analyticsTabs, viewPagerAnalytics) { tab, position ->
            when (position) {
                0 -> tab.text = CATEGORY
                1 -> tab.text = ORDERS
                2 -> tab.text = REGION
            }
        }.attach()


    }

}
