/*
 * Covers the company details form that home opens by itself. Granting MarketPay to a user who has
 * no company makes home show UpdateCompanyFragment. The test picks the company from the search,
 * which fills in the registration number, and types the remaining fields. Ticking the terms opens
 * the MarketPay terms screen, which the test leaves with back before it confirms. It then checks
 * the backend's user record, the stored preference and that HomeFragment takes the container.
 */
package com.telveren.project.ui.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.orderflow.MarketPayTermsFragment
import com.telveren.project.ui.welcome.CompanySearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Update company details: search the registry, fill the rest, accept the terms, confirm. */
@RunWith(RobolectricTestRunner::class)
class CompanyTest : HomeSteps() {

    @Test
    fun updateCompany() {
        val prefs = signUp()
        // MarketPay granted before any company is registered: home asks for the company when it opens
        backend.state.marketGiven[prefs.getString("USER_ID").toInt()] = 10000
        // openHome would wait for HomeFragment, which this test expects only after confirming.
        val home = splashToHome()
        val form = awaitScreen<UpdateCompanyFragment>(home).requireView()
        form.findViewById<View>(R.id.textViewCompanyName).tap()
        val search = awaitScreen<CompanySearchFragment>(home)
        search.requireView().findViewById<EditText>(R.id.editTextSearch).setText("Harbour Build")
        idle(500)
        tapRow(search.requireView().findViewById<RecyclerView>(R.id.recyclerViewLocations), "Harbour Build Ltd")
        // Choosing the search result fills in the registration number on the form.
        assertEquals("08123456", form.findViewById<TextView>(R.id.editTextCompanyRegNumber).text.toString())
        form.findViewById<EditText>(R.id.editTextVat).setText("GB123456789")
        form.findViewById<EditText>(R.id.editTextCompanyEmail).setText("office@harbour.example")
        form.findViewById<EditText>(R.id.editTextCompanyPosition).setText("Director")
        form.findViewById<View>(R.id.checkboxTerms).tap()
        idle(500)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_activity_container) is MarketPayTermsFragment)
        // Back closes the terms screen and returns to the form so Confirm can be tapped.
        home.onBackPressed()
        idle(500)
        form.findViewById<View>(R.id.buttonConfirm).tap()
        await { ShadowToast.showedToast("Company details updated") }
        // single() also asserts that sign-up created just one user.
        val company = backend.state.users.values.single().company!!
        assertEquals(listOf("08123456", "Harbour Build Ltd", "office@harbour.example", "Director", "GB123456789"),
            listOf(company.regNo, company.name, company.email, company.position, company.vat))
        // Confirming also stores the registration number under "COMPANY_NUMBER".
        assertEquals("08123456", prefs.getString("COMPANY_NUMBER"))
        await { home.supportFragmentManager.findFragmentById(R.id.home_activity_container) is HomeFragment }
    }
}
