package com.bytedance.trae.kmp.network

/** Per-request settings of the shared-code HTTP client: backend, authentication, a name for logs and
 * whether the path may be an absolute URL. */
data class KmpHttpRequestOptions(
    val hostType: KmpHostType = KmpHostType.Ai,
    val auth: KmpRequestAuth = KmpRequestAuth.CloudIdeToken,
    val operationName: String? = null,
    val allowAbsoluteUrl: Boolean = false,
)
