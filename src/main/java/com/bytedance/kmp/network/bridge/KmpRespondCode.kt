/*
 * Negative error codes, each with a fixed Int; the first three are marked request-related.
 */
package com.bytedance.kmp.network.bridge

enum class KmpRespondCode(val code :Int){
    DTO_NOT_FOUND(-1), DTO_NOT_VALID(-2), REQUEST_BODY_SERIALIZE_ERROR(-3),//Request Related Error
    GET_PROMISE_ERROR(-4), RESPONSE_DTO_CREATE_ERROR(-5), RESPONSE_TYPE_CONVERT_ERROR(-6)
}
