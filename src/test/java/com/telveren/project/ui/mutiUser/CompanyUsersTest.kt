/*
 * The tests drive the corporate user screens from the side menu. Admin Ann's team is built through
 * the same view models that the screens use. done waits on each request and fails on anything but
 * SUCCESS. team signs Ann up, invites each member and signs them up, runs asMember in the first
 * member's session, and logs Ann in again. companyUsers opens the screen behind the header's
 * corporate link. bookingDetails reaches a team order in Ann's scheduled bookings.
 */
package com.telveren.project.ui.mutiUser

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.common.RequestStatus
import com.telveren.project.models.orders.CouponDetail
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.OrderServicesItem
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.ui.home.BookingDetailsFragment
import com.telveren.project.ui.home.ScheduledBookingFragment
import com.telveren.project.ui.home.SideMenuFragment
import com.telveren.project.ui.mutiUser.viewmodels.CorporateViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.MenuSteps
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Company users and a call, inviting an employee, a user's details, role and removal, a job that needs approval. */
@RunWith(RobolectricTestRunner::class)
class CompanyUsersTest : MenuSteps() {

    /**
     * check raises an IllegalStateException carrying the response message. A failed setup step
     * therefore stops the test at that step.
     */
    private fun <T> done(result: androidx.lifecycle.LiveData<com.telveren.project.common.Resource<T>>) {
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
    }

    /** The invitee of the last invitation signs up with its code, through the app's LoginViewModel. */
    private fun acceptInvitation(first: String) {
        // The invitation's own mobile and code are used, so the new account joins the inviter's
        // team.
        val invitation = backend.state.invitations.last()
        done(koin<LoginViewModel>().signUpUser(invitation.mobile, "Secret456", "${first.lowercase()}@example.com", invitation.mobile,
            first, "Roe", "", "", invitation.code, "", "", "", "", ""))
    }

    /** The admin (Ann) invites each member as the add-user screen does, each signs up with the code; [asMember] runs in the first member's session; then Ann logs in again. */
    private fun team(vararg members: Pair<String, Int>, asMember: () -> Unit = {}) {
        signUp()
        members.forEachIndexed { n, (first, role) ->
            done(koin<CorporateViewModel>().inviteUserLink(role, "+4477009004${56 + n}"))
            acceptInvitation(first)
            // asMember runs only after the first member signs up, so anything it creates belongs
            // to that member.
            if (n == 0) asMember()
            // Ann logs in again after each member so the next invitation, and the test, run as
            // Ann.
            done(koin<LoginViewModel>().loginUser("+447700900123", "Secret123"))
        }
    }

    /** Opens the company users from the side menu header's corporate link. */
    private fun <T : Fragment> companyUsers(menu: SideMenuFragment): T {
        // Row 0 of the side menu is the header that holds the corporate link.
        val header = list(menu, R.id.recyclerViewSideMenu).findViewHolderForAdapterPosition(0)!!.itemView
        header.findViewById<View>(R.id.textViewCorporate).tap()
        await { top<Fragment>() !is SideMenuFragment }
        idle(400)
        // The screen returned depends on the team. With members the link shows UserListFragment,
        // and with no users, as in inviteEmployee, it shows InviteEmployeeFragment.
        return top()
    }

    private fun userRow(users: UserListFragment, name: String): View = row(list(users, R.id.recyclerViewUserList), name)

    @Test
    fun listUsersAndCall() {
        val menu = openMenu { team("Bob" to 12, "Cara" to 13) }
        val users = companyUsers<UserListFragment>(menu)
        await { rows(list(users, R.id.recyclerViewUserList)).size == 2 }
        val rows = rows(list(users, R.id.recyclerViewUserList))
        assertEquals(listOf("Bob Roe", "Cara Roe"), rows.map { it[0] })
        // The first row shows Bob's mobile and the Site Manager name for role 12. The second row
        // shows Site Admin for role 13.
        assertTrue(rows[0].containsAll(listOf("+447700900456", "Permission: Site Manager")))
        assertTrue(rows[1].contains("Permission: Site Admin"))

        userRow(users, "Cara Roe").findViewById<View>(R.id.buttonContact).tap()
        val dial = shadowOf(home).nextStartedActivity
        // The contact button dials the user's number without calling.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:+447700900457", dial.dataString)
    }

