// Stands in for the backend's database: every store the stand-in's endpoints read and write,
// the seed catalogue loaded from the class path (backend-data/), and the logic several groups
// share (payments and ledgers, notifications, the job view the lists and details send).
package com.telveren.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStreamReader
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

/** Seed data files (class path "backend-data/"): each begins with a comment saying what it stands in for. */
class Seed(val catalogue: JsonObject, val promos: JsonArray, val companies: JsonArray, val addresses: JsonObject, val grid: JsonObject) {
    companion object {
        private fun read(name: String): JsonElement {
            val stream = Seed::class.java.classLoader.getResourceAsStream("backend-data/$name")
                ?: error("backend-data/$name is not on the class path")
            return InputStreamReader(stream, Charsets.UTF_8).use { JsonParser.parseReader(it) }
        }

        fun load() = Seed(
            read("catalogue.json").asJsonObject, read("promos.json").asJsonArray, read("companies.json").asJsonArray,
            read("addresses.json").asJsonObject, read("grid.json").asJsonObject
        )
    }
}

class User(val id: Int, var mobile: String, var email: String, var password: String, var firstName: String, var lastName: String, val referral: String) {
    var roleId = "1"                 // "1" main customer / corporate admin, "12" site manager, "13" site admin
    var adminId: Int? = null         // corporate admin this user works for
    var accountType = 1
    var blocked = false
    var deleted = false
    var company: Company? = null
    val social = HashMap<Int, String>() // link type (1 Facebook, 2 Gmail) -> social id
    var deviceId = ""
    var billing: JsonObject? = null
    val tokens = mutableListOf<String>()
    var vat = ""
    var referredBy: Int? = null
}

class Company(var regNo: String, var name: String, var address: String, var email: String, var position: String, var vat: String)
class Invitation(val code: String, val mobile: String, val roleId: Int, val inviterId: Int) { var usedBy: Int? = null }
class Card(val id: String, val userId: Int, val holder: String, val brand: String, val last4: String, val expMonth: Int, val expYear: Int) {
    var isDefault = false
    var removed = false
    val needs3ds get() = last4 in setOf("3155", "3184", "3220")
    val declines get() = last4 == "0002"
}

/** A ledger line: type 0 money in, 1 money out. */
class Entry(val time: Long, val amount: Long, val type: Int, val description: String, val serviceName: String, val serviceId: Int?)

/** How one charge is covered: card, wallet, credit, MarketPay, or manual (invoiced later). */
data class Split(val card: Long, val cardId: String?, val wallet: Long, val credit: Long, val market: Long, val manual: Long) {
    fun scaled(f: Double) = Split(Math.round(card * f), cardId, Math.round(wallet * f), Math.round(credit * f), Math.round(market * f), Math.round(manual * f))
}

class Intent(val id: String, val userId: Int, val amount: Long, val onSuccess: () -> Unit, val onFailure: () -> Unit) {
    /**
     * "authenticated" and "failed" are statuses of this stub only: a Stripe PaymentIntent has
     * neither, and one that fails authentication goes back to "requires_payment_method".
     */
    var status = "requires_action"   // -> "authenticated" / "failed" on the 3-D page -> "succeeded" on verify
}

class Order(
    val id: Int, val userId: Int, val address: JsonObject, val paymentType: Int, val comments: String, val purchaseOrder: String,
    val what3word: String, val siteContact: String, val couponId: Int?, val subtotal: Long, val discount: Long, val total: Long, val saveTime: Long
) {
    var paid = false
    val files = mutableListOf<String>()
}

class Job(
    val id: Int, val appointmentId: Int, val orderId: Int, val userId: Int, var serviceId: Int, var serviceName: String, val parentId: Int,
    var cost: Long, var start: Long, var end: Long, val address: String, val postcode: String, val outward: String,
    val lat: Double?, val lng: Double?, val county: String, val skipLocType: Int, val saveTime: Long
) {
    var discount = 0L
    var quantity = 1                 // units on this line (tonnes, weeks...)
    var rate = cost                  // price of one unit
    var extras = 0L                  // extensions paid on top
    var exchangeOf: Int? = null      // the job this one exchanges
    var appointmentStatus = 0        // 0 pending .. 4 delivered, 3 completed, 7 exchanged, 14 collection requested
    var cancelled = false
    var orderJobStatus = 0           // 1 awaiting manager approval, 2 approved, 3 rejected
    var exchangedBy = ""
    var extraServiceName = ""
    var purchaseOrder = ""
    var comments = ""
    var pickupDate: Long? = null
    var supplierId: Int? = null
    var headingSince: Long? = null
    var paymentType = 0
    var paid = false
    var extensionId: Int? = null
    val payments = mutableListOf<Pair<Int, Split>>()   // payer id -> how it was paid
    val files = mutableListOf<String>()
    val transactionCost get() = cost - discount + extras
}

