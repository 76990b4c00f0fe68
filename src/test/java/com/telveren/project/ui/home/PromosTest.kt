/*
 * The test waits for the promo indicator and opens the promos tab, index 4. It reads the app's
 * promo list rows in order, then switches the promos TabLayout to its merchant tab and checks the
 * empty message. awaitScreen returns each fragment once it is showing, and rowTexts reads one
 * view's text from every row.
 */
package com.telveren.project.ui.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's promos (listed, still valid) and the merchant promos tab. */
@RunWith(RobolectricTestRunner::class)
class PromosTest : HomeSteps() {

    @Test
    fun seePromos() {
        signUp()
        val home = openHome()
        await("the promo indicator") { home.findViewById<View>(R.id.imageViewPromoIndicator).visibility == View.VISIBLE }
        tab(home, 4)
        val app = awaitScreen<TelverenPromosFragment>(home).requireView().findViewById<RecyclerView>(R.id.recyclerViewPromos)
        // The rows load after the screen opens, so the exact list is compared only once it is not
        // empty.
        await { rowTexts(app, R.id.textViewCouponCode).isNotEmpty() }
        // The two valid app promos appear in this order, each with its matching title below.
        assertEquals(listOf("WELCOME10", "SKIP20"), rowTexts(app, R.id.textViewCouponCode))
        assertEquals(listOf("10% off an order", "20 off skip hire"), rowTexts(app, R.id.textViewOfferTitle))

        // Selecting tab 1 swaps in MerchantPromosFragment.
        awaitScreen<PromosFragment>(home).requireView().findViewById<TabLayout>(R.id.promosTabs).getTabAt(1)!!.select()
        val merchant = awaitScreen<MerchantPromosFragment>(home).requireView()
        // The 500 ms idle lets the merchant request finish before the empty message is read.
        idle(500)
        assertEquals("No promos available", merchant.findViewById<TextView>(R.id.textViewNoPromo).text.toString())
        assertEquals(View.VISIBLE, merchant.findViewById<View>(R.id.textViewNoPromo).visibility)
    }
}
