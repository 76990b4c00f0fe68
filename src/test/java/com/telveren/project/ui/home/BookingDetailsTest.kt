package com.telveren.project.ui.home

import android.content.Intent
import android.view.View
import android.widget.RadioGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.material.tabs.TabLayout
import com.skarp.project.R
import com.telveren.project.common.RequestStatus
import com.telveren.project.custom.CustomBottomBar
import com.telveren.project.models.FileInfoItem
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.track.TrackDriverFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** An order's details, invoice, document, photo and support call; cancel a job; track the driver. */
@RunWith(RobolectricTestRunner::class)
class BookingDetailsTest : OrderScreens() {

    /** The next activity the app starts, past the notification permission request. */
    private fun started(home: TelverenHomeActivity): Intent {
        // Each nextStartedActivity read takes that intent off the queue, so permission-request
        // intents are dropped and the first other intent is returned.
        var next: Intent? = null
        await { shadowOf(home).nextStartedActivity?.takeIf { !it.action.orEmpty().endsWith("REQUEST_PERMISSIONS") }?.also { next = it } != null }
        return next!!
    }

    @Test
    fun detailsInvoiceAndPhoto() {
        signIn()
        addCard()
        val job = placeOrder()
        // A three-byte file in the cache serves as the photo; the upload makes the details screen
        // show a photo link.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "skip.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val upload = koin<JobFlowViewModel>().doPlantFileUpload(job.id.toString(), listOf(FileInfoItem(photo.path, "image/jpeg")))
        // Waits only for the upload to finish, not for it to succeed.
        await { upload.value?.status != RequestStatus.LOADING }
        val home = openHome()

        val details = openDetails(home)
        assertEquals("6 Yard Builders Skip", text(details, R.id.textViewServiceType))
        assertEquals(string(R.string.pending), text(details, R.id.textViewStatus))
        assertEquals("1 High Street London E1 6AN", text(details, R.id.textViewAddress))

        click(details, R.id.textViewDownloadStatement)
        // The started intent wraps the PDF view intent in EXTRA_INTENT, as a chooser does.
        val pdf = started(home).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${backend.state.baseUrl}invoices/${job.id}.pdf", pdf.data.toString())
        assertEquals("application/pdf", pdf.type)

        click(details, R.id.textViewSkipImage)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.imageViewProof).isShown)
    }

    @Test
    fun completedJobDocumentAndSupportCall() {
        signIn("+4915112345678")
        addCard()
        val job = placeOrder(60201, "5 m³ Container", 210.0, address = BERLIN)
        // Status 3 is what the details screen later shows as completed.
        backend.updateJob(job.id, 3)
        val home = openHome()

        // The bookings tab, its completed list, the job's row.
        val homeFragment = top(home) as HomeFragment
        // The bottom bar's first child is a RadioGroup; its second button opens the bookings page.
        val bar = homeFragment.requireView().findViewById<CustomBottomBar>(R.id.bottomTabBar).getChildAt(0) as RadioGroup
        bar.getChildAt(1).tap()
        var row: View? = null
        // Each round idles 50 ms and tries again, because the bookings page and its completed list
        // are created later. "f1" is the FragmentStateAdapter tag for page 1, used at both levels.
        // Only a row of the history booking item type counts, so any other view type at position 0
        // is skipped.
        await {
            idle(50)
            val bookings = homeFragment.childFragmentManager.findFragmentByTag("f1")?.view ?: return@await false
            bookings.findViewById<TabLayout>(R.id.bookingTabs).getTabAt(1)!!.select()
            val completed = homeFragment.childFragmentManager.findFragmentByTag("f1")!!.childFragmentManager.findFragmentByTag("f1")
            row = completed?.view?.findViewById<RecyclerView>(R.id.recyclerViewHistoryBooking)?.findViewHolderForAdapterPosition(0)
                ?.takeIf { it.itemViewType == R.layout.view_holder_history_booking_item }?.itemView
            row != null
        }
        row!!.tap()
        // A visible scroll container means the job's details have loaded.
        await { (top(home) as? BookingDetailsFragment)?.view?.findViewById<View>(R.id.scrollContainer)?.visibility == View.VISIBLE }
        val details = top(home) as BookingDetailsFragment
        assertEquals(string(R.string.completed), text(details, R.id.textViewStatus))
        // no photo was taken of this job, so there is no photo link
        assertFalse(details.requireView().findViewById<View>(R.id.textViewSkipImage).isShown)

        click(details, R.id.textViewWastTransfer)
        val document = started(home).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("${backend.state.baseUrl}documents/${job.id}/waste-transfer.pdf", document.data.toString())

        click(details, R.id.textViewContactUs)
        val call = started(home)
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertTrue(call.data.toString().startsWith("tel:"))
    }

    @Test
    fun cancelJob() {
        signIn()
        addCard()
        val job = placeOrder()
        val home = openHome()

        val details = openDetails(home)
        click(details, R.id.textViewCancelJob)
        // Tapping OK in the confirmation dialog sends the cancel request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).tap()
        await { backend.state.jobs[job.id]!!.cancelled && top(home) !is BookingDetailsFragment }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun cancelRefusedOnceDriverIsOnSite() {
        signIn()
        addCard()
        val job = placeOrder()
        backend.updateJob(job.id, 2)
        val home = openHome()

        val details = openDetails(home)
        click(details, R.id.textViewCancelJob)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).tap()
        await { ShadowToast.showedToast("This job can no longer be cancelled") }
        assertFalse(job.cancelled)
        // After the refusal the app stays on the details screen.
        assertTrue(top(home) is BookingDetailsFragment)
    }

    @Test
    fun trackDriver() {
        signIn()
        addCard()
        val job = placeOrder()
        backend.updateJob(job.id, 2)
        val home = openHome()

        val details = openDetails(home)
        click(details, R.id.textViewTrackDriver)
        await { top(home) is TrackDriverFragment }
        val track = top(home) as TrackDriverFragment
        // The arrival card appears only after the route has loaded, so the loop lets 300 ms pass
        // each round.
        await {
            idle(300)
            track.view?.findViewById<CardView>(R.id.cardArrival)?.visibility == View.VISIBLE
        }
        val map = (track.childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment).googleMap
        // The map must show two markers and at least one route line.
        assertEquals(2, map.markers.size)
        assertTrue(map.polylines.isNotEmpty())
        assertTrue(text(track, R.id.textViewArrival).isNotEmpty())
    }
}
