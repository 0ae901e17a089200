package com.bytedance.trae.kmp.network

/** Per-request settings of the shared-code HTTP client: backend, authentication and a name for logs. */
data class KmpHttpRequestOptions(
    val hostType: KmpHostType = KmpHostType.Ai,
    val auth: KmpRequestAuth = KmpRequestAuth.CloudIdeToken,
    val operationName: String? = null,
)
