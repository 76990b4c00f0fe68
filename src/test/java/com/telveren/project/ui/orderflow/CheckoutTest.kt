/*
 * Covers the extras on the payment screen that grabPayment reaches: the what3words pin chosen by
 * map tap or by search, a promo code accepted or refused, and a 3-D Secure challenge passed or
 * failed. Each extra opens with awaitTop, since it replaces the flow container. The test then
 * waits for OrderFlowContainerFragment to return before reading the payment fragment it kept.
 * Outcomes are checked against the fake backend's orders, jobs and intents, which are awaited
 * after confirm because placing the order does not finish synchronously.
 */
package com.telveren.project.ui.orderflow

import android.view.MotionEvent
import android.webkit.WebView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.skarp.project.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** what3words, promo code, 3-D Secure: steps of the payment screen. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest : OrderSteps() {

    @Test
    fun what3words() {
        // Saving card 4242 first, as the only card, makes it the default, so confirm can pay
        // without further choices.
        val payment = grabPayment { savedCard("4242") }
        payment.tap(R.id.textViewWhatThree)
        val pin = awaitTop<What3WordsFragment>()
        // zoomed in over the site, the map shows the 3 m grid
        pin.map().moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(51.5033, -0.113), 19f))
        assertTrue(pin.shows(R.id.grid_view))
        // The map's click listener is called directly with the site's coordinates.
        pin.map().mapClickListener!!.onMapClick(LatLng(51.5033, -0.113))
        await { pin.shows(R.id.buttonConfirm) }
        pin.tap(R.id.buttonConfirm)
        await { top() is OrderFlowContainerFragment }
        val words = text(payment, R.id.textViewWhatThree)
        // Three lowercase words joined by dots; the words themselves serve as the failure message.
        assertTrue(words, Regex("[a-z]+\\.[a-z]+\\.[a-z]+").matches(words))
        payment.tap(R.id.buttonConfirm)
        // Wait for the job: the order is placed asynchronously after confirm.
        await { backend.state.jobs.isNotEmpty() }
        assertEquals(words, backend.state.orders.values.last().what3word)
    }

    @Test
    fun what3wordsSearch() {
        val payment = grabPayment { savedCard("4242") }
        payment.tap(R.id.textViewWhatThree)
        val pin = awaitTop<What3WordsFragment>()
        // the site's words, as the person knows them, searched before the map has been moved
        val words = OkHttpClient().newCall(Request.Builder().url(backend.state.baseUrl + "v3/convert-to-3wa?coordinates=51.5033,-0.113").build())
            .execute().body!!.string().let { Regex("\"words\":\"([^\"]+)\"").find(it)!!.groupValues[1] }
        // A down event reaches the field before its text is set, as a finger would.
        val field = pin.view(R.id.editTextWhat3Search)
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        (field as android.widget.EditText).setText(words.dropLast(2))
        // 400 ms lets the 300 ms search debounce elapse.
        idle(400)
        // The suggestions list is polled until a row carries the full words.
        await { rows(pin.list(R.id.recyclerViewLocations)).any { words in texts(it) } }
        row(pin.list(R.id.recyclerViewLocations), words).tap()
        await { top() is OrderFlowContainerFragment }
        assertEquals(words, text(payment, R.id.textViewWhatThree))
        payment.tap(R.id.buttonConfirm)
        await { backend.state.jobs.isNotEmpty() }
        assertEquals(words, backend.state.orders.values.last().what3word)
    }

    @Test
    fun promoCode() {
        val payment = grabPayment { savedCard("4242") }
        payment.tap(R.id.textViewAddedPromo)
        val promos = awaitTop<ApplyPromosFragment>()
        promos.type(R.id.editTextApplyPromo, "WELCOME10")
        promos.tap(R.id.textViewApply)
        await { top() is OrderFlowContainerFragment }
        assertEquals("WELCOME10", text(payment, R.id.textViewAddedPromo))
        // The total drops from 300 to 270 once the 30 discount is applied.
        assertEquals("£270.0", text(payment, R.id.textViewTotalAmount))
        payment.tap(R.id.buttonConfirm)
        await { backend.state.jobs.isNotEmpty() }
        val order = backend.state.orders.values.last()
        // The order records coupon 1 and a discount of 30.
        assertEquals(1 to 30L, order.couponId to order.discount)
        assertEquals(270L, order.total)
    }

    /** Orders with a card that asks for 3-D Secure and answers the bank's challenge ([result] success or fail). */
    private fun threeDSecure(result: String) {
        // Card 3155 is the one whose payment the backend answers with a 3-D Secure challenge.
        val payment = grabPayment { savedCard("3155") }
        payment.tap(R.id.buttonConfirm)
        val bank = awaitTop<Stripe3DFragment>()
        val page = bank.view(R.id.webViewTerms) as WebView
        // the bank's page links the answers; the chosen one redirects to the return address
        val challenge = shadowOf(page).lastLoadedUrl
        // Redirects are turned off so the answer's Location header can be read instead of
        // followed.
        val client = OkHttpClient.Builder().followRedirects(false).build()
        // Picks the link whose query ends with result= and the given outcome, for example
        // result=fail.
        val answer = Regex("href=\"([^\"]*result=$result)\"").find(client.newCall(Request.Builder().url(challenge).build()).execute().body!!.string())!!.groupValues[1]
        val back = client.newCall(Request.Builder().url(answer).build()).execute().header("Location")!!
        // The return address is handed to the screen's WebViewClient as if the page had started
        // loading it, which is what ends the challenge.
        shadowOf(page).webViewClient.onPageStarted(page, back, null)
    }

    @Test
    fun promoCodeRefused() {
        val payment = grabPayment { savedCard("4242") }
        payment.tap(R.id.textViewAddedPromo)
        val promos = awaitTop<ApplyPromosFragment>()
        promos.type(R.id.editTextApplyPromo, "NOPE")
        promos.tap(R.id.textViewApply)
        // A refused code shows a toast and leaves the promo screen open, and the total stays at
        // £300.0.
        await { ShadowToast.showedToast("Invalid coupon code") }
        assertTrue(top() is ApplyPromosFragment)
        assertEquals("£300.0", text(payment, R.id.textViewTotalAmount))
    }

    @Test
    fun threeDSecureFailed() {
        threeDSecure("fail")
        await { ShadowToast.showedToast("Payment authentication failed") }
        assertTrue(top() is OrderFlowContainerFragment)
        // A failed challenge leaves exactly one job, cancelled and unpaid.
        assertTrue(backend.state.jobs.values.single().let { it.cancelled && !it.paid })
    }

    @Test
    fun threeDSecurePassed() {
        threeDSecure("success")
        // Success brings up a dialog, which ok() answers before the success screen appears.
        ok()
        awaitTop<OrderSuccessFragment>()
        assertTrue(backend.state.jobs.values.single().paid)
        assertEquals("succeeded", backend.state.intents.values.single().status)
    }
}
