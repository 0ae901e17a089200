/*
 * Holds a share audit status, parsed by Gson, with checks for the passed and failed values.
 */
package com.bytedance.trae.conversation.chat.share

import com.google.gson.annotations.SerializedName

data class ShareAuditStatusData(
    @SerializedName("share_session_id") val shareSessionId: String? = null,
    @SerializedName("status") val status: String? = null,
) {
    /**
     * Both checks match exactly and case-sensitively, so a null or any other status is neither
     * passed nor failed.
     */
    fun isPassed(): Boolean {
        return status == "passed"
    }

    fun isFailed(): Boolean {
        return status == "failed"
    }
}
