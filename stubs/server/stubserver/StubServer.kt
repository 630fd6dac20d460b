// Stub server: a stand-in for the app's five backend servers (bankagentapi, id, agentapi, sundry, basicdata), for tests and local runs.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A token pair and whom it is for. [acc] is null for a phone sign-in that still has to pick one of several accounts. */
class Session(val role: Int, var acc: Acc?, val phone: String?, val access: String, val refresh: String,
              var accessExp: Long, val refreshExp: Long) {
    var refreshUsedAt: Long? = null
}

/**
 * The in-memory stand-in for every server the app talks to. All five base URLs of the app point at this one
 * server (the app replaces their scheme and host), so it routes by path only.
 *
 * Data comes from [seed] at [start] (dates in the seed are relative to the day of the start) and lives in memory
 * until [stop]. Requests are handled one at a time on one thread, so the handlers need no locking.
 */
class StubServer(private val seed: File = File("stubs/server/seed.json")) {
    internal lateinit var db: Db
    internal val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    internal val sessions = HashMap<String, Session>()         // access token -> session
    internal val refreshes = HashMap<String, Session>()        // refresh token -> session
    internal val uploads = HashMap<String, ByteArray>()        // file name -> bytes
    private class Code(val code: String, val issued: Long) { @Volatile var used = false }
    private val codes = ConcurrentHashMap<String, Code>()                // phone -> last code issued
    private val random = SecureRandom()
    private val routes = ArrayList<Route>()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Seconds an access token lives. */
    var accessTokenSeconds = 7200L
    /** Print one line per request to stdout. */
    var logRequests = false
    /** Requests left to answer with HTTP 503, as a server out of reach fails them. */
    @Volatile var failing = 0

    init {
        authRoutes()
        oldApiRoutes()
        reportRoutes()
        newApiRoutes()
    }

