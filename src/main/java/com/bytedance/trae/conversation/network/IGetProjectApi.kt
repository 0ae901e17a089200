/*
 * Posts the given params to the project-list endpoint through TraeHttpConnection.safeCall, tagged
 * ide_projects and sent with the default debug headers. The HttpDataResult comes back unchanged,
 * so the caller tells success from failure.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult

/** The projects an IDE device has open, by the device's id (cli_id). */
interface IGetProjectApi {
    @POST("api/solo_hub/v1/apps/clis/projects/list")
    suspend fun listProjects(@Body params: Map<String, String>): BizResponse<ListProjectsData>

    companion object {
        // params is sent as the JSON body exactly as given. No key is added here, so the caller
        // has to supply cli_id itself.
        suspend fun listProjectsRawCall(params: Map<String, String>): HttpDataResult<ListProjectsData> =
            TraeHttpConnection.safeCall<IGetProjectApi, ListProjectsData>(
                tag = "ide_projects",
                daoType = IGetProjectApi::class.java,
                commonHeaders = DebugSettings.buildDefaultHeaders(),
                call = { it.listProjects(params) },
            )
    }
}
