// Stand-in for the app server's My Space endpoints: the artifact library (list, search, pin), Lark docs, the connector connections and
// the connector OAuth (the provider's authorize page grants when opened), from in-memory state.
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import java.net.URLConnection
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ConcurrentHashMap

class MySpaceRoutes(private val backend: LocalBackend) {
    /** One library artifact as the server keeps it; pinnedAt null when not pinned. */
    data class Artifact(
        val id: String,
        val name: String,
        val category: String,
        val mtime: Long,
        val sessionId: String,
        val path: String = "$sessionId/out/$name",
        val mediumType: String = "file",
        var pinnedAt: Long? = null,
        /** The type the file was stored with; null: the one its name gives. */
        val mimeType: String? = null,
    )

    /** One Lark document the connected account can see. */
    data class LarkDoc(val id: String, val title: String, val url: String, val type: String, val modified: Long)

    val artifacts = CopyOnWriteArrayList<Artifact>()
    val larkDocs = CopyOnWriteArrayList<LarkDoc>()
    /** Connector providers the user has authorized ("feishu", "lark"). */
    val connectedProviders: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun add(artifact: Artifact) {
        artifacts += artifact
        val pinPath = "$LIST/${artifact.id}/pin"
        backend.route("POST", pinPath) { _, _ -> artifact.pinnedAt = System.currentTimeMillis(); backend.biz(0, "ok") }
        backend.route("DELETE", pinPath) { _, _ -> artifact.pinnedAt = null; backend.biz(0, "ok") }
    }

    init {
        backend.route("GET", LIST) { req, _ ->
            val url = req.requestUrl!!
            val query = url.queryParameter("query")
            val matched = artifacts.filter { query == null || it.name.contains(query, ignoreCase = true) }
            // Without the no-pin-priority filter, pinned artifacts come first.
            val ordered = matched.sortedWith(
                if (url.queryParameter("pin_filter") == "all_no_pin_priority") compareByDescending { it.mtime }
                else compareByDescending<Artifact> { it.pinnedAt ?: Long.MIN_VALUE }.thenByDescending { it.mtime },
            )
            val (page, next) = page(ordered, url.queryParameter("page_token"), url.queryParameter("page_size"))
            backend.biz(0, "ok", JsonObject().apply {
                add("items", JsonArray().apply { page.forEach { add(it.toJson()) } })
                addProperty("total", matched.size.toString())
                addProperty("pinned_count", matched.count { it.pinnedAt != null }.toString())
                next?.let { addProperty("next_page_token", it) }
            })
        }
        backend.route("POST", "$LIST/refresh_link_artifact_status") { _, body ->
            val ids = body?.getAsJsonArray("artifact_ids")?.map { it.asString }.orEmpty()
            backend.biz(0, "ok", JsonObject().apply {
                addProperty("query_status", "success")
                add("results", JsonArray().apply {
                    ids.forEach { id -> add(JsonObject().apply { addProperty("artifact_id", id); addProperty("status", "success") }) }
                })
            })
        }
        backend.route("POST", "/trae/api/v3/ListConnectorConnections") { _, body ->
            val asked = body?.getAsJsonArray("Providers")?.map { it.asString }.orEmpty()
            val result = JsonArray()
            asked.filter { it in connectedProviders }.forEach { provider ->
                result.add(JsonObject().apply { addProperty("Provider", provider); addProperty("Status", "ACTIVE") })
            }
            json(JsonObject().apply { add("Result", result) })
        }
        // The connector's OAuth: the app starts it, the user grants on the provider's authorize page
        // (the stand-in sign-in: opening it grants), the app polls until the grant lands.
        backend.route("POST", "/trae/api/v3/connector/oauth/start") { _, body ->
            val provider = body?.get("Provider")?.asString ?: return@route MockResponse().setResponseCode(400)
            json(JsonObject().apply {
                addProperty("AuthorizeUrl", backend.url("$AUTHORIZE?provider=$provider"))
                addProperty("Flow", "web")
            })
        }
        backend.openRoutes += "GET $AUTHORIZE"
        backend.route("GET", AUTHORIZE) { req, _ ->
            req.requestUrl!!.queryParameter("provider")?.let { connectedProviders += it }
            MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>Authorized</body></html>")
        }
        backend.route("POST", "/trae/api/v3/connector/auth/poll") { _, body ->
            val provider = body?.get("Provider")?.asString
            json(JsonObject().apply { addProperty("Status", if (provider in connectedProviders) "success" else "pending") })
        }
        backend.route("GET", "/api/remote/v1/my_space/lark/list") { req, _ ->
            if (connectedProviders.isEmpty()) return@route backend.biz(403, "connector not authorized")
            val url = req.requestUrl!!
            val query = url.queryParameter("query")
            val matched = larkDocs.filter { query == null || it.title.contains(query, ignoreCase = true) }
                .sortedByDescending { it.modified }
            val (page, next) = page(matched, url.queryParameter("page_token"), url.queryParameter("page_size"))
            backend.biz(0, "ok", JsonObject().apply {
                add("items", JsonArray().apply {
                    page.forEach { doc ->
                        add(JsonObject().apply {
                            addProperty("document_id", doc.id)
                            addProperty("document_type", doc.type)
                            addProperty("title", doc.title)
                            addProperty("url", doc.url)
                            addProperty("latest_modify_time", doc.modified)
                        })
                    }
                })
                addProperty("has_more", next != null)
                next?.let { addProperty("next_page_token", it) }
            })
        }
    }

    private fun json(body: JsonObject) = MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())

    /** The page the token (an offset) points at, and the next page's token when more remain. */
    private fun <T> page(items: List<T>, token: String?, size: String?): Pair<List<T>, String?> {
        val from = token?.toIntOrNull() ?: 0
        val to = minOf(items.size, from + (size?.toIntOrNull() ?: 20))
        return items.subList(minOf(from, to), to) to (if (to < items.size) to.toString() else null)
    }

    private fun Artifact.toJson() = JsonObject().apply {
        addProperty("artifact_id", id)
        addProperty("display_name", name)
        addProperty("mime_type", mimeType ?: URLConnection.guessContentTypeFromName(name) ?: "")
        addProperty("mtime", mtime.toString())
        addProperty("size", "1024")
        pinnedAt?.let { addProperty("pinned_at", it.toString()) }
        addProperty("medium_type", mediumType)
        addProperty("file_category", category)
        addProperty("type", category)
        addProperty("path", path)
        addProperty("session_name", "Session $sessionId")
        addProperty("creator_session_id", sessionId)
    }

    companion object {
        const val LIST = "/api/remote/v1/my_space/artifacts"
        const val AUTHORIZE = "/connector/oauth/authorize"
    }
}
