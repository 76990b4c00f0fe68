package com.telveren.project.ui.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.skarp.project.R
import com.telveren.project.JobTest
import com.telveren.project.common.RequestStatus
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.orders.CouponDetail
import com.telveren.project.models.orders.OrderRequest
import com.telveren.project.models.orders.OrderServicesItem
import com.telveren.project.models.response.DetailsOfLocationItem
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel

/** Steps the home-side job tests share: orders placed as the payment screen sends them, home opened, screens found. */
abstract class HomeSteps : JobTest() {

    /** Places an order for sub-service [serviceId] paid by a card, through the view model the payment screen uses; the job's id. */
    protected fun placeOrder(serviceId: Int, postcode: String = "SE1 7PB", daysAhead: Int = 2, county: String = "Greater London"): Int {
        val vm = koin<JobFlowViewModel>()
        val card = backend.state.cards.values.firstOrNull()?.id ?: vm.addCard("Ann Lee", "tok_visa").let { added ->
            await { added.value?.status != RequestStatus.LOADING }
            added.value?.data?.addCardResult?.id!!
        }
        val sub = backend.state.subService(serviceId)!!
        val start = System.currentTimeMillis() + daysAhead * 86_400_000L
        val address = DetailsOfLocationItem("12 Harbour Row", "", "", "London", "", county, postcode,
            postcode.substringBefore(' '), "51.5033", "-0.0860", 1)
        val item = OrderServicesItem(sub.get("price").asDouble, listOf(start), sub.get("service_name").asString, start + 4 * 3_600_000L,
            start, 0, "12 Harbour Row, London", sub.get("parent_id").asInt, "", serviceId, "0", 0, 0, "", 0, 0, "0", "0", "0")
        val request = OrderRequest("", "", 1, listOf(item), CouponDetail(0, 0, 0.0, item.serviceCost, item.serviceCost),
            koin<TelverenPreference>().getString("USER_ID"), address, card, 0, "", "", "")
        val placed = vm.getOrderRequest(request)
        await { placed.value?.status != RequestStatus.LOADING }
        check(placed.value?.status == RequestStatus.SUCCESS) { placed.value?.message.toString() }
        return backend.state.jobs.values.last().id
    }

    /** Launches the app on a stored session and follows the splash to home, once home has checked the account. */
    protected fun openHome(): TelverenHomeActivity {
        val home = splashToHome()
        await { home.supportFragmentManager.findFragmentById(R.id.home_activity_container) is HomeFragment }
        await("the account status") { accountChecked() }
        return home
    }

    /** Taps the bottom-bar tab at [index] (0 orders, 1 bookings, 3 analytics, 4 promos). */
    protected fun tab(home: Activity, index: Int) {
        (home.findViewById<View>(R.id.bottomTabBar) as ViewGroup).let { bar ->
            (bar.getChildAt(0) as RadioGroup).getChildAt(index).tap()
        }
        idle(500)
    }

    /** The added fragment of type [T] with a view, searched through every fragment manager of [activity]. */
    protected inline fun <reified T : Fragment> screen(activity: FragmentActivity): T? = find(activity.supportFragmentManager, T::class.java)

    protected fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? {
        for (f in fm.fragments) {
            if (type.isInstance(f) && f.isAdded && f.view != null) return type.cast(f)
            find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    /** Lays a list out at full width and [height] pixels, as the screen would. */
    protected fun layOut(list: RecyclerView, height: Int = 20_000) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
    }

    /** The texts of view [id] in each shown row of [list]. */
    protected fun rowTexts(list: RecyclerView, id: Int): List<String> {
        layOut(list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    /** Taps the row of [list] that shows [text], once it is there. */
    protected fun tapRow(list: RecyclerView, text: String) {
        fun shows(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it)) })
        await { layOut(list); (0 until list.childCount).any { shows(list.getChildAt(it)) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { shows(it) }.tap()
        idle(500)
    }

    /** Awaits the screen of type [T]. */
    protected inline fun <reified T : Fragment> awaitScreen(activity: FragmentActivity): T {
        await { screen<T>(activity) != null }
        return screen<T>(activity)!!
    }
}
