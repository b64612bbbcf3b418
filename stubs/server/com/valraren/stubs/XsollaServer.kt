// Stand-in for the billing service's user-id token endpoint, which can't be had here. The app's
// URL names the service's host over HTTPS on port 443: the tests point that host at this machine
// (jdk.net.hosts.file) and trust this server's certificate (target/android/xsolla.p12, made by
// build/android.sh), as set in the pom's surefire argLine. The token is the SHA-256 of the request
// body, which must be a non-empty JSON object. Start it (as root, for port 443):
//   mvn -B -q test-compile exec:java -Dexec.classpathScope=test \
//     -Dexec.mainClass=com.valraren.stubs.XsollaServerKt -Dexec.args=target/android/xsolla.p12
package com.valraren.stubs

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class XsollaServer(keyStore: File) {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    init {
        val password = "changeit".toCharArray()
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password) } }, password)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        server.createContext("/api/v1/user-id/token") { exchange ->
            val body = exchange.requestBody.readBytes()
            val request = runCatching { JSONObject(String(body)) }.getOrNull()
            if (request == null || request.length() == 0) {
                respond(exchange, 400, JSONObject().put("error", "the body must be a non-empty JSON object"))
            } else {
                val token = MessageDigest.getInstance("SHA-256").digest(body).joinToString("") { "%02x".format(it) }
                respond(exchange, 200, JSONObject().put("token", token))
            }
        }
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}

fun main(args: Array<String>) {
    XsollaServer(File(args[0])).start()
    println("user-id token service on port 443")
}
