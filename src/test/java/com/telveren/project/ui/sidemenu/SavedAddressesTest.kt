/*
 * Tests saved addresses from the side menu: the empty list, adding an address chosen from look-up
 * suggestions, and removing it by picking the same address again. pick opens the add screen, types
 * a query, waits for a suggestion that starts with the given line and taps it. The test then
 * checks both the list's item count and the backend's saved map for the user.
 */
package com.telveren.project.ui.sidemenu

import android.view.View
import android.widget.EditText
import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Saved addresses from the side menu: the list, adding one found by the UK look-up, removing it. */
@RunWith(RobolectricTestRunner::class)
class SavedAddressesTest : MenuSteps() {

    /** Opens the add screen from the list, looks up [query] and picks the suggestion starting with [line]. */
    private fun pick(saved: SavedAddressesFragment, query: String, line: String): AddNewSavedLocationFragment {
        saved.requireView().findViewById<View>(R.id.textViewAddNew).tap()
        idle(400)
        val search = top<AddNewSavedLocationFragment>()
        search.requireView().findViewById<EditText>(R.id.editTextSearch).setText(query)
        // Idles 350 ms after typing before polling for suggestions.
        idle(350)
        val results = { list(search, R.id.recyclerViewLocations) }
        await { rows(results()).flatten().any { it.startsWith(line) } }
        // Matches the row by the full text of the first suggestion that starts with line.
        row(results(), rows(results()).flatten().first { it.startsWith(line) }).tap()
        // Confirm appears only once a suggestion has been chosen.
        await { search.requireView().findViewById<View>(R.id.buttonConfirm).isShown }
        return search
    }

    @Test
    fun addAndRemoveSavedAddress() {
        openMenu()
        val saved = menu<SavedAddressesFragment>("SAVED ADDRESSES")
        val list = { list(saved, R.id.recyclerViewSavedAddress) }
        await { list().adapter!!.itemCount == 0 }

        pick(saved, "Harbour Row", "12 Harbour Row").requireView().findViewById<View>(R.id.buttonConfirm).tap()
        await { top<androidx.fragment.app.Fragment>() === saved && list().adapter!!.itemCount == 1 }
        // The saved map is keyed by postcode, so this single entry sits under SE1 7PB.
        assertEquals(setOf("SE1 7PB"), backend.state.saved[userId]!!.keys)
        assertTrue(rows(list()).flatten().any { "12 Harbour Row" in it })

        // Picking an already saved address and confirming removes it rather than adding a
        // duplicate.
        val search = pick(saved, "Harbour Row", "12 Harbour Row")
        search.requireView().findViewById<View>(R.id.buttonConfirm).tap()
        await { backend.state.saved[userId]!!.isEmpty() }
        // Going back from the add screen shows the list again, now empty.
        search.requireView().findViewById<View>(R.id.imageViewBack).tap()
        idle(400)
        await { list().adapter!!.itemCount == 0 }
    }
}
