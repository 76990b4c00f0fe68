package com.telveren.project.ui.home

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Files picked for an order on the All page are uploaded once the user confirms. Nothing in the app
 * starts the All page's gallery pick (AllOrdersFragment.handlePermission has no caller), so the test hands
 * the picked file back as the system's picker would, after the user has tapped the order.
 */
@RunWith(RobolectricTestRunner::class)
class UploadTest : HomeSteps() {

    /** Places an order, taps it on the All page and hands [picked] back; the app's upload dialog, and the order's job. */
    private fun pickFor(picked: File): Pair<Dialog, Int> {
        signUp()
        val job = placeOrder(6001)
        val home = openHome()
        home.findViewById<View>(R.id.radioTabButtonAll).tap()
        val all = awaitScreen<AllOrdersFragment>(home)
        await { find(all.childFragmentManager, PageOrderJobScreen::class.java) != null }
        find(all.childFragmentManager, PageOrderJobScreen::class.java)!!.requireView().findViewById<View>(R.id.clDashBoardItem).tap()
        awaitScreen<BookingDetailsFragment>(home)
        home.onBackPressed()
        idle(500)

        all.onActivityResult(100, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        return ShadowDialog.getLatestDialog() to job
    }

    @Test
    fun uploadFileToOrder() {
        val picked = File.createTempFile("licence", ".pdf").apply { writeText("driving licence") }
        val (dialog, job) = pickFor(picked)
        assertEquals("Upload file: " + picked.path, dialog.findViewById<TextView>(R.id.textViewDescription).text.toString())
        dialog.findViewById<TextView>(R.id.textViewOk).tap()
        await { ShadowToast.showedToast("1 file(s) uploaded") }
        val stored = backend.state.files[backend.state.jobs[job]!!.files.single()]!!
        assertEquals(picked.name to "driving licence", stored.name to String(stored.data))
    }

    /** A refused upload is shown, and the busy indicator goes. */
    @Test
    fun refusedUploadShowsTheError() {
        val (dialog, job) = pickFor(File.createTempFile("licence", ".pdf").apply { writeText("driving licence") })
        synchronized(backend.state) { backend.state.jobs.remove(job) }
        dialog.findViewById<TextView>(R.id.textViewOk).tap()
        await { ShadowToast.showedToast("No order or job $job") }
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.progressBarBusy) != null })
    }
}
