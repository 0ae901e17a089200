package com.bytedance.trae.backend

import android.util.Base64
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The passport's ticket guard: a provider request signed with the client's REE key (its public key in
 * `bd-ticket-guard-ree-public-key`) gets a ticket bound to that key in `bd-ticket-guard-server-data`;
 * a consumer request (`/passport/open/token_info/`) must carry that ticket signed with the same key.
 */
class TicketGuardRoutes(private val backend: LocalBackend) {
    /** Ticket → the public key it was issued to. */
    val tickets = ConcurrentHashMap<String, PublicKey>()

    private fun verify(request: RecordedRequest, key: PublicKey, ticket: String): Boolean = runCatching {
        val data = JSONObject(String(Base64.decode(request.getHeader("bd-ticket-guard-client-data"), Base64.DEFAULT)))
        val content = "ticket=$ticket&path=${request.requestUrl!!.encodedPath}&timestamp=${data.getLong("ts")}"
        Signature.getInstance("SHA256withECDSA").run {
            initVerify(key); update(content.toByteArray()); verify(Base64.decode(data.getString("req_sign"), Base64.DEFAULT))
        }
    }.getOrDefault(false)

    init {
        backend.route("POST", GET_TICKET) { req, _ ->
            val key = runCatching {
                KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.decode(req.getHeader("bd-ticket-guard-ree-public-key"), Base64.DEFAULT)))
            }.getOrNull()
            if (key == null || !verify(req, key, "")) return@route backend.biz(1001, "ticket guard sign invalid")
            val ticket = UUID.randomUUID().toString()
            tickets[ticket] = key
            val serverData = Base64.encodeToString(JSONObject().put("ticket", ticket).toString().toByteArray(), Base64.NO_WRAP)
            backend.biz(0, "success", mapOf("issued" to true)).setHeader("bd-ticket-guard-server-data", serverData)
        }
        backend.route("POST", TOKEN_INFO) { req, _ ->
            val ticket = runCatching {
                JSONObject(String(Base64.decode(req.getHeader("bd-ticket-guard-client-data"), Base64.DEFAULT))).getString("ticket")
            }.getOrNull()
            val key = ticket?.let { tickets[it] }
            if (ticket == null || key == null || !verify(req, key, ticket)) {
                backend.biz(1002, "ticket guard consumer invalid").setHeader("bd-ticket-guard-result", "1002")
            } else {
                backend.biz(0, "success", mapOf("ticket_valid" to true)).setHeader("bd-ticket-guard-result", "0")
            }
        }
        backend.openRoutes += "POST $GET_TICKET"
        backend.openRoutes += "POST $TOKEN_INFO"
    }

    companion object {
        const val GET_TICKET = "/passport/ticket_guard/get_ticket/"
        const val TOKEN_INFO = "/passport/open/token_info/"
    }
}
