/*
 * Adds a payment card through the real screens. openCardForm signs up, walks from the profile icon
 * through the side menu, the wallet and the card list to the add form, then fills in the holder
 * and the card widget and saves. The Stripe.acceptsCards flag decides the outcome: when it is
 * true, the card reaches backend.state.cards and shows in the list; when it is false, a toast
 * shows the exception text and no card is stored.
 */
package com.telveren.project.ui.home

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.stripe.android.Stripe
import com.stripe.android.view.CardInputWidget
import com.telveren.project.ui.orderflow.CardListFragment
import com.telveren.project.ui.sidemenu.WalletHomeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Add a payment card from the wallet's card list (profile, Wallet, Payment cards, Add new). */
@RunWith(RobolectricTestRunner::class)
class CardTest : HomeSteps() {

    @After
    fun resetCards() {
        // Puts the flag back after every test so a test that turned it on does not leave it on for
        // the next.
        Stripe.acceptsCards = false
    }

    @Test
    fun addCard() {
        Stripe.acceptsCards = true
        val home = openCardForm()
        await { backend.state.cards.size == 1 }
        val card = backend.state.cards.values.single()
        // Of the number typed into the form, only the last four digits are kept, together with the
        // holder's name.
        assertEquals("4242" to "Ann Lee", card.last4 to card.holder)
        // The expiry typed as "12/30" is stored as month 12 and year 2030.
        assertEquals(12 to 2030, card.expMonth to card.expYear)
        val list = awaitScreen<CardListFragment>(home).requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList)
        // The test only requires the row text to end with the last four digits.
        await { rowTexts(list, R.id.textViewRadioText).any { it.endsWith("4242") } }
    }

    @Test
    fun cardRefusedWhenNotPaid() {
        openCardForm()
        // The flag stays false here, so saving fails and the toast carries the exception's text.
        await { ShadowToast.showedToast("java.lang.IllegalStateException: Card payments are not available") }
        assertTrue(backend.state.cards.isEmpty())
    }

    /** Signs up, opens the card form through the side menu and saves a card. */
    private fun openCardForm(): TelverenHomeActivity {
        signUp()
        val home = openHome()
        awaitScreen<ActiveOrderFragment>(home).requireView().findViewById<View>(R.id.imageViewProfile).tap()
        tapRow(awaitScreen<SideMenuFragment>(home).requireView().findViewById(R.id.recyclerViewSideMenu), "WALLET")
        tapRow(awaitScreen<WalletHomeFragment>(home).requireView().findViewById(R.id.recyclerViewWallet), "Payment cards")
        awaitScreen<CardListFragment>(home).requireView().findViewById<View>(R.id.buttonAddNew).tap()
        idle(500)
        val form = awaitScreen<AddCardFragment>(home).requireView()
        form.findViewById<EditText>(R.id.editTextCardHolder).setText("Ann Lee")
        form.findViewById<CardInputWidget>(R.id.cardInputWidget).run {
            cardNumberEditText.setText("4242 4242 4242 4242")
            expiryDateEditText.setText("12/30")
            cvcEditText.setText("123")
        }
        form.findViewById<View>(R.id.buttonSave).tap()
        // Returns once the save has had time to start; each caller awaits its own outcome.
        idle(500)
        return home
    }
}
