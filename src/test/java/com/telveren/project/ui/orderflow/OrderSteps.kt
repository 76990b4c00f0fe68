package com.telveren.project.ui.orderflow

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.skarp.project.R
import com.google.android.gms.maps.SupportMapFragment
import com.stripe.android.Stripe
import com.telveren.backend.Card
import com.telveren.backend.Order
import com.telveren.backend.User
import com.telveren.backend.s
import com.telveren.project.JobTest
import com.telveren.project.common.RequestStatus
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.welcome.viewmodels.LoginViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.koin.android.viewmodel.ext.android.getViewModel
import org.robolectric.shadows.ShadowDialog

/** Steps the order-flow job tests share: the services screen, the flow's screens, their lists. */
abstract class OrderSteps : JobTest() {

    protected lateinit var home: TelverenHomeActivity
    protected val pref: TelverenPreference get() = koin()
    protected val me: User get() = backend.state.users.values.last()

    @After
    fun resetStatics() {
        Stripe.acceptsCards = false
    }

    /** A seeded UK address (backend-data/addresses.json). */
    protected fun ukAddress(postcode: String): JsonObject =
        backend.state.seed.addresses.getAsJsonArray("uk").map { it.asJsonObject }.first { it.s("postcode") == postcode }

    /** An order placed earlier to [address]: the recent list is made from past orders. */
    protected fun pastOrder(address: JsonObject) = synchronized(backend.state) {
        val id = backend.state.newOrderId()
        backend.state.orders[id] = Order(id, me.id, address, 0, "", "", "", "", null, 0, 0, 0, backend.state.now())
    }

