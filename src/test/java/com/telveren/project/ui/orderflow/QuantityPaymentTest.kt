/*
 * Drives three quantity-based orders through the order flow under Robolectric: concrete with a
 * boom pump paid by saved card, a plant-hire quote that needs a licence upload, and a plan-based
 * payment for a business account. Each test builds the sub-services screen, adds a quantity, picks
 * a date and slot, then confirms on BottomPaymentQuantityFragment. The OrderSteps helpers
 * (subServices, add, dateAndSlot, awaitStep, awaitTop, ok) carry the flow between screens. Each
 * test then checks the records in the in-memory backend.state.
 */
package com.telveren.project.ui.orderflow

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Quantity services, plant-hire quote with licence documents; MarketPay plan and its terms. */
@RunWith(RobolectricTestRunner::class)
class QuantityPaymentTest : OrderSteps() {

    @Test
    fun concreteWithPump() {
        // The setup lambda stores a card ending 4242, which the payment sheet later shows as the
        // default card.
        val subServices = subServices(80) { savedCard("4242") }
        add(subServices, "C25 Concrete", 3)
        subServices.tap(R.id.lyBoomPump)
        subServices.tap(R.id.buttonConfirm)
        dateAndSlot()
        val payment = awaitStep<BottomPaymentQuantityFragment>()
        // Polled, because the default card label fills in only after the card call answers.
        await { text(payment, R.id.textViewDefaultCard).endsWith("4242") }
        payment.tap(R.id.buttonConfirm)
        ok()
        awaitTop<OrderSuccessFragment>()
        // single() also fails if the order produced no job or more than one.
        val job = backend.state.jobs.values.single()
        assertEquals(8002 to 3, job.serviceId to job.quantity)
        // three cubic metres at 128, haulage 60 and the boom pump 650, once an order
        assertEquals(3 * 128L + 60 + 650, backend.state.orders.values.last().total)
    }

    @Test
    fun plantHireQuoteWithLicence() {
        // "Get quote" is enabled once the payment screen has the customer's card
        val subServices = subServices(60) { savedCard("4242") }
        add(subServices, "3 t Digger", 2)
        subServices.tap(R.id.buttonConfirm)
        val licence = awaitStep<BottomPlantHireFragment>()
        licence.tap(R.id.clHaveInsuranceContainer)
        // Storage read permission is granted before the upload tap, so the tap leads to the picker
        // intent checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        licence.tap(R.id.buttonUploadImage)
        // Flushes the main looper so the picker launch is recorded on the home activity's shadow.
        idle()
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The file's name is what the backend must store, as checked after the order is placed.
        val document = File(RuntimeEnvironment.getApplication().cacheDir, "licence.pdf").apply { writeText("%PDF licence") }
        // Returns the file URI to home as a successful pick result, as a document picker would.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(document)))
        licence.tap(R.id.buttonConfirm)
        dateAndSlot()
        val payment = awaitStep<BottomPaymentQuantityFragment>()
        assertEquals("Get quote", text(payment, R.id.buttonConfirm))
        payment.tap(R.id.buttonConfirm)
        ok()
        awaitTop<OrderSuccessFragment>()
        val order = backend.state.orders.values.last()
        assertEquals(7, order.paymentType)
        // Maps each order file id to its stored name; the !! fails if an id has no stored file.
        assertEquals(listOf("licence.pdf"), order.files.map { backend.state.files[it]!!.name })
        // The earlier tap on the have-insurance container is kept in preferences as 1.
        assertEquals(1, pref.getInt("have_insurance"))
    }

    @Test
    fun marketPay() {
        // No saved card is set up here; only a company number is given.
        val subServices = subServices(43, company = "11223344")
        add(subServices, "Standard Portable Toilet", 2)
        subServices.tap(R.id.buttonConfirm)
        dateAndSlot()
        val payment = awaitStep<BottomPaymentQuantityFragment>()
        payment.tap(R.id.switchMpay)
        val plan = awaitTop<MpayFragment>()
        plan.tap(R.id.radio30)
        // The actual text is passed as the failure message, so a wrong date label shows up in the
        // failure.
        assertTrue(text(plan, R.id.textViewPayDate30), text(plan, R.id.textViewPayDate30).startsWith("Pay "))
        plan.tap(R.id.textViewWhatIsMpay)
        // The explainer link starts a view intent, read here from the home activity's shadow.
        assertEquals("https://marketfinance.com/telveren-marketpay", shadowOf(home).nextStartedActivity.dataString)
        placeByMarketPay(plan, payment)
    }
}
