// Stands in for the backend's order and job endpoints: addresses (saved, recent, from past
// orders), placing orders (card, wallet, credit, MarketPay, manager approval, 3-D Secure), order
// files, the order and booking lists with paging and filters, details, cancel, exchange, extend,
// collect, deliver, approve/reject, invoices, driver tracking and analytics; it also serves the
// uploaded files and the invoice/waste-transfer PDFs it makes.
package com.telveren.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/** Deliver, approve and reject refuse with code 2: their reader, CorporateViewModel, counts code 1 as success. */
class Orders(private val st: State) : Group {

    override fun route(c: Call): MockResponse? {
        if (c.method == "GET") serveFile(c.path)?.let { return it }
        val api = c.api ?: return null
        Regex("job/(\\d+)/deliver").matchEntire(api)?.let { return deliver(c, it.groupValues[1].toInt()) }
        return when (api) {
            "saveAddress" -> saveAddress(c)
            "deleteAddress" -> deleteAddress(c)
            "getSavedAddresses" -> savedAddresses(c)
            "getRecentAddresses" -> recentAddresses(c)
            "orderRequest" -> placeOrder(c)
            "uploadOrderFiles" -> upload(c)
            "activeOrders" -> activeOrders(c)
            "getJobsHistory" -> bookings(c, history = true)
            "getScheduledJobs" -> bookings(c, history = false)
            "getBookingDetail" -> details(c)
            "downloadJobInvoice" -> invoice(c)
            "suppliers/jobs/driver/track" -> track(c)
            "cancelAppointment" -> cancel(c)
            "exchangeSkip" -> exchange(c)
            "addExtension" -> extend(c)
            "requestCollection" -> collect(c)
            "acceptOrderRequest" -> approve(c)
            "rejectOrderRequest" -> reject(c)
            "getTransactionsAnalytics" -> analytics(c)
            else -> null
        }
    }

    private fun user(c: Call, vararg keys: String = arrayOf("user_id")) = c.caller(*keys)

    /** A job the caller may act on (when the caller is known). */
    private fun jobFor(c: Call, id: Int?, u: User? = c.tokenUser()): Job? =
        st.jobs[id]?.takeIf { j -> u == null || j in st.visibleJobs(u) }

    // ---- addresses ----

    private fun saveAddress(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val a = tidy(c.body).asJsonObject.apply { remove("user_id") }
        val postcode = a.s("postcode")?.takeIf { it.isNotBlank() } ?: return fail(1, "Postcode is required")
        val list = st.saved.getOrPut(u.id) { LinkedHashMap() }
        list.remove(postcode)
        list[postcode] = a
        return ok(null, "Address saved")
    }

    private fun deleteAddress(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        st.saved[u.id]?.remove(c.body.s("postcode") ?: "") ?: return fail(1, "This address is not in your saved list")
        return ok(null, "Address removed")
    }

    private fun savedAddresses(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val all = st.saved[u.id]?.values?.reversed() ?: emptyList()
        return ok(if (c.body.i("limit") == 1) all else all.take(3))
    }

    private fun recentAddresses(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val recent = st.orders.values.filter { it.userId == u.id }.sortedByDescending { it.saveTime }.map { it.address }
            .distinctBy { it.s("postcode") }.take(5)
        // code 4: nothing ordered yet (the app then opens its first-order address search)
        return if (recent.isEmpty()) fail(4, "No recent addresses yet") else ok(recent)
    }

    // ---- placing orders ----

    private fun makeJob(orderId: Int, u: User, sub: JsonObject, name: String?, cost: Long, start: Long, end: Long, addr: JsonObject, text: String?, locType: Int): Job {
        val postcode = addr.s("postcode") ?: ""
        val line = listOfNotNull(addr.s("line_1"), addr.s("line_2"), addr.s("post_town"), postcode).filter { it.isNotBlank() }.joinToString(", ")
        val j = Job(st.newJobId(), st.newAppointmentId(), orderId, u.id, sub.i("service_id")!!, name?.takeIf { it.isNotBlank() } ?: sub.s("service_name")!!,
            sub.i("parent_id")!!, cost, start, end, text?.takeIf { it.isNotBlank() } ?: line, postcode,
            addr.s("postcode_outward") ?: postcode.substringBefore(' '), addr.d("latitude"), addr.d("longitude"),
            addr.s("county") ?: addr.s("post_town") ?: "", locType, st.now())
        st.assignSupplier(j)
        st.jobs[j.id] = j
        return j
    }

