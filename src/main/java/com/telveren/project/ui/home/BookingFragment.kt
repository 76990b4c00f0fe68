/*
 * Shows two booking lists, scheduled and completed, as pages of a ViewPager2 with tabs, fed by
 * HomePagerAdapter from a position-keyed SparseArray. The filter text control triggers a reload on
 * the scheduled page.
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
import kotlinx.android.synthetic.main.fragment_bookings.*

const val SCHEDULED = "SCHEDULED/DELIVERED"
/**
 * The second tab's title; the constant is named HISTORY but the tab reads "COMPLETED".
 */
const val HISTORY = "COMPLETED"

class BookingFragment : BaseChildFragment() {
    private var homePagerAdapter: HomePagerAdapter? = null
    /**
     * Position 0 holds the scheduled page and position 1 the completed page; the tab titles below
     * follow the same order.
     */
    private val bookingFragmentList = SparseArray<BaseFragment>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bookings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBookingScreen()
    }


    private fun initBookingScreen() {
        val scheduled = ScheduledBookingFragment()
        val history = CompletedBookingFragment()

        bookingFragmentList.put(0, scheduled)
        bookingFragmentList.put(1, history)

        homePagerAdapter = HomePagerAdapter(this, bookingFragmentList)
        viewPagerBookings.adapter = homePagerAdapter

        // Set after the adapter, and maps position 0 to the scheduled title and position 1 to the
        // completed title.
        TabLayoutMediator(bookingTabs, viewPagerBookings) { tab, position ->
            when (position) {
                0 -> tab.text = SCHEDULED
                1 -> tab.text = HISTORY
            }
        }.attach()

        // Calls apiCall on the scheduled page object created above, not on the page that is
        // currently showing.
        textViewFilterText.setOnClickListener {
            scheduled.apiCall()
        }
    }


}
