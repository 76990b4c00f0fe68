/*
 * Tests run an admin's approval or rejection of an order that a team member placed, under
 * Robolectric. teamOrder builds the state each test needs: the admin, an invited site manager and
 * that manager's order, which starts at status 1. It then returns the session to the admin.
 * teamCard checks the All page's first card, where the exchange and collect buttons read ACCEPT
 * and REJECT. Each test then taps one of them, confirms, and checks the job object the fake
 * backend holds.
 */
package com.telveren.project.ui.home

import android.view.View
import com.skarp.project.R
import com.telveren.backend.Job
import com.telveren.project.common.RequestStatus
import com.telveren.project.ui.mutiUser.AcceptJobFragment
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A corporate admin approves or rejects the order a site manager of the team placed. */
@RunWith(RobolectricTestRunner::class)
class OrdersApprovalTest : OrderScreens() {

    /** The admin invites a site manager, who signs up with the code and orders a skip; then the admin logs in. */
    private fun teamOrder(): Job {
        // The admin account is created first and gets a card, so the invitation below is sent from
        // this account.
        signUp()
        addCard()
        // Role 12 is the role that CompanyUsersTest's list shows as Site Manager. Waiting until
        // the status leaves LOADING ensures the invitation exists before its code is read.
        val invite = koin<CorporateViewModel>().inviteUserLink(12, "+447700900456")
        await { invite.value?.status != RequestStatus.LOADING }
        // single() also checks that exactly one invitation was recorded.
        val code = backend.state.invitations.single().code
        // The invitee signs up with the invitation code, which ties the new account to the admin.
        val manager = koin<LoginViewModel>().signUpUser("+447700900456", "Secret456", "bob@example.com", "+447700900456",
            "Bob", "Roe", "", "", code, "", "", "", "", "")
        await { manager.value?.status != RequestStatus.LOADING }
        // The order is placed while the manager's session is still active, so the manager is its
        // owner.
        val job = placeOrder()
        // Status 1 is the state that the ACCEPT/REJECT buttons and the "not awaiting your
        // approval" refusal rely on.
        assertEquals(1, job.orderJobStatus)
        // This switches back to the admin, who is the one who can approve.
        logIn()
        return job
    }

    /**
     * Page 2 of the orders tab is the All page. The team order appears there as the only card.
     */
    private fun teamCard(home: TelverenHomeActivity): PageOrderJobScreen {
        val card = cards(openOrdersTab(home, 2))[0]
        // A team order shows its requester's name. Its exchange and collect buttons take the
        // accept and reject labels.
        assertEquals("Bob Roe", text(card, R.id.textViewOrderRequestedBy))
        assertEquals("ACCEPT", text(card, R.id.buttonExchange))
        assertEquals("REJECT", text(card, R.id.buttonCollect))
        return card
    }

    @Test
    fun approveTeamOrder() {
        val job = teamOrder()
        val home = openHome()

        click(teamCard(home), R.id.buttonExchange)
        await { top(home) is AcceptJobFragment }
        val accept = top(home) as AcceptJobFragment
        // Confirm stays disabled until the screen has loaded what it needs, so tapping earlier
        // would do nothing.
        await { accept.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled }
        click(accept, R.id.buttonConfirm)
        await { top(home) !is AcceptJobFragment }
        // Approval moves the job from 1 to 2 and charges it.
        assertEquals(2, job.orderJobStatus)
        assertTrue(job.paid)
    }

    @Test
    fun rejectTeamOrder() {
        val job = teamOrder()
        val home = openHome()

        click(teamCard(home), R.id.buttonCollect)
        // Rejection asks for confirmation first, and the dialog's Ok view sends it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).tap()
        // Status 3 is the value that CompanyUsersTest's rejectJob also expects after rejecting.
        await { job.orderJobStatus == 3 }
    }

    /** Another admin answered first: the refusal is shown, and the busy indicator goes. */
    @Test
    fun rejectFromDetailsRefused() {
        val job = teamOrder()
        val details = openDetails(openHome(), 2)
        assertEquals("REJECT", text(details, R.id.buttonCollect))
        // This acts as the other admin answering. The job leaves status 1 under the backend
        // state's lock before the tap.
        synchronized(backend.state) { job.orderJobStatus = 2 }
        click(details, R.id.buttonCollect)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).tap()
        await { ShadowToast.showedToast("This job is not awaiting your approval") }
        // No dialog that contains the busy progress bar may still be showing after the refusal.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.progressBarBusy) != null })
    }
}