    /** Pays [jobs] with [split] (each job carries its share) and notifies the payer. */
    private fun settle(payer: User, jobs: List<Job>, split: Split, what: String) {
        val total = jobs.sumOf { it.transactionCost }.coerceAtLeast(1)
        st.charge(payer.id, split, what, st.parentName(jobs.first().parentId), jobs.first().parentId)
        jobs.forEach { it.paid = true; it.payments.add(payer.id to split.scaled(it.transactionCost.toDouble() / total)) }
    }

    private fun placeOrder(c: Call): MockResponse {
        val b = c.body
        val u = user(c, "customer_user_id", "user_id") ?: return fail(1, "Unknown user")
        val items = b.a("services")?.map { it.asJsonObject }?.takeIf { it.isNotEmpty() } ?: return fail(1, "Choose at least one service")
        val addr = tidy(b.o("address_data") ?: JsonObject()).asJsonObject
        val postcode = addr.s("postcode") ?: return fail(1, "Choose a delivery address")
        val subs = items.map { st.subService(it.i("service_id")) ?: return fail(1, "Unknown service ${it.s("service_id")}") }
        subs.map { it.i("parent_id")!! }.distinct().forEach { if (!st.serves(it, postcode)) return fail(1, "Sorry, ${st.parentName(it)} is not available at $postcode yet") }
        // a line is one unit (skips) or a quantity of units (tonnes, weeks), with its deposit and insurance fee;
        // haulage (catalogue) and an inner service such as a pump (extra_service_price) are charged once an order
        val qty = items.map { maxOf(1, it.i("quantity") ?: 1) }
        val costs = items.mapIndexed { n, it ->
            money(((it.d("service_cost") ?: 0.0) + (it.d("fee") ?: 0.0)) * qty[n]) + (it.l("permit_cost") ?: 0) + (it.l("deposit") ?: 0)
        }
        val onceOnly = money(subs.maxOf { it.d("haulage") ?: 0.0 }) + items.maxOf { it.l("extra_service_price") ?: 0 }
        val subtotal = costs.sum() + onceOnly
        val coupon = b.o("coupon_detail")?.takeIf { it.i("is_coupon") == 1 }?.i("coupon_id")
        val discount = coupon?.let { id -> st.couponDiscount(u, id, subtotal, subs.map { it.i("parent_id")!! }, postcode).let { (d, err) -> d ?: return fail(1, err!!) } } ?: 0L
        val total = subtotal - discount
        val approval = u.roleId == "12"
        val paymentType = b.i("payment_type") ?: 0
        // a German customer's payment screen hides its payment rows and sends type 0 with no card: nothing is charged, the total is invoiced later (manual)
        val invoiced = paymentType == 0 && b.s("card_id").isNullOrBlank() && st.country(u.mobile).s("country_code") == "DE"
        val split = if (approval) null else st.plan(u, total, if (invoiced) 7 else paymentType, b.s("card_id")).let { (s, err) -> s ?: return fail(1, err!!) }

        val order = Order(st.newOrderId(), u.id, addr, paymentType, b.s("comments") ?: "", b.s("purchase_order") ?: "", b.s("what3word") ?: "",
            b.s("site_contact_number") ?: "", coupon, subtotal, discount, total, st.now())
        st.orders[order.id] = order
        var left = discount
        val jobs = items.mapIndexed { n, it ->
            val j = makeJob(order.id, u, subs[n], it.s("service_name"), costs[n] + if (n == 0) onceOnly else 0, it.l("job_start_time") ?: st.now(),
                it.l("job_end_time") ?: it.l("job_start_time") ?: st.now(), addr, it.s("job_address"), it.i("skip_loc_type") ?: 0)
            j.discount = if (n == items.lastIndex) left else minOf(left, Math.round(discount.toDouble() * j.cost / subtotal)).also { d -> left -= d }
            j.quantity = qty[n]
            j.rate = money(it.d("service_cost"))
            j.purchaseOrder = order.purchaseOrder
            j.comments = order.comments
            j.paymentType = paymentType
            j.orderJobStatus = if (approval) 1 else 0
            j
        }
        val result = obj("order_id" to order.id, "total_cost" to total, "discount" to discount, "coupon_id" to coupon,
            "jobs" to jobs.map {
                obj("job_id" to it.id, "service_id" to it.serviceId, "service_name" to it.serviceName, "service_type" to it.parentId,
                    "service_cost" to it.cost, "job_start_time" to it.start, "job_end_time" to it.end, "job_address" to it.address,
                    "skip_req_days" to 0, "skip_loc_type" to it.skipLocType)
            })
        val done = {
            settle(u, jobs, split!!, "Order #${order.id}")
            order.paid = true
            coupon?.let { st.useCoupon(u, it) }
            st.notify(u.id, "Order placed", "Order #${order.id}: ${jobs.size} job(s) booked at ${jobs.first().address}.")
        }
        return when {
            approval -> {
                coupon?.let { st.useCoupon(u, it) }
                u.adminId?.let { st.notify(it, "Approval needed", "${u.firstName} ${u.lastName} requested order #${order.id}.") }
                st.notify(u.id, "Order sent for approval", "Order #${order.id} is waiting for your manager's approval.")
                fail(13, "Your order has been sent to your manager for approval", result)
            }
            st.needs3ds(split!!) -> {
                val step = st.intent(u.id, split.card, done) { jobs.forEach { it.cancelled = true } }
                step.entrySet().forEach { (k, v) -> result.add(k, v) }
                fail(11, "Please authenticate this payment with your bank", result)
            }
            else -> { done(); ok(result, "Your order has been placed") }
        }
    }

