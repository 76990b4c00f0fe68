// Stands in for the backend's payment endpoints and its card processor: cards made from card
// tokens, the wallet and credit (and MarketPay) ledgers, the 3-D Secure step with its
// verification, and the promo coupons seeded in backend-data/promos.json.
package com.telveren.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.time.Instant

/** The coupon's discount on [subtotal], or an error text when the user can't use it here. */
fun State.couponDiscount(u: User, couponId: Int, subtotal: Long, parents: List<Int>, postcode: String?): Pair<Long?, String?> {
    val p = coupon(couponId) ?: return null to "Unknown coupon"
    if (couponId !in (activations[u.id] ?: emptySet<Int>())) return null to "Activate this coupon first"
    couponProblem(u, p, parents, postcode)?.let { return null to it }
    val off = if (p.i("is_fixed") == 1) p.l("discount")!!
    else Math.round(subtotal * p.d("discount")!! / 100).let { d -> p.l("max_discount")?.takeIf { it > 0 }?.let { minOf(it, d) } ?: d }
    return minOf(off, subtotal) to null
}

fun State.coupon(id: Int?): JsonObject? = seed.promos.map { it.asJsonObject }.firstOrNull { it.i("coupon_id") == id }

fun State.couponProblem(u: User, p: JsonObject, parents: List<Int>?, postcode: String?): String? {
    val t = now()
    return when {
        p.i("is_active") != 1 || t < p.l("start_date")!! || t > p.l("end_date")!! -> "This coupon has expired"
        (couponUses["${u.id}:${p.i("coupon_id")}"] ?: 0) >= (p.i("max_uses") ?: 1) -> "You have already used this coupon"
        parents != null && p.i("is_service") == 1 && parents.none { id -> p.a("service_ids")!!.any { it.asInt == id } } -> "This coupon doesn't apply to this service"
        postcode != null && p.i("is_service_area") == 1 && p.a("areas")!!.none { it.asString == area(postcode) } -> "This coupon doesn't apply in this area"
        else -> null
    }
}

fun State.useCoupon(u: User, couponId: Int) {
    couponUses.merge("${u.id}:$couponId", 1, Int::plus)
}

/**
 * Setting or removing a card, top-ups, repayments and coupon use refuse with code 2: their reader, JobFlowViewModel,
 * counts code 1 as success. The other calls' readers take 1 as an error; ActivateCoupon's 1 is the refusal its screens read.
 */
class Payments(private val st: State) : Group {

    override fun route(c: Call): MockResponse? {
        threeDs(c)?.let { return it }
        return when (c.api ?: return null) {
            "createCard" -> addCard(c)
            // no card yet is an error answer: the app's card screens read a success as holding a first card
            "getCardList" -> withUser(c) { u -> st.cards.values.filter { it.userId == u.id && !it.removed }.sortedByDescending { it.isDefault }
                .takeIf { it.isNotEmpty() }?.let { l -> ok(l.map { cardJson(it) }) } ?: fail(1, "No card added yet") }
            "getDefaultCard" -> withUser(c) { u -> st.defaultCard(u.id)?.let { ok(cardJson(it)) } ?: fail(1, "No card added yet") }
            "setDefaultCard" -> setDefault(c)
            "deactivateCard" -> removeCard(c)
            "getWalletBalance" -> withUser(c) { u -> ok(obj("balance" to st.balance("wallet", u.id).toString())) }
            "reChargeWallet" -> rechargeWallet(c)
            "getWalletTransactions" -> transactions(c, listOf("wallet"))
            "getMarketPayTransactions" -> transactions(c, listOf("credit", "market"))
            "getCreditInfo" -> withUser(c) { u -> ok(creditJson(u)) }
            "requestCredit" -> requestCredit(c)
            "reChargeCredit" -> repayCredit(c)
            "verifyTransaction" -> verify(c)
            // code 4: no promo (the promos page shows its empty-state text only on an error code)
            "getUserCoupons" -> withUser(c) { u -> promos(u).let { if (it.isEmpty()) fail(4, "No promos available", it) else ok(it) } }
            "ActivateCoupon" -> activate(c)
            "useActiveCoupon" -> applicable(c)
            else -> null
        }
    }

