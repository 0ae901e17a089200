// Stand-in for the app's conversation-share endpoints (share links of selected turns, remote and local, and their audit status), answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Share links: each created share keeps the request that made it (the chat session and the turns,
 * or a local conversation's messages) under a new share session id; its audit status answers
 * "passed" once made.
 */
class ShareRoutes(private val backend: LocalBackend) {
    /** Created shares by share session id: the create body as received. */
    val shares = ConcurrentHashMap<String, JsonObject>()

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

    init {
        backend.route("POST", "/api/remote/v1/share") { _, body ->
            if (body?.has("artifact_path") == true) backend.artifacts.shareArtifact(body) else create(body, "chat_session_id", "turn_ids")
        }
        backend.route("POST", "/api/remote/v1/share/local_conversation") { _, body -> create(body, "local_session_id", "messages") }
    }
}