    private fun upload(c: Call): MockResponse {
        val id = c.parts.firstOrNull { it.name == "job_id" }?.let { String(it.data).trim().toIntOrNull() }
        val files = c.parts.filter { it.fileName != null }
        if (files.isEmpty()) return fail(1, "No files received")
        val order = st.orders[id]
        val targets = order?.let { o -> st.jobs.values.filter { it.orderId == o.id } } ?: listOfNotNull(st.jobs[id])
        if (targets.isEmpty()) return fail(1, "No order or job $id")
        files.forEach { p ->
            val f = StoredFile(UUID.randomUUID().toString().take(12), p.fileName!!.ifBlank { "file" }, p.contentType ?: "application/octet-stream", p.data)
            st.files[f.id] = f
            order?.files?.add(f.id)
            targets.forEach { it.files.add(f.id) }
        }
        return json(obj("code" to 0, "description" to "${files.size} file(s) uploaded", "result" to JsonObject()))
    }

    // ---- lists ----

    private fun activeOrders(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val live = st.visibleJobs(u).filter { !it.cancelled && it.appointmentStatus !in setOf(3, 7) }
        val list = when (c.body.i("orders_type")) {
            2 -> live.filter { it.orderJobStatus != 3 && it.appointmentStatus in setOf(0, 1, 2, 12, 13) }
            3 -> live.filter { it.orderJobStatus != 3 && it.appointmentStatus in setOf(4, 5, 6, 8, 10, 14) }
            else -> live
        }.sortedByDescending { it.saveTime }.take(c.body.i("limit") ?: 50)
        // code 4: nothing to show (the orders pages show their empty-state text only on an error code)
        return if (list.isEmpty()) fail(4, "No orders yet", obj("data" to emptyList<Any>())) else ok(obj("data" to list.map { st.jobJson(it, false) }))
    }

