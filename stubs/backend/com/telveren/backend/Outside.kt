// Stands in for the outside web APIs the app calls by URL: a what3words-like 3 m grid
// (.../grid-section, .../convert-to-3wa, .../convert-to-coordinates, .../autosuggest) computed
// from the coordinates with the word list in backend-data/grid.json; a UK address look-up
// (.../autocomplete/addresses, .../udprn/<n>) and a German autocomplete (.../geocode/autocomplete)
// over backend-data/addresses.json; and a directions service (.../directions/json) that draws the
// straight route between two points. Paths are matched by their ending, so any prefix works.
package com.telveren.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.math.BigInteger

/**
 * Answers GET calls that carry no api value, choosing a handler by the ending of the path and
 * building JSON replies from the seed data in State; any other call gives null. The grid turns a
 * coordinate into a cell and packs the cell's place inside a 512 by 512 block into a number. It
 * scrambles that number with a fixed multiply-and-add modulo 512² and spells the result as three
 * of the 64 words, and cellOf undoes this with the modular inverse. Each square handed out is
 * stored in issued under its words, so converting or suggesting those words later returns that
 * same square. All calls share this map, so earlier calls change later answers.
 */
class Outside(private val st: State) : Group {
    private val grid = st.seed.grid
    private val words = grid.a("words")!!.map { it.asString }
    private val dLat = grid.d("cell_lat")!!
    private val dLng = grid.d("cell_lng")!!
    private val side = 512                          // a 512 x 512 block of cells has distinct words (64^3 = 512^2)
    private val size = side * side
    private val mul = 160_091L
    private val add = 77_777L
    private val inverse = BigInteger.valueOf(mul).modInverse(BigInteger.valueOf(size.toLong())).toLong()
    private val issued = HashMap<String, Pair<Long, Long>>()   // words handed out -> cell

    init {
        require(words.size * words.size * words.size == size) { "grid.json needs 64 words" }
    }

    override fun route(c: Call): MockResponse? {
        if (c.api != null || c.method != "GET") return null
        val p = c.path
        return when {
            p.endsWith("grid-section") -> gridSection(c)
            p.endsWith("convert-to-3wa") -> toWords(c)
            p.endsWith("convert-to-coordinates") -> toCoordinates(c)
            p.endsWith("autosuggest") -> suggest(c)
            p.endsWith("autocomplete/addresses") -> addressSearch(c)
            Regex(".*udprn/(\\d+)").matches(p) -> addressDetails(p.substringAfterLast('/').toInt())
            p.endsWith("geocode/autocomplete") -> german(c)
            p.endsWith("directions/json") -> directions(c)
            else -> null
        }
    }

    private fun w3wError(code: String, message: String) = json(obj("error" to obj("code" to code, "message" to message)), 400)

