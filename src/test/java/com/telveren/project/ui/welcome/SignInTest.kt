/*
 * Robolectric tests drive the welcome flow for a number that already has an account. Each test
 * seeds that account, goes through enterNumber to the password screen, and then checks one of
 * three outcomes: the stored session, a refusal that stores nothing, or the reset round trip.
 */
package com.telveren.project.ui.welcome

import com.skarp.project.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign in with phone number and password; reset a forgotten password. */
@RunWith(RobolectricTestRunner::class)
class SignInTest : WelcomeSteps() {

    @Test
    fun signInWithPassword() {
        val ann = account("+447700900111", "Secret123")
        openWelcome()
        enterNumber("7700900111")
        awaitScreen<PasswordFragment>()
        type(R.id.editTextPassword, "Secret123")
        tap(R.id.buttonConfirm)
        awaitScreen<LoginSuccessFragment>()
        // The session check ties the stored USER_ID and token to this account. The mobile and role
        // preferences are checked separately below.
        assertSessionOf(ann)
        assertEquals("+447700900111", prefs.getString("MOBILE"))
        assertEquals("1", prefs.getString("ROLE_ID"))
    }

    @Test
    fun wrongPasswordIsRefused() {
        account("+447700900111", "Secret123")
        openWelcome()
        enterNumber("7700900111")
        awaitScreen<PasswordFragment>()
        type(R.id.editTextPassword, "Wrong1")
        tap(R.id.buttonConfirm)
        await { toasted("Incorrect password") }
        assertTrue(top is PasswordFragment)
        // An empty AUTH_TOKEN after the refusal shows no session was stored.
        assertEquals("", prefs.getString("AUTH_TOKEN"))
    }

    @Test
    fun resetForgottenPassword() {
        // Only the email matters here. The password stays at the account helper's default.
        account("+447700900111", email = "bo@example.com")
        openWelcome()
        enterNumber("7700900111")
        awaitScreen<PasswordFragment>()
        tap(R.id.textViewCantRemember)
        assertTrue(top is ForgotPasswordFragment)
        type(R.id.editTextEmail, "bo@example.com")
        tap(R.id.buttonConfirm)
        awaitScreen<PasswordFragment>()
        // The toast carries the description the backend sends back for a known email, including
        // that address.
        assertTrue(toasted("Password reset instructions have been sent to bo@example.com"))
    }
}