    private fun parseDay(text: String): LocalDate? {
        text.toLongOrNull()?.let { return Instant.ofEpochMilli(it).atZone(st.zone).toLocalDate() }
        for (p in listOf("yyyy-MM-dd", "dd-MM-yyyy", "dd/MM/yyyy", "yyyy/MM/dd", "dd MMM yyyy", "d MMM yyyy", "dd MMMM yyyy", "MMM dd, yyyy"))
            runCatching { return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(p, Locale.ENGLISH)) }
        return null
    }

    /** History: completed, exchanged, cancelled or rejected jobs; scheduled: the rest. 10 a page. */
    private fun bookings(c: Call, history: Boolean): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val b = c.body
        val service = b.i("skip_type") ?: 0
        val day = b.s("date")?.takeIf { it.isNotBlank() }?.let { parseDay(it) ?: return fail(1, "Unreadable date $it") }
        val types = st.seed.catalogue.a("appointment_types")!!.map { it.asJsonObject }
        val statuses = b.i("job_status")?.let { types.getOrNull(it - 1)?.a("statuses")?.map { s -> s.asInt } }
        val all = st.visibleJobs(u).filter { j ->
            history == (j.cancelled || j.orderJobStatus == 3 || j.appointmentStatus in setOf(3, 7)) &&
                (service == 0 || j.parentId == service || j.serviceId == service) &&
                (day == null || Instant.ofEpochMilli(j.start).atZone(st.zone).toLocalDate() == day) &&
                (statuses == null || j.appointmentStatus in statuses)
        }.let { l -> if (history) l.sortedByDescending { it.start } else l.sortedBy { it.start } }
        val page = maxOf(1, c.query["page"]?.toIntOrNull() ?: 1)
        val last = maxOf(1, (all.size + 9) / 10)
        val next = if (page < last) "${st.baseUrl}scrapapi/${c.api}?page=${page + 1}" else null
        // code 4: no booking matches (the booking lists show their empty-state text only on an error code)
        if (all.isEmpty()) return fail(4, "No bookings found", obj("data" to emptyList<Any>(), "next_page_url" to null))
        return ok(obj("data" to all.drop((page - 1) * 10).take(10).map { st.jobJson(it, false) }, "next_page_url" to next,
            "current_page" to page, "last_page" to last, "per_page" to 10, "total" to all.size))
    }

    private fun details(c: Call): MockResponse {
        val j = jobFor(c, c.body.i("job_id")) ?: return fail(1, "No such job")
        return ok(listOf(st.jobJson(j, true)))
    }

    private fun invoice(c: Call): MockResponse {
        val j = jobFor(c, c.body.i("job_id")) ?: return fail(1, "No such job")
        if (!j.paid) return fail(1, "The invoice is available once the job is paid")
        return ok(obj("url" to "${st.baseUrl}invoices/${j.id}.pdf"))
    }

    private fun track(c: Call): MockResponse {
        val j = st.jobs[c.query["job_id"]?.toIntOrNull()] ?: return fail(1, "No such job")
        val s = st.supplier(j.supplierId)
        val at = st.driverPosition(j) ?: return fail(1, "The driver is not on the way yet")
        if (s?.s("driver_id") != c.query["driver_id"]) return fail(1, "This driver is not assigned to the job")
        val time = st.stamp(st.now())
        return ok(obj("location" to obj("id" to j.id, "user_id" to s!!.i("driver_id"), "wf_stages_jobs_id" to j.id,
            "lat" to at.first, "lng" to at.second, "speed" to if (j.appointmentStatus in setOf(1, 5)) st.seed.catalogue.d("driver_speed_kmh") else 0,
            "battery" to null, "created_at" to time, "updated_at" to time)))
    }

    // ---- changes to a job ----

    private fun cancel(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val j = st.jobs.values.firstOrNull { it.appointmentId.toString() == c.body.s("appointment_id") && st.visibleJobs(u).contains(it) }
            ?: return fail(1, "No such appointment")
        if (j.cancelled) return fail(1, "This job is already cancelled")
        if (j.appointmentStatus !in setOf(0, 1, 12, 13)) return fail(1, "This job can no longer be cancelled")
        j.cancelled = true
        j.payments.forEach { (payer, s) -> st.users[payer]?.let { st.refund(it.id, s, "Refund for job #${j.id}", st.parentName(j.parentId), j.parentId) } }
        st.notify(j.userId, "Job cancelled", "${j.serviceName} at ${j.address} was cancelled.", j.id)
        return ok(null, "Your job has been cancelled")
    }

    private fun deliver(c: Call, id: Int): MockResponse {
        val j = jobFor(c, id) ?: return fail(2, "No such job")
        if (j.cancelled || j.orderJobStatus in setOf(1, 3) || j.appointmentStatus !in setOf(0, 1, 2, 12, 13)) return fail(2, "This job can't be marked as delivered")
        j.appointmentStatus = 4
        st.notify(j.userId, st.statusTitle(4), "${j.serviceName} at ${j.address} was delivered.", j.id)
        return ok(null, "Job marked as delivered")
    }

    private fun collect(c: Call): MockResponse {
        val u = c.tokenUser()
        val j = jobFor(c, c.body.i("job_id"), u) ?: return fail(1, "No such job")
        val pickup = c.body.l("pickup_date") ?: return fail(1, "Choose a collection date")
        if (j.cancelled || (j.appointmentStatus != 4 && u?.accountType != 3)) return fail(1, "Only delivered jobs can be collected")
        if (pickup < st.now()) return fail(1, "Choose a collection date in the future")
        j.pickupDate = pickup
        j.appointmentStatus = 14
        st.notify(j.userId, st.statusTitle(14), "Collection of ${j.serviceName} booked for ${st.day(pickup)}.", j.id)
        return ok(null, "Collection requested")
    }

    /** ExchangeResult / ExtendResult: the job fields plus the 3-D Secure step, if any. */
    private fun jobResult(j: Job, extra: JsonObject? = null) = obj(
        "job_id" to j.id, "order_id" to j.orderId, "service_id" to j.serviceId, "service_name" to j.serviceName, "job_address" to j.address,
        "job_location_lat" to j.lat, "job_location_lng" to j.lng, "job_start_time" to j.start, "job_end_time" to j.end,
        "transaction_cost" to j.transactionCost, "service_rate" to j.rate, "discount" to j.discount, "discount_rate" to j.transactionCost,
        "order_job_status" to j.orderJobStatus, "payment_type" to j.paymentType, "customer_user_id" to j.userId, "supplier" to j.supplierId,
        "skip_loc_type" to j.skipLocType, "skip_req_days" to 0, "permit_cost" to 0, "is_permit" to 0, "is_schedule" to 0, "is_coupon" to 0,
        "comments" to j.comments, "order_serial_number" to "ORD-${j.orderId}", "status" to if (j.cancelled) 2 else 1,
        "extended_job_id" to j.extensionId, "pickup_date" to j.pickupDate?.toString(), "exchanged_by" to j.exchangedBy.toIntOrNull()
    ).also { o -> extra?.entrySet()?.forEach { (k, v) -> o.add(k, v) } }

    private fun exchange(c: Call): MockResponse {
        val b = c.body
        val u = user(c) ?: return fail(1, "Unknown user")
        val old = jobFor(c, b.i("job_id"), u) ?: return fail(1, "No such job")
        if (old.cancelled || (old.appointmentStatus != 4 && u.accountType != 3)) return fail(1, "Only delivered jobs can be exchanged")
        val sub = st.subService(b.i("service_id")) ?: return fail(1, "Unknown service")
        val cost = money(b.d("service_cost")) + (b.l("permit_cost") ?: 0)
        val coupon = b.o("coupon_detail")?.takeIf { it.i("is_coupon") == 1 }?.i("coupon_id")
        val discount = coupon?.let { st.couponDiscount(u, it, cost, listOf(sub.i("parent_id")!!), old.postcode).let { (d, err) -> d ?: return fail(1, err!!) } } ?: 0L
        val approval = u.roleId == "12"
        val paymentType = b.i("payment_type") ?: 0
        // a German customer's exchange screen sends type 2 whatever was chosen: taken from credit when there is a credit account, else invoiced later (manual)
        val invoiced = paymentType == 2 && st.creditGiven[u.id] == null && st.country(u.mobile).s("country_code") == "DE"
        val split = if (approval) null else st.plan(u, cost - discount, if (invoiced) 7 else paymentType, b.s("card_id")).let { (s, err) -> s ?: return fail(1, err!!) }
        val order = st.orders[old.orderId]!!
        val j = makeJob(old.orderId, u, sub, null, cost, b.l("job_start_time") ?: st.now(), b.l("job_end_time") ?: st.now(), order.address, old.address, old.skipLocType)
        j.discount = discount
        j.rate = cost
        j.paymentType = paymentType
        j.purchaseOrder = b.s("purchase_order") ?: old.purchaseOrder
        j.comments = b.s("comments") ?: ""
        j.orderJobStatus = if (approval) 1 else 0
        j.exchangeOf = old.id
        val done = {
            settle(u, listOf(j), split!!, "Exchange of job #${old.id}")
            coupon?.let { st.useCoupon(u, it) }
            exchanged(old, j, u)
        }
        return when {
            approval -> {
                u.adminId?.let { st.notify(it, "Approval needed", "${u.firstName} ${u.lastName} requested an exchange of job #${old.id}.") }
                ok(jobResult(j), "Your exchange has been sent to your manager for approval")
            }
            st.needs3ds(split!!) -> fail(11, "Please authenticate this payment with your bank", jobResult(j, st.intent(u.id, split.card, done) { j.cancelled = true }))
            else -> { done(); ok(jobResult(j), "Your exchange has been booked") }
        }
    }

    private fun exchanged(old: Job, new: Job, by: User) {
        old.exchangedBy = by.id.toString()
        old.appointmentStatus = 7
        st.notify(new.userId, "Exchange booked", "${new.serviceName} replaces job #${old.id} on ${st.day(new.start)}.", new.id)
    }

    private fun extend(c: Call): MockResponse {
        val b = c.body
        val u = user(c) ?: return fail(1, "Unknown user")
        val j = jobFor(c, b.i("job_id"), u) ?: return fail(1, "No such job", obj("intentId" to ""))
        val weeks = b.i("quantity") ?: 0
        if (weeks <= 0) return fail(1, "Choose how long to extend for", jobResult(j, obj("intentId" to "")))
        if (j.cancelled || j.appointmentStatus in setOf(3, 7)) return fail(1, "This job can no longer be extended", jobResult(j, obj("intentId" to "")))
        val amount = money(b.d("extention_amount"))
        val (split, err) = st.plan(u, amount, b.i("payment_type") ?: 0, b.s("card_id"))
        split ?: return fail(1, err!!, jobResult(j, obj("intentId" to "")))
        val done = {
            st.charge(u.id, split, "Extension of job #${j.id}", st.parentName(j.parentId), j.parentId)
            j.payments.add(u.id to split)
            j.extras += amount
            j.end += weeks * (st.seed.catalogue.l("extension_unit_days") ?: 7) * 86_400_000L
            j.extraServiceName = b.s("service_name") ?: ""
            j.extensionId = st.newExtensionId()
            st.notify(j.userId, "Hire extended", "${j.serviceName} at ${j.address} now ends on ${st.day(j.end)}.", j.id)
        }
        return if (st.needs3ds(split)) fail(11, "Please authenticate this payment with your bank", jobResult(j, st.intent(u.id, split.card, done) {}))
        else { done(); ok(jobResult(j), "Your hire has been extended") }
    }

    private fun approve(c: Call): MockResponse {
        val admin = user(c) ?: return fail(2, "Unknown user")
        val j = st.jobs[c.body.i("job_id")]?.takeIf { it.orderJobStatus == 1 && !it.cancelled && st.users[it.userId]?.adminId == admin.id }
            ?: return fail(2, "This job is not awaiting your approval")
        val (split, err) = st.plan(admin, j.transactionCost, c.body.i("payment_type") ?: 0, c.body.s("card_id"))
        split ?: return fail(2, err!!)
        settle(admin, listOf(j), split, "Approved job #${j.id}")
        j.orderJobStatus = 2
        j.paymentType = c.body.i("payment_type") ?: 0
        j.exchangeOf?.let { st.jobs[it] }?.let { exchanged(it, j, st.users[j.userId]!!) }
        st.notify(j.userId, "Order approved", "${admin.firstName} approved ${j.serviceName} at ${j.address}.", j.id)
        return ok(obj("order_id" to j.orderId, "total_cost" to j.transactionCost.toString(), "discount" to j.discount.toString(),
            "coupon_id" to st.orders[j.orderId]?.couponId, "total_jobs" to 1, "jobs" to listOf(st.jobJson(j, false))), "The job has been approved")
    }

    private fun reject(c: Call): MockResponse {
        val admin = user(c) ?: return fail(2, "Unknown user")
        val j = st.jobs[c.body.i("job_id")]?.takeIf { it.orderJobStatus == 1 && !it.cancelled && st.users[it.userId]?.adminId == admin.id }
            ?: return fail(2, "This job is not awaiting your approval")
        j.orderJobStatus = 3
        st.notify(j.userId, "Order rejected", "${admin.firstName} rejected ${j.serviceName} at ${j.address}.", j.id)
        return ok(null, "The job has been rejected")
    }

    // ---- analytics ----

    private fun analytics(c: Call): MockResponse {
        val u = user(c) ?: return fail(1, "Unknown user")
        val month = c.body.s("month")?.trim()?.takeIf { it.isNotEmpty() }?.let { m ->
            m.toIntOrNull() ?: (1..12).firstOrNull { java.time.Month.of(it).name.startsWith(m.uppercase().take(3)) } ?: return fail(1, "Unreadable month $m")
        }
        val year = c.body.s("year")?.trim()?.takeIf { it.isNotEmpty() }?.toIntOrNull()
        val jobs = st.visibleJobs(u).filter { j ->
            val d = Instant.ofEpochMilli(j.saveTime).atZone(st.zone)
            j.paid && !j.cancelled && (month == null || d.monthValue == month) && (year == null || d.year == year)
        }
        val filter = c.body.i("filter") ?: 1
        val groups = jobs.groupBy { when (filter) { 2 -> it.postcode; 3 -> it.county; else -> it.parentId.toString() } }
        val total = jobs.sumOf { it.transactionCost }
        return ok(obj("total_cost" to total, "data" to groups.map { (key, l) ->
            val cost = l.sumOf { it.transactionCost }
            val parent = st.service(l.first().parentId)
            mapOf("cost" to cost.toString(), "transactions" to l.size, "percent_usage" to if (total == 0L) 0 else (cost * 100 / total).toInt(),
                "postcode" to l.first().postcode, "county" to l.first().county, "service_name" to if (filter == 1) parent?.s("service_name") else key,
                "full_url" to parent?.s("full_url"), "img_url" to parent?.s("img_url"))
        }.sortedByDescending { (it["cost"] as String).toLong() }))
    }

    // ---- files the stand-in serves ----

    private fun serveFile(path: String): MockResponse? {
        Regex("files/([^/]+)(/.*)?").matchEntire(path)?.let { m ->
            val f = st.files[m.groupValues[1]] ?: return MockResponse().setResponseCode(404)
            return MockResponse().setHeader("Content-Type", f.type).setBody(Buffer().write(f.data))
        }
        Regex("invoices/(\\d+)\\.pdf").matchEntire(path)?.let { m ->
            val j = st.jobs[m.groupValues[1].toInt()]?.takeIf { it.paid } ?: return MockResponse().setResponseCode(404)
            val u = st.users[j.userId]
            return pdfResponse(listOf("Invoice INV-${j.id}", "Date: ${st.day(j.saveTime)}", "Customer: ${u?.firstName} ${u?.lastName}",
                u?.company?.let { "Company: ${it.name} (${it.regNo})" } ?: "", "Order #${j.orderId}, job #${j.id}",
                "${j.serviceName} (${st.parentName(j.parentId)})", "Address: ${j.address}", "Delivery: ${st.stamp(j.start)}",
                "Price: ${j.cost}", "Discount: ${j.discount}", "Total paid: ${j.transactionCost}"))
        }
        Regex("documents/(\\d+)/waste-transfer\\.pdf").matchEntire(path)?.let { m ->
            val j = st.jobs[m.groupValues[1].toInt()]?.takeIf { it.appointmentStatus == 3 } ?: return MockResponse().setResponseCode(404)
            return pdfResponse(listOf("Waste transfer note WTN-${j.id}", "Job #${j.id}: ${j.serviceName}", "Collected from: ${j.address}",
                "Carrier: ${st.supplier(j.supplierId)?.s("name") ?: ""}", "Date: ${st.day(st.now())}"))
        }
        return null
    }

    private fun pdfResponse(lines: List<String>) = MockResponse().setHeader("Content-Type", "application/pdf").setBody(Buffer().write(pdf(lines)))

    /** A one-page PDF with the given lines of text. */
    private fun pdf(lines: List<String>): ByteArray {
        val text = lines.filter { it.isNotBlank() }.joinToString("\n") { "(" + it.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj T*" }
        val stream = "BT /F1 12 Tf 16 TL 50 780 Td\n$text\nET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${stream.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$stream\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { n, o -> out.length.also { out.append("${n + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