    private fun point(text: String?): Pair<Double, Double>? =
        text?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 && it[0] in -90.0..90.0 && it[1] in -180.0..180.0 }?.let { it[0] to it[1] }

    // ---- the 3 m grid ----

    private fun cell(lat: Double, lng: Double) = Math.floor((lat + 90) / dLat).toLong() to Math.floor((lng + 180) / dLng).toLong()

    private fun wordsOf(cell: Pair<Long, Long>): String {
        val v = Math.floorMod(cell.first, side.toLong()) * side + Math.floorMod(cell.second, side.toLong())
        val s = ((v * mul + add) % size).toInt()
        return "${words[s / 4096]}.${words[s / 64 % 64]}.${words[s % 64]}"
    }

    /** The cell with these words nearest to [near]. */
    private fun cellOf(three: List<String>, near: Pair<Long, Long>): Pair<Long, Long>? {
        val idx = three.map { words.indexOf(it) }.takeIf { l -> l.size == 3 && l.none { it < 0 } } ?: return null
        val s = idx[0] * 4096L + idx[1] * 64 + idx[2]
        // Words repeat every 512 cells in each direction, so one triple names many squares; this
        // picks the copy nearest the focus cell. In what3words, by contrast, each three-word
        // address names a single square.
        val v = Math.floorMod((s - add) * inverse, size.toLong())
        fun closest(r: Long, to: Long) = to + Math.floorMod(r - to + side / 2, side.toLong()) - side / 2
        return closest(v / side, near.first) to closest(v % side, near.second)
    }

    private fun centre(cell: Pair<Long, Long>) = (cell.first + 0.5) * dLat - 90 to (cell.second + 0.5) * dLng - 180

    private fun nearest(lat: Double, lng: Double) = grid.a("places")!!.map { it.asJsonObject }.minByOrNull { distanceKm(lat, lng, it.d("lat")!!, it.d("lng")!!) }!!

    private fun square(cell: Pair<Long, Long>): JsonObject {
        val w = wordsOf(cell)
        issued[w] = cell
        val (lat, lng) = centre(cell)
        val place = nearest(lat, lng)
        return obj("country" to place.s("country"), "nearestPlace" to place.s("name"), "words" to w, "language" to "en",
            "coordinates" to obj("lat" to lat, "lng" to lng), "map" to "${st.baseUrl}w3w/$w",
            "square" to obj("southwest" to obj("lat" to cell.first * dLat - 90, "lng" to cell.second * dLng - 180),
                "northeast" to obj("lat" to (cell.first + 1) * dLat - 90, "lng" to (cell.second + 1) * dLng - 180)))
    }

    private fun toWords(c: Call): MockResponse {
        val (lat, lng) = point(c.query["coordinates"]) ?: return w3wError("BadCoordinates", "coordinates must be lat,lng")
        return json(square(cell(lat, lng)))
    }

    private fun focusCell(c: Call) = (point(c.query["focus"]) ?: grid.o("default_focus")!!.let { it.d("lat")!! to it.d("lng")!! }).let { cell(it.first, it.second) }

    private fun toCoordinates(c: Call): MockResponse {
        val w = c.query["words"]?.removePrefix("///")?.lowercase() ?: ""
        val cell = issued[w] ?: cellOf(w.split('.'), focusCell(c)) ?: return w3wError("BadWords", "words must be three words from the list")
        return json(square(cell))
    }

    private fun suggest(c: Call): MockResponse {
        val parts = (c.query["input"] ?: "").removePrefix("///").lowercase().split('.')
        if (parts.size != 3 || parts.take(2).any { it !in words }) return json(obj("suggestions" to emptyList<Any>()))
        val focus = point(c.query["focus"])
        val near = focusCell(c)
        val countries = (c.query["clip-to-country"] ?: "").split(',').map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        // Only the third word is matched, and only by prefix, while the first two must be exact
        // words from the list. The three nearest to the focus are kept, or the first three found
        // when no focus is given. what3words autosuggest also accepts misspelt input.
        val found = words.filter { it.startsWith(parts[2]) }.mapNotNull { third ->
            // words handed out name the square they were handed out for (as in convert-to-coordinates)
            val cell = issued["${parts[0]}.${parts[1]}.$third"] ?: cellOf(listOf(parts[0], parts[1], third), near) ?: return@mapNotNull null
            val (lat, lng) = centre(cell)
            val place = nearest(lat, lng)
            if (countries.isNotEmpty() && place.s("country") !in countries) null else Triple("${parts[0]}.${parts[1]}.$third", place, focus?.let { distanceKm(it.first, it.second, lat, lng) })
        }.sortedBy { it.third ?: 0.0 }.take(3)
        return json(obj("suggestions" to found.mapIndexed { n, (w, place, km) ->
            obj("words" to w, "country" to place.s("country"), "nearestPlace" to place.s("name"), "rank" to n + 1, "language" to (c.query["language"]?.ifBlank { null } ?: "en"),
                "distanceToFocusKm" to km?.let { Math.round(it) })
        }))
    }

    private fun gridSection(c: Call): MockResponse {
        val n = c.query["bounding-box"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 4 }
            ?: return w3wError("BadBoundingBox", "bounding-box must be lat,lng,lat,lng")
        val (south, north) = minOf(n[0], n[2]) to maxOf(n[0], n[2])
        val (west, east) = minOf(n[1], n[3]) to maxOf(n[1], n[3])
        if (distanceKm(south, west, north, east) > 4) return w3wError("BadBoundingBoxTooBig", "The bounding box diagonal may be at most 4 km")
        val lines = ArrayList<Any>()
        for (k in Math.ceil((south + 90) / dLat).toLong()..Math.floor((north + 90) / dLat).toLong()) {
            val lat = k * dLat - 90
            lines.add(mapOf("start" to mapOf("lat" to lat, "lng" to west), "end" to mapOf("lat" to lat, "lng" to east)))
        }
        for (k in Math.ceil((west + 180) / dLng).toLong()..Math.floor((east + 180) / dLng).toLong()) {
            val lng = k * dLng - 180
            lines.add(mapOf("start" to mapOf("lat" to south, "lng" to lng), "end" to mapOf("lat" to north, "lng" to lng)))
        }
        return json(obj("lines" to lines))
    }

    // ---- addresses ----

    private fun uk() = st.seed.addresses.a("uk")!!.map { it.asJsonObject }

    private fun suggestion(a: JsonObject) = listOf("line_1", "line_2", "line_3", "post_town", "postcode").mapNotNull { a.s(it)?.takeIf { v -> v.isNotBlank() } }.joinToString(", ")

    private fun matches(text: String, query: String) = query.lowercase().split(Regex("[\\s,]+")).filter { it.isNotEmpty() }.let { t -> t.isNotEmpty() && t.all { text.lowercase().contains(it) } }

    private fun addressSearch(c: Call): MockResponse {
        val q = c.query["query"] ?: ""
        val hits = uk().filter { matches(suggestion(it) + " " + it.s("district"), q) }.take(10).map {
            obj("suggestion" to suggestion(it), "udprn" to it.i("udprn"), "urls" to obj("udprn" to "/v1/udprn/${it.i("udprn")}"))
        }
        return json(obj("result" to obj("hits" to hits), "code" to 2000, "message" to "Success"))
    }

    private fun addressDetails(udprn: Int): MockResponse {
        val a = uk().firstOrNull { it.i("udprn") == udprn } ?: return json(obj("code" to 4044, "message" to "No address found for UDPRN $udprn"), 404)
        return json(obj("result" to a, "code" to 2000, "message" to "Success"))
    }

    private fun german(c: Call): MockResponse {
        val q = c.query["text"] ?: ""
        val results = st.seed.addresses.a("de")!!.map { it.asJsonObject }.filter { matches(it.s("formatted") + " " + it.s("county"), q) }.take(5)
        return json(obj("results" to results, "query" to obj("text" to q)))
    }

    // ---- directions ----

    private fun place(text: String?): Pair<Double, Double>? = point(text) ?: text?.let { t ->
        uk().firstOrNull { matches(suggestion(it), t) || it.s("postcode").equals(t.trim(), true) }?.let { it.d("latitude")!! to it.d("longitude")!! }
    }

    private fun directions(c: Call): MockResponse {
        val from = place(c.query["origin"])
        val to = place(c.query["destination"])
        if (from == null || to == null) return json(obj("status" to "NOT_FOUND", "routes" to emptyList<Any>(), "geocoded_waypoints" to emptyList<Any>()))
        // The route is the straight line between the two points, cut into four equal steps. Its
        // time comes from one fixed speed, whereas Google Directions follows roads.
        val pts = (0..4).map { k -> from.first + (to.first - from.first) * k / 4 to from.second + (to.second - from.second) * k / 4 }
        val speed = (st.seed.catalogue.d("driver_speed_kmh") ?: 30.0) / 3.6
        fun loc(p: Pair<Double, Double>) = obj("lat" to p.first, "lng" to p.second)
        fun span(m: Double) = obj("distance" to obj("text" to "%.1f km".format(m / 1000), "value" to Math.round(m)),
            "duration" to Math.round(m / speed).let { s -> obj("text" to duration(s), "value" to s) })
        val steps = pts.zipWithNext().map { (a, b) ->
            span(distanceKm(a.first, a.second, b.first, b.second) * 1000).apply {
                add("start_location", loc(a)); add("end_location", loc(b)); add("polyline", obj("points" to polyline(listOf(a, b))))
                addProperty("travel_mode", "DRIVING"); addProperty("html_instructions", "Head towards the destination")
            }
        }
        val leg = span(distanceKm(from.first, from.second, to.first, to.second) * 1000).apply {
            add("start_location", loc(from)); add("end_location", loc(to)); add("steps", el(steps))
            addProperty("start_address", c.query["origin"]); addProperty("end_address", c.query["destination"])
        }
        return json(obj("status" to "OK", "geocoded_waypoints" to emptyList<Any>(), "routes" to listOf(obj("summary" to "Direct route",
            "legs" to listOf(leg), "overview_polyline" to obj("points" to polyline(pts)),
            "bounds" to obj("northeast" to loc(maxOf(from.first, to.first) to maxOf(from.second, to.second)), "southwest" to loc(minOf(from.first, to.first) to minOf(from.second, to.second)))))))
    }

    private fun duration(s: Long): String {
        val min = maxOf(1, Math.round(s / 60.0))
        return if (min < 60) "$min min${if (min == 1L) "" else "s"}" else "${min / 60} hour${if (min / 60 == 1L) "" else "s"} ${min % 60} mins"
    }

    /** The encoded polyline format the maps libraries decode. */
    private fun polyline(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var pLat = 0L; var pLng = 0L
        for ((lat, lng) in points) {
            val la = Math.round(lat * 1e5); val ln = Math.round(lng * 1e5)
            for (d in listOf(la - pLat, ln - pLng)) {
                var v = if (d < 0) (d shl 1).inv() else d shl 1
                while (v >= 0x20) { out.append(((0x20 or (v and 0x1f).toInt()) + 63).toChar()); v = v shr 5 }
                out.append((v + 63).toInt().toChar())
            }
            pLat = la; pLng = ln
        }
        return out.toString()
    }
}
