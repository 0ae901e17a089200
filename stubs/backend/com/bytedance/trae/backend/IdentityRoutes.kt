// Stand-in for the passport's identity-token and guest-session endpoints (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Identity tokens handed to a passport session the passport's sign-in issued (its `sessionid` cookie), and guest sessions
 * (`x-tt-visitor-session-id`) opened for an app id and kept alive by their beats until expired.
 */
class IdentityRoutes(private val backend: LocalBackend) {
    /** Identity token → the passport session it was handed to; the query of each identity-token request, in order. */
    val identityTokens = ConcurrentHashMap<String, String>()
    val identityRequests: MutableList<Map<String, String?>> = CopyOnWriteArrayList()

    /** Guest session id → the app id it was opened for; the beats each session sent. */
    val guestSessions = ConcurrentHashMap<String, String>()
    val guestBeats: MutableList<String> = CopyOnWriteArrayList()

    /** Ends a guest session: its next beat is answered expired (detail code 1). */
    fun expireGuestSession(id: String) {
        guestSessions.remove(id)
    }

    init {
        open("GET", "/passport/safe/get_identity_security_token/") { req, _ ->
            val url = req.requestUrl!!
            identityRequests += url.queryParameterNames.associateWith { url.queryParameter(it) }
            val session = backend.accountSdk.issuedSession(req) ?: return@open passportError(1, "session expired")
            val token = "idt-" + UUID.randomUUID()
            identityTokens[token] = session
            passport(JsonObject().apply { addProperty("identity_security_token", token) })
                .setHeader("x-tt-logid", "log-" + identityRequests.size)
        }
        open("POST", "/passport/visitor_user/login/") { _, body ->
            val aid = body?.get("real_aid")?.asString ?: return@open passportError(2, "real_aid missing")
            val id = UUID.randomUUID().toString()
            guestSessions[id] = aid
            passport(JsonObject()).setHeader("x-tt-visitor-session-id", id)
        }
        open("POST", "/passport/visitor_user/token/beat/") { req, body ->
            val id = req.getHeader("x-tt-visitor-session-id").orEmpty()
            guestBeats += id
            if (guestSessions[id] == null || guestSessions[id] != body?.get("real_aid")?.asString) passportError(1, "visitor session expired")
            else passport(JsonObject()).setHeader("x-tt-visitor-session-id", id)
        }
    }

    private fun open(method: String, path: String, handler: (RecordedRequest, JsonObject?) -> MockResponse) {
        backend.openRoutes += "$method $path"
        backend.route(method, path, handler)
    }

    private fun passport(data: JsonObject) = backend.accountSdk.passport(data)

    private fun passportError(code: Int, description: String) = backend.accountSdk.passportError(code, description)
}
