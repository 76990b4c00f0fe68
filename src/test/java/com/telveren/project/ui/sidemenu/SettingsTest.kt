/*
 * Tests the settings screen opened from the side menu: profile texts, the promo toggle, the
 * rate-the-app store intent, deleting the account, the terms page and the invite screen. The
 * settings helper signs up and opens SETTINGS, so each test starts from a fresh account. Started
 * intents are read from the home activity's shadow.
 */
package com.telveren.project.ui.sidemenu

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.skarp.project.R
import com.telveren.project.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings (toggles, rate the app) and delete account, reading the terms and inviting a friend. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : MenuSteps() {

    /**
     * Signs up, opens the menu and returns the settings screen.
     */
    private fun settings(): SettingsFragment {
        openMenu()
        return menu("SETTINGS")
    }

    @Test
    fun togglesAndRateTheApp() {
        val settings = settings()
        val list = { list(settings, R.id.recyclerViewSettings) }
        // The account's name, number and email appear in the settings list.
        assertTrue(rows(list()).flatten().containsAll(listOf("Ann Lee", "+447700900123", "ann@example.com")))
        // The switch must be a direct child of the row; single() fails if it is nested deeper or
        // there is more than one.
        val promo = (row(list(), "PROMO MESSAGES").let { it as android.view.ViewGroup }).let { r ->
            (0 until r.childCount).map { r.getChildAt(it) }.filterIsInstance<SwitchCompat>().single() }
        promo.tap()
        assertTrue(promo.isChecked)

        tapRow(list(), "RATE THE APP")
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store intent targets the store package, with a web store URL as its data.
        assertEquals("com.android.vending", store.`package`)
        assertTrue(store.dataString!!.startsWith("https://play.google.com/store/apps/details?id="))
    }

    @Test
    fun deleteAccount() {
        val settings = settings()
        tapRow(list(settings, R.id.recyclerViewSettings), "DELETE ACCOUNT")
        // Read before deleting, because userId comes from preferences and deleting clears the
        // session.
        val id = userId
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textViewOk).tap()
        await { home.isFinishing }
        // The user is still in the backend map and flagged as deleted, so the !! lookup succeeds.
        assertTrue(backend.state.users[id]!!.deleted)
        assertEquals("", prefs.getString("AUTH_TOKEN"))
        assertEquals(WelcomeActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }

    @Test
    fun readTheTerms() {
        tapRow(list(settings(), R.id.recyclerViewSettings), "TERMS AND CONDITIONS")
        val terms = top<TermsFragmentSettings>()
        val page = terms.requireView().findViewById<WebView>(R.id.webViewTerms)
        assertTrue(shadowOf(page).lastLoadedUrl.endsWith("/terms-conditions"))
        // The page is only shown after the finished callback, fired here by hand with the loaded
        // URL.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        assertTrue(page.isShown)
    }

    @Test
    fun inviteAFriend() {
        openMenu()
        val invite = menu<InviteFragment>("INVITE FRIENDS")
        val code = backend.state.users[userId]!!.referral
        assertEquals(code, invite.requireView().findViewById<TextView>(R.id.textViewInviteCode).text.toString())
        invite.requireView().findViewById<View>(R.id.textViewInviteCopyCode).tap()
        // Copying puts the referral code as the first clip item.
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())

        invite.requireView().findViewById<View>(R.id.textViewInviteCodeLink).tap()
        // Sharing starts a chooser; the shared intent is inside it under EXTRA_INTENT.
        val shared = shadowOf(home).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text has the code followed by ". Download".
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.contains(" $code. Download"))
    }
}
