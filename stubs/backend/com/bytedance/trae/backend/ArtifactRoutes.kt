// Stand-in for the app's artifact endpoints on the backend (test class path only): session sandboxes read through
// their explorer, the local hub's files and raw-HTML preview, artifact share links, and session previews.
package com.bytedance.trae.backend

import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class ArtifactRoutes(private val backend: LocalBackend) {
    /** Files of remote sessions' sandboxes: session id → path → bytes. */
    val remoteFiles = ConcurrentHashMap<String, MutableMap<String, ByteArray>>()
    /** Files on the user's machine that the local hub serves: path → bytes. */
    val localFiles = ConcurrentHashMap<String, ByteArray>()
    /** Remote shares: share session id → the artifact it shares (session id, path) and its status. */
    val remoteShares = ConcurrentHashMap<String, Triple<String, String, String>>()
    /** Local shares: share id → (conversation id, target path, status). */
    val localShares = ConcurrentHashMap<String, Triple<String, String, String>>()
    /** Preview URLs of remote sessions' running services: session id → (title, preview url or null). */
    val sessionPreviews = ConcurrentHashMap<String, Pair<String, String?>>()
    /** Session tokens handed out for session previews. */
    val sessionTokens = CopyOnWriteArrayList<String>()
    /** Raw-HTML preview fetches the hub answered: path → request context's method. */
    val previewFetches = CopyOnWriteArrayList<Pair<String, String>>()

    fun addRemoteFile(sessionId: String, path: String, bytes: ByteArray) {
        remoteFiles.getOrPut(sessionId) { ConcurrentHashMap() }[path] = bytes
        backend.route("GET", "/explorer/$sessionId/file") { request, _ -> remoteFile(sessionId, request) }
    }

    fun addSessionPreview(sessionId: String, title: String, previewUrl: String?) {
        sessionPreviews[sessionId] = title to previewUrl
        backend.route("GET", "/api/remote/v1/chat_sessions/$sessionId") { _, _ ->
            val (sessionTitle, url) = sessionPreviews.getValue(sessionId)
            backend.biz(0, "ok", mapOf("title" to sessionTitle, "preview_url" to url))
        }
        backend.route("POST", "/api/remote/v1/auth/session/$sessionId/token") { _, body ->
            if (body?.get("chat_session_id")?.asString != sessionId) return@route backend.biz(400, "bad session")
            val token = "session-token-${sessionTokens.size + 1}"
            sessionTokens += token
            backend.biz(0, "ok", mapOf("token" to token))
        }
    }

    init {
        backend.route("GET", "/api/remote/v1/explorer") { request, _ ->
            // one explorer serves sessions' sandboxes (artifacts, project files) and, without a session, repositories
            val sessionId = request.requestUrl?.queryParameter("session_id")
            if (sessionId != null && !remoteFiles.containsKey(sessionId) && !backend.inputContext.sessionFiles.containsKey(sessionId)) {
                return@route backend.biz(404, "session not found")
            }
            backend.biz(0, "ok", mapOf("url" to "https://${request.getHeader("Host")}/explorer"))
        }
        backend.route("GET", "/api/solo_hub/v1/conversations/artifact/file") { request, _ ->
            val bytes = localFiles[request.requestUrl?.queryParameter("path").orEmpty()]
                ?: return@route MockResponse().setResponseCode(404)
            MockResponse().setBody(Buffer().write(bytes))
        }
        backend.route("POST", "/api/solo_hub/v1/conversations/artifact/preview_prepare") { _, body ->
            val targets = body?.getAsJsonArray("targets")?.map { it.asString.removePrefix("files/") }.orEmpty()
            if (targets.isEmpty() || targets.any { !localFiles.containsKey(it) }) {
                MockResponse().setResponseCode(404).setBody("""{"code":404}""")
            } else {
                MockResponse().setBody("""{"code":200}""")
            }
        }
        backend.route("POST", "/api/solo_hub/v1/conversations/artifact/preview_v2") { _, body ->
            val path = body?.get("path")?.asString.orEmpty()
            previewFetches += path to (body?.getAsJsonObject("context")?.get("method")?.asString ?: "")
            val bytes = localFiles[path] ?: return@route MockResponse().setResponseCode(404)
            MockResponse().setHeader("Content-Type", contentType(path)).setBody(Buffer().write(bytes))
        }
        backend.route("GET", "/api/remote/v1/share/artifact") { request, _ ->
            val sessionId = request.requestUrl?.queryParameter("chat_session_id")
            val path = request.requestUrl?.queryParameter("artifact_path")
            val share = remoteShares.entries.firstOrNull { (_, value) -> value.first == sessionId && value.second == path && value.third == "active" }
            backend.biz(0, "ok", mapOf("status" to (share?.value?.third ?: "inactive"), "share_session_id" to share?.key))
        }
        backend.route("POST", "/api/solo_hub/v1/conversations/artifact/share/get") { _, body ->
            val share = localShare(body)
            backend.biz(200, "ok", mapOf("status" to (share?.value?.third ?: "inactive"), "share_id" to share?.key, "share_url" to share?.let { localShareUrl(it.key) }))
        }
        backend.route("POST", "/api/solo_hub/v1/conversations/artifact/share") { _, body ->
            val conversationId = body?.get("conversation_id")?.asString.orEmpty()
            val target = body?.get("target")?.asString.orEmpty()
            if (!localFiles.containsKey(target)) return@route backend.biz(404, "hub error: code=404")
            val shareId = "local-share-${localShares.size + 1}"
            localShares[shareId] = Triple(conversationId, target, "active")
            backend.biz(200, "ok", mapOf("status" to "active", "share_id" to shareId, "share_url" to localShareUrl(shareId)))
        }
        backend.route("POST", "/api/solo_hub/v1/conversations/artifact/share/status") { _, body ->
            val shareId = body?.get("share_id")?.asString.orEmpty()
            val current = localShares[shareId] ?: return@route backend.biz(404, "share not found")
            localShares[shareId] = current.copy(third = body?.get("status")?.asString ?: current.third)
            backend.biz(200, "ok", mapOf("status" to localShares.getValue(shareId).third, "share_id" to shareId))
        }
    }

    private fun remoteFile(sessionId: String, request: RecordedRequest): MockResponse {
        val bytes = remoteFiles[sessionId]?.get(request.requestUrl?.queryParameter("path").orEmpty())
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setBody(Buffer().write(bytes))
    }

    private fun localShare(body: JsonObject?) = localShares.entries.firstOrNull { (_, value) ->
        value.first == body?.get("conversation_id")?.asString && value.second == body?.get("target")?.asString && value.third == "active"
    }

    private fun localShareUrl(shareId: String) = backend.url("/s/$shareId")

    private fun contentType(path: String) = when (path.substringAfterLast('.').lowercase()) {
        "html", "htm" -> "text/html; charset=utf-8"
        "css" -> "text/css"
        "js" -> "text/javascript"
        "png" -> "image/png"
        else -> "application/octet-stream"
    }

    /** A remote artifact's share link; ShareRoutes hands it the shares that name an `artifact_path` (the path is a conversation's share too). */
    fun shareArtifact(body: JsonObject?): MockResponse {
        val sessionId = body?.get("chat_session_id")?.asString
        val path = body?.get("artifact_path")?.asString
        if (sessionId == null || path == null || remoteFiles[sessionId]?.containsKey(path) != true) {
            return backend.biz(404, "artifact not found")
        }
        val shareId = "share-${remoteShares.size + 1}"
        remoteShares[shareId] = Triple(sessionId, path, "active")
        backend.route("PATCH", "/api/remote/v1/share/$shareId/status") { _, update ->
            val current = remoteShares.getValue(shareId)
            remoteShares[shareId] = current.copy(third = update?.get("status")?.asString ?: current.third)
            backend.biz(0, "ok", mapOf("status" to remoteShares.getValue(shareId).third, "share_session_id" to shareId))
        }
        return backend.biz(0, "ok", mapOf("status" to "active", "share_session_id" to shareId))
    }
}
