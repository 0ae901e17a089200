// Stand-in for the app's conversation-share endpoints (share links of selected turns, remote and local, and their audit status) and the coffee-coupon campaign's pay endpoints and the general activity, answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.RecordedRequest

/**
 * Share links: each created share keeps the request that made it (the chat session and the turns,
 * or a local conversation's messages) under a new share session id; its audit status answers
 * "passed" once made.
 */
class ShareRoutes(private val backend: LocalBackend) {
    /** Created shares by share session id: the create body as received. */
    val shares = ConcurrentHashMap<String, JsonObject>()

    private fun account(request: RecordedRequest) = request.getHeader("X-Cloudide-Token") ?: request.getHeader("x-ide-token").orEmpty()

    private fun create(body: JsonObject?, required: String, items: String) = when {
        body == null || body.get(required)?.asString.isNullOrBlank() -> backend.biz(400, "$required is empty")
        body.getAsJsonArray(items)?.size()?.takeIf { it > 0 } == null -> backend.biz(400, "$items is empty")
        else -> {
            val id = "share-${shares.size + 1}"
            shares[id] = body
            backend.route("GET", "/api/remote/v1/share/$id/audit_status") { _, _ -> backend.biz(0, "ok", mapOf("status" to "passed")) }
            backend.biz(0, "ok", mapOf("share_session_id" to id, "status" to "active", "title" to body.get("title")?.asString))
        }
    }

    /** The coffee campaign a test runs (the activity's fields), or none. */
    @Volatile
    var starbucksActivity: Map<String, Any?>? = null

    /** Tokens of the accounts that claimed the coupon; a coupon is claimed once per account. */
    val starbucksClaims: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The general activity a new conversation's entry bubble shows (its fields), or none. */
    @Volatile
    var generalActivity: Map<String, Any?>? = null

    init {
        backend.route("GET", "/trae/api/v1/pay/general_activity") { _, _ -> backend.biz(0, "ok", mapOf("first" to generalActivity)) }
        backend.route("GET", "/trae/api/v1/pay/starbucks/activity") { _, _ -> backend.biz(0, "ok", starbucksActivity) }
        backend.route("GET", "/trae/api/v1/pay/starbucks/query") { request, _ ->
            backend.biz(0, "ok", mapOf("has_coupon" to (account(request) in starbucksClaims)))
        }
        backend.route("POST", "/trae/api/v1/pay/starbucks/claim") { request, _ ->
            when {
                starbucksActivity == null -> backend.biz(404, "no activity")
                !starbucksClaims.add(account(request)) -> backend.biz(1, "already claimed")
                else -> backend.biz(0, "ok", mapOf("stock_exhausted" to false))
            }
        }
        backend.route("POST", "/api/remote/v1/share") { _, body ->
            if (body?.has("artifact_path") == true) backend.artifacts.shareArtifact(body) else create(body, "chat_session_id", "turn_ids")
        }
        backend.route("POST", "/api/remote/v1/share/local_conversation") { _, body -> create(body, "local_session_id", "messages") }
        // Download URLs of files the local hub holds: each asked target ("files/<path>") maps to the hub's file address.
        backend.route("POST", "/api/solo_hub/v1/conversations/artifact/download_url") { _, body ->
            val conversationId = body?.get("conversation_id")?.asString.orEmpty()
            val urls = body?.getAsJsonArray("paths")?.map { it.asString }.orEmpty().mapNotNull { target ->
                val path = target.removePrefix("files/")
                val held = backend.artifacts.localFiles.keys.firstOrNull { it.trimStart('/') == path } ?: return@mapNotNull null
                target to backend.url("/api/solo_hub/v1/conversations/artifact/file?conversation_id=$conversationId&path=" + java.net.URLEncoder.encode(held, "UTF-8"))
            }.toMap()
            backend.biz(0, "ok", mapOf("url_map" to urls))
        }
    }
}