    @Test
    fun inviteEmployee() {
        val invite = companyUsers<InviteEmployeeFragment>(openMenu())
        invite.requireView().findViewById<View>(R.id.buttonAddUserNumber).tap()
        idle(400)
        val add = top<AddUserByLinkFragment>()
        val permissions = { list(add, R.id.recyclerViewPermissions) }
        // The permission list loads both roles before one can be tapped.
        await { rows(permissions()).size == 2 }
        // The number is entered without its country prefix. The invitation below is stored as
        // +447700900456.
        add.requireView().findViewById<EditText>(R.id.editTextMobile).setText("7700900456")
        add.requireView().findViewById<View>(R.id.buttonContinue).tap()
        // Continuing without a permission only shows a toast, and no invitation is sent.
        assertTrue(toasted("Please choose a permission"))
        assertTrue(backend.state.invitations.isEmpty())

        (row(permissions(), "Site Manager") as ViewGroup).getChildAt(0).tap()
        // Ann's own number is refused and the screen stays open
        add.requireView().findViewById<EditText>(R.id.editTextMobile).setText("7700900123")
        add.requireView().findViewById<View>(R.id.buttonContinue).tap()
        await { toasted("You can't invite yourself") }
        idle(400)
        assertTrue(top<Fragment>() === add)
        add.requireView().findViewById<EditText>(R.id.editTextMobile).setText("7700900456")
        add.requireView().findViewById<View>(R.id.buttonContinue).tap()
        await { top<Fragment>() === invite }
        assertTrue(toasted("Invitation sent to +447700900456"))
        val invitation = backend.state.invitations.single()
        // Site Manager is role 12.
        assertEquals(12, invitation.roleId)

        acceptInvitation("Bob")
        val bob = backend.state.byMobile("+447700900456")!!
        // After signing up, Bob's admin is the inviter, and his role is kept as the string "12".
        assertEquals(invitation.inviterId, bob.adminId)
        assertEquals("12", bob.roleId)
    }

    @Test
    fun userDetailsRoleAndRemoval() {
        val users = companyUsers<UserListFragment>(openMenu { team("Bob" to 12) })
        val bob = backend.state.byMobile("+447700900456")!!
        userRow(users, "Bob Roe").tap()
        idle(400)
        val details = top<UserDetailsFragment>()
        val text = { id: Int -> details.requireView().findViewById<TextView>(id).text.toString() }
        assertEquals("Bob Roe", text(R.id.textViewName))
        assertEquals("Site Manager", text(R.id.textViewRoleName))
        assertEquals("bob@example.com", text(R.id.textViewEmailText))
        assertEquals("+447700900456", text(R.id.textViewMobileText))
        assertTrue(list(details, R.id.recyclerViewPOList).adapter!!.itemCount > 0)

        // the screen sends the role Bob holds; he moves to the other one
        details.requireView().findViewById<View>(R.id.buttonChangeRole).tap()
        await { toasted("Role updated") }
        assertEquals("13", bob.roleId)
        assertTrue(backend.state.notifications.any { it.userId == bob.id && it.title == "Role changed" })

        // opened again from the side menu, the list and the details show the new role
        details.requireView().findViewById<View>(R.id.imageViewBack).tap()
        idle(400)
        // Two back taps return to the side menu, and the list is opened fresh to check that the
        // new role was stored.
        users.requireView().findViewById<View>(R.id.imageViewBack).tap()
        idle(400)
        val again = companyUsers<UserListFragment>(top())
        assertTrue("Permission: Site Admin" in rows(list(again, R.id.recyclerViewUserList)).single())
        userRow(again, "Bob Roe").tap()
        idle(400)
        assertEquals("Site Admin", top<UserDetailsFragment>().requireView().findViewById<TextView>(R.id.textViewRoleName).text.toString())
        top<UserDetailsFragment>().requireView().findViewById<View>(R.id.imageViewBack).tap()
        idle(400)
        userRow(again, "Bob Roe").findViewById<View>(R.id.buttonRemove).tap()
        await { top<Fragment>() is SideMenuFragment }
        assertTrue(toasted("User removed"))
        // Removal ends with the side menu showing, and Bob no longer has an admin.
        assertNull(bob.adminId)
    }

