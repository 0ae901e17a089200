// Stand-in for the app server's picker endpoints: an IDE device's open projects, cloud git repositories and branches, the models of a scene group, the installed
// plugins with their skills and the account's skills, answered from in-memory state.
package com.bytedance.trae.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PickerRoutes(private val backend: LocalBackend) {
    /** Whether the account's git provider is connected; the git endpoints refuse with 40101 while it is not. */
    @Volatile
    var gitConnected = true
    private val repositories = CopyOnWriteArrayList<JsonObject>()
    private val branches = ConcurrentHashMap<String, List<String>>()
    private val models = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()
    private val plugins = CopyOnWriteArrayList<JsonObject>()
    private val pluginSkills = ConcurrentHashMap<String, JsonArray>()
    private val skills = CopyOnWriteArrayList<JsonObject>()
    private val projects = ConcurrentHashMap<String, CopyOnWriteArrayList<JsonObject>>()

    /** Model list requests received (their bodies), in arrival order. */
    val modelRequests = CopyOnWriteArrayList<JsonObject>()

    /** A repository with its branches; the first branch is the default one. */
    fun addRepository(name: String, url: String, vararg branchNames: String) {
        repositories += JsonObject().apply {
            addProperty("id", "repo-${repositories.size + 1}")
            addProperty("name", name.substringAfterLast('/'))
            addProperty("full_name", name)
            addProperty("url", url)
            addProperty("provider", "github")
            addProperty("default_branch", branchNames.firstOrNull())
        }
        branches[url] = branchNames.toList()
    }

    /** A model offered in a scene group ("solo_agent_remote", …); effort levels give it thinking effort; a null [builtin] leaves the flag out. */
    fun addModel(sceneGroup: String, name: String, displayName: String, hasMax: Boolean = false, vararg effortLevels: String, builtin: Boolean? = true) {
        models.getOrPut(sceneGroup) { CopyOnWriteArrayList() } += JsonObject().apply {
            addProperty("id", name)
            addProperty("name", name)
            addProperty("display_name", displayName)
            addProperty("has_max_capability", hasMax)
            builtin?.let { addProperty("is_builtin", it) }
            if (effortLevels.isNotEmpty()) add("reasoning_effort", JsonObject().apply {
                add("options", JsonArray().apply { effortLevels.forEach(::add) })
                addProperty("default_level", effortLevels.first())
            })
        }
    }

    /** An installed plugin; a connector provider makes it usable only once that connector is authorized (My Space's connections). */
    fun addPlugin(name: String, displayName: String, connectorProvider: String? = null, vararg skillNames: String) {
        val id = "plugin-${plugins.size + 1}"
        plugins += JsonObject().apply {
            addProperty("plugin_id", id)
            addProperty("name", name)
            addProperty("display_name", displayName)
            addProperty("registry", "market")
            addProperty("version", "1.0.0")
            addProperty("enabled", true)
            connectorProvider?.let { addProperty("connector_provider", it) }
        }
        pluginSkills["$id@1.0.0"] = JsonArray().apply { skillNames.forEach { add(JsonObject().apply { addProperty("name", it) }) } }
    }

    /** One of the account's skills, for a device kind (null: every kind). */
    fun addSkill(name: String, displayName: String, cliType: String? = null) {
        skills += JsonObject().apply {
            addProperty("skill_id", "skill-${skills.size + 1}")
            addProperty("name", name)
            addProperty("display_name", displayName)
            addProperty("enabled", true)
            cliType?.let { addProperty("scope", it) }
        }
    }

    /** A project an IDE device (cli id) has open. */
    fun addProject(cliId: String, projectId: String, name: String, folderPath: String) {
        projects.getOrPut(cliId) { CopyOnWriteArrayList() } += JsonObject().apply {
            addProperty("project_id", projectId)
            addProperty("name", name)
            addProperty("folder_path", folderPath)
            addProperty("workspace_type", "folder")
        }
    }

    init {
        backend.route("POST", "/api/solo_hub/v1/apps/clis/projects/list") { _, body ->
            val cliId = body?.get("cli_id")?.asString ?: return@route backend.biz(400, "cli_id required")
            backend.biz(200, "ok", JsonObject().apply { add("projects", JsonArray().apply { projects[cliId].orEmpty().forEach(::add) }) })
        }
        backend.route("POST", "/api/remote/v1/git/repositories/list") { _, _ ->
            if (!gitConnected) return@route backend.biz(40101, "git provider not connected")
            backend.biz(0, "ok", JsonObject().apply {
                add("items", JsonArray().apply { repositories.forEach(::add) })
                addProperty("total", repositories.size)
            })
        }
        backend.route("POST", "/api/remote/v1/git/branches/list") { _, body ->
            if (!gitConnected) return@route backend.biz(40101, "git provider not connected")
            val url = body?.get("repo_url")?.asString ?: return@route backend.biz(400, "repo_url required")
            val names = branches[url] ?: return@route backend.biz(404, "repository not found")
            backend.biz(0, "ok", JsonObject().apply {
                add("items", JsonArray().apply {
                    names.forEachIndexed { i, name -> add(JsonObject().apply { addProperty("name", name); addProperty("is_default", i == 0) }) }
                })
            })
        }
        backend.route("POST", "/api/solo_hub/v1/models/list") { _, body ->
            modelRequests += body ?: JsonObject()
            val groups = body?.getAsJsonArray("scene_groups")?.map { it.asString }.orEmpty()
            backend.biz(200, "ok", JsonObject().apply {
                add("models", JsonArray().apply { groups.flatMap { models[it].orEmpty() }.forEach(::add) })
            })
        }
        backend.route("POST", "/api/solo_hub/v1/plugins/list") { _, _ ->
            val connected = backend.mySpace.connectedProviders
            backend.biz(200, "ok", JsonObject().apply {
                add("items", JsonArray().apply {
                    plugins.forEach { plugin ->
                        add(plugin.deepCopy().apply {
                            get("connector_provider")?.asString?.let { addProperty("connector_authorized", it in connected) }
                        })
                    }
                })
            })
        }
        backend.route("POST", "/api/solo_hub/v1/plugins/detail") { _, body ->
            val key = "${body?.get("plugin_id")?.asString}@${body?.get("version")?.asString}"
            val skillsJson = pluginSkills[key] ?: return@route backend.biz(404, "plugin not found")
            backend.biz(200, "ok", JsonObject().apply { addProperty("skills_json", skillsJson.toString()) })
        }
        backend.route("POST", "/api/solo_hub/v1/skills/list") { _, body ->
            val cliType = body?.get("cli_type")?.takeIf { it.isJsonPrimitive }?.asString
            backend.biz(200, "ok", JsonObject().apply {
                add("items", JsonArray().apply {
                    skills.filter { cliType == null || it.get("scope") == null || it.get("scope").asString == cliType }.forEach(::add)
                })
            })
        }
    }
}
