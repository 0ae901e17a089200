/*
 * Logs a business HTTP result as an error unless its status, error and business code all count as
 * success, and returns true only when it logged.
 */
@file:JvmName("KmpHttpFailureLogKt")

package com.bytedance.trae.kmp.log

import com.bytedance.trae.kmp.network.KmpBusinessResponse
import com.bytedance.trae.kmp.network.KmpHttpResult

fun <T : Any> KmpHttpResult<KmpBusinessResponse<T>>.logBusinessFailure(
    tag: String,
    operation: String,
    endpoint: String,
    successCodes: Set<Long>,
    expectedHttpCodes: Set<Int> = setOf(200),
    fields: Map<String, Any?> = emptyMap(),
): Boolean {
    val responseData = data
    // A null body never succeeds, even with an expected status and no error.
    val succeeded = statusCode in expectedHttpCodes &&
        error == null &&
        responseData?.isSuccess(successCodes) == true
    if (succeeded) return false

    // A transport error's class name and message come first; otherwise the labels say whether the
    // body was missing or was rejected by its codes.
    KmpALog.httpFailure(
        tag = tag,
        operation = operation,
        endpoint = endpoint,
        statusCode = statusCode,
        businessCode = responseData?.code,
        headers = headers,
        errorType = error?.let { it::class.simpleName }
            ?: if (responseData == null) "ResponseValidationFailure" else "BusinessFailure",
        errorMessage = error?.message ?: if (responseData != null) {
            responseData.businessMessage
        } else {
            statusMessage
        },
        fields = fields,
    )
    return true
}
