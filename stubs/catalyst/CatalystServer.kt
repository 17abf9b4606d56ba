// A stand-in for the "Catalyst" backend API: a small local HTTP server (JDK httpserver + Gson)
// that answers the app's calls from the JSON data file beside it (catalyst-data.json).
package stubs.catalyst

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CatalystServer(private val port: Int, dataFile: File) {
    private val gson = GsonBuilder().serializeNulls().create()
    private val data: JsonObject = JsonParser().parse(dataFile.readText(Charsets.UTF_8)).asJsonObject
    private val accessTokens = ConcurrentHashMap<String, JsonObject>()
    private val refreshTokens = ConcurrentHashMap<String, JsonObject>()
    private val storedInquiries = CopyOnWriteArrayList<JsonObject>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private class Reply(val status: Int, val body: JsonElement)

    fun start() {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { ex -> handle(ex) }
        executor = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.start()
        server = s
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    fun inquiries(): List<JsonObject> = storedInquiries.toList()

    private fun handle(ex: HttpExchange) {
        val reply = try {
            route(ex)
        } catch (e: Exception) {
            Reply(400, error("bad_request"))
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Reply {
        val method = ex.requestMethod.uppercase()
        val path = ex.requestURI.path.trimEnd('/')
        val query = parseQuery(ex.requestURI.rawQuery)

        if (method == "POST" && path == "/oauth/token") return token(body(ex))
        if (method == "POST" && path == "/oauth/refresh-token") return refresh(body(ex))

        val known = (method == "GET" && path in setOf("/brands", "/neighborhoods", "/customer/addresses",
            "/orders/archived", "/orders/inquiry")) || (method == "POST" && path == "/orders/inquiry")
        if (!known) return Reply(404, error("not_found"))

        val auth = ex.requestHeaders.getFirst("Authorization") ?: ""
        val manager = if (auth.startsWith("Bearer ")) accessTokens[auth.removePrefix("Bearer ").trim()] else null
        if (manager == null) return Reply(401, error("unauthorized"))
        val uid = manager["uid"].asString

        return when (path) {
            "/brands" -> {
                val mine = manager["brands"].asJsonArray.map { it.asString }.toSet()
                Reply(200, filter(data["brands"].asJsonArray) { it["id"].asString in mine })
            }
            "/neighborhoods" -> Reply(200, data["neighborhoods"])
            "/customer/addresses" -> customerAddresses(query)
            "/orders/archived" -> {
                val all = data["archivedOrders"].asJsonObject[uid]?.asJsonArray ?: JsonArray()
                val to = query["to"]?.toLong()
                Reply(200, filter(all) { to == null || it["archive_time"].asLong <= to })
            }
            else -> if (method == "POST") {
                val inquiry = body(ex).deepCopy()
                inquiry.addProperty("managerId", uid)
                storedInquiries.add(inquiry)
                Reply(201, JsonObject())
            } else {
                val list = JsonArray()
                storedInquiries.filter { it["managerId"]?.asString == uid }.forEach { list.add(it) }
                Reply(200, list)
            }
        }
    }

    private fun token(req: JsonObject): Reply {
        val phone = req["phone"]?.asString
        val password = req["password"]?.asString
        val manager = data["managers"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["phone"].asString == phone && it["password"].asString == password }
            ?: return Reply(401, error("invalid_credentials"))
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessTokens[access] = manager
        refreshTokens[refresh] = manager
        return Reply(200, JsonObject().apply {
            addProperty("access_token", access)
            addProperty("refresh_token", refresh)
            addProperty("firebase_token", manager["uid"].asString)
        })
    }

    private fun refresh(req: JsonObject): Reply {
        val manager = req["refresh_token"]?.asString?.let { refreshTokens[it] }
            ?: return Reply(200, error("invalid_grant"))
        val access = UUID.randomUUID().toString()
        accessTokens[access] = manager
        return Reply(200, JsonObject().apply { addProperty("access_token", access) })
    }

    private fun customerAddresses(query: Map<String, String>): Reply {
        val customer = data["customers"].asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["phone"].asString == query["phone"] }
            ?: return Reply(404, error("not_found"))
        val wanted = query["branchId"]?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
        val locations = JsonArray()
        for (loc in customer["locations"].asJsonArray.map { it.asJsonObject }) {
            val branches = filter(loc["branches"].asJsonArray) { wanted == null || it["id"].asString in wanted }
            if (branches.size() == 0) continue
            locations.add(loc.deepCopy().apply { add("branches", branches) })
        }
        return Reply(200, JsonObject().apply {
            add("name", customer["name"])
            add("locations", locations)
        })
    }

    private fun filter(array: JsonArray, keep: (JsonObject) -> Boolean): JsonArray {
        val out = JsonArray()
        array.map { it.asJsonObject }.filter(keep).forEach { out.add(it) }
        return out
    }

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject() else JsonParser().parse(text).asJsonObject
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { part ->
            val i = part.indexOf('=')
            val key = if (i < 0) part else part.substring(0, i)
            val value = if (i < 0) "" else part.substring(i + 1)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun error(code: String) = JsonObject().apply { addProperty("error", code) }
}

fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8089
    val dataFile = File(args.getOrNull(1) ?: "stubs/catalyst/catalyst-data.json")
    CatalystServer(port, dataFile).start()
    println("Catalyst stand-in listening on http://127.0.0.1:$port/")
}
