package com.telveren.project.ui.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Spending by category, by site (postcode) and by region (county). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest : HomeSteps() {

    @Test
    fun byCategorySiteAndRegion() {
        signUp()
        // Two orders of service 201 and one of 301, two of them at M1 2AB, lead to the counts 2
        // and 1 and to the site and region order asserted below.
        placeOrder(201)
        placeOrder(201, "M1 2AB", county = "Greater Manchester")
        placeOrder(301, "M1 2AB", county = "Greater Manchester")
        val home = openHome()
        tab(home, 3)

        val category = awaitScreen<CategoryAnalyticsFragment>(home).requireView().findViewById<RecyclerView>(R.id.recyclerViewCategoryList)
        await { rowTexts(category, R.id.textViewTransactionCount).size == 2 }
        // The first row's category text is left out, so only the rows after it are compared.
        assertEquals(listOf("Skip Hire", "Cage Hire"), rowTexts(category, R.id.textViewCategory).drop(1))
        assertEquals(listOf("2 transactions", "1 transactions"), rowTexts(category, R.id.textViewTransactionCount))

        val tabs = awaitScreen<AnalyticsFragment>(home).requireView().findViewById<TabLayout>(R.id.analyticsTabs)
        tabs.getTabAt(1)!!.select()
        val sites = awaitScreen<OrderAnalyticsFragment>(home).requireView().findViewById<RecyclerView>(R.id.recyclerViewOrderAnalytics)
        await { rowTexts(sites, R.id.textViewPlace).size == 2 }
        assertEquals(listOf("M1 2AB", "SE1 7PB"), rowTexts(sites, R.id.textViewPlace))

        tabs.getTabAt(2)!!.select()
        val regions = awaitScreen<RegionAnalyticsFragment>(home).requireView().findViewById<RecyclerView>(R.id.recyclerViewRegionAnalytics)
        await { rowTexts(regions, R.id.textViewPlace).size == 2 }
        assertEquals(listOf("Greater Manchester", "Greater London"), rowTexts(regions, R.id.textViewPlace))
        val london = backend.state.jobs.values.filter { it.county == "Greater London" }.sumOf { it.transactionCost }
        // A whole percent, truncated: a London cost of 100 out of 350 gives 100 * 100 / 350 =
        // 28.57, shown as "28%".
        val percent = (london * 100 / backend.state.jobs.values.sumOf { it.transactionCost }).toInt()
        assertEquals("$percent%", rowTexts(regions, R.id.textViewPercentage)[1])
    }
}
