/*
 * fetchModelsForUi posts the request through safeCall and parses each returned JSON model on its
 * own. It puts the Auto entry first and stores the list under a key made from device kind, channel
 * and scene groups. getCachedModelsForUi reads that key back without a request. A failed load
 * returns an empty list and leaves the cache as it was, so the last good list stays available.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap

/**
 * The models the server offers for scene groups (a mode on a kind of device, e.g.
 * "solo_agent_remote"). Each successful load is kept by device kind, channel and scene groups, so a
 * picker that opens again shows the last list at once.
 */
interface IRemoteModelsApi {
    data class ListModelsRequest(
        @SerializedName("scene_groups") val sceneGroups: List<String>,
        @SerializedName("cli_type") val cliType: String,
        @SerializedName("channel") val channel: String,
        @SerializedName("cli_id") val cliId: String?,
    )

    data class ListModelsData(@SerializedName("models") val models: List<JsonObject>? = null)

    @POST("api/solo_hub/v1/models/list")
    suspend fun listModels(@Body request: ListModelsRequest): BizResponse<ListModelsData>

    companion object {
        private val gson = Gson()
        /**
         * Shared by every caller in the process. An entry is replaced on each successful load for
         * its key and is never removed.
         */
        private val cache = ConcurrentHashMap<String, List<RemoteModelItem>>()

        /** The scene group of a mode ("agent" for code, "work" otherwise) on a kind of device. */
        fun sceneGroup(isCodeMode: Boolean, cliType: CliType): String =
            "solo_${if (isCodeMode) "agent" else "work"}_${cliType.value}"

        fun getCachedModelsForUi(cliType: CliType, channel: String, sceneGroups: List<String>): List<RemoteModelItem>? =
            cache[key(cliType, channel, sceneGroups)]

        /** Loads the models, the automatic choice first; an empty list when the load fails. */
        suspend fun fetchModelsForUi(
            sceneGroups: List<String>,
            tag: String,
            cliType: CliType = CliType.REMOTE,
            channel: String = "",
            cliId: String? = null,
        ): List<RemoteModelItem> {
            val result = TraeHttpConnection.safeCall<IRemoteModelsApi, ListModelsData>(
                tag = tag,
                daoType = IRemoteModelsApi::class.java,
                commonHeaders = DebugSettings.buildDefaultHeaders(),
                call = { it.listModels(ListModelsRequest(sceneGroups, cliType.value, channel, cliId)) },
            )
            // A failure, or a success whose payload has no models list, returns empty before the
            // cache is touched.
            val raw = (result as? HttpDataResult.Success)?.bizResp?.data?.models ?: return emptyList()
            // A model whose name is missing or not a primitive is dropped, and so is one Gson
            // cannot map. A missing id and display_name fall back to the name: {"name":"m1"}
            // becomes id m1, name m1 and displayName m1.
            val models = listOf(RemoteModelItem.auto()) + raw.mapNotNull { json ->
                val name = json.get("name")?.takeIf { it.isJsonPrimitive }?.asString ?: return@mapNotNull null
                // Gson leaves the fields it finds no value for empty, so the names are set here.
                runCatching { gson.fromJson(json, RemoteModelItem::class.java) }.getOrNull()?.copy(
                    id = json.get("id")?.takeIf { it.isJsonPrimitive }?.asString ?: name,
                    name = name,
                    displayName = json.get("display_name")?.takeIf { it.isJsonPrimitive }?.asString ?: name,
                    rawModel = json,
                )
            }
            // Even a list holding only Auto is cached, because every server model was dropped.
            cache[key(cliType, channel, sceneGroups)] = models
            return models
        }

        /**
         * A value "remote", an empty channel and groups [a, b] give "remote||a,b". The order of
         * the list matters, so the same groups in another order form a separate entry.
         */
        private fun key(cliType: CliType, channel: String, sceneGroups: List<String>) =
            "${cliType.value}|$channel|${sceneGroups.joinToString(",")}"
    }
}
