// Stand-in for the maker's shared-code network SDK: per-request options; a body convertor set here decodes the response instead of the one built for the asked type.
package com.bytedance.kmp.network.requet

import com.bytedance.kmp.network.response.ResponseBodyConvertor

class RequestContext(
    val responseBodyConvertor: ResponseBodyConvertor<*>? = null,
)
