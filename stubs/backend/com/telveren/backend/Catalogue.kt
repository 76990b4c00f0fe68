// Stands in for the backend's catalogue endpoints: services and their hierarchy, sub-services by
// postcode, rates by quantity, time slots and the company registry search, all read from the seed
// files (backend-data/catalogue.json, companies.json) and from the jobs already booked.
package com.telveren.backend

import okhttp3.mockwebserver.MockResponse
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalTime

class Catalogue(private val st: State) : Group {

    override fun route(c: Call): MockResponse? {
        val api = c.api ?: return null
        if (api.startsWith("companySearch")) return companySearch(c, api.substringAfter("companySearch").trim('/'))
        return when (api) {
            "getServices" -> ok(st.services().map {
                obj("service_id" to it.i("service_id"), "service_name" to it.s("service_name"), "description" to it.s("description"), "full_url" to it.s("full_url"))
            })
            "getServiceHierarchy" -> ok(obj("data" to st.seed.catalogue.a("groups")!!.map { g ->
                val group = g.asJsonObject
                obj("service_id" to group.i("service_id"), "service_name" to group.s("service_name"), "parent_id" to 0,
                    "full_url" to group.s("full_url"), "img_url" to group.i("img_url"),
                    "sub" to group.a("services")!!.mapNotNull { st.service(it.asInt) }.map {
                        obj("service_id" to it.i("service_id"), "service_name" to it.s("service_name"), "parent_id" to group.i("service_id"),
                            "full_url" to it.s("full_url"), "img_url" to it.i("img_url"), "description" to it.s("description"))
                    })
            }))
            "getSubServices" -> subServices(c)
            "getServiceRateByQuantity" -> rates(c)
            "getTimeSlots" -> timeSlots(c)
            else -> null
        }
    }

    private fun subServices(c: Call): MockResponse {
        val parent = c.body.i("service_type", "serviceType") ?: 0
        val postcode = c.body.f("postCode") ?: ""
        st.service(parent) ?: return fail(1, "Unknown service")
        if (!st.serves(parent, postcode)) return fail(1, "Sorry, this service is not available at $postcode yet")
        val u = c.caller()
        val booked = u?.let { st.visibleJobs(st.users[it.adminId] ?: it) }?.filter { !it.cancelled } ?: emptyList()
        return ok(st.subServices().filter { it.i("parent_id") == parent }.map { s ->
            val used = booked.count { it.serviceId == s.i("service_id") }
            val max = s.d("max") ?: 0.0
            tidy(s).asJsonObject.apply {
                remove("rates")
                addProperty("use", used)
                addProperty("enable_disable", s.s("channel") != "higgins" || used < max)
            }
        })
    }

    private fun rates(c: Call): MockResponse {
        val sub = st.subService(c.body.i("service_type")) ?: return fail(1, "Unknown service")
        val quantity = c.body.i("quantity") ?: 0
        val postcode = c.body.f("postCode")
        if (!postcode.isNullOrBlank() && !st.serves(sub.i("parent_id")!!, postcode)) return fail(1, "Sorry, this service is not available at $postcode yet")
        val options = (sub.a("rates") ?: return fail(1, "No rates for this service")).map { it.asJsonObject }.mapNotNull { r ->
            r.a("bands")!!.map { it.asJsonObject }.firstOrNull { quantity >= it.i("min")!! && quantity <= it.i("max")!! }?.let {
                obj("sub_service_id" to r.i("sub_service_id"), "service_name" to r.s("service_name"), "price" to tidy(it.get("price")))
            }
        }
        return if (options.isEmpty()) fail(1, "No delivery option for a quantity of $quantity") else ok(options)
    }

    /** Slots of the chosen day: none in the past or on closed days, none starting within the lead time, none full. */
    private fun timeSlots(c: Call): MockResponse {
        val cfg = st.seed.catalogue.o("time_slots")!!
        val now = c.body.l("system_date", "systemDate") ?: st.now()
        val chosen = c.body.l("order_date", "orderDate") ?: return fail(1, "Choose a date")
        val day = Instant.ofEpochMilli(chosen).atZone(st.zone).toLocalDate()
        val today = Instant.ofEpochMilli(now).atZone(st.zone).toLocalDate()
        val closed = cfg.a("closed_days")!!.map { DayOfWeek.valueOf(it.asString) }
        val lead = (cfg.l("lead_hours") ?: 0) * 3_600_000L
        val capacity = cfg.i("capacity") ?: Int.MAX_VALUE
        val slots = if (day < today || day.dayOfWeek in closed) emptyList() else cfg.a("slots")!!.map { it.asString }.filter { slot ->
            val start = day.atTime(LocalTime.parse(slot.substringBefore("-"))).atZone(st.zone).toInstant().toEpochMilli()
            start > now + lead && st.jobs.values.count { !it.cancelled && it.start == start } < capacity
        }
        return ok(obj("time_slots" to slots.map { mapOf("time_slot" to it) }), if (slots.isEmpty()) "No slots on this day" else "Success")
    }

    private fun companySearch(c: Call, inPath: String): MockResponse {
        val q = (c.query["query"] ?: c.query["q"] ?: c.query["search"] ?: inPath).trim()
        if (q.isEmpty()) return fail(1, "Enter a company name or number")
        val hits = st.seed.companies.map { it.asJsonObject }.filter {
            it.s("title")!!.contains(q, true) || it.s("company_number")!!.equals(q, true)
        }
        return ok(obj(
            "items" to hits.take(20).map { mapOf("title" to it.s("title"), "company_number" to it.s("company_number"),
                "company_type" to it.s("company_type"), "address_snippet" to it.s("address_snippet")) },
            "items_per_page" to 20, "page_number" to 1, "start_index" to 0, "kind" to "search#companies", "total_results" to hits.size
        ), if (hits.isEmpty()) "No companies found" else "Success")
    }
}
