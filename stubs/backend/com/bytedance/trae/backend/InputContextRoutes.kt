// Stand-in for the backend's input-context endpoints (a desktop device's workspace files, a repository's and a chat session's file trees behind the explorer, a chat session's artifact library, Lark docs and contacts, uploaded resources), answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class InputContextRoutes(private val backend: LocalBackend) {
    /** Files of each device's workspaces: device id → workspace root → relative paths (folders end with '/'). */
    val workspaceFiles = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()

    /** Adds files (and the folders above them) to a device's workspace. */
    fun addWorkspaceFiles(cliId: String, workspaceRoot: String, vararg relativePaths: String) {
        addPaths(workspaceFiles.getOrPut(cliId) { ConcurrentHashMap() }.getOrPut(workspaceRoot) { ConcurrentHashMap.newKeySet() }, relativePaths)
    }

    private fun addPaths(files: MutableSet<String>, relativePaths: Array<out String>) {
        relativePaths.forEach { path ->
            val parts = path.trim('/').split('/')
            for (i in 1 until parts.size) files += parts.take(i).joinToString("/") + "/"
            files += if (path.endsWith('/')) path.trimStart('/') else path.trim('/')
        }
    }


    /** Files behind the explorer: of a repository at a ref ("repo@ref"), and of each chat session's sandbox (same form as above). */
    val repositoryFiles = ConcurrentHashMap<String, MutableSet<String>>()
    val sessionFiles = ConcurrentHashMap<String, MutableSet<String>>()

    fun addRepositoryFiles(gitRepo: String, gitRef: String, vararg paths: String) =
        addPaths(repositoryFiles.getOrPut("$gitRepo@$gitRef") { ConcurrentHashMap.newKeySet() }, paths)

    /** Adds files to a session's sandbox; its explorer tree answers from then on. */
    fun addSessionFiles(sessionId: String, vararg paths: String) = addPaths(sessionFiles.getOrPut(sessionId) {
        backend.route("GET", "/explorer/$sessionId/file-tree") { req, _ ->
            val parent = req.requestUrl!!.queryParameter("path").orEmpty().trim('/').takeIf { it != "." }.orEmpty()
            backend.biz(0, "ok", JsonObject().apply {
                addProperty("path", parent.ifEmpty { "." })
                add("entries", JsonArray().apply {
                    children(sessionFiles[sessionId].orEmpty(), parent).forEach { path ->
                        add(JsonObject().apply {
                            addProperty("path", path.trimEnd('/'))
                            addProperty("name", path.trimEnd('/').substringAfterLast('/'))
                            addProperty("type", if (path.endsWith('/')) "directory" else "file")
                        })
                    }
                })
            })
        }
        ConcurrentHashMap.newKeySet()
    }, paths)

    /** Artifacts of each chat session, in the order they were added. */
    val sessionArtifacts = ConcurrentHashMap<String, MutableList<JsonObject>>()

    /** The signed-in user's Lark documents and contacts (person or group). */
    val larkDocuments = CopyOnWriteArrayList<JsonObject>()
    val larkContacts = CopyOnWriteArrayList<JsonObject>()

    /** Uploaded resources by object id: file name, biz type and bytes. */
    data class Resource(val fileName: String, val bizType: String, val bytes: ByteArray)
    val resources = ConcurrentHashMap<String, Resource>()
    private val uploads = java.util.concurrent.atomic.AtomicInteger()

    /** While set, resource uploads are refused with this message (the store is down). */
    @Volatile var uploadFailure: String? = null

    /** Adds an artifact to a session's library; the session's mention list answers from then on. */
    fun addArtifact(sessionId: String, id: String, name: String, path: String, mimeType: String = "text/plain", mediumType: String = "file") {
        sessionArtifacts.getOrPut(sessionId) {
            backend.route("GET", "/api/remote/v1/chat_sessions/$sessionId/artifact_mentions") { req, _ ->
                val query = req.requestUrl!!.queryParameter("query").orEmpty()
                val hits = sessionArtifacts[sessionId].orEmpty().filter { it.get("display_name").asString.contains(query, ignoreCase = true) }
                backend.biz(0, "ok", paged(hits, req.requestUrl!!.queryParameter("page_size"), req.requestUrl!!.queryParameter("page_token")))
            }
            CopyOnWriteArrayList()
        } += JsonObject().apply {
            addProperty("artifact_id", id)
            addProperty("display_name", name)
            addProperty("path", path)
            addProperty("mime_type", mimeType)
            addProperty("mtime", System.currentTimeMillis())
            addProperty("medium_type", mediumType)
        }
    }

    fun addLarkDocument(id: String, title: String, type: String = "docx") {
        larkDocuments += JsonObject().apply {
            addProperty("document_id", id)
            addProperty("document_type", type)
            addProperty("title", title)
            addProperty("url", "https://docs.example.com/$type/$id")
            addProperty("latest_modify_time", System.currentTimeMillis())
            addProperty("source", "drive")
        }
    }

    fun addLarkContact(id: String, name: String, group: Boolean = false) {
        larkContacts += JsonObject().apply {
            addProperty("key", id)
            addProperty("display_name", name)
            addProperty("kind", if (group) "group" else "person")
            addProperty(if (group) "chat_id" else "open_id", id)
        }
    }

    init {
        backend.route("GET", "/api/solo_hub/v1/apps/clis/files_folders") { req, _ ->
            val (root, files) = workspace(req) ?: return@route backend.biz(404, "workspace not found")
            val parent = req.requestUrl!!.queryParameter("parent_relative_path").orEmpty().trim('/')
            backend.biz(200, "ok", page(root, children(files, parent), req))
        }
        backend.route("GET", "/explorer/direct/file-tree") { req, _ ->
            val url = req.requestUrl!!
            val files = repositoryFiles["${url.queryParameter("git_repo")}@${url.queryParameter("git_ref")}"]
                ?: return@route backend.biz(404, "repository not found")
            backend.biz(0, "ok", mapOf(
                "commit" to "c${files.size}",
                "directories" to files.filter { it.endsWith('/') }.map { it.trimEnd('/') },
                "files" to files.filterNot { it.endsWith('/') },
            ))
        }
        backend.route("GET", "/api/solo_hub/v1/apps/clis/files_folders/search") { req, _ ->
            val (root, files) = workspace(req) ?: return@route backend.biz(404, "workspace not found")
            val keyword = req.requestUrl!!.queryParameter("keyword").orEmpty().lowercase()
            val under = req.requestUrl!!.queryParameter("parent_relative_path").orEmpty().trim('/')
            val hits = files.filter { path ->
                path.trimEnd('/').substringAfterLast('/').lowercase().contains(keyword) && (under.isEmpty() || path.startsWith("$under/"))
            }
            backend.biz(200, "ok", page(root, hits.sorted(), req))
        }
        backend.route("GET", "/api/remote/v1/lark/documents/mention") { req, _ ->
            val query = req.requestUrl!!.queryParameter("query").orEmpty()
            val page = paged(larkDocuments.filter { it.get("title").asString.contains(query, ignoreCase = true) },
                req.requestUrl!!.queryParameter("page_size"), req.requestUrl!!.queryParameter("page_token"))
            page.addProperty("has_more", page.has("next_page_token"))
            backend.biz(0, "ok", page)
        }
        backend.route("POST", "/api/remote/v1/lark_directory/candidates") { _, body ->
            val query = body?.get("query")?.asString.orEmpty()
            val hits = larkContacts.filter { it.get("display_name").asString.contains(query, ignoreCase = true) }
            backend.biz(0, "ok", paged(hits, body?.get("page_size")?.asString, body?.get("page_token")?.asString))
        }
        backend.route("POST", "/api/ide/v1/upload_resource") { req, _ ->
            uploadFailure?.let { return@route backend.biz(500, it) }
            val parts = multipart(req)
            val file = parts["file"] ?: return@route backend.biz(400, "file required")
            if (file.isEmpty()) return@route backend.biz(400, "empty file")
            val oid = "oid-${uploads.incrementAndGet()}"
            resources[oid] = Resource(String(parts["file_name"] ?: ByteArray(0)), String(parts["biz_type"] ?: ByteArray(0)), file)
            backend.update.cdnFiles["/resources/$oid"] = file
            backend.biz(0, "ok", mapOf("oid" to oid))
        }
        // readable URLs of stored resources (by oid or its trae-res://remote_resource/ URI): the url_map at the top of the answer, as the app's readers parse it
        backend.route("POST", "/api/ide/v1/get_resource_url") { _, body ->
            val urls = JsonObject()
            body?.getAsJsonArray("uri_list")?.map { it.asString to it.asString.removePrefix("trae-res://remote_resource/") }
                ?.filter { resources.containsKey(it.second) }?.forEach { (uri, oid) -> urls.addProperty(uri, backend.url("/resources/$oid")) }
            okhttp3.mockwebserver.MockResponse().setHeader("Content-Type", "application/json")
                .setBody(JsonObject().apply { add("url_map", urls) }.toString())
        }
    }

    /** The entries right under a folder ("" is the root), folders first. */
    private fun children(files: Collection<String>, parent: String): List<String> = files.filter { path ->
        val p = path.trimEnd('/')
        (if (parent.isEmpty()) !p.contains('/') else p.startsWith("$parent/") && !p.removePrefix("$parent/").contains('/'))
    }.sortedWith(compareBy({ !it.endsWith('/') }, { it }))

    /** The parts of a multipart request, by name. */
    private fun multipart(req: RecordedRequest): Map<String, ByteArray> {
        val boundary = req.getHeader("Content-Type")?.substringAfter("boundary=", "").orEmpty()
        val reader = okhttp3.MultipartReader(req.body, boundary)
        val parts = mutableMapOf<String, ByteArray>()
        while (true) {
            val part = reader.nextPart() ?: break
            val name = Regex("name=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: continue
            parts[name] = part.body.readByteArray()
        }
        return parts
    }

    private fun workspace(req: RecordedRequest): Pair<String, Set<String>>? {
        val url = req.requestUrl!!
        val scope = JsonParser.parseString(url.queryParameter("scope") ?: return null).asJsonObject
        val root = scope.get("workspace_root")?.asString ?: return null
        val files = workspaceFiles[url.queryParameter("cli_id")]?.get(root) ?: return null
        return root to files
    }

    /** One page of entries; the cursor is the index of the page's first entry. */
    private fun page(root: String, entries: List<String>, req: RecordedRequest): JsonObject {
        val limit = req.requestUrl!!.queryParameter("limit")?.toIntOrNull() ?: 20
        val from = req.requestUrl!!.queryParameter("cursor")?.toIntOrNull() ?: 0
        val items = JsonArray()
        entries.drop(from).take(limit).forEach { path ->
            val relative = path.trimEnd('/')
            items.add(JsonObject().apply {
                addProperty("kind", if (path.endsWith('/')) "folder" else "file")
                addProperty("name", relative.substringAfterLast('/'))
                addProperty("path", root.trimEnd('/') + "/" + relative)
                addProperty("relative_path", relative)
            })
        }
        return JsonObject().apply {
            add("items", items)
            if (from + limit < entries.size) addProperty("next_cursor", (from + limit).toString())
        }
    }

    /** One page of items; the page token is the index of the page's first item. */
    private fun paged(items: List<JsonObject>, pageSize: String?, pageToken: String?): JsonObject {
        val size = pageSize?.toIntOrNull() ?: 20
        val from = pageToken?.toIntOrNull() ?: 0
        return JsonObject().apply {
            add("items", JsonArray().apply { items.drop(from).take(size).forEach { add(it) } })
            if (from + size < items.size) addProperty("next_page_token", (from + size).toString())
        }
    }
}
