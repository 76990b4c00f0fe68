/*
 * Robolectric tests check what the welcome activity does after its splash: it shows the welcome
 * screen when no session is stored, and it starts home and finishes itself when a token is already
 * stored.
 */
package com.telveren.project.ui.welcome

import com.skarp.project.R
import com.telveren.project.JobTest
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.TelverenHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Splash, then the welcome screen, or home when a session is stored. */
@RunWith(RobolectricTestRunner::class)
class StartTest : JobTest() {

    @Test
    fun splashThenWelcome() {
        val activity = launch().get()
        val container = activity.supportFragmentManager
        assertTrue(container.findFragmentById(R.id.welcomeContainer) is SplashFragment)
        // The test waits 2100 before checking, enough for the splash to hand over to the welcome
        // screen.
        idle(2100)
        assertTrue(container.findFragmentById(R.id.welcomeContainer) is WelcomeFragment)
    }

    @Test
    fun storedSessionGoesHome() {
        // The token is written before launch so that the activity finds a stored session when it
        // starts.
        TelverenPreference(RuntimeEnvironment.getApplication()).writeString("AUTH_TOKEN", "Bearer stored")
        val activity = launch().get()
        idle(2100)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TelverenHomeActivity::class.java.name, next.component!!.className)
        // The welcome activity finishes after starting home.
        assertTrue(activity.isFinishing)
    }
}
