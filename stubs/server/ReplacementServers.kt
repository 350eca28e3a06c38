// Stands in for every server the app names and that can't be had here: its own API hosts (the
// base, fallback and resolver hosts), the status hosts, the movie-database API, the title
// suggestion and subtitle lookups, the AI service, and the image and media hosts. One JDK
// HttpServer on 127.0.0.1 answers them all, routed by Host header and path; a TLS-terminating
// proxy (TlsProxy) and the JVM's proxy and trust-store settings bring every address there.
package stubs.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

object ReplacementServers {
    private var proxy: TlsProxy? = null
    private var trustStore: File? = null

    /** Loaded once from stubs/catalog.json on the class path. */
    internal val catalog: Catalog by lazy { Catalog.load() }

    /** Per-user state (devices, tokens, history, referrals, ...), forgotten by [reset]. */
    internal var users = CloudState()
        private set

    @Volatile internal var maintenanceMessage: String? = null
    @Volatile internal var forceUpdateMinVersionCode: Int? = null
    @Volatile internal var outageStatus: Int? = null
    internal val startedAtMs = System.currentTimeMillis()

    /**
     * Starts the servers and the proxy once (later calls only point the settings at them again, as
     * another class loader's copy, such as a Robolectric sandbox's, may have moved them) and points
     * the JVM's http(s).proxyHost/Port, socksProxyHost/Port and javax.net.ssl.trustStore at them.
     * Returns this object. Call it before any HTTP client is built: a client built earlier keeps the
     * trust store it found then. Clients that refuse proxies (Proxy.NO_PROXY) reach the servers only
     * when the JVM also runs with -Djdk.net.hosts.file=stubs/server/data/hosts.
     */
    @Synchronized
    fun start(): ReplacementServers {
        val tls = proxy ?: run {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 64)
            http.createContext("/") { exchange -> serve(exchange) }
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "replacement-server").apply { isDaemon = true } }
            http.start()
            TlsProxy(http.address.port).also {
                // One file per JVM (test JVMs run side by side), written by the first copy to start.
                trustStore = System.getProperty("stubs.server.truststore")?.let(::File) ?: run {
                    val dir = File("target").takeIf { d -> d.isDirectory }?.let { d -> File(d, "replacement-servers") }
                        ?: File(System.getProperty("java.io.tmpdir"), "replacement-servers")
                    val file = File(dir.apply { mkdirs() }, "truststore-${ProcessHandle.current().pid()}-${System.nanoTime()}.p12")
                    it.writeTrustStore(file, "changeit").also { f -> System.setProperty("stubs.server.truststore", f.absolutePath) }
                }
                proxy = it
            }
        }
        for (prefix in listOf("http.proxy", "https.proxy", "socksProxy")) {
            System.setProperty("${prefix}Host", "127.0.0.1")
            System.setProperty("${prefix}Port", tls.port.toString())
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore!!.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        return this
    }

    /** Forgets all per-user state and turns every switch back to "all normal". */
    @Synchronized
    fun reset() {
        users = CloudState()
        maintenanceMessage = null
        forceUpdateMinVersionCode = null
        outageStatus = null
        catalog.searchCounts.clear()
    }

    /** Maintenance on (with this message) or off (null), as the status endpoints report it. */
    fun setMaintenance(message: String?) {
        maintenanceMessage = message
    }

    /** Force update on for app versions below this version code, or off (null). */
    fun setForceUpdate(minVersionCode: Int?) {
        forceUpdateMinVersionCode = minVersionCode
    }

    /**
     * Makes the app's API hosts fail with this status (null: answer normally): 429 comes from the
     * API with Retry-After, a 5xx from the edge in front of it, as during an outage.
     */
    fun setOutage(status: Int?) {
        outageStatus = status
    }

    private fun serve(exchange: HttpExchange) {
        val res = try {
            val req = Req(exchange)
            route(req)
        } catch (e: Exception) {
            Res.json(500, JSONObject().put("error", "INTERNAL").put("message", e.toString()))
        }
        try {
            res.send(exchange)
        } catch (_: Exception) {
        } finally {
            exchange.close()
        }
    }

    private fun route(req: Req): Res {
        return when (req.host) {
            "api.themoviedb.org" -> TmdbApi.handle(req)
            "image.tmdb.org" -> Media.image(req)
            "v3.sg.media-imdb.com" -> SideServices.titleSuggestions(req)
            "opensubtitles-v3.strem.io" -> SideServices.openSubtitles(req)
            "generativelanguage.googleapis.com" -> SideServices.gemini(req)
            "status.appservice.example", "status-fallback.example" -> StatusApi.statusJson(req)
            else -> appApi(req)
        }
    }

    // Every other host is one of the app's own: base, fallback, resolver and media hosts.
    private fun appApi(req: Req): Res {
        // One resolver serves the API under /relay.
        if (req.path.startsWith("/relay/")) req.path = req.path.removePrefix("/relay")
        val outage = outageStatus
        if (outage != null && !req.path.startsWith("/media/")) {
            return if (outage == 429) {
                Res.json(429, JSONObject().put("error", "RATE_LIMITED").put("message", "Too many requests"))
                    .header("Retry-After", "30").api()
            } else {
                Res(outage, "error code: $outage".toByteArray(), "text/plain")
                    .header("Server", "cloudflare").header("cf-ray", "0000replacement")
            }
        }
        val res = CatalogApi.handle(req) ?: CloudApi.handle(req) ?: StatusApi.handle(req) ?: Media.handle(req)
        return (res ?: Res.error(404, "NOT_FOUND", "No route for ${req.method} ${req.path}")).api()
    }
}

