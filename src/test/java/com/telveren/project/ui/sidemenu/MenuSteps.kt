package com.telveren.project.ui.sidemenu

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.JobTest
import com.telveren.project.common.RequestStatus
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.ActiveOrderFragment
import com.telveren.project.ui.home.SideMenuFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import org.robolectric.shadows.ShadowToast

/** Steps the side-menu job tests share: home opened, the side menu opened from the profile icon, rows tapped. */
abstract class MenuSteps : JobTest() {

    protected lateinit var home: TelverenHomeActivity

    protected fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /** Opens home on the session [signIn] stored (a plain sign-up unless given), as the launcher does, once home has checked the account. */
    protected fun openHome(signIn: () -> Unit = { signUp() }): TelverenHomeActivity {
        signIn()
        home = splashToHome()
        await { all(home.supportFragmentManager).any { it is ActiveOrderFragment && it.view != null } }
        await("the account status") { accountChecked() }
        return home
    }

    /** Opens home and taps the profile icon of the orders page. */
    protected fun openMenu(signIn: () -> Unit = { signUp() }): SideMenuFragment {
        openHome(signIn)
        all(home.supportFragmentManager).first { it is ActiveOrderFragment }.requireView().findViewById<View>(R.id.imageViewProfile).tap()
        await { top<Fragment>() is SideMenuFragment }
        return top()
    }

    /** A business customer of [company] signed up through the app's LoginViewModel (the business sign-up's call). */
    protected fun businessSignUp(mobile: String = "+447700900123", company: String = "08123456") {
        val result = koin<LoginViewModel>().signUpUser(mobile, "Secret123", "ann@example.com", mobile, "Ann", "Lee", "", "", "",
            company, "Harbour Build Ltd", "12 Harbour Row, London, SE1 7PB", "ann@example.com", "Director")
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
    }

    /** The top screen of the home container. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Fragment> top(): T = home.supportFragmentManager.findFragmentById(R.id.home_activity_container) as T

    /** Taps side-menu row [title], once the menu lists it, and returns the screen it opens. */
    protected inline fun <reified T : Fragment> menu(title: String): T {
        val list = list(top(), R.id.recyclerViewSideMenu)
        val row = { layOut(list).let { (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView } }
            .firstOrNull { it.findViewById<TextView>(R.id.textViewTitle)?.text?.toString() == title } }
        await("the menu row $title") { row() != null }
        row()!!.tap()
        await { top<Fragment>() is T }
        return top()
    }

    protected fun list(f: Fragment, id: Int): RecyclerView = f.requireView().findViewById<RecyclerView>(id).also { layOut(it) }

    protected fun layOut(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
    }

    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown texts of each row of [list]. */
    protected fun rows(list: RecyclerView): List<List<String>> {
        layOut(list)
        return (0 until list.adapter!!.itemCount).map { i -> list.findViewHolderForAdapterPosition(i)?.itemView?.let { texts(it) } ?: emptyList() }
    }

    /** The row of [list] showing [label], once the list's call has answered. */
    protected fun row(list: RecyclerView, label: String): View {
        fun shown() = layOut(list).let { (0 until list.adapter!!.itemCount).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView } }
        await { shown().any { label in texts(it) } }
        return shown().first { label in texts(it) }
    }

    protected fun tapRow(list: RecyclerView, label: String) {
        row(list, label).tap()
        idle(400)
    }

    protected fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    protected val prefs get() = koin<TelverenPreference>()
    protected val userId get() = prefs.getString("USER_ID").toInt()

    /** A card added as the add-card screen adds it (a card token through JobFlowViewModel). */
    protected fun addCard(token: String) {
        val result = koin<JobFlowViewModel>().addCard("Ann Lee", token)
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
    }
}