class Notification(val userId: Int, val title: String, val body: String, val jobId: Int?, val time: Long)
class Message(val id: String, val userId: Int, val fromId: Int, val name: String, val to: Int, val text: String, val imgUrl: String, val createdAt: Long)
class StoredFile(val id: String, val name: String, val type: String, val data: ByteArray)

class State(val seed: Seed) {
    var baseUrl = ""
    /** The clock every store uses; a test may move it. */
    var now: () -> Long = { System.currentTimeMillis() }
    val zone: ZoneId = ZoneId.of(seed.catalogue.o("time_slots")?.s("zone") ?: "Europe/London")

    val users = LinkedHashMap<Int, User>()
    val invitations = mutableListOf<Invitation>()
    val pendingSocial = HashSet<String>()
    val saved = HashMap<Int, LinkedHashMap<String, JsonObject>>()
    val orders = LinkedHashMap<Int, Order>()
    val jobs = LinkedHashMap<Int, Job>()
    val cards = LinkedHashMap<String, Card>()
    val usedCardTokens = HashSet<String>()
    val ledgers = HashMap<String, MutableList<Entry>>()      // "wallet:<id>", "credit:<id>", "market:<id>"
    val creditGiven = HashMap<Int, Long>()
    val creditRegNo = HashMap<Int, String>()
    val marketGiven = HashMap<Int, Long>()                   // MarketPay limits granted to a customer before any company is registered
    val intents = LinkedHashMap<String, Intent>()
    val activations = HashMap<Int, LinkedHashSet<Int>>()     // user -> activated coupon ids
    val couponUses = HashMap<String, Int>()                 // "user:coupon" -> uses
    val notifications = mutableListOf<Notification>()
    val chat = mutableListOf<Message>()
    val files = LinkedHashMap<String, StoredFile>()
    val deviceIds = HashMap<Int, String>()

    private var nextUser = 101
    private var nextOrder = 1001     // order and job ids never overlap, so an upload's "job_id" part
    private var nextJob = 5001       // (an order id after placing an order, a job id elsewhere) is unambiguous
    private var nextAppointment = 9001
    private var nextExtension = 1
    private var nextCard = 1

    fun newUserId() = nextUser++
    fun newOrderId() = nextOrder++
    fun newJobId() = nextJob++
    fun newAppointmentId() = nextAppointment++
    fun newExtensionId() = nextExtension++
    fun newCardId() = "card_%06d".format(nextCard++)
    fun newToken() = UUID.randomUUID().toString().replace("-", "")

    // ---- dates ----
    fun day(ms: Long): String = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(zone).format(Instant.ofEpochMilli(ms))
    fun stamp(ms: Long): String = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(zone).format(Instant.ofEpochMilli(ms))

    // ---- catalogue look-ups ----
    fun services(): List<JsonObject> = seed.catalogue.a("services")!!.map { it.asJsonObject }
    fun subServices(): List<JsonObject> = seed.catalogue.a("sub_services")!!.map { it.asJsonObject }
    fun service(id: Int?): JsonObject? = services().firstOrNull { it.i("service_id") == id }
    fun subService(id: Int?): JsonObject? = subServices().firstOrNull { it.i("service_id") == id }
    fun parentName(parentId: Int) = service(parentId)?.s("service_name") ?: ""

    /** The postcode area: leading letters of a UK postcode, first two digits of a numeric one. */
    fun area(postcode: String?): String {
        val p = (postcode ?: "").trim().uppercase()
        return if (p.firstOrNull()?.isDigit() == true) p.take(2) else p.takeWhile { it.isLetter() }
    }

    fun serves(parentId: Int, postcode: String?): Boolean =
        service(parentId)?.a("areas")?.any { it.asString == area(postcode) } == true

