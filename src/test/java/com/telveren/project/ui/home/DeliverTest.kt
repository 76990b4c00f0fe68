/*
 * Tests the order card, a PageOrderJobScreen nested in a page's child fragments and reached
 * through find. markDelivered taps Delivered on the in-progress page, then checks the toast, the
 * backend status and the empty message. reportProblem opens the All page and checks that the
 * report link is shown and leads to live chat.
 */
package com.telveren.project.ui.home

import android.view.View
import android.widget.TextView
import com.skarp.project.R
import com.telveren.project.ui.sidemenu.LiveChatFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Mark a job delivered from its order card; report a problem with an order. */
@RunWith(RobolectricTestRunner::class)
class DeliverTest : HomeSteps() {

    @Test
    fun markDelivered() {
        signUp()
        val job = placeOrder(101)
        val home = openHome()
        val inProgress = awaitScreen<InProgressOrdersFragment>(home)
        // Cards are added as child fragments only after the jobs load, so the test waits for one.
        await { find(inProgress.childFragmentManager, PageOrderJobScreen::class.java) != null }
        find(inProgress.childFragmentManager, PageOrderJobScreen::class.java)!!.requireView()
            .findViewById<View>(R.id.buttonDelivered).tap()
        await { ShadowToast.showedToast("Job marked as delivered") }
        // Marking the job delivered leaves it with status 4 on the backend.
        assertEquals(4, backend.state.jobs[job]!!.appointmentStatus)
        val empty = inProgress.requireView().findViewById<TextView>(R.id.textViewNoOrder)
        // Checks both isShown and the text, since the view exists before the list empties.
        await { empty.isShown && empty.text == "No orders in progress" }
    }

    @Test
    fun reportProblem() {
        signUp()
        placeOrder(101)
        val home = openHome()
        // The All radio button is looked up from the activity's view tree.
        home.findViewById<View>(R.id.radioTabButtonAll).tap()
        val all = awaitScreen<AllOrdersFragment>(home)
        await { find(all.childFragmentManager, PageOrderJobScreen::class.java) != null }
        val card = find(all.childFragmentManager, PageOrderJobScreen::class.java)!!.requireView()
        val report = card.findViewById<View>(R.id.textViewReportProblem)
        assertEquals(View.VISIBLE, report.visibility)
        report.tap()
        idle(500)
        assertEquals(LiveChatFragment::class.java, home.supportFragmentManager.findFragmentById(R.id.home_activity_container)!!.javaClass)
    }
}
