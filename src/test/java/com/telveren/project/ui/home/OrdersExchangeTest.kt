/*
 * The tests exchange a delivered job for a new one and pay for it by card, promo, MarketPay or a
 * 3-D Secure card. A German account exchanges from the booking details. Each test places an order,
 * sets it to status 4 and opens the Exchange screen from the delivered page's first card. It picks
 * a slot, confirms and dismisses the delay notice through finish. exchangedBy then finds the new
 * job by its exchangeOf link to the old id.
 */
package com.telveren.project.ui.home

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.backend.Job
import com.telveren.project.common.RequestStatus
import com.telveren.project.ui.home.dialog.DialogListFragment
import com.telveren.project.ui.orderflow.ApplyPromosFragment
import com.telveren.project.ui.orderflow.MpayFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Exchange a delivered skip: another size, a promo, MarketPay, and a card that asks for 3-D Secure; a German
 * customer's exchange from the booking details.
 */
@RunWith(RobolectricTestRunner::class)
class OrdersExchangeTest : OrderScreens() {

    /**
     * openExchange returns only after the total has loaded and ends in 280.0. Every test here
     * relies on that price for the same skip as the original order.
     */
    private fun openExchange(home: TelverenHomeActivity): ExchangeFragment {
        click(cards(openOrdersTab(home, 1))[0], R.id.buttonExchange)
        await { top(home) is ExchangeFragment }
        val exchange = top(home) as ExchangeFragment
        await { text(exchange, R.id.textViewTotalAmount).endsWith("280.0") }
        return exchange
    }

    private fun pickSlot(exchange: ExchangeFragment) {
        // The search for a day starts at index 1. The following waits need both slots to be
        // visible before the first slot is tapped.
        pickDay(exchange.requireView().findViewById(R.id.telverenCalendar), from = 1)
        await { exchange.requireView().findViewById<View>(R.id.lySecondSlot).visibility == View.VISIBLE }
        click(exchange, R.id.lyFirstSlot)
    }

    /** Confirm, then the "booking may be delayed" notice's Ok, after which the screen closes. */
    private fun confirm(home: TelverenHomeActivity, exchange: ExchangeFragment) {
        // Confirm must already be enabled once a slot is chosen.
        assertTrue(exchange.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled)
        click(exchange, R.id.buttonConfirm)
        finish(home)
    }

