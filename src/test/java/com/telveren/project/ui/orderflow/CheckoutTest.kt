package com.telveren.project.ui.orderflow

import android.webkit.WebView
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

/** O7 what3words, O14 promo code, O16 3-D Secure: steps of the payment screen. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest : OrderSteps() {

    @Test
    fun what3words() {
        val payment = grabPayment { savedCard("4242") }
        payment.tap(R.id.textViewWhatThree)
        val pin = awaitTop<What3WordsFragment>()
        pin.map().mapClickListener!!.onMapClick(LatLng(51.5033, -0.113))
        await { pin.shows(R.id.buttonConfirm) }
        pin.tap(R.id.buttonConfirm)
        await { top() is OrderFlowContainerFragment }
        val words = text(payment, R.id.textViewWhatThree)
        assertTrue(words, Regex("[a-z]+\\.[a-z]+\\.[a-z]+").matches(words))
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
        assertEquals("£270.0", text(payment, R.id.textViewTotalAmount))
        payment.tap(R.id.buttonConfirm)
        await { backend.state.jobs.isNotEmpty() }
        val order = backend.state.orders.values.last()
        assertEquals(1 to 30L, order.couponId to order.discount)
        assertEquals(270L, order.total)
    }

    @Test
    fun threeDSecure() {
        val payment = grabPayment { savedCard("3155") }
        payment.tap(R.id.buttonConfirm)
        val bank = awaitTop<Stripe3DFragment>()
        val page = bank.view(R.id.webViewTerms) as WebView
        // the customer completes the bank's challenge; its page redirects to the return address
        val challenge = shadowOf(page).lastLoadedUrl
        val client = OkHttpClient.Builder().followRedirects(false).build()
        val complete = Regex("href=\"([^\"]*result=success)\"").find(client.newCall(Request.Builder().url(challenge).build()).execute().body!!.string())!!.groupValues[1]
        val back = client.newCall(Request.Builder().url(complete).build()).execute().header("Location")!!
        shadowOf(page).webViewClient.onPageStarted(page, back, null)
        ok()
        awaitTop<OrderSuccessFragment>()
        assertTrue(backend.state.jobs.values.single().paid)
        assertEquals("succeeded", backend.state.intents.values.single().status)
    }
}
