package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reply without query_status decodes as "success" and one without results as empty, so it still
 * allows merging.
 */
@Serializable
internal data class FeishuRefreshResponseDto(
    @SerialName("query_status")
    val queryStatus: String = "success",
    @SerialName("results")
    val results: List<FeishuRefreshResultDto> = emptyList(),
) {
    // Results may only be merged when the query status is "success".
    fun canMergeResults(): Boolean = queryStatus == "success"
}