    private fun withUser(c: Call, f: (User) -> MockResponse) = c.caller()?.let(f) ?: fail(1, "Unknown user")

    // ---- cards ----

    private fun cardJson(k: Card) = obj("id" to k.id, "is_default" to if (k.isDefault) 1 else 0, "owner" to obj("name" to k.holder),
        "card" to obj("last4" to k.last4, "exp_month" to k.expMonth, "exp_year" to k.expYear, "brand" to k.brand))

    /** Card tokens: "tok_<last4>[_<mm>_<yyyy>]", or the processor's named test tokens. */
    private fun addCard(c: Call): MockResponse {
        val u = c.caller() ?: return fail(1, "Unknown user")
        val token = c.body.s("token")?.trim() ?: ""
        if (token.isEmpty()) return fail(1, "The card could not be read")
        if (!st.usedCardTokens.add(token)) return fail(1, "This card token was already used")
        val named = mapOf("tok_visa" to ("Visa" to "4242"), "tok_mastercard" to ("Mastercard" to "4444"), "tok_amex" to ("American Express" to "0005"),
            "tok_chargeDeclined" to ("Visa" to "0002"), "tok_threeDSecureRequired" to ("Visa" to "3155"), "tok_threeDSecure2Required" to ("Visa" to "3220"))
        val m = Regex("tok_(\\d{4})(?:_(\\d{1,2})_(\\d{2,4}))?").find(token)
        // Any non-empty token is accepted in this stub, and a token without four digits gets its
        // last four from the token's hash, unlike Stripe, which rejects a token id it did not
        // issue.
        val (brand, last4) = named[token] ?: (if (m?.groupValues?.get(1)?.startsWith("5") == true) "Mastercard" else "Visa") to
            (m?.groupValues?.get(1) ?: "%04d".format(Math.floorMod(token.hashCode(), 10000)))
        val year = Instant.ofEpochMilli(st.now()).atZone(st.zone).year
        val k = Card(st.newCardId(), u.id, c.body.s("card_holder_name") ?: "${u.firstName} ${u.lastName}", brand, last4,
            m?.groupValues?.get(2)?.takeIf { it.isNotEmpty() }?.toInt() ?: 12,
            m?.groupValues?.get(3)?.takeIf { it.isNotEmpty() }?.toInt()?.let { if (it < 100) 2000 + it else it } ?: (year + 3))
        k.isDefault = st.defaultCard(u.id) == null
        st.cards[k.id] = k
        return ok(cardJson(k), "Card added")
    }

    private fun setDefault(c: Call): MockResponse {
        val u = c.caller() ?: return fail(2, "Unknown user")
        val k = st.cards[c.body.s("card_id")]?.takeIf { it.userId == u.id && !it.removed } ?: return fail(2, "Unknown card")
        st.cards.values.filter { it.userId == u.id }.forEach { it.isDefault = it == k }
        return ok(null, "Default card updated")
    }

    private fun removeCard(c: Call): MockResponse {
        val u = c.caller() ?: return fail(2, "Unknown user")
        val k = st.cards[c.body.s("source_id")]?.takeIf { it.userId == u.id && !it.removed } ?: return fail(2, "Unknown card")
        k.removed = true
        if (k.isDefault) { k.isDefault = false; st.defaultCard(u.id)?.isDefault = true }
        return ok(null, "Card removed")
    }

    /** A direct card charge (top-ups, repayments): the card must be the user's and not decline. */
    private fun cardProblem(u: User, cardId: String?): String? {
        val k = (cardId?.takeIf { it.isNotBlank() }?.let { st.cards[it] } ?: st.defaultCard(u.id))?.takeIf { it.userId == u.id && !it.removed }
            ?: return "Please add a payment card"
        return if (k.declines) "Your card was declined" else null
    }

