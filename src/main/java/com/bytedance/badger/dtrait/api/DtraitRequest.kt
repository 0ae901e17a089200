package com.bytedance.badger.dtrait.api

/**
 * Describes a POST. Headers are an ordered list of pairs, so a name may repeat, and the body is a
 * string map.
 */
data class DtraitRequest(
    val url: String,
    val headers: List<Pair<String, String>>,
    val body: Map<String, String>
)
