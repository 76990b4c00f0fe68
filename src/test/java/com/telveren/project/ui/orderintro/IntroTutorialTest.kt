/*
 * Logs an existing account in through the welcome screens, waits for the intro tutorial to replace
 * the login-success screen, and steps its ViewPager2 across all three pages. Pressing continue on
 * the last page must start TelverenHomeActivity and finish the welcome activity. The WelcomeSteps
 * helpers drive the screens and read views from the current top screen.
 */
package com.telveren.project.ui.orderintro

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.skarp.project.R
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.welcome.LoginSuccessFragment
import com.telveren.project.ui.welcome.PasswordFragment
import com.telveren.project.ui.welcome.WelcomeSteps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login-success animation, the three tutorial pages, then home. */
@RunWith(RobolectricTestRunner::class)
class IntroTutorialTest : WelcomeSteps() {

    @Test
    fun loginSuccessThenTutorialThenHome() {
        // The account is stored with the full international number, but the field receives only
        // the national digits.
        account("+447700900111", "Secret123")
        openWelcome()
        enterNumber("7700900111")
        awaitScreen<PasswordFragment>()
        type(R.id.editTextPassword, "Secret123")
        tap(R.id.buttonConfirm)
        awaitScreen<LoginSuccessFragment>()
        // Polls up to 40 times at 100 ms each (about 4 s) for the hand-over; the cast below throws
        // if it never happens.
        repeat(40) { if (top !is FragmentIntroTutorial) idle(100) }
        val tutorial = top as FragmentIntroTutorial
        val pager = view<ViewPager2>(R.id.viewPagerOrderIntro)
        assertEquals(0, pager.currentItem)
        // Two taps move the pager from 0 to 1 to 2, the last of the three pages.
        tap(R.id.textViewNext)
        tap(R.id.textViewNext)
        assertEquals(2, pager.currentItem)
        // Next is hidden on the last page, so continue is the only way forward.
        assertEquals(View.GONE, view<View>(R.id.textViewNext).visibility)
        // The confirmation page is a child fragment of the tutorial; single() fails if none or
        // several are attached.
        val last = tutorial.childFragmentManager.fragments.filterIsInstance<FragmentIntroConfirmation>().single()
        last.requireView().findViewById<View>(R.id.buttonContinue).tap()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TelverenHomeActivity::class.java.name, next.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
