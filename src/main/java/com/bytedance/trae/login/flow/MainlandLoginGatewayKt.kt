/*
 * Helpers that turn account SDK responses into values the login flow uses. They pull a cancel
 * token out of a response, wrap it as login extras, drop null entries from loosely typed maps, and
 * resume a suspended call at most once. The JvmName annotation fixes the class name Java callers
 * see.
 */
@file:JvmName("MainlandLoginGatewayKt")

package com.bytedance.trae.login.flow

import com.bytedance.sdk.account.api.call.UserApiResponse
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

fun extractTrustedDeviceLoginCancelToken(response: UserApiResponse?): String? {
    if (response == null) {
        return null
    }
    // The response's own cancel token wins, and a blank one falls through to data.token in the raw
    // JSON result.
    response.mCancelToken?.takeIf(String::isNotBlank)?.let { return it }
    val data = response.result?.optJSONObject("data")
    return data?.optString("token")?.takeIf(String::isNotBlank)
}

internal fun UserApiResponse?.toLoginExtras(): Map<String, Any> {
    val cancelToken = extractTrustedDeviceLoginCancelToken(this)
    return if (cancelToken.isNullOrBlank()) {
        emptyMap()
    } else {
        // A missing token yields an empty map rather than an entry with a null value.
        mapOf("cancel_token" to cancelToken)
    }
}

internal fun Map<String?, Any?>?.toAnyMap(): Map<String, Any> {
    if (this == null) return emptyMap()
    return buildMap {
        // For example, {a=1, b=null, null=2} becomes {a=1}.
        this@toAnyMap.forEach { (key, value) ->
            if (key != null && value != null) put(key, value)
        }
    }
}

// Resumes only the first time and only while the continuation is still active.
internal fun <T> resumeOnce(
    continuation: CancellableContinuation<T>,
    completed: AtomicBoolean,
    value: T,
) {
    // The compareAndSet claims the single resume first. A second callback, or one arriving after
    // cancellation, then does nothing instead of throwing on a repeated resume.
    if (completed.compareAndSet(false, true) && continuation.isActive) {
        continuation.resume(value)
    }
}
