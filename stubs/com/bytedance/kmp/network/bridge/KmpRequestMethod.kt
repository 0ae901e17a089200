// Stand-in for the maker's shared-code network SDK: the HTTP method of a bridge request.
package com.bytedance.kmp.network.bridge

enum class KmpRequestMethod(val method: String) {
    GET("GET"),
    POST("POST"),
}