    fun country(mobile: String): JsonObject {
        val all = seed.catalogue.a("countries")!!.map { it.asJsonObject }
        return all.firstOrNull { mobile.startsWith(it.s("prefix")!!) } ?: all.first()
    }

    fun roles(): List<JsonObject> = seed.catalogue.a("roles")!!.map { it.asJsonObject }
    fun roleName(roleId: String) = roles().firstOrNull { it.s("id") == roleId }?.s("name") ?: "Owner"
    fun registry(regNo: String?): JsonObject? = seed.companies.map { it.asJsonObject }.firstOrNull { it.s("company_number").equals(regNo?.trim(), true) }

    // ---- people ----
    fun digits(mobile: String?) = (mobile ?: "").filter { it.isDigit() }
    fun byMobile(mobile: String?): User? = digits(mobile).takeIf { it.isNotEmpty() }?.let { m -> users.values.firstOrNull { !it.deleted && digits(it.mobile) == m } }
    fun team(admin: User): List<User> = users.values.filter { !it.deleted && it.adminId == admin.id }

    /** Jobs a user sees: their own, and as a corporate admin those of their team. */
    fun visibleJobs(u: User): List<Job> {
        val ids = (team(u).map { it.id } + u.id).toSet()
        return jobs.values.filter { it.userId in ids }
    }

    fun issueToken(u: User): String = newToken().also { u.tokens.add(it) }

    /** LoginRespUser: the `result` of login, sign-up, social login/sign-up and invitation merge. */
    fun userJson(u: User, token: String): JsonObject {
        val c = country(u.mobile)
        val admin = u.adminId?.let { users[it] }
        return obj(
            "token" to token, "user_id" to u.id, "user_type" to 1, "referal_id" to u.referral, "role_id" to u.roleId,
            "personal_detail" to obj(
                "email" to u.email, "first_name" to u.firstName, "last_name" to u.lastName, "mobile_number" to u.mobile,
                "is_messages" to if (chat.any { it.userId == u.id && it.fromId != u.id }) 1 else 0, "profile_pic" to "", "profile_pic_android" to ""
            ),
            "wallet_balance" to balance("wallet", u.id).toString(), "credit_balance" to creditBalance(u).toString(),
            "manager_first_name" to (admin?.firstName ?: ""), "manager_last_name" to (admin?.lastName ?: ""),
            "market_finance_balance" to marketBalance(u).toString(), "market_pay" to (marketLimit(u) > 0),
            "company_reg_number" to (u.company?.regNo ?: ""), "pay30_eofm" to (registry(u.company?.regNo)?.b("pay30_eofm") ?: false),
            "country" to c.s("country_name"), "currency" to c.s("currency_symbol"), "country_currency" to countryJson(c),
            "hide_price" to if (u.roleId == "12") "1" else "0"
        )
    }

    fun countryJson(c: JsonObject) = obj(
        "country_name" to c.s("country_name"), "currency_symbol" to c.s("currency_symbol"), "vat" to c.s("vat"),
        "country_code" to c.s("country_code"), "currency_code" to c.s("currency_code"), "currency_name" to c.s("currency_name")
    )

    // ---- ledgers ----
    fun ledger(kind: String, userId: Int) = ledgers.getOrPut("$kind:$userId") { mutableListOf() }
    fun balance(kind: String, userId: Int) = ledger(kind, userId).sumOf { if (it.type == 0) it.amount else -it.amount }
    fun creditBalance(u: User) = (creditGiven[u.id] ?: 0L) + balance("credit", u.id)
    fun marketLimit(u: User) = marketGiven[u.id] ?: registry(u.company?.regNo)?.l("market_pay_limit") ?: 0L
    fun marketBalance(u: User) = if (marketLimit(u) > 0) marketLimit(u) + balance("market", u.id) else 0L
    fun post(kind: String, userId: Int, amount: Long, type: Int, description: String, serviceName: String = "", serviceId: Int? = null) {
        if (amount > 0) ledger(kind, userId).add(Entry(now(), amount, type, description, serviceName, serviceId))
    }

    fun defaultCard(userId: Int) = cards.values.filter { it.userId == userId && !it.removed }.let { l -> l.firstOrNull { it.isDefault } ?: l.firstOrNull() }

