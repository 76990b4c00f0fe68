package com.telveren.project.ui.home

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The "no billing address" prompt on home leads to the billing address search, and Confirm saves it. */
@RunWith(RobolectricTestRunner::class)
class BillingTest : HomeSteps() {

    @Test
    fun addBillingAddress() {
        signUp()
        val home = openHome()
        // The latest dialog after home opens is the billing prompt, and it must already be
        // showing.
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        prompt.findViewById<AppCompatButton>(R.id.buttonPay).tap()
        val billing = awaitScreen<AddBillingAddressFragment>(home)
        idle(100)
        billing.requireView().findViewById<EditText>(R.id.editTextSearch).setText("Harbour Row")
        // Lets 300 ms of posted and delayed work run so the typed search is sent before the test
        // waits for results.
        idle(300)
        val results = billing.requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations)
        await { rowTexts(results, R.id.textViewPlace).isNotEmpty() }
        layOut(results)
        results.getChildAt(0).tap()
        val confirm = billing.requireView().findViewById<View>(R.id.buttonConfirm)
        // Confirm is tapped only once it is visible and the heart image has a tag, meaning the
        // picked address has been handled.
        await { confirm.visibility == View.VISIBLE && billing.requireView().findViewById<View>(R.id.imageViewHeart).tag != null }
        confirm.tap()
        await { ShadowToast.showedToast("Billing address saved") }
        val saved = backend.state.users.values.single().billing!!
        assertEquals("SE1 7PB", saved.get("postcode").asString)
        assertEquals("12 Harbour Row", saved.get("line_1").asString)
        idle(500)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_activity_container) is HomeFragment)
    }
}
