// Stand-in for the backend's input-context endpoints (project files of a desktop device's workspace), answered from in-memory state (test class path only).
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.ConcurrentHashMap

class InputContextRoutes(private val backend: LocalBackend) {
    /** Files of each device's workspaces: device id → workspace root → relative paths (folders end with '/'). */
    val workspaceFiles = ConcurrentHashMap<String, MutableMap<String, MutableSet<String>>>()

    /** Adds files (and the folders above them) to a device's workspace. */
    fun addWorkspaceFiles(cliId: String, workspaceRoot: String, vararg relativePaths: String) {
        val files = workspaceFiles.getOrPut(cliId) { ConcurrentHashMap() }.getOrPut(workspaceRoot) { ConcurrentHashMap.newKeySet() }
        relativePaths.forEach { path ->
            val parts = path.trim('/').split('/')
            for (i in 1 until parts.size) files += parts.take(i).joinToString("/") + "/"
            files += if (path.endsWith('/')) path.trimStart('/') else path.trim('/')
        }
    }

    init {
        backend.route("GET", "/api/solo_hub/v1/apps/clis/files_folders") { req, _ ->
            val (root, files) = workspace(req) ?: return@route backend.biz(404, "workspace not found")
            val parent = req.requestUrl!!.queryParameter("parent_relative_path").orEmpty().trim('/')
            val children = files.filter { path ->
                val p = path.trimEnd('/')
                (if (parent.isEmpty()) !p.contains('/') else p.startsWith("$parent/") && !p.removePrefix("$parent/").contains('/'))
            }
            backend.biz(200, "ok", page(root, children.sortedWith(compareBy({ !it.endsWith('/') }, { it })), req))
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
}
