// Stands in for the app's REST backend ("scrapapi/...") and the outside web APIs it calls by URL
// (what3words-like grid, address look-ups, German autocomplete, directions), on a local
// MockWebServer. Everything is computed in memory from what the app sent earlier.
package com.telveren.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder

/**
 * Entry point: `start()` serves on 127.0.0.1 (free port) and returns the base URL ending in "/";
 * the app's relative "scrapapi/..." paths and the outside-API paths all resolve under it.
 * [state] holds every store; [updateJob] plays the supplier/driver side of a job.
 */
class Backend {
    val state = State(Seed.load())
    private var server: MockWebServer? = null
    private val groups = listOf(Accounts(state), Catalogue(state), Orders(state), Payments(state), Messages(state), Outside(state))

    fun start(): String {
        val s = MockWebServer()
        s.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        val loopback = InetAddress.getLoopbackAddress()
        s.start(loopback, 0)
        server = s
        state.baseUrl = "http://${loopback.hostAddress.let { if (':' in it) "[$it]" else it }}:${s.port}/"
        return state.baseUrl
    }

    fun shutdown() {
        server?.shutdown()
        server = null
    }

    /** The supplier side: moves a job to [appointmentStatus] (1 heading, 2 on site, 3 completed, 4 delivered...). */
    fun updateJob(jobId: Int, appointmentStatus: Int) = synchronized(state) { state.supplierUpdate(jobId, appointmentStatus) }

    private fun handle(request: RecordedRequest): MockResponse = synchronized(state) {
        val call = Call(request, state)
        try {
            groups.firstNotNullOfOrNull { it.route(call) }
                ?: json(obj("code" to 404, "description" to "No such endpoint: ${call.method} ${call.path}"), 404)
        } catch (e: Exception) {
            json(obj("code" to 500, "description" to "Server error: ${e.message}"), 500)
        }
    }
}

/** One state group: answers the calls it knows, null for the rest. */
interface Group {
    fun route(c: Call): MockResponse?
}

/** A parsed request: method, path (no leading "/"), query, JSON body or multipart parts, caller. */
class Call(val req: RecordedRequest, private val st: State) {
    val method: String = req.method ?: "GET"
    private val url = req.requestUrl!!
    val path: String = url.encodedPath.trimStart('/').let { URLDecoder.decode(it, "UTF-8") }
    val query: Map<String, String> = url.queryParameterNames.associateWith { url.queryParameter(it) ?: "" }
    val bytes: ByteArray = req.body.readByteArray()

    /** The part after "scrapapi/" for own-backend calls (any base path before it), else null. */
    val api: String? = path.indexOf("scrapapi/").takeIf { it >= 0 }?.let { path.substring(it + 9) }

    val body: JsonObject by lazy {
        val ct = req.getHeader("Content-Type") ?: ""
        if (bytes.isEmpty() || ct.startsWith("multipart")) JsonObject()
        else runCatching { JsonParser.parseString(String(bytes, Charsets.UTF_8)).asJsonObject }.getOrElse { JsonObject() }
    }

    val parts: List<Part> by lazy { multipart(req.getHeader("Content-Type") ?: "", bytes) }

    val token: String? = req.getHeader("Authorization")?.removePrefix("Bearer")?.trim()?.takeIf { it.isNotEmpty() }

    /** Caller: user_id in the body where there is one, else the bearer token. */
    fun caller(vararg keys: String = arrayOf("user_id")): User? {
        val id = body.i(*keys)
        return if (id != null) st.users[id]?.takeIf { !it.deleted } else tokenUser()
    }

    fun tokenUser(): User? = token?.let { t -> st.users.values.firstOrNull { !it.deleted && t in it.tokens } }
}

class Part(val name: String, val fileName: String?, val contentType: String?, val data: ByteArray)

/** Splits a multipart/form-data body into its parts (name, file name, bytes). */
fun multipart(contentType: String, bytes: ByteArray): List<Part> {
    val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1) ?: return emptyList()
    val text = String(bytes, Charsets.ISO_8859_1)
    val delimiter = "--$boundary"
    return text.split(delimiter).drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
        val c = chunk.removePrefix("\r\n")
        val split = c.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
        val head = c.substring(0, split)
        val data = c.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
        val name = Regex("[; ]name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
        val file = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
        val type = head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(":")?.trim()
        Part(name, file, type, data)
    }
}

// ---- JSON helpers shared by the groups ----

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

fun el(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject().also { o -> v.forEach { (k, x) -> o.add(k.toString(), el(x)) } }
    is Iterable<*> -> JsonArray().also { a -> v.forEach { a.add(el(it)) } }
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject().also { o -> p.forEach { (k, v) -> o.add(k, el(v)) } }

fun json(body: JsonElement, status: Int = 200): MockResponse =
    MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))

/** The envelope: code 0 is success; business errors are HTTP 200 with a non-zero code. */
fun ok(result: Any?, description: String = "Success"): MockResponse =
    json(obj("code" to 0, "description" to description, "result" to result))

fun fail(code: Int, description: String, result: Any? = null): MockResponse =
    json(obj("code" to code, "description" to description, "result" to result))

private fun JsonObject.first(keys: Array<out String>): JsonElement? =
    keys.asSequence().mapNotNull { get(it) }.firstOrNull { !it.isJsonNull }

fun JsonObject.s(vararg keys: String): String? = first(keys)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.d(vararg keys: String): Double? = s(*keys)?.trim()?.toDoubleOrNull()
fun JsonObject.l(vararg keys: String): Long? = d(*keys)?.toLong()
fun JsonObject.i(vararg keys: String): Int? = d(*keys)?.toInt()
fun JsonObject.b(vararg keys: String): Boolean? = first(keys)?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isBoolean) it.asBoolean else s(*keys) in setOf("1", "true") }
/** Reads a request field by its snake_case key, falling back to the model's property name. */
fun JsonObject.f(vararg names: String): String? = s(*(names.map { n -> n.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase() } + names).toTypedArray())
fun JsonObject.o(key: String): JsonObject? = get(key)?.takeIf { it.isJsonObject }?.asJsonObject
fun JsonObject.a(key: String): JsonArray? = get(key)?.takeIf { it.isJsonArray }?.asJsonArray

/** Whole numbers sent as doubles (Gson maps) come back as whole numbers. */
fun tidy(e: JsonElement): JsonElement = when {
    e.isJsonObject -> JsonObject().also { o -> e.asJsonObject.entrySet().forEach { (k, v) -> o.add(k, tidy(v)) } }
    e.isJsonArray -> JsonArray().also { a -> e.asJsonArray.forEach { a.add(tidy(it)) } }
    e.isJsonPrimitive && e.asJsonPrimitive.isNumber -> e.asDouble.let { if (it == Math.floor(it) && !it.isInfinite()) JsonPrimitive(it.toLong()) else e }
    else -> e
}

/** Money is kept in whole currency units: the app reads balances and costs with toInt(). */
fun money(v: Double?): Long = Math.round(v ?: 0.0)