    /** A site manager of Ann's team orders a skip, which waits for Ann's approval; Ann has a card and 100 in her wallet. */
    private fun teamOrder() = team("Bob" to 12, asMember = {
        backend.state.post("wallet", backend.state.byMobile("+447700900123")!!.id, 100, 0, "Refund")
        val address = DetailsOfLocationItem("1 High Street", "", "", "London", "Tower Hamlets", "Greater London", "E1 6AN", "E1", "51.5200", "-0.0700")
        val start = System.currentTimeMillis() + 2 * 86_400_000L
        val item = OrderServicesItem(280.0, listOf(start), "6 Yard Builders Skip", start + 4 * 3_600_000L, start, 0, "1 High Street London E1 6AN",
            2, "", 203, "0", 0, 0, "", 0, 0, "0", "0", "0")
        done(koin<JobFlowViewModel>().getOrderRequest(OrderRequest("", "", 1, listOf(item), CouponDetail(0, 0, 0.0, 280.0, 280.0),
            prefs.getString("USER_ID"), address, "", 0, "", "", "", "")))
    }).also { addCard("tok_visa") }

    /** Ann's scheduled bookings tab, then the details of the team's booking. */
    private fun bookingDetails(): BookingDetailsFragment {
        openHome { teamOrder() }
        val bar = home.findViewById<ViewGroup>(R.id.bottomTabBar).getChildAt(0) as RadioGroup
        // Child 1 of the bottom tab bar opens the scheduled bookings.
        bar.getChildAt(1).tap()
        idle(500)
        var list: RecyclerView? = null
        // Each pass lays the list out until row 0 is bound with its service type view. Only then
        // is the row tapped.
        await {
            list = all(home.supportFragmentManager).filterIsInstance<ScheduledBookingFragment>().firstOrNull()?.view?.findViewById(R.id.recyclerViewScheduledBooking)
            list?.let { layOut(it); it.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.textViewServiceType) } != null
        }
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        // The wait ends when the details show ACCEPT, which is the label for a booking that is
        // waiting for Ann.
        await { top<Fragment>() is BookingDetailsFragment && top<Fragment>().requireView().findViewById<TextView>(R.id.buttonExchange).text == "ACCEPT" }
        return top()
    }

    @Test
    fun approveJob() {
        val details = bookingDetails()
        val job = backend.state.jobs.values.single()
        assertEquals("REJECT", details.requireView().findViewById<TextView>(R.id.buttonCollect).text.toString())
        details.requireView().findViewById<View>(R.id.buttonExchange).tap()
        idle(400)
        val accept = top<BookingAcceptJobFragment>()
        // The price shown is the cost as a double, so a cost of 280 reads "£ 280.0".
        assertEquals("£ ${job.transactionCost.toDouble()}", accept.requireView().findViewById<TextView>(R.id.textViewPriceValue).text.toString())
        await { accept.requireView().findViewById<View>(R.id.buttonConfirm).isEnabled }
        // the wallet's 100 goes first, the card pays the rest
        accept.requireView().findViewById<View>(R.id.switchWallet).tap()
        accept.requireView().findViewById<View>(R.id.buttonConfirm).tap()
        await { top<Fragment>() === details }
        assertEquals(2, job.orderJobStatus)
        assertTrue(job.paid)
        val split = job.payments.single().second
        // The payment splits into a 100 wallet part and a card part for the rest. For example, a
        // cost of 280 gives 100 and 180.
        assertEquals(100L to job.transactionCost - 100, split.wallet to split.card)
    }

    @Test
    fun rejectJob() {
        val details = bookingDetails()
        val job = backend.state.jobs.values.single()
        details.requireView().findViewById<View>(R.id.buttonCollect).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).tap()
        await { job.orderJobStatus == 3 }
        // Rejection sends "Order rejected" to the job's owner, Bob.
        assertTrue(backend.state.notifications.any { it.userId == job.userId && it.title == "Order rejected" })
    }
}
