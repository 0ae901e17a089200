package com.ss.android.token

import org.json.JSONException

/**
 * Implementations may throw JSONException from handle, so callers must catch it.
 */
interface ResponseHandler {
    /**
     * handle response
     *
     * @param response Response Data
     */
    @Throws(JSONException::class)
    fun handle(response: ResponseData)
}