    // ---- wallet and credit ----

    private fun rechargeWallet(c: Call): MockResponse {
        val u = c.caller() ?: return fail(2, "Unknown user")
        val balance = { obj("balance" to st.balance("wallet", u.id).toString()) }
        val amount = money(c.body.d("amount"))
        if (amount <= 0) return fail(2, "Enter an amount to add", balance())
        cardProblem(u, c.body.s("card_id"))?.let { return fail(2, it, balance()) }
        st.post("wallet", u.id, amount, 0, "Wallet top-up")
        return ok(balance(), "$amount added to your wallet")
    }

    private fun creditJson(u: User) = obj("given_amount" to (st.creditGiven[u.id] ?: 0L).toString(), "current_balance" to st.creditBalance(u).toString())

    private fun requestCredit(c: Call): MockResponse {
        val u = c.caller() ?: return fail(1, "Unknown user")
        if (st.creditGiven[u.id] != null) return fail(1, "You already have a credit account")
        val regNo = c.body.s("registration_number")?.takeIf { it.isNotBlank() } ?: u.company?.regNo ?: ""
        val company = st.registry(regNo) ?: return fail(1, "No company is registered with number $regNo")
        val limit = company.l("credit_limit") ?: 0
        if (limit <= 0) return fail(1, "We can't offer credit to ${company.s("title")} at the moment")
        st.creditGiven[u.id] = limit
        st.creditRegNo[u.id] = company.s("company_number")!!
        st.notify(u.id, "Credit approved", "A credit account of $limit is open for ${company.s("title")}.")
        return json(obj("code" to 0, "description" to "Your credit account of $limit is approved", "result" to "approved"))
    }

    private fun repayCredit(c: Call): MockResponse {
        val u = c.caller() ?: return fail(2, "Unknown user")
        val given = st.creditGiven[u.id] ?: return fail(2, "You have no credit account", creditJson(u))
        val amount = money(c.body.d("amount"))
        val due = given - st.creditBalance(u)
        if (amount <= 0) return fail(2, "Enter an amount to pay", creditJson(u))
        if (amount > due) return fail(2, "The balance due is $due", creditJson(u))
        cardProblem(u, c.body.s("card_id"))?.let { return fail(2, it, creditJson(u)) }
        st.post("credit", u.id, amount, 0, "Credit repayment")
        return ok(creditJson(u), "$amount paid towards your credit")
    }

