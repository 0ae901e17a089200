package com.bytedance.badger.dtrait.api

/**
 * The reply from doPost: a numeric status, ordered header pairs that may repeat, and the raw body
 * text.
 */
data class DtraitResponse(
    val status: Int,
    val headers: List<Pair<String, String>>,
    val body: String
)
