package com.telveren.project.ui.welcome

import android.widget.TextView
import com.skarp.project.R
import com.telveren.backend.Invitation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** A9 corporate sign-up with an invitation code; A10 join a company with an existing account (merge). */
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

    @Test
    fun corporateSignUpWithInvitation() {
        val inv = invite()
        enterCode()
        awaitScreen<CorporateSignUpFragment>()
        assertEquals(invited, view<TextView>(R.id.editTextMobile).text.toString())
        assertEquals("KX7P2Q", view<TextView>(R.id.editTextInvitationCode).text.toString())
        type(R.id.editTextFirstName, "Dee")
        type(R.id.editTextLastName, "Ng")
        type(R.id.editTextEmail, "dee@example.com")
        type(R.id.editTextPassword, "Pass1234")
        type(R.id.editTextConfirmPassword, "Pass1234")
        acceptTerms()
        tap(R.id.buttonSignUp)
        awaitScreen<LoginSuccessFragment>()
        val dee = backend.state.byMobile(invited)!!
        assertEquals(inv.inviterId, dee.adminId)
        assertEquals("12", dee.roleId)
        assertSessionOf(dee)
        assertEquals("12", prefs.getString("ROLE_ID"))
    }

    @Test
    fun existingAccountJoinsCompany() {
        val inv = invite()
        val bo = account(invited, email = "bo2@example.com")
        enterCode()
        await { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.textViewOk) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textViewOk).tap()
        awaitScreen<LoginSuccessFragment>()
        assertEquals(inv.inviterId, bo.adminId)
        assertEquals(bo.id, inv.usedBy)
        assertSessionOf(bo)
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
