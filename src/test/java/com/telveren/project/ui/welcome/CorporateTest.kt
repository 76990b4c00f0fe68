package com.telveren.project.ui.welcome

import android.widget.TextView
import com.skarp.project.R
import com.telveren.backend.Invitation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Corporate sign-up with an invitation code; joining a company with an existing account (merge). */
@RunWith(RobolectricTestRunner::class)
class CorporateTest : WelcomeSteps() {

    private val invited = "+447700900777"

    /** A company admin invited [invited] as a site manager (role 12). */
    private fun invite(): Invitation {
        val admin = account("+447700900600", email = "admin@example.com")
        return Invitation("KX7P2Q", invited, 12, admin.id).also { backend.state.invitations.add(it) }
    }

    private fun enterCode() {
        openWelcome()
        tap(R.id.textViewSignUp)
        assertTrue(top is CorporateInFragment)
        type(R.id.editTextInvitation, "KX7P2Q")
        tap(R.id.buttonContinue)
    }

    /** The corporate sign-up form filled in, the terms read, Sign up tapped. */
    private fun signUpForm() {
        type(R.id.editTextFirstName, "Dee")
        type(R.id.editTextLastName, "Ng")
        type(R.id.editTextEmail, "dee@example.com")
        type(R.id.editTextPassword, "Pass1234")
        type(R.id.editTextConfirmPassword, "Pass1234")
        acceptTerms()
        tap(R.id.buttonSignUp)
    }

    /** Taps OK on the shown dialog once it is there; [meanwhile] happens while the dialog is open. */
    private fun okDialog(meanwhile: () -> Unit = {}) {
        await { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(R.id.textViewOk) != null } == true }
        meanwhile()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewOk).tap()
        idle(400)
    }

    @Test
    fun corporateSignUpWithInvitation() {
        val inv = invite()
        enterCode()
        awaitScreen<CorporateSignUpFragment>()
        assertEquals(invited, view<TextView>(R.id.editTextMobile).text.toString())
        assertEquals("KX7P2Q", view<TextView>(R.id.editTextInvitationCode).text.toString())
        signUpForm()
        awaitScreen<LoginSuccessFragment>()
        val dee = backend.state.byMobile(invited)!!
        assertEquals(inv.inviterId, dee.adminId)
        assertEquals("12", dee.roleId)
        assertSessionOf(dee)
        assertEquals("12", prefs.getString("ROLE_ID"))
    }

    /** The invited number got an account after the code was checked: sign-up answers 17, OK merges, then the person signs in again. */
    @Test
    fun alreadyRegisteredOnSignUpJoinsCompany() {
        val inv = invite()
        enterCode()
        awaitScreen<CorporateSignUpFragment>()
        val bo = account(invited, email = "bo2@example.com")
        signUpForm()
        okDialog()
        await { bo.adminId != null }
        assertEquals(inv.inviterId, bo.adminId)
        assertEquals(bo.id, inv.usedBy)
        okDialog()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("", prefs.getString("USER_ID"))
    }

    @Test
    fun existingAccountJoinsCompany() {
        val inv = invite()
        val bo = account(invited, email = "bo2@example.com")
        enterCode()
        okDialog()
        awaitScreen<LoginSuccessFragment>()
        assertEquals(inv.inviterId, bo.adminId)
        assertEquals(bo.id, inv.usedBy)
        assertSessionOf(bo)
    }

    @Test
    fun usedInvitationCodeIsRefused() {
        val inv = invite()
        account(invited, email = "bo2@example.com")
        enterCode()
        // someone else joined with the code while the dialog was open
        okDialog { synchronized(backend.state) { inv.usedBy = account("+447700900888", email = "cy@example.com").id } }
        await { toasted("Invalid invitation code") }
        assertTrue(top is CorporateInFragment)
        assertEquals("", prefs.getString("USER_ID"))
    }

    @Test
    fun unknownInvitationCodeIsRefused() {
        invite()
        openWelcome()
        tap(R.id.textViewSignUp)
        type(R.id.editTextInvitation, "ZZZZZZ")
        tap(R.id.buttonContinue)
        await { toasted("Invalid invitation code") }
        assertTrue(top is CorporateInFragment)
    }
}