    /**
     * finish is shared by the card, promo, MarketPay and 3-D Secure paths. It waits for a showing
     * AlertDialog, taps its positive button and waits for the Exchange screen to leave.
     */
    private fun finish(home: TelverenHomeActivity) {
        var notice: AlertDialog? = null
        // The dialog is captured inside the wait so the same instance that was seen showing is the
        // one tapped.
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { notice = it } != null }
        notice!!.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        await { top(home) !is ExchangeFragment }
    }

    /**
     * single() fails if the exchange produced no new job or more than one.
     */
    private fun exchangedBy(oldId: Int) = backend.state.jobs.values.single { it.exchangeOf == oldId }

    @Test
    fun exchangeForAnotherSkipByCard() {
        signIn()
        addCard()
        val old = placeOrder()
        backend.updateJob(old.id, 4)
        val home = openHome()

        val exchange = openExchange(home)
        // The default card that addCard stored ends in 4242.
        await { text(exchange, R.id.textViewDefaultCard).endsWith("4242") }
        click(exchange, R.id.textViewChooseNew)
        var list: DialogListFragment? = null
        // The size list is a DialogListFragment under the "FilterFragment" tag. Its view must
        // exist before its rows are read.
        await { (home.supportFragmentManager.findFragmentByTag("FilterFragment") as? DialogListFragment)?.also { list = it }?.view != null }
        var row: View? = null
        // RecyclerView returns holders only for bound positions. Each pass idles 20 ms and
        // searches again until a bound row whose text contains "12 Yard" appears.
        await {
            idle(20)
            val rows = list!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter)
            row = (0 until rows.adapter!!.itemCount).mapNotNull { rows.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { r -> r.findViewById<android.widget.TextView>(R.id.textViewFilter)?.text?.contains("12 Yard") == true }
            row != null
        }
        row!!.tap()
        click(list!!, R.id.buttonConfirm)
        assertEquals("12 Yard Maxi Skip", text(exchange, R.id.textViewServiceType))
        pickSlot(exchange)
        confirm(home, exchange)

        // The old job moves from 4 to 7 once it has been exchanged.
        assertEquals(7, old.appointmentStatus)
        val new = exchangedBy(old.id)
        // The larger skip is service 205. Its price of 390 replaces the 280 of the original size.
        assertEquals(205, new.serviceId)
        assertEquals(390L, new.transactionCost)
        assertTrue(new.paid)
    }

    @Test
    fun exchangeWithPromo() {
        signIn()
        addCard()
        val old = placeOrder()
        backend.updateJob(old.id, 4)
        val home = openHome()

        val exchange = openExchange(home)
        // Tapping the promo field opens ApplyPromosFragment, and applying a code returns to the
        // same Exchange screen.
        click(exchange, R.id.textViewAddedPromo)
        await { top(home) is ApplyPromosFragment }
        val promos = top(home) as ApplyPromosFragment
        promos.requireView().findViewById<EditText>(R.id.editTextApplyPromo).setText("SKIP20")
        click(promos, R.id.textViewApply)
        await { top(home) is ExchangeFragment }
        assertEquals("SKIP20", text(exchange, R.id.textViewAddedPromo))
        // SKIP20 takes 20 off, so 280 − 20 = 260. The new job records 20 as its discount and 260
        // as its cost.
        assertTrue(text(exchange, R.id.textViewTotalAmount).endsWith("260.0"))
        pickSlot(exchange)
        confirm(home, exchange)

        val new = exchangedBy(old.id)
        assertEquals(20L, new.discount)
        assertEquals(260L, new.transactionCost)
    }

    @Test
    fun exchangeWithMarketPay() {
        signUp()
        // A company profile is added before logging in again, so the original order can be placed
        // with payment type 13 and the MarketPay switch is offered.
        val company = koin<LoginViewModel>().updateCompany("ann@example.com", "Harbour Build Ltd", "12 Harbour Row", "08123456", "Director", "")
        await { company.value?.status != RequestStatus.LOADING }
        logIn()
        val old = placeOrder(paymentType = 13)
        backend.updateJob(old.id, 4)
        val home = openHome()

        val exchange = openExchange(home)
        pickSlot(exchange)
        click(exchange, R.id.switchMpay)
        await { top(home) is MpayFragment }
        val mpay = top(home) as MpayFragment
        // The third radio option is the three-instalment plan that the summary shows as
        // pay_3_install.
        click(mpay, R.id.radio3)
        click(mpay, R.id.buttonContinue)
        await { top(home) is ExchangeFragment }
        assertEquals(string(R.string.pay_3_install), text(exchange, R.id.textViewMpay))
        confirm(home, exchange)

        val new = exchangedBy(old.id)
        assertTrue(new.paid)
        val user = backend.state.users.values.single()
        // The market account is debited 280 for the original order and 280 for the exchange, which
        // gives a balance of −560.
        assertEquals(-(280L + 280L), backend.state.balance("market", user.id))
    }

    @Test
    fun lostConnectionShowsTheError() {
        signIn()
        addCard()
        val old = placeOrder()
        backend.updateJob(old.id, 4)
        val home = openHome()

        val exchange = openExchange(home)
        pickSlot(exchange)
        // The backend stops before Confirm is tapped. The toast then names the local backend's
        // address, and the Exchange screen stays on top.
        backend.shutdown()
        click(exchange, R.id.buttonConfirm)
        await { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1") == true }
        assertTrue(top(home) is ExchangeFragment)
    }

    /**
     * A delivered job is exchanged with a default card that asks for 3-D Secure (made default as on the card list
     * screen), and the bank's page is answered; the old job and home.
     */
    private fun exchangeByThreeDSecure(pass: Boolean): Pair<Job, TelverenHomeActivity> {
        signIn()
        addCard()
        val old = placeOrder()
        backend.updateJob(old.id, 4)
        // This second card is added and made the default the same way the card list screen does
        // it. The exchange is therefore charged to the card ending 3155.
        addCard("tok_threeDSecureRequired")
        val card = backend.state.cards.values.last()
        val default = koin<JobFlowViewModel>().addDefaultCard(card.userId.toString(), card.id)
        await { default.value?.status != RequestStatus.LOADING }
        val home = openHome()

        val exchange = openExchange(home)
        await { text(exchange, R.id.textViewDefaultCard).endsWith("3155") }
        pickSlot(exchange)
        click(exchange, R.id.buttonConfirm)
        // answerThreeDSecure passes or fails the bank's page according to pass. On success the
        // caller still has to dismiss the notice through finish.
        answerThreeDSecure(home, pass = pass)
        return old to home
    }

    @Test
    fun exchangeWithThreeDSecureCard() {
        val (old, home) = exchangeByThreeDSecure(pass = true)
        // After the bank's page passes, the usual delay notice follows.
        finish(home)

        val new = exchangedBy(old.id)
        assertTrue(new.paid)
        assertEquals(7, old.appointmentStatus)
        // The one payment intent created for the exchange must have succeeded.
        assertEquals("succeeded", backend.state.intents.values.single().status)
    }

    @Test
    fun failedThreeDSecureBooksNoExchange() {
        val (old, home) = exchangeByThreeDSecure(pass = false)
        await { ShadowToast.showedToast("Payment authentication failed") }
        assertTrue(top(home) is ExchangeFragment)
        // A failed authentication leaves the old job at 4. The new job is still created, but it is
        // cancelled.
        assertEquals(4, old.appointmentStatus)
        assertTrue(exchangedBy(old.id).cancelled)
    }

    @Test
    fun germanExchangeFromBookingDetails() {
        // The +49 number and the Berlin address give a German account. Its delivered job is then
        // exchanged from the booking details rather than the card.
        signIn("+4915112345678")
        addCard()
        // Service 60201 at 210.0 is the 5 m³ container that this account orders.
        val old = placeOrder(60201, "5 m³ Container", 210.0, address = BERLIN)
        backend.updateJob(old.id, 4)
        val home = openHome()

        click(openDetails(home, page = 1), R.id.buttonExchange)
        await { top(home) is BookingExchangeFragment }
        val exchange = top(home) as BookingExchangeFragment
        pickDay(exchange.requireView().findViewById(R.id.telverenCalendar), from = 1)
        await { exchange.requireView().findViewById<View>(R.id.lySecondSlot).visibility == View.VISIBLE }
        click(exchange, R.id.lyFirstSlot)
        click(exchange, R.id.buttonConfirm)
        // This screen reports success with a toast instead of the delay notice, so finish is not
        // used.
        await { ShadowToast.showedToast(string(R.string.skip_successfully_exchanged)) }

        assertEquals(7, old.appointmentStatus)
        assertTrue(exchangedBy(old.id).paid)
    }
}
