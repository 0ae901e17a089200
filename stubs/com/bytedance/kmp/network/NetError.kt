// Stand-in for the maker's shared-code network SDK: a failed request, with what the server sent back if anything.
package com.bytedance.kmp.network

class NetError(
    message: String?,
    cause: Throwable? = null,
    val ttnetStatusCode: Int? = null,
    val errorRespBody: ByteArray? = null,
    val errorRespHeader: List<Header>? = null,
) : Exception(message, cause)
