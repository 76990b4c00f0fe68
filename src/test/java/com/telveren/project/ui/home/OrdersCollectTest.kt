/*
 * The test requests the collection of a delivered job through the Collect screen. It then checks
 * the appointment status and the pickup time that the booking writes to the backend job.
 */
package com.telveren.project.ui.home

import android.view.View
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Request the collection of a delivered job from its order card. */
@RunWith(RobolectricTestRunner::class)
class OrdersCollectTest : OrderScreens() {

    @Test
    fun requestCollection() {
        signIn()
        addCard()
        val job = placeOrder()
        // The job is set to status 4, which makes the first card appear on the delivered page and
        // offer collection.
        backend.updateJob(job.id, 4)
        val home = openHome()

        click(cards(openOrdersTab(home, 1))[0], R.id.buttonCollect)
        await { top(home) is CollectFragment }
        val collect = top(home) as CollectFragment
        // pickDay returns the chosen day, and the expected pickup time is worked out from it.
        val day = pickDay(collect.requireView().findViewById(R.id.telverenCalendar))
        await { collect.requireView().findViewById<View>(R.id.lySecondSlot).visibility == View.VISIBLE }
        // The second slot starts at 12:00, and the slot appears only once a day has been picked.
        assertEquals("12:00-17:00", text(collect, R.id.textViewSecondSlot))
        click(collect, R.id.lySecondSlot)
        click(collect, R.id.buttonConfirm)

        await { top(home) !is CollectFragment }
        assertEquals(14, job.appointmentStatus)
        // The pickup time is the picked day plus 12 hours. That is 12 × 3,600,000 = 43,200,000 ms,
        // which is the start of the chosen 12:00-17:00 slot.
        assertEquals(day.time + 12 * 3_600_000L, job.pickupDate)
    }
}
