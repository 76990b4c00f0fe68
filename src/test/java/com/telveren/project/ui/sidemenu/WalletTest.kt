/*
 * Robolectric tests drive the side menu's wallet screens against the backend state the tests hold
 * in process. Each test first builds the account, its cards and ledger entries inside openMenu. It
 * then opens the wallet, taps through rows and buttons, and checks three things: what the screens
 * show, what the backend recorded and what the app stored in preferences. await polls until a
 * condition that depends on a background call holds, while idle gives a screen change time to
 * finish before the next view is read.
 */
package com.telveren.project.ui.sidemenu

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.skarp.project.R
import com.telveren.project.common.RequestStatus
import com.telveren.project.ui.orderflow.CardListFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Wallet balance and transactions with the filter, recharge by card, saved cards. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : MenuSteps() {

    /**
     * Opens the wallet from the menu and waits until its list holds four rows, so callers can tap
     * or read rows that are already bound.
     */
    private fun walletHome(): WalletHomeFragment {
        val wallet = menu<WalletHomeFragment>("WALLET")
        await { rows(list(wallet, R.id.recyclerViewWallet)).size == 4 }
        return wallet
    }

    @Test
    fun balanceAndFilteredTransactions() {
        openMenu {
            signUp()
            addCard("tok_visa")
            // The top-up goes through the app's view model rather than the screens, which puts a
            // wallet top-up of 120 into the backend's ledger.
            val topUp = koin<JobFlowViewModel>().rechargeWallet("120", "")
            // Waiting until the status leaves LOADING keeps the top-up ahead of the charge posted
            // next, so the ledger holds both entries before the wallet is opened.
            await { topUp.value?.status != RequestStatus.LOADING }
            backend.state.post("wallet", userId, 45, 1, "Order 1001", "6 Yard Builders Skip")
        }
        val wallet = walletHome()
        // Worked number: the top-up of 120 less the posted entry of 45 gives the £75 the balance
        // view must show.
        assertEquals("£75", wallet.requireView().findViewById<TextView>(R.id.textViewWalletBalance).text.toString())

        tapRow(list(wallet, R.id.recyclerViewWallet), "VIEW ALL TRANSACTIONS")
        val transactions = top<WalletTransactionsFragment>()
        val shown = { rows(list(transactions, R.id.recyclerViewTransactions)).flatten() }
        // The transactions list fills after a call, so the top-up row is awaited before the order
        // row is checked without waiting.
        await { "Wallet top-up" in shown() }
        assertTrue("Order 1001" in shown())

        transactions.requireView().findViewById<View>(R.id.imageViewFilter).tap()
        idle(400)
        val filter = top<FragmentFilter>()
        // The filter is set on the Balance tab to Money out. After Confirm, the top-up, which is
        // money in, must drop out while the order charge stays.
        filter.requireView().findViewById<View>(R.id.radioTabButtonBalance).tap()
        idle(100)
        tapRow(list(filter, R.id.recyclerViewFilter), "Money out")
        filter.requireView().findViewById<View>(R.id.buttonConfirm).tap()
        idle(400)
        // Confirming must close the filter and return to the same transactions fragment instance,
        // not a new one.
        assertTrue(top<androidx.fragment.app.Fragment>() === transactions)
        await { "Wallet top-up" !in shown() }
        assertTrue("Order 1001" in shown())

        // back on the wallet, the balance shown is the one the wallet's call stored
        transactions.requireView().findViewById<View>(R.id.imageViewBack).tap()
        await { wallet.view?.findViewById<TextView>(R.id.textViewWalletBalance)?.text?.toString() == "£75" }
    }

    @Test
    fun rechargeByCard() {
        // The seeded entry of 208 is the starting balance that the first recharge row is checked
        // against.
        openMenu { signUp(); addCard("tok_visa"); backend.state.post("wallet", userId, 208, 0, "Refund") }
        val wallet = walletHome()
        wallet.requireView().findViewById<View>(R.id.buttonLoadWallet).tap()
        idle(400)
        val recharge = top<RechargeWalletFragment>()
        val cards = { list(recharge, R.id.recyclerViewCardList) }
        await { rows(cards()).size == 2 }
        assertTrue("£208" in rows(cards())[0])
        // The amount is typed into the first row's own field through its view holder, so that row
        // must be bound, which the await above ensures.
        cards().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.editTextAmount).setText("60")
        tapRow(cards(), "Card ending 4242")
        val pay = recharge.requireView().findViewById<View>(R.id.buttonPay)
        // Pay is expected to be enabled only once both an amount and a card are chosen.
        assertTrue(pay.isEnabled)
        pay.tap()
        // Worked number: 208 plus 60 gives 268. Both the backend balance and the WALLET_BALANCE
        // preference are awaited because the app writes the preference after the backend answers.
        await { backend.state.balance("wallet", userId) == 268L && prefs.getString("WALLET_BALANCE") == "268" }
        idle(100)
        assertTrue(toasted("60 added to your wallet"))
        recharge.requireView().findViewById<View>(R.id.imageViewBack).tap()
        // Going back, the wallet screen must show the new balance of £268, not the £208 it showed
        // before.
        await { wallet.view?.findViewById<TextView>(R.id.textViewWalletBalance)?.text?.toString() == "£268" }
    }

    @Test
    fun declinedCardAddsNothing() {
        // The card added here is a declined test card, ending 0002, so the payment must fail at
        // charge time.
        openMenu { signUp(); addCard("tok_chargeDeclined") }
        walletHome().requireView().findViewById<View>(R.id.buttonLoadWallet).tap()
        idle(400)
        val recharge = top<RechargeWalletFragment>()
        val cards = { list(recharge, R.id.recyclerViewCardList) }
        await { rows(cards()).size == 2 }
        cards().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.editTextAmount).setText("60")
        tapRow(cards(), "Card ending 0002")
        recharge.requireView().findViewById<View>(R.id.buttonPay).tap()
        await { toasted("Your card was declined") }
        // No ledger entry was seeded, so a balance still at 0 shows the declined charge added
        // nothing.
        assertEquals(0L, backend.state.balance("wallet", userId))
    }

    @Test
    fun manageCards() {
        openMenu { signUp(); addCard("tok_visa"); addCard("tok_mastercard") }
        tapRow(list(walletHome(), R.id.recyclerViewWallet), "Payment cards")
        val cards = top<CardListFragment>()
        val list = { list(cards, R.id.recyclerViewCardList) }
        // Four rows are awaited, more than the two cards, so the rows are searched by label below
        // rather than by position.
        await { rows(list()).size == 4 }
        // The cards are taken in the order the backend's map yields them. The checks below treat
        // first as the 4242 card and second as the 4444 card.
        val first = backend.state.cards.values.first()
        val second = backend.state.cards.values.last()

        // The lookup scans the four positions and keeps only rows that have a remove button and
        // the wanted label, which skips rows that are not cards. first throws if no such row is
        // bound.
        val card = { label: String -> (0 until 4).mapNotNull { list().findViewHolderForAdapterPosition(it)?.itemView }
            .first { it.findViewById<View>(R.id.buttonRemove) != null && it.findViewById<TextView>(R.id.textViewRadioText).text == "Card ending $label" } }
        // Tapping the status text on the 4444 card makes it the default. The backend flags must
        // then have moved from first to second.
        card("4444").findViewById<View>(R.id.textViewStatus).tap()
        await { toasted("Default card updated") }
        assertTrue(second.isDefault && !first.isDefault)

        card("4242").findViewById<View>(R.id.buttonRemove).tap()
        // Removing one card leaves the adapter with three items. The removed flag is checked on
        // the backend card itself.
        await { list().adapter!!.itemCount == 3 }
        assertTrue(first.removed)
        // Removing one card must not drop or hide the other card's row.
        assertTrue(card("4444").isShown)
    }
}
