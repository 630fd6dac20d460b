// Stub server (stand-in for the app's backend servers, for tests and local runs): request parsing, routing and JSON helpers.
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder
import java.util.TreeMap

/** A business failure: answered as `{"success":false,"code":code,"message":message}` with HTTP 200. */
class ApiFail(val code: Int, override val message: String) : RuntimeException(message)

/** A reply that is not the usual envelope: a bare JSON value, an HTTP error, or a file. */
class Raw(val status: Int, val contentType: String, val bytes: ByteArray)

const val CODE_LOGIN_INVALID = -1001

fun fail(message: String, code: Int = 400): Nothing = throw ApiFail(code, message)

/** One request: the path variables of the matched route, and every parameter (query, form body, JSON body). */
class Call(val method: String, val path: String, val headers: Map<String, String>, val body: ByteArray, val host: String) {
    val params: MutableMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)
    var json: JsonElement? = null
    val vars = HashMap<String, String>()
    var session: Session? = null

    /** The signed-in account of a token call (set by the dispatcher for the token-protected paths). */
    val acc: Acc get() = session?.acc ?: fail("请先选择要登录的账户", 403)

    fun str(name: String): String? = params[name]
    fun str(name: String, default: String): String = params[name] ?: default
    fun need(name: String, label: String = name): String =
        params[name]?.trim()?.takeIf { it.isNotEmpty() } ?: fail("缺少参数：$label")
    fun int(name: String, default: Int): Int = params[name]?.trim()?.takeIf { it.isNotEmpty() }?.let {
        it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() ?: fail("参数 $name 不是数字：$it")
    } ?: default
    fun double(name: String, label: String = name): Double =
        need(name, label).toDoubleOrNull() ?: fail("$label 不是数字")
    fun doubleOrNull(name: String): Double? = params[name]?.trim()?.takeIf { it.isNotEmpty() }?.toDoubleOrNull()
    fun bool(name: String, default: Boolean): Boolean = when (params[name]?.trim()?.lowercase()) {
        null, "" -> default
        "true", "1" -> true
        "false", "0" -> false
        else -> default
    }
    /** A list of numbers from a JSON array body field, or from "a,b" / "[a,b]" text. */
    fun doubles(name: String): List<Double>? {
        val obj = json as? JsonObject
        val el = obj?.entrySet()?.firstOrNull { it.key.equals(name, true) }?.value
        if (el is JsonArray) return el.map { it.asString.toDoubleOrNull() ?: fail("$name 不是数字列表") }
        val text = params[name]?.trim()?.removePrefix("[")?.removeSuffix("]") ?: return null
        if (text.isEmpty()) return null
        return text.split(",").map { it.trim().toDoubleOrNull() ?: fail("$name 不是数字列表") }
    }
    fun page() = maxOf(1, int("page", int("pageIndex", 1)))
    fun rows() = int("rows", int("pageSize", 10)).let { if (it <= 0) 10 else it }

    fun parse(rawQuery: String?) {
        parseForm(rawQuery)
        val ct = headers["content-type"]?.lowercase() ?: ""
        val text = String(body, Charsets.UTF_8).trim()
        if (text.isEmpty()) return
        if (ct.contains("json") || text.startsWith("{") || text.startsWith("[")) {
            val el = try { JsonParser.parseString(text) } catch (e: Exception) { fail("请求体不是合法的 JSON") }
            json = el
            if (el is JsonObject) for ((k, v) in el.entrySet()) {
                if (v.isJsonPrimitive) params[k] = v.asString
                else if (v.isJsonArray) params[k] = v.toString()
            }
        } else parseForm(text)
    }

    private fun parseForm(s: String?) {
        if (s.isNullOrEmpty()) return
        for (pair in s.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
            val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
            params[k] = v
        }
    }
}

/** A route: method ("*" = any), path pattern with {vars}, whether it needs a token, and its handler. */
class Route(val method: String, pattern: String, val token: Boolean, val handler: (Call) -> Any?) {
    val segs = pattern.trim('/').split("/")

    fun match(method: String, segs: List<String>, call: Call): Boolean {
        if (this.method != "*" && !this.method.equals(method, true)) return false
        if (segs.size != this.segs.size) return false
        val vars = HashMap<String, String>()
        for (i in segs.indices) {
            val p = this.segs[i]
            if (p.startsWith("{")) vars[p.trim('{', '}')] = segs[i]
            else if (!p.equals(segs[i], true)) return false
        }
        call.vars.putAll(vars)
        return true
    }
}

/** One page of a list, as the `/v1` lists answer it: {items, page, rows, total}. */
fun <T> paged(list: List<T>, page: Int, rows: Int, map: (T) -> Any?): Map<String, Any?> = linkedMapOf(
    "items" to slice(list, page, rows).map(map), "page" to page, "rows" to rows, "total" to list.size
)

fun <T> slice(list: List<T>, page: Int, rows: Int): List<T> {
    val from = (maxOf(page, 1) - 1).toLong() * rows
    if (from >= list.size) return emptyList()
    return list.subList(from.toInt(), minOf(list.size, (from + rows).toInt()))
}
