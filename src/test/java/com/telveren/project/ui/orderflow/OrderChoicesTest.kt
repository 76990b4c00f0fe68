/*
 * Walks the choices made after the address: the sub-service list with its quantities and line
 * pump, the order-type and delivery-type steps that follow confirm for some services, and the
 * calendar's day and slot. subServices reaches the list through a recent SE1 7PB address. add taps
 * until the quantity reads the target. The preferences ORDER_TYPE and ORDER_TYPE_NAME, together
 * with the calendar's summary list, are what get checked.
 */
package com.telveren.project.ui.orderflow

import android.widget.TextView
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Sub-services, quantities and pump; skip order type, aggregate delivery type; date and slot. */
@RunWith(RobolectricTestRunner::class)
class OrderChoicesTest : OrderSteps() {

    @Test
    fun concreteAndPump() {
        // Each test starts on the sub-service list for its own service id.
        val subServices = subServices(80)
        add(subServices, "C25 Concrete", 3)
        // concrete takes one mix an order: another mix is refused with a dialog
        row(subServices.list(R.id.recyclerViewSubServices), "C20 Concrete").findViewById<TextView>(R.id.textViewAdd).tap()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Line Pump", text(subServices, R.id.textViewLinePump))
        // Tapping the pump row adds the line pump to the order.
        subServices.tap(R.id.lyLinePump)
        subServices.tap(R.id.buttonConfirm)
        // The calendar step repeats the chosen items in its own recyclerViewSubServices list; all
        // their texts are flattened here.
        val chosen = rows(awaitStep<BottomCalendarFragment>().list(R.id.recyclerViewSubServices)).flatMap(::texts)
        // The list itself is the failure message.
        assertTrue(chosen.toString(), "C25 Concrete" in chosen && "Line Pump" in chosen && "C20 Concrete" !in chosen)
    }

    @Test
    fun skipOrderType() {
        val subServices = subServices(2)
        add(subServices, "6 Yard Builders Skip", 1)
        subServices.tap(R.id.buttonConfirm)
        // Choosing "Off road" stores order type "2".
        row(awaitStep<BottomOrderTypeFragment>().list(R.id.recyclerViewSubServices), "Off road").tap()
        awaitStep<BottomCalendarFragment>()
        assertEquals("2", pref.getString("ORDER_TYPE"))
        assertEquals("Off road", pref.getString("ORDER_TYPE_NAME"))
    }

    @Test
    fun aggregateDeliveryType() {
        val subServices = subServices(29)
        add(subServices, "Sharp Sand", 12)
        subServices.tap(R.id.buttonConfirm)
        val types = awaitStep<BottomAggregateFragment>()
        // row matches on a substring, so "Eight Wheeler" finds the row named "Eight Wheeler (up to
        // 20 t)".
        row(types.list(R.id.recyclerViewSubServices), "Eight Wheeler").tap()
        types.tap(R.id.buttonConfirm)
        awaitStep<BottomCalendarFragment>()
        assertEquals("101", pref.getString("ORDER_TYPE"))
        assertEquals("Eight Wheeler (up to 20 t)", pref.getString("ORDER_TYPE_NAME"))
    }

    @Test
    fun dateAndTimeSlot() {
        val subServices = subServices(1)
        add(subServices, "8 Tonne Grab Muckaway", 1)
        subServices.tap(R.id.buttonConfirm)
        // dateAndSlot picks nextOpenDay. For example, on a Friday the day two ahead is Sunday, so
        // it picks three days ahead, the Monday.
        dateAndSlot()
        val payment = awaitStep<BottomPaymentFragment>()
        val day = java.time.LocalDate.now(backend.state.zone).plusDays(nextOpenDay().toLong())
        // The first slot reads 08:00-12:00.
        assertEquals("08:00-12:00", text(payment, R.id.textViewSelectTime))
        // The date label is only checked for the day of the month; the label itself is the failure
        // message.
        assertTrue(text(payment, R.id.textViewSelectDate), text(payment, R.id.textViewSelectDate).contains(day.dayOfMonth.toString()))
    }

    @Test
    fun closedDayHasNoSlots() {
        val subServices = subServices(1)
        add(subServices, "8 Tonne Grab Muckaway", 1)
        subServices.tap(R.id.buttonConfirm)
        val calendar = awaitStep<BottomCalendarFragment>()
        // The first Sunday one to seven days ahead in the backend's zone. When today is a Sunday,
        // this gives 7.
        val sunday = (1..7).first { java.time.LocalDate.now(backend.state.zone).plusDays(it.toLong()).dayOfWeek == java.time.DayOfWeek.SUNDAY }
        pickDay(calendar, sunday)
        await { calendar.shows(R.id.textViewNoSlots) }
        // On the closed day no slot shows and confirm stays disabled.
        assertTrue(!calendar.shows(R.id.lyFirstSlot) && !calendar.view(R.id.buttonConfirm).isEnabled)
    }
}
