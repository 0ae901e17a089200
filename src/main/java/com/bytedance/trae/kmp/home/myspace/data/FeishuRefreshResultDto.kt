/*
 * Reads one refresh result from snake_case JSON and reduces its status, changed flag and title
 * status to a FeishuRefreshState inside a FeishuRefreshPatch.
 */
package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class FeishuRefreshResultDto(
    @SerialName("artifact_id") val artifactId: String,
    val status: String,
    val changed: Boolean = false,
    @SerialName("title_status") val titleStatus: String? = null,
    @SerialName("display_name") val displayName: String? = null,
) {
    fun toPatch(): FeishuRefreshPatch {
        // Order matters: success with an empty title yields Empty even when changed is true;
        // Changed needs success, changed and a resolved title; any other success, failed and
        // unknown statuses yield Ignore.
        val state = when {
            status == "success" && titleStatus == "empty" -> FeishuRefreshState.Empty
            status == "success" && changed && titleStatus == "resolved" -> FeishuRefreshState.Changed
            status == "no_permission" -> FeishuRefreshState.NoPermission
            status == "not_found_or_invalid" -> FeishuRefreshState.NotFoundOrInvalid
            status == "success" || status == "failed" -> FeishuRefreshState.Ignore
            else -> FeishuRefreshState.Ignore
        }
        // Blank or missing display names become null.
        return FeishuRefreshPatch(
            artifactId,
            state,
            displayName?.takeIf { it.isNotBlank() },
        )
    }
}
