/*
 * Covers the credit account from the side menu: requesting one with a company number and the terms
 * accepted, reading the balance and transactions, and repaying an overdue balance with a card.
 * creditCustomer prepares the account through the app's own view models and then writes a charge
 * straight into the backend ledger. The MenuSteps helpers open screens, lay out lists and read
 * toasts and preferences.
 */
package com.telveren.project.ui.sidemenu

import android.app.Dialog
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.skarp.project.R
import com.telveren.backend.Entry
import com.telveren.project.common.RequestStatus
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.ui.home.SideMenuFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Credit balance and transactions, requesting a corporate credit account, recharging credit. */
@RunWith(RobolectricTestRunner::class)
class CreditTest : MenuSteps() {

    /** A business customer whose credit account the app requested; [charged] spent on credit [daysAgo]. */
    private fun creditCustomer(charged: Long, daysAgo: Int = 0) {
        businessSignUp()
        // Only waits for the request to leave LOADING; success is not checked here.
        val request = koin<JobFlowViewModel>().requestCredit("08123456")
        await { request.value?.status != RequestStatus.LOADING }
        // The charge is dated daysAgo days back at 86,400,000 ms per day. The Long literal keeps
        // the product from overflowing: 40 days is 3,456,000,000 ms, which is above Int's
        // 2,147,483,647.
        backend.state.ledger("credit", userId).add(Entry(System.currentTimeMillis() - daysAgo * 86_400_000L, charged, 1, "Order 1001", "6 Yard Builders Skip", 203))
    }

    @Test
    fun requestCreditAccount() {
        openMenu { businessSignUp() }
        val credit = menu<CreditFragment>("CREDIT ACCOUNT")
        val form = credit.requireView().findViewById<View>(R.id.constraintContainer)
        await { form.isShown }
        credit.requireView().findViewById<EditText>(R.id.editTextCompanyNumber).setText("08123456")
        credit.requireView().findViewById<View>(R.id.buttonRequest).tap()
        // Without the checkbox the request stops at a toast, and the form stays open.
        assertTrue(toasted("Please accept the terms and conditions"))

        credit.requireView().findViewById<View>(R.id.checkboxTerms).tap()
        // Lets the terms screen's fragment transaction settle before it is read as the top screen.
        idle(400)
        val terms = top<TermsFragment>()
        // The finished-page callback is fired by hand, with null arguments, because Robolectric's
        // WebView loads nothing.
        shadowOf(terms.requireView().findViewById<WebView>(R.id.webViewTerms)).webViewClient.onPageFinished(null, null)
        terms.requireView().findViewById<View>(R.id.buttonConfirm).tap()
        idle(400)
        credit.requireView().findViewById<View>(R.id.buttonRequest).tap()
        // A granted request pops back to the side menu.
        await { top<androidx.fragment.app.Fragment>() is SideMenuFragment }
        assertEquals(5000L, backend.state.creditGiven[userId])
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("Your credit account of 5000 is approved", dialog.findViewById<TextView>(R.id.textViewDescription).text.toString())
    }

    @Test
    fun creditBalanceAndTransactions() {
        openMenu { creditCustomer(1200) }
        val credit = menu<CreditFragment>("CREDIT ACCOUNT")
        val menu = { list(credit, R.id.recyclerViewWallet) }
        // Waits until the wallet menu has laid out all four rows, so the balance fields have been
        // filled.
        await { rows(menu()).size == 4 }
        // Available credit is the approved limit minus the charge: 5000 − 1200 = 3800, shown with
        // a pound sign and thousands separator.
        assertEquals("£3,800", credit.requireView().findViewById<TextView>(R.id.textViewWalletBalance).text.toString())
        assertEquals("£5,000", credit.requireView().findViewById<TextView>(R.id.textViewApprovedLimit).text.toString())

        tapRow(menu(), "CREDIT ACCOUNT TRANSACTIONS")
        val transactions = top<CreditTransactionsFragment>()
        await { "Order 1001" in rows(list(transactions, R.id.recyclerViewTransactions)).flatten() }
        transactions.requireView().findViewById<View>(R.id.imageViewBack).tap()
        idle(400)
        // Going back from transactions leaves the balance unchanged.
        assertEquals("£3,800", credit.requireView().findViewById<TextView>(R.id.textViewWalletBalance).text.toString())
    }

    @Test
    fun repayOverdueCredit() {
        // A 40-day-old charge plus a saved card, so home opens with the overdue notice.
        openHome { creditCustomer(1200, daysAgo = 40); addCard("tok_visa") }
        // Picks the shown dialog whose call view is visible, to tell the overdue notice from any
        // other dialog.
        val due = ShadowDialog.getShownDialogs().first { it.findViewById<View>(R.id.textViewCall)?.isShown == true }
        due.findViewById<View>(R.id.buttonPay).tap()
        idle(400)
        val recharge = top<RechargeCreditFragment>()
        val cards = { list(recharge, R.id.recyclerViewCardList) }
        await { rows(cards()).size == 2 }
        // The amount field is in row 0; the lambda finds it again each time because the list is
        // laid out again.
        val amount = { cards().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<EditText>(R.id.editTextAmount) }
        amount().setText("2000")
        tapRow(cards(), "Card ending 4242")
        // more than the balance due is refused and the screen stays open
        recharge.requireView().findViewById<View>(R.id.buttonPay).tap()
        // 2000 is more than the 1200 due, so payment is refused with a toast naming the amount
        // due.
        await { toasted("The balance due is 1200") }
        idle(400)
        // Identity check: the same recharge instance is still on top.
        assertTrue(top<androidx.fragment.app.Fragment>() === recharge)
        amount().setText("1200")
        recharge.requireView().findViewById<View>(R.id.buttonPay).tap()
        await { top<androidx.fragment.app.Fragment>() is HomeFragment }
        assertTrue(toasted("1200 paid towards your credit"))
        // Paying the full 1200 back restores the balance to the 5000 limit.
        assertEquals(5000L, backend.state.creditBalance(backend.state.users[userId]!!))
        // The restored balance is also stored as the string "5000" under preference key "0".
        assertEquals("5000", prefs.getString("0"))
    }
}
