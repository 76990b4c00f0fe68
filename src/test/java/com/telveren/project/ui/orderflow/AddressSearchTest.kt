/*
 * Exercises the address search screens in three places: opened from the address list's search
 * link, shown as the first screen when the customer has no past order, and the German variant for
 * a customer signed in on a +49 number. Each search goes through the shared search helper, which
 * types the query, waits out the debounce and returns the matching hit row. The picked place's
 * marker latitude is then read back from the map. saveAndUnsave toggles the heart and checks
 * backend.state.saved after each toggle.
 */
package com.telveren.project.ui.orderflow

import com.skarp.project.R
import com.telveren.backend.s
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** UK search, German search, first order, the heart. */
@RunWith(RobolectricTestRunner::class)
class AddressSearchTest : OrderSteps() {

    /** Search, pick a hit: its details put a marker on the map; confirm opens the sub-services there. */
    private fun searchAndConfirm(search: androidx.fragment.app.Fragment) {
        // Tapping a hit fetches its details; only once they arrive does the confirm button show.
        search(search, "Harbour Row", "12 Harbour Row, London, SE1 7PB").tap()
        await { search.shows(R.id.buttonConfirm) }
        // The last marker added is the picked place; 1e-9 is the tolerance for comparing doubles.
        assertEquals(51.5033, search.map().markers.last().position!!.latitude, 1e-9)
        search.tap(R.id.buttonConfirm)
        val subServices = awaitStep<BottomSubServicesListFragment>()
        assertEquals("12 Harbour Row Greater London", text(subServices, R.id.textViewPlace))
    }

    @Test
    fun searchUk() {
        chooseService(2) { pastOrder(ukAddress("N1 9JB")) }
        awaitStep<BottomAddressListFragment>().tap(R.id.textViewSearch)
        searchAndConfirm(awaitStep<LocationSearchFragment>())
    }

    @Test
    fun firstOrder() {
        // With no before block there is no past order, so the flow opens
        // FirstOrderLocationFragment instead of the address list.
        chooseService(2)
        searchAndConfirm(awaitStep<FirstOrderLocationFragment>())
    }

    @Test
    fun searchGerman() {
        // The second entry of the seed's "de" addresses; its formatted and postcode fields make up
        // the past order.
        val berlin = backend.state.seed.addresses.getAsJsonArray("de")[1].asJsonObject
        chooseService(602, mobile = "+4915112345678") {
            pastOrder(com.telveren.backend.obj("line_1" to berlin.s("formatted"), "postcode" to berlin.s("postcode"), "county" to "Berlin"))
        }
        awaitStep<BottomAddressListFragment>().tap(R.id.textViewSearch)
        val search = awaitStep<GermanLocationSearchFragment>()
        search(search, "Invalidenstraße", "Invalidenstraße 12, 10115 Berlin, Germany").tap()
        await { search.shows(R.id.buttonConfirm) }
        // The German hit's details place the marker at latitude 52.529.
        assertEquals(52.529, search.map().markers.last().position!!.latitude, 1e-9)
        search.tap(R.id.buttonConfirm)
        val subServices = awaitStep<BottomSubServicesListFragment>()
        row(subServices.list(R.id.recyclerViewSubServices), "5 m³ Container")
    }

    @Test
    fun saveAndUnsave() {
        chooseService(2) { pastOrder(ukAddress("N1 9JB")) }
        awaitStep<BottomAddressListFragment>().tap(R.id.textViewSearch)
        val search = awaitStep<LocationSearchFragment>()
        search(search, "Harbour Row", "12 Harbour Row").tap()
        // The heart only appears once the tapped hit's details have loaded.
        await { search.shows(R.id.imageViewHeart) }
        search.tap(R.id.imageViewHeart)
        await { heart(search) == R.drawable.heart_filled }
        // The saved entry is keyed by the hit's postcode, SE1 7PB, and keeps its line_1.
        assertEquals("12 Harbour Row", backend.state.saved[me.id]?.get("SE1 7PB")?.s("line_1"))
        search.tap(R.id.imageViewHeart)
        await { heart(search) == R.drawable.heart_empty }
        // Expecting false rather than null means the user's saved map still exists after unsaving;
        // only the key is gone.
        assertEquals(false, backend.state.saved[me.id]?.containsKey("SE1 7PB"))
    }

    /**
     * Robolectric's shadow records which resource the drawable was created from; this is how the
     * filled and empty hearts are told apart.
     */
    private fun heart(f: androidx.fragment.app.Fragment) =
        org.robolectric.Shadows.shadowOf((f.view(R.id.imageViewHeart) as android.widget.ImageView).drawable).createdFromResId
}
