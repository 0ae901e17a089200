// Stand-in for the account (passport) SDK's common request: posts a form to a path of the passport host.
package com.bytedance.sdk.account.impl

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.response.CommonRequestResponse
import com.ss.android.TTHeader
import com.ss.android.account.TTAccountInit

class CommonRequestImpl private constructor() {
    fun doCommonPostRequestPath(path: String, params: Map<String, String?>, call: AbsApiCall<CommonRequestResponse>) {
        AccountNetwork.post(path, params) { json, failure ->
            call.onResponse(CommonRequestResponse().apply {
                fill(json, failure)
                data = if (success) json?.optJSONObject("data") else null
            })
        }
    }

    /** Posts [params] with [headers] to [url], written as "https://" + the configured host + path; the host being the passport's base URL, the part after it goes to that host (the answer keeps the reply's headers and log id). */
    fun doCommonPostRequestUrl(url: String, headers: Map<String, String>, params: Map<String, String?>, call: AbsApiCall<CommonRequestResponse>) {
        val path = "/" + url.substringAfter(TTAccountInit.getConfig().host().trimEnd('/')).trimStart('/')
        call.onResponse(answerOf(runCatching { AccountNetwork.execute("POST", path, params, headers) }))
    }

    /** Gets [path] of the passport host with [queryParams] and [headers]; the answer keeps the reply's headers and log id. */
    fun doCommonGetRequestWithPath(path: String, headers: Map<String, String>, queryParams: Map<String, String?>, call: AbsApiCall<CommonRequestResponse>) {
        AccountNetwork.executor.execute {
            call.onResponse(answerOf(runCatching { AccountNetwork.execute("GET", path, queryParams, headers) }))
        }
    }

    /** The passport's answer with the reply's headers and log id. */
    private fun answerOf(answer: Result<Pair<org.json.JSONObject, okhttp3.Headers>>) = CommonRequestResponse().apply {
        fill(answer.getOrNull()?.first, answer.exceptionOrNull())
        data = if (success) answer.getOrNull()?.first?.optJSONObject("data") else null
        headers = answer.getOrNull()?.second?.map { (name, value) -> TTHeader(name, value) }
        logId = answer.getOrNull()?.second?.get("x-tt-logid")
    }

    companion object {
        private val INSTANCE = CommonRequestImpl()

        @JvmStatic
        fun instance(): CommonRequestImpl = INSTANCE
    }
}
