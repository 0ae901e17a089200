/*
 * Contract the host implements so the SDK can hand it login traffic and ask about pending work.
 */
package com.bytedance.badger.network

import com.bytedance.badger.data.LoginBadgerRequest

/**
 * Login-side hooks of the SDK: network responses, record invalidation and follow-up reports.
 */
interface IBadgerLoginHandler {
    /**
     * Receives a finished request's URL, its start time and both header lists as name-value pairs,
     * which may repeat a name.
     */
    fun handleResponse(
        url: String,
        startTime: Long,
        requestHeaders: List<Pair<String, String>>,
        responseHeaders: List<Pair<String, String>>,
    )

    fun invalidateRecord(): Boolean

    fun checkUnfinishedTasks(): Boolean

    fun sendFollowUpRequest(request: LoginBadgerRequest, delay: Long)
}
