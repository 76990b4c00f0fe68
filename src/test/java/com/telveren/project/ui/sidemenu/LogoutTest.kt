/*
 * Logs out through the side menu's settings and checks that the session is cleared and the welcome
 * screen follows. Before tapping, the test walks the whole fragment tree, including child
 * managers, to find the orders page. Lists are laid out by hand so their rows exist, and rows are
 * matched by their visible text. The started welcome activity is then built from the recorded
 * intent to see which screen it opens.
 */
package com.telveren.project.ui.sidemenu

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.JobTest
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.ActiveOrderFragment
import com.telveren.project.ui.home.SideMenuFragment
import com.telveren.project.ui.welcome.WelcomeActivity
import com.telveren.project.ui.welcome.WelcomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Log out from the settings; the next start shows the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest : JobTest() {

    /**
     * Depth-first: each fragment is listed before its children, across nested child managers.
     */
    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Exact text match on a TextView, recursion through ViewGroups, and false for any other view.
     */
    private fun hasText(v: View, label: String): Boolean = when (v) {
        is TextView -> v.text.toString() == label
        is ViewGroup -> (0 until v.childCount).any { hasText(v.getChildAt(it), label) }
        else -> false
    }

    /** Taps the row of a list that shows [label]. */
    private fun tapRow(list: RecyclerView, label: String) {
        // An exact 1080×8000 layout makes the RecyclerView bind its rows. Rows beyond that height
        // get no holder and are dropped by mapNotNull, and first() throws if no bound row has the
        // label.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it) }
            .first { hasText(it.itemView, label) }.itemView.tap()
        // Lets the screen transition started by the tap finish.
        idle(400)
    }

    @Test
    fun logOut() {
        val home = startHome()
        // Home must have attached the orders page and created its view before the profile icon can
        // be found.
        await { all(home.supportFragmentManager).any { it is ActiveOrderFragment && it.view != null } }
        idle(1000)
        val orders = all(home.supportFragmentManager).first { it is ActiveOrderFragment }
        orders.requireView().findViewById<View>(R.id.imageViewProfile).tap()
        idle(400)
        // The container is read again on each call because each tap replaces the top fragment.
        val top = { home.supportFragmentManager.findFragmentById(R.id.home_activity_container)!! }
        assertTrue(top() is SideMenuFragment)
        tapRow(top().requireView().findViewById(R.id.recyclerViewSideMenu), "SETTINGS")
        assertTrue(top() is SettingsFragment)
        tapRow(top().requireView().findViewById(R.id.recyclerViewSettings), "LOGOUT")

        val prefs = koin<TelverenPreference>()
        // Logout leaves the token and user id as empty strings.
        assertEquals("", prefs.getString("AUTH_TOKEN"))
        assertEquals("", prefs.getString("USER_ID"))
        assertTrue(home.isFinishing)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        // Builds the welcome activity from the exact intent home started.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, next).setup().get()
        // Waits 2.1 s before checking, so the welcome fragment is in the container when it is
        // read.
        idle(2100)
        assertTrue(welcome.supportFragmentManager.findFragmentById(R.id.welcomeContainer) is WelcomeFragment)
    }
}
