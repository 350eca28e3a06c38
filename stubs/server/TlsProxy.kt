// Stands in for the network between the app and the hosts it names: a proxy on 127.0.0.1 that
// answers CONNECT host:443 (HTTP proxy) or a SOCKS5 connect to an address of the servers' hosts
// file (for clients that refuse proxies but resolve names through -Djdk.net.hosts.file) with a
// TLS server holding a certificate for that host, signed by this run's own CA, and passes the
// decrypted requests (and plain http requests) on to the replacement HttpServer, Host header kept.
package stubs.server

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

internal class TlsProxy(private val httpPort: Int) {
    // One CA per JVM, shared through a system property with the copies other class loaders start,
    // so that a trust store written by any of them trusts them all.
    private val ca = System.getProperty("stubs.server.ca")?.let { HeldCertificate.decode(it) }
        ?: HeldCertificate.Builder().certificateAuthority(0).commonName("Replacement servers CA").build()
            .also { System.setProperty("stubs.server.ca", it.certificatePem() + it.privateKeyPkcs8Pem()) }
    private val hostFactories = ConcurrentHashMap<String, SSLSocketFactory>()
    private val listener = ServerSocket(0, 64, InetAddress.getLoopbackAddress())

    /** Host names by the address the hosts file gives them. */
    private val hostsByAddress: Map<String, String> =
        (TlsProxy::class.java.classLoader.getResourceAsStream("stubs/hosts")?.use { it.readBytes().decodeToString() } ?: "")
            .lines().filter { it.isNotBlank() && !it.startsWith("#") }
            .map { it.trim().split(Regex("\\s+")) }.associate { it[0] to it[1] }
    val port: Int = listener.localPort

    init {
        daemon("replacement-proxy") {
            while (true) {
                val client = try { listener.accept() } catch (_: Exception) { break }
                daemon("replacement-proxy-conn") { serve(client) }
            }
        }
    }

    /** Writes a PKCS12 trust store holding only this run's CA. */
    fun writeTrustStore(file: File, password: String): File {
        val store = KeyStore.getInstance("PKCS12")
        store.load(null, null)
        store.setCertificateEntry("replacement-servers-ca", ca.certificate)
        file.outputStream().use { store.store(it, password.toCharArray()) }
        return file
    }

    private fun factoryFor(host: String): SSLSocketFactory = hostFactories.getOrPut(host) {
        val held = HeldCertificate.Builder()
            .commonName(host)
            .addSubjectAlternativeName(host)
            .signedBy(ca)
            .build()
        HandshakeCertificates.Builder().heldCertificate(held, ca.certificate).build().sslSocketFactory()
    }

    private fun serve(client: Socket) {
        try {
            val input = client.getInputStream()
            val first = input.read()
            if (first == 5) return socks(client, input)
            val head = readHead(input, first) ?: return client.close()
            val requestLine = head.toString(Charsets.ISO_8859_1).substringBefore("\r\n").split(" ")
            val upstream = Socket(InetAddress.getLoopbackAddress(), httpPort)
            if (requestLine.firstOrNull().equals("CONNECT", true)) {
                val target = requestLine.getOrElse(1) { "" }
                val host = target.substringBeforeLast(':')
                client.getOutputStream().apply { write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray()); flush() }
                val tls = factoryFor(host).createSocket(client, host, target.substringAfterLast(':').toIntOrNull() ?: 443, true) as SSLSocket
                tls.useClientMode = false
                tls.startHandshake()
                pipe(tls, upstream)
            } else {
                upstream.getOutputStream().apply { write(head); flush() }
                pipe(client, upstream)
            }
        } catch (_: Exception) {
            try { client.close() } catch (_: Exception) {}
        }
    }

    // SOCKS5 without authentication, CONNECT only; port 80 carries plain http, any other port TLS.
    private fun socks(client: Socket, input: InputStream) {
        val out = client.getOutputStream()
        fun read(n: Int) = ByteArray(n).also { b -> var i = 0; while (i < n) { val r = input.read(b, i, n - i); if (r < 0) throw java.io.EOFException(); i += r } }
        read(input.read())
        out.write(byteArrayOf(5, 0))
        val request = read(4)
        val host = when (request[3].toInt()) {
            1 -> hostsByAddress[read(4).joinToString(".") { (it.toInt() and 0xff).toString() }]
            3 -> read(input.read()).decodeToString()
            else -> null.also { read(16) }
        }
        val port = read(2).let { ((it[0].toInt() and 0xff) shl 8) or (it[1].toInt() and 0xff) }
        if (request[1].toInt() != 1 || host == null) {
            out.write(byteArrayOf(5, 4, 0, 1, 0, 0, 0, 0, 0, 0))
            return client.close()
        }
        out.write(byteArrayOf(5, 0, 0, 1, 127, 0, 0, 1, 0, 0))
        out.flush()
        val upstream = Socket(InetAddress.getLoopbackAddress(), httpPort)
        if (port == 80) return pipe(client, upstream)
        val tls = factoryFor(host).createSocket(client, host, port, true) as SSLSocket
        tls.useClientMode = false
        tls.startHandshake()
        pipe(tls, upstream)
    }

    // Reads up to the blank line ending the request head, byte by byte so nothing after it is taken.
    private fun readHead(input: InputStream, first: Int): ByteArray? {
        val out = ByteArrayOutputStream()
        var matched = 0
        var b = first
        while (matched < 4) {
            if (out.size() > 0) b = input.read()
            if (b < 0 || out.size() > 65536) return null
            out.write(b)
            matched = if (b == "\r\n\r\n"[matched].code) matched + 1 else if (b == '\r'.code) 1 else 0
        }
        return out.toByteArray()
    }

    private fun pipe(a: Socket, b: Socket) {
        fun copy(from: InputStream, to: OutputStream) {
            try {
                val buf = ByteArray(16384)
                while (true) {
                    val n = from.read(buf)
                    if (n < 0) break
                    to.write(buf, 0, n)
                    to.flush()
                }
            } catch (_: Exception) {
            } finally {
                try { a.close() } catch (_: Exception) {}
                try { b.close() } catch (_: Exception) {}
            }
        }
        daemon("replacement-proxy-pipe") { copy(b.getInputStream(), a.getOutputStream()) }
        copy(a.getInputStream(), b.getOutputStream())
    }

    private fun daemon(name: String, body: () -> Unit) = Thread(body, name).apply { isDaemon = true; start() }
}