    /** Loads the seed and listens on 127.0.0.1:[port] (0 = a free port). Returns the base URL, e.g. http://127.0.0.1:43123. */
    fun start(port: Int = 0): String {
        check(server == null) { "stub server already started" }
        db = Db.load(seed)
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { ex -> serve(ex) }
        executor = Executors.newSingleThreadExecutor { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = executor
        // the dispatcher thread inherits the daemon flag of the thread that starts it: a forgotten stop() then keeps no JVM alive
        Thread { s.start() }.apply { isDaemon = true; start(); join() }
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        sessions.clear(); refreshes.clear(); codes.clear(); uploads.clear()
    }

    /** Back to the seed's data, with no session, code or upload: each test starts from the same state. */
    fun reset() {
        executor?.submit { db = Db.load(seed); sessions.clear(); refreshes.clear(); codes.clear(); uploads.clear() }?.get()
    }

    /** The last SMS code issued to [phone] (sign-in, phone binding or password reset), or null. */
    fun smsCode(phone: String): String? = codes[phone.trim()]?.code

    /** Makes every access token issued so far expired, so the next token call answers 401 (refresh tokens stay valid). */
    fun expireAccessTokens() {
        executor?.submit { sessions.values.forEach { it.accessExp = 0 } }?.get()
    }

    // ------------------------------------------------------------ helpers for the route files

    internal fun route(method: String, pattern: String, token: Boolean = false, handler: (Call) -> Any?) {
        routes += Route(method, pattern, token, handler)
    }

    internal fun newCode(phone: String): String {
        val code = String.format("%06d", random.nextInt(1_000_000))
        codes[phone] = Code(code, System.currentTimeMillis())
        println("[stub-server] SMS code for $phone: $code")
        return code
    }

    /** Checks an SMS code: the last one issued to the phone, at most 10 minutes old; [consume] makes it single-use. */
    internal fun checkCode(phone: String, code: String, consume: Boolean) {
        val c = codes[phone.trim()] ?: fail("请先获取验证码")
        if (c.used || System.currentTimeMillis() - c.issued > 10 * 60_000) fail("验证码已失效，请重新获取")
        if (c.code != code.trim()) fail("验证码错误")
        if (consume) c.used = true
    }

    internal fun issue(role: Int, acc: Acc?, phone: String?): Map<String, Any> {
        val now = System.currentTimeMillis()
        val s = Session(role, acc, phone, token(), token(), now + accessTokenSeconds * 1000, now + 30L * 24 * 3600 * 1000)
        sessions[s.access] = s
        refreshes[s.refresh] = s
        return linkedMapOf("accessToken" to s.access, "tokenType" to "Bearer", "refreshToken" to s.refresh,
            "expiresIn" to accessTokenSeconds)
    }

    private fun token(): String {
        val b = ByteArray(24); random.nextBytes(b)
        return b.joinToString("") { String.format("%02x", it) }
    }

    /** The session of the request's `Authorization: Bearer <token>` header, if it is known and not expired. */
    internal fun sessionOf(call: Call): Session? {
        val h = call.headers["authorization"]?.trim() ?: return null
        val t = h.substringAfterLast(' ').trim()
        val s = sessions[t] ?: return null
        return if (s.accessExp > System.currentTimeMillis()) s else null
    }

    internal fun active(a: Agent) = a.state && !a.validTo.isBefore(LocalDate.now()) && (a.parentId == 0 || db.agent(a.parentId) != null)
    internal fun active(acc: Acc) = active(acc.agent) && (acc.sale == null || acc.sale.state == 1)
    internal fun accOf(sale: Sale) = Acc(2, db.agent(sale.agentId) ?: fail("业务员所属代理不存在", 404), sale)

    // ------------------------------------------------------------ HTTP

    private fun serve(ex: HttpExchange) {
        val started = System.nanoTime()
        var status = 200
        try {
            val headers = HashMap<String, String>()
            ex.requestHeaders.forEach { (k, v) -> if (v.isNotEmpty()) headers[k.lowercase()] = v[0] }
            val body = ex.requestBody.readBytes()
            val host = headers["host"] ?: "127.0.0.1:${ex.localAddress.port}"
            val rawPath = ex.requestURI.rawPath ?: "/"
            val segs = rawPath.trim('/').split("/").filter { it.isNotEmpty() }.map { URLDecoder.decode(it, "UTF-8") }
            val call = Call(ex.requestMethod.uppercase(), "/" + segs.joinToString("/"), headers, body, host)
            val reply: Any? = if (failing > 0) { failing--; httpError(503, "服务暂时不可用") } else try {
                val r = routes.firstOrNull { it.match(call.method, segs, call) }
                call.parse(ex.requestURI.rawQuery)
                call.session = sessionOf(call)
                if (r == null) httpError(404, "接口不存在：${call.method} ${call.path}")
                else if (r.token && call.session == null) httpError(401, "未登录或登录已过期")
                else {
                    if (r.token) call.session!!.acc?.let { if (!active(it)) fail("账号已停用或已过期，请重新登录", CODE_LOGIN_INVALID) }
                    r.handler(call)
                }
            } catch (e: ApiFail) {
                envelope(false, e.code, e.message, null)
            }
            when (reply) {
                is Raw -> { status = reply.status; sendBytes(ex, reply.status, reply.contentType, reply.bytes) }
                is Envelope -> send(ex, 200, gson.toJson(reply.map))
                else -> send(ex, 200, gson.toJson(envelope(true, 0, "success", reply).map))
            }
        } catch (e: Throwable) {
            status = 500
            System.err.println("[stub-server] error: $e"); e.stackTrace.take(12).forEach { System.err.println("\tat $it") }
            try { send(ex, 500, gson.toJson(envelope(false, 500, "服务器内部错误：$e", null).map)) } catch (_: Throwable) {}
        } finally {
            if (logRequests) println("[stub-server] ${ex.requestMethod} ${ex.requestURI} -> $status (${(System.nanoTime() - started) / 1_000_000} ms)")
            ex.close()
        }
    }

    /** An HTTP error status with the envelope as its body. */
    private fun httpError(status: Int, message: String) = Raw(status, "application/json; charset=utf-8",
        gson.toJson(envelope(false, status, message, null).map).toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, status: Int, json: String) =
        sendBytes(ex, status, "application/json; charset=utf-8", json.toByteArray(Charsets.UTF_8))

    private fun sendBytes(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }
}

/** The envelope every answer but the address lists and files comes in. */
class Envelope(val map: Map<String, Any?>)

fun envelope(success: Boolean, code: Int, message: String, data: Any?) =
    Envelope(linkedMapOf("success" to success, "code" to code, "message" to message, "data" to data))

/** Answers with a message other than "success". */
fun okMsg(message: String, data: Any?) = envelope(true, 0, message, data)

/** Runs the server for manual use: `java -cp ... stubserver.StubServerKt [port] [seed.json]`. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val server = StubServer(File(args.getOrNull(1) ?: "stubs/server/seed.json"))
    server.logRequests = true
    val url = server.start(port)
    println("[stub-server] listening on $url (Ctrl-C to stop)")
    Thread.currentThread().join()
}