    /** Ledger lines grouped by day, newest first; filters: date index (all, 7, 30, 90, 365 days), direction (all, in, out), service (1-based). */
    private fun transactions(c: Call, kinds: List<String>): MockResponse {
        val u = c.caller() ?: return fail(1, "Unknown user")
        val b = c.body
        val days = listOf(0, 7, 30, 90, 365).getOrElse(b.i("date_filter", "date") ?: 0) { 0 }
        val direction = b.i("balance_filter", "balance") ?: 0
        val service = b.i("type")?.takeIf { it > 0 }?.let { st.services().getOrNull(it - 1)?.i("service_id") }
        val from = b.s("start_date", "from")?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }
        val to = b.s("end_date", "to")?.let { runCatching { java.time.LocalDate.parse(it) }.getOrNull() }
        val lines = kinds.flatMap { st.ledger(it, u.id) }.filter { e ->
            val d = Instant.ofEpochMilli(e.time).atZone(st.zone).toLocalDate()
            (days == 0 || e.time >= st.now() - days * 86_400_000L) && (direction == 0 || e.type == direction - 1) &&
                (service == null || e.serviceId == service) && (from == null || d >= from) && (to == null || d <= to)
        }.sortedByDescending { it.time }
        return ok(lines.groupBy { st.day(it.time) }.map { (day, l) ->
            obj("date" to day, "item" to l.map { mapOf("amount" to it.amount.toString(), "description" to it.description,
                "service_name" to it.serviceName, "transaction_type" to it.type) })
        })
    }

    // ---- 3-D Secure ----

    private fun verify(c: Call): MockResponse {
        val p = st.intents[c.body.s("payment_intent")] ?: return fail(1, "Unknown payment")
        return when (p.status) {
            "authenticated" -> { p.onSuccess(); p.status = "succeeded"; json(obj("code" to 0, "description" to "Payment successful", "result" to p.status)) }
            "succeeded" -> json(obj("code" to 0, "description" to "Payment successful", "result" to p.status))
            "failed" -> fail(1, "Payment authentication failed", p.status)
            else -> fail(1, "The payment has not been authenticated yet", p.status)
        }
    }

    /** The bank's page: two links answer the challenge, then it redirects to the return URL. */
    private fun threeDs(c: Call): MockResponse? {
        if (c.method != "GET" || !c.path.startsWith("stripe/3ds/")) return null
        val rest = c.path.removePrefix("stripe/3ds/")
        val html = { body: String -> MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><body>$body</body></html>") }
        if (rest.startsWith("return/")) return html("<p>Payment ${st.intents[rest.removePrefix("return/")]?.status ?: "unknown"}.</p>")
        val p = st.intents[rest.substringBefore('/')] ?: return MockResponse().setResponseCode(404)
        if (rest.endsWith("/complete")) {
            if (p.status == "requires_action") {
                p.status = if (c.query["result"] == "fail") "failed" else "authenticated"
                if (p.status == "failed") p.onFailure()
            }
            return MockResponse().setResponseCode(302).setHeader("Location", "${st.baseUrl}stripe/3ds/return/${p.id}?payment_intent=${p.id}")
        }
        return html("<h3>Confirm your payment of ${p.amount}</h3><p><a id=\"complete\" href=\"${st.baseUrl}stripe/3ds/${p.id}/complete?result=success\">Complete authentication</a></p>" +
            "<p><a id=\"fail\" href=\"${st.baseUrl}stripe/3ds/${p.id}/complete?result=fail\">Fail authentication</a></p>")
    }

    // ---- promos ----

    private fun promoJson(p: JsonObject, u: User) = tidy(p).asJsonObject.apply {
        remove("service_ids"); remove("areas"); remove("listed")
        addProperty("status", if (p.i("coupon_id") in (st.activations[u.id] ?: emptySet<Int>())) 1 else 0)
    }

    private fun promos(u: User) = st.seed.promos.map { it.asJsonObject }.filter {
        (it.b("listed") == true || it.i("coupon_id") in (st.activations[u.id] ?: emptySet<Int>())) && st.couponProblem(u, it, null, null) == null
    }.map { promoJson(it, u) }

    private fun activate(c: Call): MockResponse {
        val u = c.caller() ?: return fail(1, "Unknown user")
        val p = st.seed.promos.map { it.asJsonObject }.firstOrNull { it.s("coupon_code").equals(c.body.s("coupon_code")?.trim(), true) }
            ?: return fail(1, "Invalid coupon code")
        st.couponProblem(u, p, null, null)?.let { return fail(1, it) }
        st.activations.getOrPut(u.id) { LinkedHashSet() }.add(p.i("coupon_id")!!)
        return ok(promoJson(p, u), "Coupon activated")
    }

    private fun applicable(c: Call): MockResponse {
        val u = c.caller() ?: return fail(2, "Unknown user")
        val parents = c.body.a("service_ids")?.mapNotNull { it.asString.toIntOrNull() }?.map { st.subService(it)?.i("parent_id") ?: it }
        val p = (st.activations[u.id] ?: emptySet<Int>()).mapNotNull { st.coupon(it) }
            .firstOrNull { st.couponProblem(u, it, parents, c.body.s("service_area")) == null }
            ?: return fail(2, "No active coupon applies to this order")
        return ok(promoJson(p, u).apply { remove("status") }, "Coupon applies")
    }
}
