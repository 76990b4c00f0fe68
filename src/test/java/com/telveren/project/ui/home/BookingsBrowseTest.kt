/*
 * Drives the bookings tab through real screens under Robolectric. Jobs are first placed on the
 * backend with HomeSteps.placeOrder, and some are moved to a new status with backend.updateJob;
 * then home is opened and the scheduled or completed list is read row by row. The scheduled test
 * checks paging, then narrows the list by service type and then by job status through the filter
 * dialog. The completed test narrows the list by a day set in the date picker. Every check goes
 * through await, because the lists fill from the backend after the screen appears.
 */
package com.telveren.project.ui.home

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.skarp.project.R
import com.telveren.project.ui.home.dialog.DatePickerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** Scheduled bookings with paging and the service and status filters; completed bookings with the date filter. */
@RunWith(RobolectricTestRunner::class)
class BookingsBrowseTest : HomeSteps() {

    @Test
    fun scheduledPagesAndFilters() {
        signUp()
        // Eleven orders for service 201 and one for 101 give twelve scheduled rows, two more than
        // the ten of the first page.
        val skips = (1..11).map { placeOrder(201) }
        placeOrder(101)
        // Only this job gets status 4, so the "Delivered" filter later must leave exactly one row.
        backend.updateJob(skips[0], 4)
        val home = openHome()
        tab(home, 1)
        val scheduled = awaitScreen<ScheduledBookingFragment>(home)
        val list = scheduled.requireView().findViewById<RecyclerView>(R.id.recyclerViewScheduledBooking)
        // rowTexts lays the list out 20,000 pixels tall, so every loaded row is a child and the
        // count equals the rows loaded so far.
        await { rowTexts(list, R.id.textViewServiceType).size == 10 }
        scrollDown(list)
        await { rowTexts(list, R.id.textViewServiceType).size == 12 }

        scheduled.requireView().findViewById<View>(R.id.clServiceTypeFilter).tap()
        pick(home, "Skip Hire")
        // The service filter drops the 101 job and leaves eleven rows: ten at first, the eleventh
        // only after scrolling.
        await { rowTexts(list, R.id.textViewServiceType).size == 10 }
        scrollDown(list)
        await { rowTexts(list, R.id.textViewServiceType).size > 10 }
        assertEquals(11, rowTexts(list, R.id.textViewServiceType).size)

        scheduled.requireView().findViewById<View>(R.id.clJobStatusFilter).tap()
        pick(home, "Delivered")
        // The status filter narrows the service filter's rows rather than replacing it, leaving
        // only the job moved to status 4.
        await { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("2 Yard Mini Skip"), rowTexts(list, R.id.textViewServiceType))
    }

    @Test
    fun completedWithDateFilter() {
        signUp()
        val first = placeOrder(201, daysAhead = 2)
        val second = placeOrder(301, daysAhead = 3)
        placeOrder(101)
        // Status 3 puts both jobs in the completed list; the 101 job keeps its status and stays
        // out.
        backend.updateJob(first, 3)
        backend.updateJob(second, 3)
        val home = openHome()
        tab(home, 1)
        awaitScreen<BookingFragment>(home).requireView().findViewById<TabLayout>(R.id.bookingTabs).getTabAt(1)!!.select()
        val completed = awaitScreen<CompletedBookingFragment>(home)
        val list = completed.requireView().findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking)
        await { list.adapter!!.itemCount == 2 }
        // The job starting later (three days ahead) is listed first.
        assertEquals(listOf("Cage Lorry Load", "2 Yard Mini Skip"), rowTexts(list, R.id.textViewServiceType))

        completed.requireView().findViewById<View>(R.id.clDateFilter).tap()
        // Lets the picker dialog be added before it is looked up by its "datePicker" tag.
        idle()
        // The day is taken from the first job's stored start in the default time zone, so the
        // picked date matches whatever calendar day that job fell on.
        val day = Calendar.getInstance().apply { timeInMillis = backend.state.jobs[first]!!.start }
        val picker = (home.supportFragmentManager.findFragmentByTag("datePicker") as DatePickerFragment).dialog as DatePickerDialog
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        await { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("2 Yard Mini Skip"), rowTexts(list, R.id.textViewServiceType))
    }

    /** Picks the row showing [text] in the open filter dialog and confirms. */
    private fun pick(home: TelverenHomeActivity, text: String) {
        // The filter dialog must be committed before its "FilterFragment" tag can be found.
        idle()
        val dialog = home.supportFragmentManager.findFragmentByTag("FilterFragment") as DialogFragment
        tapRow(dialog.requireView().findViewById(R.id.recyclerViewFilter), text)
        dialog.requireView().findViewById<View>(R.id.buttonConfirm).tap()
        idle()
    }

    private fun scrollDown(list: RecyclerView) {
        // At 400 pixels not every row fits. Jumping to the top and then far down brings the last
        // rows into view, and after that the test expects the next page to load.
        layOut(list, 400)
        list.scrollBy(0, -100_000)
        list.scrollBy(0, 100_000)
        idle()
    }
}
