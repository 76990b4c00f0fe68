package com.telveren.project.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.skarp.project.R
import org.junit.Assert.assertEquals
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

    @Test
    fun uploadFileToOrder() {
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

        val picked = File.createTempFile("licence", ".pdf").apply { writeText("driving licence") }
        all.onActivityResult(100, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Upload file: " + picked.path, dialog.findViewById<TextView>(R.id.textViewDescription).text.toString())
        dialog.findViewById<TextView>(R.id.textViewOk).tap()
        await { ShadowToast.showedToast("1 file(s) uploaded") }
        val stored = backend.state.files[backend.state.jobs[job]!!.files.single()]!!
        assertEquals(picked.name to "driving licence", stored.name to String(stored.data))
    }
}
