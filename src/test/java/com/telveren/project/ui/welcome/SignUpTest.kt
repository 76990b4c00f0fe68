package com.telveren.project.ui.welcome

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.google.firebase.auth.PhoneAuthProvider
import com.skarp.project.R
import com.telveren.project.ui.sidemenu.TermsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign up with phone OTP; business sign-up with company search; reading the terms during sign-up. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest : WelcomeSteps() {

    private val mobile = "+447700900222"

    /** An unknown number leads to the OTP screen; the code the SMS brought is typed and confirmed. */
    private fun verifyPhone(code: (String) -> String = { it }) {
        openWelcome()
        enterNumber("7700900222")
        awaitScreen<OtpFragment>()
        // The code is keyed by the full international number, not the national digits typed.
        await { PhoneAuthProvider.sentCodes[mobile] != null }
        idle()
        type(R.id.editTextOTP, code(PhoneAuthProvider.sentCodes[mobile]!!))
        tap(R.id.buttonConfirm)
    }

    private fun fillPersonal() {
        type(R.id.editTextFirstName, "Cy")
        type(R.id.editTextLastName, "Dale")
        type(R.id.editTextEmail, "cy@example.com")
        type(R.id.editTextPassword, "Pass1234")
        type(R.id.editTextConfirmPassword, "Pass1234")
    }

    @Test
    fun signUpWithPhoneOtp() {
        verifyPhone()
        awaitScreen<SignUpFragment>()
        fillPersonal()
        acceptTerms()
        tap(R.id.buttonSignUp)
        awaitScreen<LoginSuccessFragment>()
        val cy = backend.state.byMobile(mobile)!!
        assertEquals("cy@example.com", cy.email)
        // The stored password is compared as the typed text, because the backend state keeps it as
        // received.
        assertEquals("Pass1234", cy.password)
        assertSessionOf(cy)
        // single fails if the registration event is missing or was logged more than once. The
        // event's user id must equal the new account's id.
        val event = AppsFlyerLib.events.single { it.name == "af_complete_registration" }
        assertEquals(cy.id.toString(), event.values["af_customer_user_id"])
    }

    @Test
    fun wrongOtpCodeIsRefused() {
        // Always returns a code that differs from the one sent: a sent 000000 becomes 111111, and
        // anything else becomes 000000.
        verifyPhone { sent -> if (sent == "000000") "111111" else "000000" }
        await { toasted("The SMS verification code is invalid.") }
        assertTrue(top is OtpFragment)
    }

    @Test
    fun businessSignUpWithCompanySearch() {
        verifyPhone()
        awaitScreen<SignUpFragment>()
        fillPersonal()
        tick(R.id.radioBusiness)
        // Ticking the business option must reveal the company section before its fields can be
        // used.
        assertEquals(View.VISIBLE, view<View>(R.id.clCompany).visibility)
        tap(R.id.textViewCompanyName)
        assertTrue(top is CompanySearchFragment)
        type(R.id.editTextSearch, "Harbour")
        idle(300)
        val list = view<RecyclerView>(R.id.recyclerViewLocations)
        await { (list.adapter?.itemCount ?: 0) > 0 }
        // Measuring and laying out the list at a fixed size makes the RecyclerView create view
        // holders under Robolectric. Without that, the view holder lookup below could give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.tap()
        idle(400)
        assertTrue(top is SignUpFragment)
        // Picking a search result must return to the sign-up form with the company name and
        // registration number filled from that result.
        assertEquals("Harbour Build Ltd", view<TextView>(R.id.textViewCompanyName).text.toString())
        assertEquals("08123456", view<TextView>(R.id.editTextCompanyRegNumber).text.toString())
        type(R.id.editTextVat, "GB123456789")
        type(R.id.editTextCompanyEmail, "office@harbour.example")
        type(R.id.editTextCompanyPosition, "Director")
        acceptTerms()
        tap(R.id.buttonSignUp)
        awaitScreen<LoginSuccessFragment>()
        // The company saved on the new account must carry the registry address and the position
        // typed on the form.
        val company = backend.state.byMobile(mobile)!!.company!!
        assertEquals("08123456", company.regNo)
        assertEquals("Harbour Build Ltd", company.name)
        assertEquals("12 Harbour Row, London, SE1 7PB", company.address)
        assertEquals("Director", company.position)
    }

    @Test
    fun readTermsDuringSignUp() {
        verifyPhone()
        awaitScreen<SignUpFragment>()
        // Ticking the terms box opens the terms screen on top of the form.
        tick(R.id.checkboxTerms)
        val terms = top as TermsFragment
        val page = terms.requireView().findViewById<WebView>(R.id.webViewTerms)
        assertNotNull(shadowOf(page).lastLoadedUrl)
        // The web view must have loaded a page whose URL ends with the terms path.
        assertTrue(shadowOf(page).lastLoadedUrl.endsWith("terms-conditions"))
        tap(R.id.imageViewBack)
        assertTrue(top is SignUpFragment)
    }
}
