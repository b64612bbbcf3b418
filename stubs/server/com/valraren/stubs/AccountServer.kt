// Stand-in for the SDK's account server, which can't be had here (a sign-in service is not
// rebuilt). It holds users in memory, refreshes their access tokens (POST /token) and answers the
// user info of a valid token (GET /user/info). The SDK finds it through the account_server_url
// setting. Start it (port, then users as id:email:phone:accessToken; email or phone may be empty):
//   mvn -B -q test-compile exec:java -Dexec.classpathScope=test \
//     -Dexec.mainClass=com.valraren.stubs.AccountServerKt -Dexec.args="8085 u1:a@b.c::token0"
package com.valraren.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AccountServer(port: Int) {
    class User(val id: String, val email: String, val phone: String)

    private val users = ConcurrentHashMap<String, User>()
    private val userIdsByToken = ConcurrentHashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/token") { exchange ->
            val body = JSONObject(exchange.requestBody.reader().readText())
            val userId = userIdsByToken[body.optString("access_token")]
            if (userId == null || userId != body.optString("user_id")) {
                respond(exchange, 401, JSONObject().put("error", "unknown user or token"))
            } else {
                // tokens issued earlier stay valid, so requests already sent with one still pass
                val token = UUID.randomUUID().toString()
                userIdsByToken[token] = userId
                respond(exchange, 200, JSONObject().put("access_token", token))
            }
        }
        server.createContext("/user/info") { exchange ->
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = users[userIdsByToken[token] ?: ""]
            if (user == null) {
                respond(exchange, 401, JSONObject().put("error", "invalid token"))
            } else {
                respond(exchange, 200, JSONObject().put("user_id", user.id).put("email", user.email).put("phone", user.phone))
            }
        }
    }

    fun addUser(user: User, accessToken: String) {
        users[user.id] = user
        userIdsByToken[accessToken] = user.id
    }

    fun start() = server.start()

    fun stop() = server.stop(0)
}

internal fun respond(exchange: HttpExchange, code: Int, body: JSONObject) {
    val bytes = body.toString().toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
}

fun main(args: Array<String>) {
    val server = AccountServer(args[0].toInt())
    args.drop(1).map { it.split(':') }.forEach { (id, email, phone, token) -> server.addUser(AccountServer.User(id, email, phone), token) }
    server.start()
    println("account server on port ${args[0]}")
}
