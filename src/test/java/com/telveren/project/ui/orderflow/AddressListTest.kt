/*
 * Drives the order flow's address step through the shared OrderSteps helpers. Each test picks a
 * service with chooseService and seeds the fake backend in its before block, which runs after the
 * account check and before the services screen opens. It then waits for BottomAddressListFragment
 * and checks which screen or dialog the chosen address leads to. Recent rows come from orders
 * seeded with pastOrder. Saved rows come from backend.state.saved, keyed by user id and then by
 * postcode.
 */
package com.telveren.project.ui.orderflow

import android.widget.TextView
import com.skarp.project.R
import com.telveren.project.ui.sidemenu.AddNewSavedLocationFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Services, the recent and saved addresses. */
@RunWith(RobolectricTestRunner::class)
class AddressListTest : OrderSteps() {

    /**
     * The recent list shows the past order's street line together with its postcode. With no
     * top-up seeded, the stored wallet balance reads "0".
     */
    @Test
    fun pickService() {
        chooseService(2) { pastOrder(ukAddress("SE1 7PB")) }
        val addresses = awaitStep<BottomAddressListFragment>()
        // row waits until a row contains the street line; the check then looks inside that same
        // row for the postcode.
        assertTrue(texts(row(addresses.list(R.id.recyclerViewSavedAddress), "12 Harbour Row")).any { "SE1 7PB" in it })
        assertEquals("0", pref.getString("WALLET_BALANCE"))
    }

    @Test
    fun recentAddress() {
        chooseService(2) { pastOrder(ukAddress("SE1 7PB")) }
        // Tapping a recent address skips any search and goes straight to the sub-services step.
        row(awaitStep<BottomAddressListFragment>().list(R.id.recyclerViewSavedAddress), "12 Harbour Row").tap()
        val subServices = awaitStep<BottomSubServicesListFragment>()
        // The place label joins the address's line_1 and county with a space.
        assertEquals("12 Harbour Row Greater London", text(subServices, R.id.textViewPlace))
        // row waits until the sub-service list has answered, so reaching this line proves the
        // service's items loaded for that address.
        row(subServices.list(R.id.recyclerViewSubServices), "2 Yard Mini Skip")
    }

    @Test
    fun savedAddress() {
        chooseService(2) {
            pastOrder(ukAddress("SE1 7PB"))
            // The saved map is keyed by postcode, and linkedMapOf keeps the insertion order.
            backend.state.saved[me.id] = linkedMapOf("N1 9JB" to ukAddress("N1 9JB"))
        }
        awaitStep<BottomAddressListFragment>().tap(R.id.textViewSeeSaved)
        row(awaitStep<SavedLocationsFragment>().list(R.id.recyclerViewSavedAddress), "22 Fenwick Street").tap()
        assertEquals("22 Fenwick Street Greater London", text(awaitStep<BottomSubServicesListFragment>(), R.id.textViewPlace))
    }

    /** An address added from saved addresses opened a second time shows there; the first, closed one is not asked. */
    @Test
    fun savedAddressAddedAfterReopening() {
        chooseService(2) { pastOrder(ukAddress("SE1 7PB")) }
        awaitStep<BottomAddressListFragment>().tap(R.id.textViewSeeSaved)
        awaitStep<SavedLocationsFragment>().tap(R.id.imageViewClose)
        awaitStep<BottomAddressListFragment>().tap(R.id.textViewSeeSaved)
        val saved = awaitStep<SavedLocationsFragment>()
        saved.tap(R.id.textViewAddNew)
        // The add screen replaces the whole home container rather than the flow step, so saved
        // keeps pointing at the covered, reopened list.
        val add = awaitTop<AddNewSavedLocationFragment>()
        search(add, "Fenwick", "22 Fenwick Street").tap()
        add.tap(R.id.buttonConfirm)
        // row waits until the reopened list shows the new address; the add screen was confirmed,
        // not this list refreshed by hand.
        row(saved.list(R.id.recyclerViewSavedAddress), "22 Fenwick Street")
    }

    @Test
    fun notServedThere() {
        // This service at M1 2AB is the case that answers with the "Please call us" dialog.
        chooseService(1) { pastOrder(ukAddress("M1 2AB")) }
        row(awaitStep<BottomAddressListFragment>().list(R.id.recyclerViewSavedAddress), "15 Mill Lane").tap()
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewHeading)?.text == "Please call us" }
        // After the dialog, the flow has not moved on from the address list.
        assertTrue(step() is BottomAddressListFragment)
    }
}