    /**
     * The path to a service (a customer on [mobile], a UK one by default): home, the services button, the service's tile in its group's grid,
     * once the services screen has the wallet and credit balances the payment screen will offer.
     */
    protected fun chooseService(serviceId: Int, mobile: String? = null, company: String? = null, before: () -> Unit = {}) {
        home = if (mobile == null && company == null) startHome() else {
            if (company == null) signUp(mobile!!) else companySignUp(company)
            // a returning customer: signing in stores the account's country
            val login = koin<LoginViewModel>().loginUser(mobile ?: "+447700900123", "Secret123")
            await { login.value?.status != RequestStatus.LOADING }
            splashToHome()
        }
        await("the account status") { accountChecked() }
        before()
        val dash = home.getViewModel<DashBoardViewModel>()
        await { dash.newServicesLiveData.value?.status == RequestStatus.SUCCESS }
        home.findViewById<View>(R.id.imageViewServices).tap()
        val list = awaitTop<NewServicesFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerViewServices)
        await("the wallet and credit balances") {
            pref.getString("WALLET_BALANCE") == backend.state.balance("wallet", me.id).toString() && pref.getString("0") == backend.state.creditBalance(me).toString()
        }
        val name = backend.state.service(serviceId)!!.s("service_name")!!
        val tile = rows(list).firstNotNullOf { card ->
            card.findViewById<View>(R.id.card_services).tap()
            rows(card.findViewById(R.id.recyclerViewMainServicesGrid)).firstOrNull { name in texts(it) }
        }
        tile.tap()
    }

    /** A customer signed up with the company registered as [company]. */
    private fun companySignUp(company: String) {
        val mobile = "+447700900123"
        val result = koin<LoginViewModel>().signUpUser(mobile, "Secret123", "ann@example.com", mobile, "Ann", "Lee", "", "", "", company, "", "", "", "")
        await { result.value?.status != RequestStatus.LOADING }
        check(result.value?.status == RequestStatus.SUCCESS) { result.value?.message.toString() }
    }

    /** The service picked, then the recent address at [postcode]; the sub-services screen. */
    protected fun subServices(serviceId: Int, postcode: String = "SE1 7PB", company: String? = null, before: () -> Unit = {}): BottomSubServicesListFragment {
        chooseService(serviceId, company = company) { pastOrder(ukAddress(postcode)); before() }
        row(awaitStep<BottomAddressListFragment>().list(R.id.recyclerViewSavedAddress), ukAddress(postcode).s("line_1")!!).tap()
        return awaitStep()
    }

    /** Taps a sub-service's add button until its quantity reads [quantity]. */
    protected fun add(f: Fragment, name: String, quantity: Int) {
        val item = row(f.list(R.id.recyclerViewSubServices), name)
        while (item.findViewById<TextView>(R.id.textViewQuantity).let { it.visibility != View.VISIBLE || it.text.toString().toInt() < quantity })
            item.findViewById<View>(R.id.textViewAdd).tap()
    }

    /** The day [daysAhead] in the calendar strip (a day the yard opens), its first slot, confirm. */
    protected fun dateAndSlot(daysAhead: Int = nextOpenDay()) {
        val calendar = awaitStep<BottomCalendarFragment>()
        pickDay(calendar, daysAhead)
        await { calendar.shows(R.id.lyFirstSlot) }
        calendar.tap(R.id.lyFirstSlot)
        calendar.tap(R.id.buttonConfirm)
    }

    /** Sub-service, date and slot for one grab load (300 a load, VAT in), by a customer of [company] when given: the payment screen. */
    protected fun grabPayment(company: String? = null, before: () -> Unit = {}): BottomPaymentFragment {
        val subServices = subServices(1, company = company, before = before)
        add(subServices, "8 Tonne Grab Muckaway", 1)
        subServices.tap(R.id.buttonConfirm)
        dateAndSlot()
        return awaitStep()
    }

    /** The end of a MarketPay order: the plan continued, the order confirmed; it is placed on the plan (13) and charged to MarketPay. */
    protected fun placeByMarketPay(plan: Fragment, payment: Fragment) {
        plan.tap(R.id.buttonContinue)
        await { top() is OrderFlowContainerFragment }
        payment.tap(R.id.buttonConfirm)
        ok()
        awaitTop<OrderSuccessFragment>()
        val order = backend.state.orders.values.last()
        assertEquals(13, order.paymentType)
        assertEquals(-order.total, backend.state.balance("market", me.id))
    }

    /** A payment card the customer saved earlier. */
    protected fun savedCard(last4: String, id: String = "card_$last4") = synchronized(backend.state) {
        backend.state.cards[id] = Card(id, me.id, "Ann Lee", "visa", last4, 12, 2030).apply { isDefault = backend.state.cards.isEmpty() }
    }

    /** Taps the shown dialog's positive button. */
    protected fun ok() {
        await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        idle()
    }

    /** Taps the day [daysAhead] in the calendar's day strip. */
    protected fun pickDay(calendar: BottomCalendarFragment, daysAhead: Int) {
        val strip = (calendar.view(R.id.telverenCalendar) as ViewGroup).let { v -> (0 until v.childCount).map { v.getChildAt(it) } }
            .first { it is RecyclerView } as RecyclerView
        strip.scrollToPosition(daysAhead)
        rows(strip)
        strip.findViewHolderForAdapterPosition(daysAhead)!!.itemView.tap()
    }

    /** Two days on, or three when that is the day the yard is closed (catalogue time_slots). */
    protected fun nextOpenDay() =
        if (java.time.LocalDate.now(backend.state.zone).plusDays(2).dayOfWeek == java.time.DayOfWeek.SUNDAY) 3 else 2

    protected fun top(): Fragment? = home.supportFragmentManager.findFragmentById(R.id.home_activity_container)

    /** The order flow's current screen. */
    protected fun step(): Fragment? =
        (top() as? OrderFlowContainerFragment)?.childFragmentManager?.findFragmentById(R.id.containerOrderFlow)

    protected inline fun <reified T : Fragment> awaitStep(): T {
        await { (step() as? T)?.view != null }
        idle(800)
        return step() as T
    }

    protected inline fun <reified T : Fragment> awaitTop(): T {
        await { (top() as? T)?.view != null }
        idle(800)
        return top() as T
    }

    protected fun Fragment.view(id: Int): View = requireView().findViewById(id)
    protected fun Fragment.tap(id: Int) = view(id).tap()
    protected fun Fragment.type(id: Int, text: String) = (view(id) as EditText).setText(text)
    protected fun Fragment.list(id: Int) = view(id) as RecyclerView
    protected fun Fragment.shows(id: Int) = view(id).visibility == View.VISIBLE
    protected fun Fragment.map() = (childFragmentManager.findFragmentById(R.id.mMapFragment) as SupportMapFragment).googleMap

    /** Types into a search field and lets the 300 ms debounce pass; the row of [list] showing [hit]. */
    protected fun search(f: Fragment, text: String, hit: String): View {
        f.type(R.id.editTextSearch, text)
        idle(400)
        return row(f.list(R.id.recyclerViewLocations), hit)
    }

    /** The rows of a list laid out at full size, as the screen shows them. */
    protected fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The row of [list] showing [text], once the list's call has answered. */
    protected fun row(list: RecyclerView, text: String): View {
        await { rows(list).any { v -> texts(v).any { text in it } } }
        return rows(list).first { v -> texts(v).any { text in it } }
    }

    protected fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    protected fun text(f: Fragment, id: Int) = (f.view(id) as TextView).text.toString()
}
