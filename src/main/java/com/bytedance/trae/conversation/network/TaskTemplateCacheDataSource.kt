/*
 * Serves task templates from a local cache or the remote source. readCached wraps a cache hit as
 * Success and a miss as Error -1, and refresh writes back only successful remote payloads.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult

class TaskTemplateCacheDataSource(
    private val readCache: () -> TaskTemplatesData?,
    private val writeCache: (TaskTemplatesData) -> Unit,
    private val fetchRemote: suspend () -> HttpDataResult<TaskTemplatesData>
) {
    fun readCached(): HttpDataResult<TaskTemplatesData> {
        return readCache()?.let { cached ->
            HttpDataResult.Success(
                BizResponse(data = cached),
                null
            )
        } ?: HttpDataResult.Error(-1, "cache is empty", null)
    }

    suspend fun refresh(): HttpDataResult<TaskTemplatesData> {
        val result = fetchRemote()
        val success = result as? HttpDataResult.Success
        // Errors and failed business responses skip the cache write, but the caller still gets the
        // raw result.
        val data = success?.bizResp?.takeIf { it.isSuccess }?.data
        if (data != null) {
            writeCache(data)
        }
        return result
    }
}