/** One request, read once: host without port, decoded path, first value of each query key. */
internal class Req(private val exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase()
    val host: String = (exchange.requestHeaders.getFirst("Host") ?: exchange.requestURI.host ?: "")
        .substringBefore(':').lowercase()
    var path: String = exchange.requestURI.rawPath.orEmpty().split('/').joinToString("/") { decode(it) }
    val query: Map<String, String> = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
        .reversed().toMap()
    val body: String by lazy { exchange.requestBody.readBytes().toString(Charsets.UTF_8) }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun json(): JSONObject = try { JSONObject(body.ifBlank { "{}" }) } catch (_: Exception) { JSONObject() }

    fun bearer(): String? = header("Authorization")?.takeIf { it.startsWith("Bearer ", true) }?.substring(7)?.trim()

    fun int(name: String, default: Int): Int = query[name]?.trim()?.toIntOrNull() ?: default

    /** The query value, or null when missing, blank or "All". */
    fun filter(name: String): String? = query[name]?.trim()?.takeIf { it.isNotEmpty() && !it.equals("all", true) }

    private fun decode(s: String) = try { URLDecoder.decode(s, "UTF-8") } catch (_: Exception) { s }
}

/** One response: status, body, content type and extra headers. */
internal class Res(val status: Int, val body: ByteArray, val type: String) {
    val headers = linkedMapOf<String, String>()

    fun header(name: String, value: String) = apply { headers[name] = value }

    /** Marks an answer of the app's own API, as its edge and worker label them. */
    fun api() = apply {
        headers.putIfAbsent("X-RustBox-Api", "1")
        headers.putIfAbsent("Server", "cloudflare")
    }

    fun send(exchange: HttpExchange) {
        val out = exchange.responseHeaders
        out.set("Content-Type", type)
        headers.forEach { (k, v) -> out.set(k, v) }
        if (exchange.requestMethod.equals("HEAD", true) || status == 304) {
            out.set("Content-Length", headers["Content-Length"] ?: body.size.toString())
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
        }
    }

    companion object {
        fun json(status: Int, obj: Any) = Res(status, obj.toString().toByteArray(), "application/json; charset=utf-8")
        fun ok(obj: JSONObject) = json(200, obj)
        fun ok(arr: JSONArray) = json(200, arr)
        fun text(body: String, type: String = "text/plain; charset=utf-8") = Res(200, body.toByteArray(), type)
        fun error(status: Int, code: String, message: String) =
            json(status, JSONObject().put("success", false).put("error", code).put("message", message))
    }
}
