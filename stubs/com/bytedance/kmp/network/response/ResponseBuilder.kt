// Stand-in for the maker's shared-code network SDK: a copy of a response that response interceptors may change.
package com.bytedance.kmp.network.response

class ResponseBuilder(private val response: Response) {
    fun build(): Response = response
}
