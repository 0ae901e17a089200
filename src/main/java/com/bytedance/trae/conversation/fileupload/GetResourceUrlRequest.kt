package com.bytedance.trae.conversation.fileupload

import com.google.gson.annotations.SerializedName

/** Asks for readable URLs of uploaded resources, by their URIs (or object ids). */
data class GetResourceUrlRequest(
    @SerializedName("uri_list")
    val uris: List<String>,
    @SerializedName("biz_type")
    val bizType: BizType,
)

/** URL by requested URI; a URI the backend cannot resolve is left out. */
data class GetResourceUrlResponse(
    @SerializedName("url_map")
    val urlMap: Map<String, String> = emptyMap(),
)
