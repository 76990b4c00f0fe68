/*
 * The tests cover how a notification value passed to openHome chooses the first screen, and what
 * the orders tab lists. ordersPage and openOrdersTab give the in-progress (0), delivered (1) and
 * All (2) pages. cards lists each page's order cards, whose service type and status texts are
 * compared.
 */
package com.telveren.project.ui.home

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.skarp.project.R
import com.telveren.project.ui.sidemenu.LiveChatFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opening the app from a notification; the orders tab: in progress, delivered, all. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest : OrderScreens() {

    @Test
    fun promosNotificationOpensPromosTab() {
        signUp()
        val home = openHome("100")
        // "100" opens the home pager at page 3. ViewPager2's FragmentStateAdapter tags that page's
        // fragment "f3", and the test checks that fragment is PromosFragment.
        await { (top(home) as? HomeFragment)?.view?.findViewById<ViewPager2>(R.id.viewPagerHome)?.currentItem == 3 }
        assertTrue((top(home) as HomeFragment).childFragmentManager.findFragmentByTag("f3") is PromosFragment)
    }

    @Test
    fun chatNotificationOpensLiveChat() {
        signUp()
        // "20" opens LiveChatFragment on top of the home screen.
        val home = openHome("20")
        await { top(home) is LiveChatFragment }
    }

    @Test
    fun newCustomerHasNoOrders() {
        signUp()
        val home = openHome()
        val inProgress = ordersPage(home, 0)
        // With no orders, the in-progress page shows its empty container with no_pending, and the
        // delivered page shows no_delivered_jobs.
        assertEquals(View.VISIBLE, inProgress.requireView().findViewById<View>(R.id.clNoOrderContainer).visibility)
        assertEquals(string(R.string.no_pending), text(inProgress, R.id.textViewNoOrder))
        assertEquals(string(R.string.no_delivered_jobs), text(openOrdersTab(home, 1), R.id.textViewNoOrder))
    }

    @Test
    fun ordersInProgressDeliveredAndAll() {
        signUp()
        addCard()
        placeOrder(203, "6 Yard Builders Skip", 280.0)
        val delivered = placeOrder(4301, "Standard Portable Toilet", 45.0)
        // Only the job moved to status 4 counts as delivered. The other job stays in progress.
        backend.updateJob(delivered.id, 4)
        val home = openHome()

        val inProgress = ordersPage(home, 0)
        assertEquals(listOf("6 Yard Builders Skip"), cards(inProgress).map { text(it, R.id.textViewServiceType) })

        val deliveredPage = openOrdersTab(home, 1)
        assertTrue(deliveredPage is DeliveredOrdersFragment)
        assertEquals(listOf("Standard Portable Toilet"), cards(deliveredPage).map { text(it, R.id.textViewServiceType) })
        assertEquals(string(R.string.delivered), text(cards(deliveredPage)[0], R.id.textViewStatus))

        val all = openOrdersTab(home, 2)
        // The All page holds both jobs. A set is compared so that their order does not matter.
        assertEquals(setOf("6 Yard Builders Skip", "Standard Portable Toilet"), cards(all).map { text(it, R.id.textViewServiceType) }.toSet())
    }
}
