package com.telveren.project.ui.welcome

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.appsflyer.AppsFlyerLib
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.auth.PhoneAuthProvider
import com.skarp.project.R
import com.telveren.backend.User
import com.telveren.project.JobTest
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.sidemenu.TermsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowToast

/** Steps a person takes on the welcome screens, shared by the sign-in and sign-up job tests. */
abstract class WelcomeSteps : JobTest() {

    protected lateinit var activity: WelcomeActivity

    @After
    fun resetStandIns() {
        PhoneAuthProvider.sentCodes.clear()
        AppsFlyerLib.events.clear()
        LoginManager.profile = null
        GoogleSignIn.account = null
    }

    /** Starts the app and lets the splash hand over to the welcome screen. */
    protected fun openWelcome() {
        activity = launch().get()
        idle(2100)
        assertTrue(top is WelcomeFragment)
    }

    val top: Fragment get() = activity.supportFragmentManager.findFragmentById(R.id.welcomeContainer)!!

    protected fun <V : View> view(id: Int): V = top.requireView().findViewById(id)

    protected fun type(id: Int, text: String) {
        view<TextView>(id).text = text
    }

    /** Taps a view the person can tap (shown and enabled), then lets the screen change. */
    protected fun tap(id: Int) {
        view<View>(id).tap()
        idle(400)
    }

    protected fun tick(id: Int) {
        view<CompoundButton>(id).tap()
        idle(400)
    }

    /** Waits for the app's background call to bring up a screen of type [T]. */
    protected inline fun <reified T : Fragment> awaitScreen(): T {
        await { top is T }
        idle(400)
        return top as T
    }

    protected fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    protected val prefs: TelverenPreference get() = koin()

    /** An account the backend already holds. */
    protected fun account(mobile: String, password: String = "Secret123", email: String = "bo@example.com"): User {
        val st = backend.state
        val u = User(st.newUserId(), mobile, email, password, "Bo", "Ray", "BOR1")
        st.users[u.id] = u
        return u
    }

    /** Welcome, Continue, the number (UK picker default), Continue: the screen the number leads to. */
    protected fun enterNumber(national: String) {
        tap(R.id.buttonContinue)
        assertTrue(top is SignInFragment)
        type(R.id.editTextMobile, national)
        tap(R.id.buttonContinue)
    }

    /** Ticking the terms box opens the terms; the person reads them and comes back to the ticked form. */
    protected fun acceptTerms() {
        val form = top
        tick(R.id.checkboxTerms)
        assertTrue(top is TermsFragment)
        tap(R.id.imageViewBack)
        assertSame(form, top)
        assertTrue(view<CompoundButton>(R.id.checkboxTerms).isChecked)
    }

    /** The session the app stored belongs to [u] and carries a token the backend issued to it. */
    protected fun assertSessionOf(u: User) {
        assertEquals(u.id.toString(), prefs.getString("USER_ID"))
        assertTrue(prefs.getString("AUTH_TOKEN").removePrefix("Bearer ") in u.tokens)
    }
}