    /**
     * Works out how [total] is covered for a payment type (0 card, 1 wallet, 2 credit, 3 card+wallet,
     * 4 card+credit, 6 credit+wallet+card, 7 manual, 13 MarketPay; the exchange screens send 10 for MarketPay).
     * Returns the split or an error text.
     */
    fun plan(u: User, total: Long, paymentType: Int, cardId: String?): Pair<Split?, String?> {
        var rest = total
        var wallet = 0L; var credit = 0L; var market = 0L; var manual = 0L
        fun take(avail: Long) = minOf(maxOf(avail, 0L), rest).also { rest -= it }
        when (paymentType) {
            1 -> { if (balance("wallet", u.id) < total) return null to "Insufficient wallet balance"; wallet = take(total) }
            2 -> {
                if (creditGiven[u.id] == null) return null to "You have no credit account"
                if (creditBalance(u) < total) return null to "Insufficient credit balance"; credit = take(total)
            }
            3 -> wallet = take(balance("wallet", u.id))
            4 -> credit = take(creditBalance(u))
            6 -> { credit = take(creditBalance(u)); wallet = take(balance("wallet", u.id)) }
            7 -> manual = take(total)
            10, 13 -> { if (marketBalance(u) < total) return null to "MarketPay is not available for this amount"; market = take(total) }
        }
        var card: Card? = null
        if (rest > 0) {
            card = (cardId?.takeIf { it.isNotBlank() }?.let { cards[it] } ?: defaultCard(u.id))?.takeIf { it.userId == u.id && !it.removed }
                ?: return null to "Please add a payment card"
            if (card.declines) return null to "Your card was declined"
        }
        return Split(rest, card?.id, wallet, credit, market, manual) to null
    }

    fun needs3ds(s: Split) = s.card > 0 && cards[s.cardId]?.needs3ds == true

    /** Posts a split to the ledgers (the card part is charged to the card, outside any ledger). */
    fun charge(payerId: Int, s: Split, description: String, serviceName: String, serviceId: Int?) {
        post("wallet", payerId, s.wallet, 1, description, serviceName, serviceId)
        post("credit", payerId, s.credit, 1, description, serviceName, serviceId)
        post("market", payerId, s.market, 1, description, serviceName, serviceId)
    }

    fun refund(payerId: Int, s: Split, description: String, serviceName: String, serviceId: Int?) {
        post("wallet", payerId, s.wallet, 0, description, serviceName, serviceId)
        post("credit", payerId, s.credit, 0, description, serviceName, serviceId)
        post("market", payerId, s.market, 0, description, serviceName, serviceId)
    }

    /** A 3-D Secure step: the app opens [url], which redirects to the return URL once answered. */
    fun intent(userId: Int, amount: Long, onSuccess: () -> Unit, onFailure: () -> Unit): JsonObject {
        val id = "pi_" + newToken().take(20)
        intents[id] = Intent(id, userId, amount, onSuccess, onFailure)
        return obj("intentId" to id, "url" to "${baseUrl}stripe/3ds/$id", "return_url" to "${baseUrl}stripe/3ds/return/$id")
    }

    // ---- notifications ----
    fun notify(userId: Int, title: String, body: String, jobId: Int? = null) {
        notifications.add(Notification(userId, title, body, jobId, now()))
    }

    fun statusTitle(status: Int) = seed.catalogue.o("appointment_statuses")?.s(status.toString()) ?: "Updated"

    // ---- supplier side ----
    fun suppliers(): List<JsonObject> = seed.catalogue.a("suppliers")!!.map { it.asJsonObject }
    fun supplier(id: Int?) = suppliers().firstOrNull { it.i("id") == id }

    fun assignSupplier(j: Job) {
        if (j.supplierId != null) return
        val fit = suppliers().filter { s -> s.a("services")!!.any { it.asInt == j.parentId } }.ifEmpty { suppliers() }
        j.supplierId = fit.minByOrNull { distanceKm(it.d("lat")!!, it.d("lng")!!, j.lat ?: 0.0, j.lng ?: 0.0) }?.i("id")
    }

    fun supplierUpdate(jobId: Int, status: Int) {
        val j = jobs[jobId] ?: error("No job $jobId")
        j.appointmentStatus = status
        assignSupplier(j)
        if (status == 1 || status == 5) j.headingSince = now()
        notify(j.userId, statusTitle(status), "${j.serviceName} at ${j.address}: ${statusTitle(status).lowercase()}", j.id)
    }

