/*
 * All three endpoints go through call. call runs safeCall with the default debug headers and keeps
 * only a success's business payload; any other result gives null. Each public fetch then reads one
 * field of that payload. A null therefore means the request failed or the payload or field was
 * missing; callers cannot tell which.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.google.gson.annotations.SerializedName

/** The plugin marketplace: the account's installed plugins, the skills a plugin version ships, and the account's skills. */
interface IMarketplaceApi {
    /**
     * The body of the detail request. All three fields are required and are sent under plugin_id,
     * version and registry.
     */
    data class PluginDetailRequest(
        @SerializedName("plugin_id") val pluginId: String,
        @SerializedName("version") val version: String,
        @SerializedName("registry") val registry: String,
    )

    /**
     * Each field may be null, so one request type serves callers that know only some of the device
     * kind, space and chat.
     */
    data class ListSkillsRequest(
        @SerializedName("cli_type") val cliType: String?,
        @SerializedName("space_id") val spaceId: String?,
        @SerializedName("chat_id") val chatId: String?,
    )

    @POST("api/solo_hub/v1/plugins/list")
    suspend fun listPlugins(@Body body: Map<String, String>): BizResponse<ListPluginsData>

    @POST("api/solo_hub/v1/plugins/detail")
    suspend fun pluginDetail(@Body request: PluginDetailRequest): BizResponse<MarketplacePluginDetailData>

    @POST("api/solo_hub/v1/skills/list")
    suspend fun listSkills(@Body request: ListSkillsRequest): BizResponse<ListSkillsData>

    companion object {
        /**
         * The safe cast yields null for every result that is not HttpDataResult.Success, which
         * ends the chain.
         */
        private suspend fun <T> call(tag: String, block: suspend (IMarketplaceApi) -> BizResponse<T>): T? =
            (TraeHttpConnection.safeCall(tag, IMarketplaceApi::class.java, DebugSettings.buildDefaultHeaders(), block) as? HttpDataResult.Success)
                ?.bizResp?.data

        /** The account's installed plugins; null when the load fails. */
        suspend fun fetchPlugins(): List<PluginItem>? = call("plugins_list") { it.listPlugins(emptyMap()) }?.allItems

        /** The skills JSON of a plugin version; null when it cannot be read. */
        suspend fun fetchPluginSkillsJson(pluginId: String, version: String, registry: String): String? =
            call("plugin_detail") { it.pluginDetail(PluginDetailRequest(pluginId, version, registry)) }?.skillsJson

        /** The account's own skills for a device kind; null when the load fails. */
        suspend fun fetchSkills(cliType: String?, spaceId: String?, chatId: String?): List<SkillItem>? =
            call("skills_list") { it.listSkills(ListSkillsRequest(cliType, spaceId, chatId)) }?.allItems
    }
}
