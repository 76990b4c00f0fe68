/*
 * The tests extend the hire of a delivered toilet by weeks, paid by card or wallet. openExtend
 * opens the extend dialog from the first delivered card and waits until its Confirm is enabled.
 * Each test then enters weeks, optionally flips the payment switches, and checks extensionId, end,
 * extras or the wallet balance in the backend.
 */
package com.telveren.project.ui.home

import android.view.View
import android.widget.EditText
import com.skarp.project.R
import com.telveren.project.ui.home.dialog.DialogExtendFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Extend the hire of a delivered portable toilet by some weeks. */
@RunWith(RobolectricTestRunner::class)
class OrdersExtendTest : OrderScreens() {

    private fun openExtend(home: TelverenHomeActivity): DialogExtendFragment {
        val card = cards(openOrdersTab(home, 1))[0]
        // For this service the card's exchange button is relabelled to extend, and tapping it
        // opens the extend dialog instead of the Exchange screen.
        assertEquals(string(R.string.extend), text(card, R.id.buttonExchange))
        click(card, R.id.buttonExchange)
        var dialog: DialogExtendFragment? = null
        // The dialog shares the "FilterFragment" tag with the exchange size list, so it is matched
        // by type as well.
        await { (home.supportFragmentManager.findFragmentByTag("FilterFragment") as? DialogExtendFragment)?.also { dialog = it }?.view != null }
        await { dialog!!.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled }
        return dialog!!
    }

    @Test
    fun extendHire() {
        signIn()
        addCard()
        val job = placeOrder(4301, "Standard Portable Toilet", 45.0)
        backend.updateJob(job.id, 4)
        val end = job.end
        val home = openHome()

        val dialog = openExtend(home)
        val weeks = dialog.requireView().findViewById<EditText>(R.id.editTextQuantity)
        click(dialog, R.id.buttonConfirm)
        // Confirming with no weeks sets the invaid_weeks error on the field and books nothing.
        assertEquals(string(R.string.invaid_weeks), weeks.error)
        assertNull(job.extensionId)

        weeks.setText("2")
        // The total is the weekly price times the weeks: 45.0 × 2 = 90.0.
        assertTrue(text(dialog, R.id.textViewTotalAmount).endsWith("90.0"))
        click(dialog, R.id.buttonConfirm)
        await { job.extensionId != null }
        // Two weeks add 14 × 86,400,000 = 1,209,600,000 ms to the end. The 90 is recorded as
        // extras.
        assertEquals(end + 14 * 86_400_000L, job.end)
        assertEquals(90L, job.extras)
    }

    @Test
    fun extendByEmptyWalletIsRefused() {
        signIn()
        addCard()
        val job = placeOrder(4301, "Standard Portable Toilet", 45.0)
        backend.updateJob(job.id, 4)
        val home = openHome()

        val dialog = openExtend(home)
        dialog.requireView().findViewById<EditText>(R.id.editTextQuantity).setText("1")
        // The wallet has nothing in it, so paying by wallet is refused and no extension is made.
        click(dialog, R.id.switchWallet)
        click(dialog, R.id.buttonConfirm)
        await { ShadowToast.showedToast("Insufficient wallet balance") }
        assertNull(job.extensionId)
    }

    @Test
    fun extendByWalletAfterTryingCredit() {
        signIn()
        addCard()
        val job = placeOrder(4301, "Standard Portable Toilet", 45.0)
        backend.updateJob(job.id, 4)
        val me = backend.state.users.values.single()
        // The credit limit is set to 1000 and 100 is posted to the wallet. This gives both
        // switches something to pay from.
        backend.state.creditGiven[me.id] = 1000
        backend.state.post("wallet", me.id, 100, 0, "Refund")
        val home = openHome()

        val dialog = openExtend(home)
        dialog.requireView().findViewById<EditText>(R.id.editTextQuantity).setText("1")
        // Credit is switched on, and then wallet is chosen.
        click(dialog, R.id.switchCredit)
        click(dialog, R.id.switchWallet)
        click(dialog, R.id.buttonConfirm)
        await { job.extensionId != null }
        // The week was paid from the wallet: 100 − 45 = 55 remains.
        assertEquals(55L, backend.state.balance("wallet", me.id))
    }
}
