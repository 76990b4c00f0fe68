package com.telveren.project.ui.home

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.backend.Job
import com.telveren.project.JobTest
import com.telveren.project.calendar.CalendarDataModel
import com.telveren.project.calendar.TelverenCalendarView
import com.telveren.project.common.RequestStatus
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.orders.CouponDetail
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.OrderServicesItem
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.ui.orderflow.Stripe3DFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import com.telveren.project.utils.UiUtils
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

/** Orders placed as the app's payment screen places them, and the order screens reached from home. */
abstract class OrderScreens : JobTest() {

    /** The app's busy/success dialog is kept in a static field; a test must not hand it to the next. */
    @After
    fun dropSharedDialog() {
        UiUtils.hideBusyProgress()
    }

    protected val LONDON = DetailsOfLocationItem("1 High Street", "", "", "London", "Tower Hamlets", "Greater London", "E1 6AN", "E1", "51.5200", "-0.0700")
    protected val BERLIN = DetailsOfLocationItem("Invalidenstrasse 1", "", "", "Berlin", "Mitte", "Berlin", "10115", "10", "52.5300", "13.3800")

    /** A customer who signed up and then logged in, so the login's country, currency and VAT are stored. */
    protected fun signIn(mobile: String = "+447700900123") {
        signUp(mobile)
        logIn(mobile)
    }

    /** Logs in through the app's view model, which stores the session and the account's settings. */
    protected fun logIn(mobile: String = "+447700900123") {
        val result = koin<LoginViewModel>().loginUser(mobile, "Secret123")
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
    }

    /**
     * Launches the app with the stored session and follows the splash to home, with a notification's "type" extra
     * when given. The stand-in's answers are held back until home has drawn its first frame, as on a device; home is
     * returned once it has checked the account.
     */
    protected fun openHome(type: String? = null): TelverenHomeActivity {
        val welcome = launch().get()
        idle(2100)
        val intent = shadowOf(welcome).nextStartedActivity.apply { type?.let { putExtra("type", it) } }
        return synchronized(backend.state) {
            Robolectric.buildActivity(TelverenHomeActivity::class.java, intent).setup().get().also { idle(50) }
        }.also { await("the account status") { accountChecked() } }
    }

    /** A card added through the app's view model, as the add-card screen does with a card token. */
    protected fun addCard(token: String = "tok_visa") {
        val result = koin<JobFlowViewModel>().addCard("Ann Lee", token)
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
    }

    /** One job ordered through JobFlowViewModel.getOrderRequest, built as BottomPaymentFragment builds it. */
    protected fun placeOrder(serviceId: Int = 203, name: String = "6 Yard Builders Skip", price: Double = 280.0, paymentType: Int = 0,
                             address: DetailsOfLocationItem = LONDON): Job {
        val userId = koin<TelverenPreference>().getString("USER_ID")
        val start = System.currentTimeMillis() + 2 * 86_400_000L
        val item = OrderServicesItem(price, listOf(start), name, start + 4 * 3_600_000L, start, 0, "${address.line1} ${address.postTown} ${address.postcode}",
            serviceId / 100, "", serviceId, "0", 0, 0, "", 0, 0, "0", "0", "0")
        val request = OrderRequest("", "", 1, listOf(item), CouponDetail(0, 0, 0.0, price, price), userId, address, "",
            paymentType, "", "", "", "")
        val result = koin<JobFlowViewModel>().getOrderRequest(request)
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
        return backend.state.jobs.values.last()
    }

    /** The top fragment of the home activity's container. */
    protected fun top(activity: FragmentActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.home_activity_container)

    /** Page [index] of the orders tab (0 in progress, 1 delivered, 2 all), once its list has loaded. */
    protected fun ordersPage(home: TelverenHomeActivity, index: Int): Fragment {
        var page: Fragment? = null
        await {
            val orders = (top(home) as? HomeFragment)?.childFragmentManager?.findFragmentByTag("f0")
            page = orders?.childFragmentManager?.findFragmentByTag("f$index")
            page?.view?.findViewById<View>(R.id.progressCircular)?.visibility == View.GONE
        }
        return page!!
    }

    /** Switches the orders tab to page [index] with its radio button, as a person taps it. */
    protected fun openOrdersTab(home: TelverenHomeActivity, index: Int): Fragment {
        ordersPage(home, 0)
        val tabs = (top(home) as HomeFragment).childFragmentManager.findFragmentByTag("f0")!!.requireView()
        tabs.findViewById<View>(listOf(R.id.radioTabButtonProgress, R.id.radioTabButtonDelivered, R.id.radioTabButtonAll)[index]).tap()
        return ordersPage(home, index)
    }

    /** Taps the first day of the calendar strip from [from] on that is not a Sunday (no slots then); returns that day. */
    protected fun pickDay(calendar: TelverenCalendarView, from: Int = 0): CalendarDataModel {
        var row: View? = null
        var day: CalendarDataModel? = null
        await {
            idle(20)
            val strip = (0 until calendar.childCount).map { calendar.getChildAt(it) }.filterIsInstance<RecyclerView>().first()
            val index = calendar.calendarDataList.withIndex().indexOfFirst { (i, it) -> i >= from &&
                Calendar.getInstance().apply { timeInMillis = (it as CalendarDataModel).time }.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY
            }
            day = calendar.calendarDataList.getOrNull(index) as CalendarDataModel?
            row = strip.findViewHolderForAdapterPosition(index)?.itemView
            row != null
        }
        row!!.tap()
        return day!!
    }

    /** The order cards of a page, in list order, once the pager shows them. */
    protected fun cards(page: Fragment): List<PageOrderJobScreen> {
        fun shown() = page.childFragmentManager.fragments.filterIsInstance<PageOrderJobScreen>().filter { it.view != null }
            .sortedBy { it.arguments!!.getInt("position") }
        await("order cards") { idle(20); shown().isNotEmpty() }
        return shown()
    }

    /** The details screen of the first card on orders page [page], once its details have loaded. */
    protected fun openDetails(home: TelverenHomeActivity, page: Int = 0): BookingDetailsFragment {
        cards(openOrdersTab(home, page))[0].requireView().findViewById<View>(R.id.clDashBoardItem).tap()
        await { (top(home) as? BookingDetailsFragment)?.view?.findViewById<View>(R.id.scrollContainer)?.visibility == View.VISIBLE }
        return top(home) as BookingDetailsFragment
    }

    /**
     * Plays the bank's 3-D Secure page shown in the app's web view: the person taps "Complete authentication"
     * (or "Fail authentication"), the page loads and the bank redirects to the return URL.
     */
    protected fun answerThreeDSecure(home: TelverenHomeActivity, pass: Boolean = true) {
        await { top(home) is Stripe3DFragment }
        val web = top(home)!!.requireView().findViewById<WebView>(R.id.webViewTerms)
        val page = URL(shadowOf(web).lastLoadedUrl).readText()
        val link = Regex("id=\"${if (pass) "complete" else "fail"}\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, link)
        val answer = (URL(shadowOf(web).lastLoadedUrl).openConnection() as HttpURLConnection).apply { instanceFollowRedirects = false }
        shadowOf(web).webViewClient.onPageStarted(web, answer.getHeaderField("Location"), null)
    }

    protected fun click(fragment: Fragment, id: Int) = fragment.requireView().findViewById<View>(id).tap()

    protected fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    protected fun text(fragment: Fragment, id: Int): String =
        fragment.requireView().findViewById<TextView>(id).text.toString()
}
