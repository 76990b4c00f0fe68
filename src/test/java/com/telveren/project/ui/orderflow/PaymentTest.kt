/*
 * Places whole orders from the payment screen with each way of paying: wallet, credit account,
 * MarketPay, no-card invoicing for Germany, a card added at checkout, another saved card chosen,
 * and a declined card. Most tests reach the screen with grabPayment; the German one walks the
 * steps by hand. Balances, cards and credit are seeded in the before block, ahead of the services
 * screen's wait for the balances. Each successful path taps confirm, answers the dialog with ok()
 * and reads the last order or the single job from the backend. It then compares the payment type,
 * the balance change and which card or manual payment the job was charged to.
 */
package com.telveren.project.ui.orderflow

import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.skarp.project.R
import com.stripe.android.Stripe
import com.stripe.android.view.CardInputWidget
import com.telveren.backend.Card
import com.telveren.backend.obj
import com.telveren.backend.s
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Pay and place the order, the card at checkout, MarketPay on a skip order. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest : OrderSteps() {

    @Test
    fun payByWallet() {
        // The top-up of 1000 is posted before the services screen, which waits until the stored
        // wallet balance matches it.
        val payment = grabPayment { backend.state.post("wallet", me.id, 1000, 0, "Top up") }
        assertEquals("£300.0", text(payment, R.id.textViewTotalAmount))
        payment.tap(R.id.switchWallet)
        payment.tap(R.id.buttonConfirm)
        ok()
        val done = awaitTop<OrderSuccessFragment>()
        assertTrue(rows(done.list(R.id.recyclerViewServices)).flatMap(::texts).contains("8 Tonne Grab Muckaway"))
        val order = backend.state.orders.values.last()
        // Paying from the wallet records payment type 1.
        assertEquals(1, order.paymentType)
        // 1000 topped up minus the 300 order leaves 700.
        assertEquals(700L, backend.state.balance("wallet", me.id))
        assertEquals(listOf(101), backend.state.jobs.values.map { it.serviceId })
        // the confirmation closes the flow after its tick has played
        idle(3100)
        // After the wait, the flow has closed back to HomeFragment.
        assertTrue(top() is HomeFragment)
    }

    @Test
    fun payByCredit() {
        // a credit account granted after the customer signed in
        val payment = grabPayment { backend.state.creditGiven[me.id] = 1000 }
        payment.tap(R.id.switchCredit)
        payment.tap(R.id.buttonConfirm)
        ok()
        awaitTop<OrderSuccessFragment>()
        assertEquals(2, backend.state.orders.values.last().paymentType)
        // Credit of 1000 minus the 300 order leaves 700.
        assertEquals(700L, backend.state.creditBalance(me))
    }

    @Test
    fun payByMarketPay() {
        // With a company number, chooseService goes through companySignUp and then signs in.
        val payment = grabPayment(company = "11223344")
        payment.tap(R.id.switchMpay)
        val plan = awaitTop<MpayFragment>()
        // Choosing radio30 picks a plan; placeByMarketPay then checks payment type 13 and that the
        // market balance is minus the total.
        plan.tap(R.id.radio30)
        placeByMarketPay(plan, payment)
    }

    @Test
    fun germanOrderWithoutCard() {
        val berlin = backend.state.seed.addresses.getAsJsonArray("de")[1].asJsonObject
        chooseService(602, mobile = "+4915112345678") {
            // the address as the German search saves it
            pastOrder(obj("line_1" to berlin.s("formatted"), "county" to "Berlin", "postcode" to berlin.s("postcode"),
                "postcode_outward" to berlin.s("postcode"), "latitude" to berlin.s("lat"), "longitude" to berlin.s("lon")))
        }
        // The recent row is matched by the German formatted address.
        row(awaitStep<BottomAddressListFragment>().list(R.id.recyclerViewSavedAddress), berlin.s("formatted")!!).tap()
        val subServices = awaitStep<BottomSubServicesListFragment>()
        add(subServices, "5 m³ Container", 1)
        subServices.tap(R.id.buttonConfirm)
        dateAndSlot()
        // the German payment screen offers no payment choice: the order goes in without a card, to be invoiced
        val payment = awaitStep<BottomPaymentFragment>()
        // The payment-type choices are hidden for this customer.
        assertFalse(payment.shows(R.id.clPaymentTypes))
        payment.tap(R.id.buttonConfirm)
        ok()
        awaitTop<OrderSuccessFragment>()
        val job = backend.state.jobs.values.single()
        assertEquals(60201, job.serviceId)
        // The job's only payment is a manual one for the full transaction cost.
        assertEquals(job.transactionCost, job.payments.single().second.manual)
    }

    @Test
    fun addCardAndPay() {
        // The @After in OrderSteps sets this back to false.
        Stripe.acceptsCards = true
        val payment = grabPayment()
        // With no saved card, the screen shows "No payment method".
        await { text(payment, R.id.textViewDefaultCard) == "No payment method" }
        payment.tap(R.id.textViewAddPayment)
        val add = awaitTop<AddCardFragment>()
        add.type(R.id.editTextCardHolder, "Ann Lee")
        (add.view(R.id.cardInputWidget) as CardInputWidget).apply {
            cardNumberEditText.setText("4242424242424242")
            expiryDateEditText.setText("12/30")
            cvcEditText.setText("123")
        }
        add.tap(R.id.buttonSave)
        await { top() is OrderFlowContainerFragment }
        assertTrue(text(payment, R.id.textViewDefaultCard).endsWith("4242"))
        payment.tap(R.id.buttonConfirm)
        await { backend.state.jobs.isNotEmpty() }
        // Saving through the add-card screen creates exactly one card, with the typed holder.
        val card = backend.state.cards.values.single()
        assertEquals("Ann Lee", card.holder)
        assertEquals(card.id, backend.state.jobs.values.single().payments.single().second.cardId)
    }

    @Test
    fun chooseCard() {
        val payment = grabPayment {
            // card_a is seeded as the default; card_b is not.
            backend.state.cards["card_a"] = Card("card_a", me.id, "Ann Lee", "visa", "4242", 12, 2030).apply { isDefault = true }
            backend.state.cards["card_b"] = Card("card_b", me.id, "Ann Lee", "mastercard", "4444", 12, 2030)
        }
        await { text(payment, R.id.textViewDefaultCard).endsWith("4242") }
        payment.tap(R.id.textViewAddPayment)
        val cards = awaitTop<OrderCardListFragment>()
        // The lambda re-lays the rows on every call, so each wait sees the list as freshly bound.
        val ending4444 = { rows(cards.list(R.id.recyclerViewCardList)).firstOrNull { it.findViewById<TextView>(R.id.textViewRadioText)?.text?.endsWith("4444") == true } }
        await { ending4444() != null }
        // Tapping the status view of the 4444 row selects that card and returns to the payment
        // screen.
        ending4444()!!.findViewById<android.view.View>(R.id.textViewStatus).tap()
        await { top() is OrderFlowContainerFragment }
        assertTrue(text(payment, R.id.textViewDefaultCard).endsWith("4444"))
        payment.tap(R.id.buttonConfirm)
        await { backend.state.jobs.isNotEmpty() }
        // The job is charged to card_b, not to the default.
        assertEquals("card_b", backend.state.jobs.values.single().payments.single().second.cardId)
    }

    @Test
    fun declinedCard() {
        // Card 0002 is the one the backend declines.
        val payment = grabPayment { savedCard("0002") }
        await { text(payment, R.id.textViewDefaultCard).endsWith("0002") }
        payment.tap(R.id.buttonConfirm)
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertEquals("Your card was declined", ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // A declined card leaves no job behind.
        assertTrue(backend.state.jobs.isEmpty())
    }
}