    /** Where the job's driver is now: from the supplier's depot towards the job at the seeded speed. */
    fun driverPosition(j: Job): Pair<Double, Double>? {
        val s = supplier(j.supplierId) ?: return null
        val to = (j.lat ?: return null) to (j.lng ?: return null)
        return when (j.appointmentStatus) {
            2, 6 -> to
            1, 5 -> {
                val km = distanceKm(s.d("lat")!!, s.d("lng")!!, to.first, to.second)
                val speed = seed.catalogue.d("driver_speed_kmh") ?: 30.0
                val f = if (km == 0.0) 1.0 else minOf(1.0, (now() - (j.headingSince ?: now())) / 3_600_000.0 * speed / km)
                (s.d("lat")!! + (to.first - s.d("lat")!!) * f) to (s.d("lng")!! + (to.second - s.d("lng")!!) * f)
            }
            else -> null
        }
    }

    fun fileUrl(id: String) = "${baseUrl}files/$id/${files[id]?.name ?: ""}"

    /** The job as the lists (OrderListItem, BookingListItem) and the details (BookingDetailsItem) read it. */
    fun jobJson(j: Job, detail: Boolean): JsonObject {
        val u = users[j.userId]
        val admin = u?.adminId?.let { users[it] }
        val s = supplier(j.supplierId)
        val driverOn = j.appointmentStatus in setOf(1, 2, 5, 6)
        val o = obj(
            "job_id" to j.id, "order_id" to j.orderId.toString(), "appointment_id" to j.appointmentId.toString(),
            "service_id" to j.serviceId, "service_name" to j.serviceName, "parent_service" to j.parentId, "parent_id" to j.parentId,
            "parent_service_name" to parentName(j.parentId), "job_address" to j.address, "postcode" to j.postcode,
            "postcode_outward" to j.outward, "service_rate" to j.rate, "serviceCost" to j.cost, "transaction_cost" to j.transactionCost,
            "discount" to j.discount.toString(), "quantity" to j.quantity, "save_date" to stamp(j.saveTime), "job_start_time" to j.start,
            "job_end_time" to j.end, "appointment_status" to j.appointmentStatus, "order_job_status" to j.orderJobStatus,
            "job_status" to if (j.cancelled) "2" else "1", "exchanged_by" to j.exchangedBy, "supplier_name" to (s?.s("name") ?: ""),
            "first_name" to (u?.firstName ?: ""), "last_name" to (u?.lastName ?: ""), "bookedby" to listOfNotNull(u?.firstName, u?.lastName).joinToString(" "),
            "purchase_order" to j.purchaseOrder, "extra_service_name" to j.extraServiceName, "segregated" to 0,
            "driver_number" to if (driverOn) s?.s("driver_number") else "", "driver_id" to if (driverOn) s?.i("driver_id") else null,
            "driver_first_name" to if (driverOn) s?.s("driver_first_name") else "", "driver_last_name" to if (driverOn) s?.s("driver_last_name") else "",
            "is_paid" to if (j.paid) 1 else 0, "payment_type" to j.paymentType, "customer_user_id" to j.userId,
            "latitude" to j.lat?.toString(), "longitude" to j.lng?.toString(), "skip_loc_type" to j.skipLocType,
            "pickup_date" to j.pickupDate, "extended_job_id" to j.extensionId,
            "manager_first_name" to (admin?.firstName ?: ""), "manager_last_name" to (admin?.lastName ?: ""), "manager_number" to (admin?.mobile ?: "")
        )
        if (detail) {
            o.add("comments", el(if (j.comments.isEmpty()) emptyList<Any>() else listOf(mapOf("comment" to j.comments, "user_id" to j.userId, "save_date" to stamp(j.saveTime)))))
            o.add("job_images", el(j.files.map { mapOf("image_url" to fileUrl(it)) }))
            o.add("waste_transfer_document", el(if (j.appointmentStatus == 3) "${baseUrl}documents/${j.id}/waste-transfer.pdf" else ""))
            o.add("driver_location", el(driverPosition(j)?.let { mapOf("lat" to it.first.toString(), "lng" to it.second.toString()) }))
        } else {
            o.addProperty("comments", j.comments)
        }
        return o
    }
}

fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
    return 2 * r * Math.asin(Math.sqrt(a))
}
