package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap

/** The models the server offers for the given scene groups (agent or work models). */
interface IRemoteModelsApi {

    @POST("api/solo_hub/v1/models/list")
    suspend fun listModels(@Body request: ListModelsRequest): BizResponse<ListModelsData>

    data class ListModelsRequest(@SerializedName("scene_groups") val sceneGroups: List<String>)

    data class ListModelsData(@SerializedName("models") val models: List<JsonObject>? = null)

    companion object {
        private val SUCCESS_CODES = setOf(0L, 200L)
        /** The last list fetched per scene groups, for screens that show names without waiting. */
        private val cache = ConcurrentHashMap<List<String>, List<RemoteModelItem>>()

        /** The models last fetched for these scene groups, or null when none were fetched yet. */
        fun getCachedModelsForUi(cliType: CliType, channel: String, sceneGroups: List<String>): List<RemoteModelItem>? =
            cache[sceneGroups]

        /** Fetches the models of these scene groups (empty on failure) and keeps them for getCachedModelsForUi. */
        suspend fun fetchModelsForUi(sceneGroups: List<String>, tag: String): List<RemoteModelItem> {
            val result = TraeHttpConnection.safeCall<IRemoteModelsApi, ListModelsData>(
                tag = tag,
                daoType = IRemoteModelsApi::class.java,
                commonHeaders = DebugSettings.buildDefaultHeaders(),
                call = { it.listModels(ListModelsRequest(sceneGroups)) },
                bizSuccessCodes = SUCCESS_CODES,
            ) as? HttpDataResult.Success ?: return emptyList()
            return result.bizResp?.data?.models.orEmpty().mapNotNull(::toItem).also { cache[sceneGroups] = it }
        }

        private fun toItem(raw: JsonObject): RemoteModelItem? {
            fun string(key: String) = raw.get(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotBlank() }
            val name = string("name") ?: return null
            return RemoteModelItem(name = name, displayName = string("display_name") ?: name, rawModel = raw)
        }
    }
}
