package com.telveren.project.ui.welcome

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.PhoneAuthProvider
import com.skarp.project.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Facebook, Google sign-in or sign-up; finishing a social sign-up by OTP or by password. */
@RunWith(RobolectricTestRunner::class)
class SocialTest : WelcomeSteps() {

    private fun facebook(id: String) {
        LoginManager.profile = JSONObject().put("id", id).put("first_name", "Eve").put("last_name", "Fox").put("email", "eve@example.com")
        openWelcome()
        tap(R.id.imageViewFacebook)
    }

    private fun google(id: String) {
        GoogleSignIn.account = GoogleSignInAccount(id, "gil@example.com", "Gil", "Hart", "Gil Hart")
        openWelcome()
        tap(R.id.imageViewGmail)
        val shadow = shadowOf(activity)
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
    }

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** On the social sign-up form: the mobile number and the terms, then Sign up. */
    private fun finishWith(national: String) {
        type(R.id.editTextPhone, national)
        acceptTerms()
        tap(R.id.buttonSignUp)
    }

    @Test
    fun facebookSignsInLinkedAccount() {
        val eve = account("+447700900555")
        // Key 1 of the social map holds the Facebook id and key 2 the Google id, as the later
        // assertions on these maps show.
        eve.social[1] = "fb-77"
        facebook("fb-77")
        awaitScreen<LoginSuccessFragment>()
        assertSessionOf(eve)
    }

    @Test
    fun googleNewUserGoesToSocialSignUp() {
        google("g-55")
        awaitScreen<SocialSignUpFragment>()
        assertEquals("Gil", text(R.id.editTextFirstName))
        assertEquals("Hart", text(R.id.editTextLastName))
        assertEquals("gil@example.com", text(R.id.editTextEmail))
        // Reaching the social form must not store a session.
        assertEquals("", prefs.getString("AUTH_TOKEN"))
    }

    @Test
    fun socialSignUpWithOtp() {
        google("g-55")
        awaitScreen<SocialSignUpFragment>()
        finishWith("7700900333")
        // For a number the backend does not know, the first social sign-up request is answered
        // with the OTP step. After confirmation the same request repeats, and only then is the
        // account made.
        awaitScreen<SocialOtpFragment>()
        await { PhoneAuthProvider.sentCodes["+447700900333"] != null }
        idle()
        type(R.id.editTextOTP, PhoneAuthProvider.sentCodes["+447700900333"]!!)
        tap(R.id.buttonConfirm)
        awaitScreen<LoginSuccessFragment>()
        val gil = backend.state.byMobile("+447700900333")!!
        assertEquals("g-55", gil.social[2])
        assertEquals("gil@example.com", gil.email)
        assertSessionOf(gil)
    }

    @Test
    fun socialSignUpWithPasswordLinksExistingAccount() {
        val bo = account("+447700900444", "Secret123")
        facebook("fb-88")
        awaitScreen<SocialSignUpFragment>()
        finishWith("7700900444")
        // A registered number sent without a password leads to the password screen, not to OTP.
        awaitScreen<SocialPasswordFragment>()
        // The login must not be linked before the correct password is sent.
        assertNull(bo.social[1])
        type(R.id.editTextPassword, "Secret123")
        tap(R.id.buttonConfirm)
        awaitScreen<LoginSuccessFragment>()
        assertEquals("fb-88", bo.social[1])
        assertSessionOf(bo)
    }
}
